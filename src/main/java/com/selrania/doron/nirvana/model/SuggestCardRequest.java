package com.selrania.doron.nirvana.model;

/**
 * A card the player suggests: the question, both answers with their stat values, and an e-mail.
 */
public class SuggestCardRequest extends BaseModel {

    public String question;
    public String leftAnswer;
    public String rightAnswer;
    public String email;

    /**
     * All four values are kept as given; nothing is checked here.
     */
    public SuggestCardRequest(String question, String leftAnswer, String rightAnswer, String email) {
        this.question = question;
        this.leftAnswer = leftAnswer;
        this.rightAnswer = rightAnswer;
        this.email = email;
    }
}
