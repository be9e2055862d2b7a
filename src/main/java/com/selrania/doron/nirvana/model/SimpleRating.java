package com.selrania.doron.nirvana.model;

/**
 * One feedback page's answer: a rating of 1 to 5 (0 when none is chosen) and an optional message.
 */
public class SimpleRating extends BaseModel {

    public String description;
    public int rating;
    public String extraMessage;

    /**
     * Stored as given; a rating outside 0 to 5 is not rejected here.
     */
    public SimpleRating(String description, int rating, String extraMessage) {
        this.description = description;
        this.rating = rating;
        this.extraMessage = extraMessage;
    }
}
