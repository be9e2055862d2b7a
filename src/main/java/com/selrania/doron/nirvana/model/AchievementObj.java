/*
 * An achievement and the rule that unlocks it. Equality and hash depend on ID alone, so two
 * objects with the same ID are treated as the same in sets, maps and list lookups, whatever their
 * title or condition.
 */
package com.selrania.doron.nirvana.model;

/**
 * conditionType 0: conditionID holds card ids, 1: action IDs, 2: an age goal set by the ID.
 */
public class AchievementObj extends BaseModel {

    public int ID;
    public String title;
    public int type;
    public int conditionType;
    public String conditionID;
    public boolean giveCard;

    public AchievementObj(int id, String title, int type, int conditionIdType, String conditionId, boolean giveCard) {
        this.ID = id;
        this.title = title;
        this.type = type;
        this.conditionType = conditionIdType;
        this.conditionID = conditionId;
        this.giveCard = giveCard;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AchievementObj && ((AchievementObj) o).ID == ID;
    }

    @Override
    public int hashCode() {
        return ID;
    }
}
