package com.selrania.doron.nirvana;

import android.os.AsyncTask;

import com.selrania.doron.nirvana.model.CardFeedbackObj;

/**
 * The constructor ignores its argument and doInBackground returns at once, so executing this task
 * sends nothing.
 */
public class CardFeedbackEndPointTask extends AsyncTask<Void, Void, Void> {
    public CardFeedbackEndPointTask(CardFeedbackObj obj) {

    }

    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }

    /**
     * Nothing in this class invokes these callbacks.
     */
    public interface onFinishSending {
        void onSuccess();

        void onFailed();
    }
}
