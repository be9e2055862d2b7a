package com.selrania.doron.nirvana;

import android.os.AsyncTask;

import com.selrania.doron.nirvana.model.FeedbackEndpointRequest;

/**
 * The request passed to the constructor is not stored, and doInBackground does nothing, so
 * executing this task has no effect.
 */
public class FeedbackEndPointTask extends AsyncTask<Void, Void, Void> {
    public FeedbackEndPointTask(FeedbackEndpointRequest reqObj) {

    }

    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }

    /**
     * These callbacks are declared here but never called by this task.
     */
    public interface onFinishSending {
        void onSuccess();

        void onFailed();
    }
}
