/*
 * Hands EndPointTask the community feedback path and a FeedbackEndpointRequest; the nested
 * onFinishSending interface declares success and failure callbacks for callers.
 */
package com.selrania.doron.nirvana;

import com.selrania.doron.nirvana.model.FeedbackEndpointRequest;

/**
 * Posts the player's ratings from the feedback pages.
 */
public class FeedbackEndPointTask extends EndPointTask {
    public FeedbackEndPointTask(FeedbackEndpointRequest reqObj) {
        super("api/community/feedback/", reqObj);
    }

    public interface onFinishSending {
        void onSuccess();

        void onFailed();
    }
}
