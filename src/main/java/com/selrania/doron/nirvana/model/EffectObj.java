/*
 * Pairs an array of property conditions with an action string, storing both references as given.
 */
package com.selrania.doron.nirvana.model;

public class EffectObj extends BaseModel {

    public BasePropertyObj[] propertyCondition;
    public String action;

    public EffectObj(BasePropertyObj[] propertyCondition, String action) {
        this.propertyCondition = propertyCondition;
        this.action = action;
    }
}
