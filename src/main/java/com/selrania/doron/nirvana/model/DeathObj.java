/*
 * Record of one dead player character: age, name, drawable and theme names, properties, sex, last
 * action text and card type. EndOfGameHelper adds up the ages of these records to get an average
 * age.
 */
package com.selrania.doron.nirvana.model;

import android.text.TextUtils;

import com.selrania.doron.nirvana.Constants;

import java.util.ArrayList;

public class DeathObj extends BaseModel {

    public int age;
    public String name;
    public String drawable;
    public String theme;
    public ArrayList<BasePropertyObj> props;
    public boolean isMale;
    public String lastActionText;
    public Constants.enumCardType quast;
    public String deathType = "none";

    public DeathObj(int age, String name, String drawable, String theme, ArrayList<BasePropertyObj> props, boolean isMale, String deathType, String lastActionText, Constants.enumCardType quast) {
        this.age = age;
        this.name = name;
        this.drawable = drawable;
        this.theme = theme;
        this.props = props;
        this.isMale = isMale;
        this.lastActionText = lastActionText;
        this.quast = quast;
        // TextUtils.isEmpty is true for null or "", so an empty argument keeps the default "none"
        // and deathType is never null after construction.
        if(!TextUtils.isEmpty(deathType)){
            this.deathType = deathType;
        }
    }
}
