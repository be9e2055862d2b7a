/*
 * Serializable property record made of five strings, including its duration stored as text.
 */
package com.selrania.doron.nirvana.model;

import java.io.Serializable;

public class BasePropertyObj implements Serializable {

    public String text;
    public String sign;
    public String title;
    public String description;
    public String duration;

}
