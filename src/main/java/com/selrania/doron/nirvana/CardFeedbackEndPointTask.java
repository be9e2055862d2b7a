package com.selrania.doron.nirvana;

import com.selrania.doron.nirvana.model.CardFeedbackObj;

/**
 * Posts the player's report on a card: like or dislike and a message.
 */
public class CardFeedbackEndPointTask extends EndPointTask {
    public CardFeedbackEndPointTask(CardFeedbackObj obj) {
        super("api/community/card-feedback/", obj);
    }

    /**
     * Nothing in this class invokes these callbacks.
     */
    public interface onFinishSending {
        void onSuccess();

        void onFailed();
    }
}
