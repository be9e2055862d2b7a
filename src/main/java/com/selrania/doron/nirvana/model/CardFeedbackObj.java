package com.selrania.doron.nirvana.model;

/**
 * A report on one card; likeScore is 1 for like, -1 for dislike and 0 for neither.
 */
public class CardFeedbackObj extends BaseModel {

    public String deviceInfo;
    public String email;
    public String cardId;
    public String message;
    public int likeScore;

    /**
     * Stored as given; a likeScore outside -1 to 1 is not rejected here.
     */
    public CardFeedbackObj(String deviceInfo, String email, String cardId, String message, int likeScore) {
        this.deviceInfo = deviceInfo;
        this.email = email;
        this.cardId = cardId;
        this.message = message;
        this.likeScore = likeScore;
    }
}
