/*
 * Serializable card data: a numeric id kept as text, the type, the conditions on age, properties
 * and card limit, the title and description, and the right and left actions.
 */
package com.selrania.doron.nirvana.model;

import com.selrania.doron.nirvana.Constants;

public class BaseCardObj extends BaseModel {

    public String id;
    public Constants.enumCardType type;
    public boolean showOnce;
    public String ageCondition;
    public BasePropertyObj[] propertyCondition;
    public String cardLimitCondition;

    public String cardTitle;
    public String cardDescription;
    public ActionObj actionRight;
    public ActionObj actionLeft;

    public boolean isDeathCard;
    public boolean isRepeat;



}
