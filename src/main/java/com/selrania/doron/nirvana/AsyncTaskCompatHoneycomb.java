/*
 * Runs an AsyncTask on AsyncTask's shared thread-pool executor, so such tasks can run in parallel.
 */
package com.selrania.doron.nirvana;

import android.os.AsyncTask;

public class AsyncTaskCompatHoneycomb {

    static <Params, Progress, Result> void executeOnThreadPool(final AsyncTask<Params, Progress, Result> task, final Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

}
