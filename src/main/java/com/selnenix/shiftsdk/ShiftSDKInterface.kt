/*
 * Callback contract the host context must implement to receive SDK errors.
 */
package com.selnenix.shiftsdk

interface ShiftSDKInterface {
    fun onSdkInitError(error: Error)
}
