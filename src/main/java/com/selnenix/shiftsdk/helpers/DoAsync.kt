/*
 * Wraps a lambda in an AsyncTask so that it runs on a background thread when execute is called; it
 * produces no result.
 */
package com.selnenix.shiftsdk.helpers

import android.os.AsyncTask

internal class DoAsync(val handler: () -> Unit) : AsyncTask<Void, Void, Void>() {
     override fun doInBackground(vararg params: Void): Void? {
         handler()
         return null
     }
 }
