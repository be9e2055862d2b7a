package com.selrania.doron.nirvana.model;

/**
 * The "about you" feedback page: gender, age range, e-mail and a message.
 */
public class RatingComplex extends BaseModel {

    public String gender;
    public String age;
    public String email;
    public String message;

    /**
     * Stored as given; no field is checked or trimmed here.
     */
    public RatingComplex(String gender, String age, String email, String message) {
        this.gender = gender;
        this.age = age;
        this.email = email;
        this.message = message;
    }
}
