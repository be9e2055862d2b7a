/*
 * Hands EndPointTask the card-suggestion path with a SuggestCardRequest; onFinishSending declares
 * success and failure callbacks for whoever sends it.
 */
package com.selrania.doron.nirvana;

import com.selrania.doron.nirvana.model.SuggestCardRequest;

public class SuggestCardEndPointTask extends EndPointTask {

    public SuggestCardEndPointTask(SuggestCardRequest req) {
        super("api/community/card-suggestion/", req);
    }

    public interface onFinishSending {
        void onSuccess();

        void onFailed();
    }
}
