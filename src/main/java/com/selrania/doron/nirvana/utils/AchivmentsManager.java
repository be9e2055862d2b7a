/*
 * Picks up to three achievements the player has not completed for display, reading the global
 * achievement list and the player's completed map held by App. The first pass takes the first two
 * open entries and, as a third, only an open entry of type 1 met while exactly two are held. A
 * second pass then fills any remaining slots from open entries that are not already chosen and not
 * in the given daily list. Each call also unlocks the highest pack earned by the player's
 * completed count, recording it in three player lists.
 */
package com.selrania.doron.nirvana.utils;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.Constants.enumCardType;
import com.selrania.doron.nirvana.model.AchievementObj;

import java.util.ArrayList;

public class AchivmentsManager {

    private static AchivmentsManager instance;

    public static AchivmentsManager getInstance() {
        if (instance == null) {
            instance = new AchivmentsManager();
        }
        return instance;
    }

    public ArrayList<AchievementObj> getActiveList(ArrayList<AchievementObj> dailyList) {

        ArrayList<AchievementObj> currentShowingQuests = new ArrayList<>();
        ArrayList<AchievementObj> achivments = App.getGameAchievments();
        for (AchievementObj ach : achivments) {
            try {

                if (!App.getGameData().playerCompleteAchivments.containsKey(ach.ID)) {

                    // Example: open entries with types 0,0,0,1 give the first, second and fourth;
                    // once three are held neither branch matches, so this pass never exceeds
                    // three.
                    if (currentShowingQuests.size() <= 1) {
                        currentShowingQuests.add(ach);
                    } else if (currentShowingQuests.size() == 2 && ach.type == 1)
                        currentShowingQuests.add(ach);
                }

            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);
            }
        }
        if (currentShowingQuests.size() < 3) {
            // This pass walks the full list again, skipping entries already added.
            for (AchievementObj ach : achivments) {
                try {
                    if (currentShowingQuests.size() >= 3 || App.getGameData() == null) {
                        break;
                    }
                    if (!App.getGameData().playerCompleteAchivments.containsKey(ach.ID) && !currentShowingQuests.contains(ach)) {
                            boolean addIt = true;
                            try {
                                // A non-empty daily list excludes its members here; a null or
                                // empty one excludes nothing. The first pass does not consult this
                                // list.
                                if (dailyList != null && !dailyList.isEmpty() &&
                                        (dailyList.isEmpty() || dailyList.contains(ach))) {
                                    addIt = false;
                                }
                            } catch (Exception e) {
                                StringUtils.sendExceptionToMail(e);
                            }
                            if (addIt) {
                                currentShowingQuests.add(ach);
                            }
                    }

                } catch (Exception e) {
                    StringUtils.sendExceptionToMail(e);
                }
            }
        }

        addedPackToUser();
        return currentShowingQuests;
    }

    private void addedPackToUser() {
        enumCardType maxPackIndex = null;
        int numOfCompleteAchivments = App.getGameData().playerCompleteAchivments.size();
        // Tiers overwrite one another in ascending order, so the last one met wins: 12 completions
        // pass 2, 5 and 10 and give STAR; fewer than 2 leave it null and nothing is added.
        if (numOfCompleteAchivments >= 2) {
            maxPackIndex = enumCardType.ASSASSIN;
        }
        if (numOfCompleteAchivments >= 5) {
            maxPackIndex = enumCardType.HERO;
        }
        if (numOfCompleteAchivments >= 10) {
            maxPackIndex = enumCardType.STAR;
        }
        if (numOfCompleteAchivments >= 15) {
            maxPackIndex = enumCardType.GANGSTA;
        }
        if (numOfCompleteAchivments >= 20) {
            maxPackIndex = enumCardType.ROCKEMON;
        }
        if (numOfCompleteAchivments >= 25) {
        maxPackIndex = enumCardType.WIZARD;
    }

        if (maxPackIndex != null && !App.getGameData().playerPossibleQuests.contains(maxPackIndex)){
            App.getGameData().playerPossibleQuests.add(maxPackIndex);
            App.getGameData().playerPossibleQuestsToShowAnimation.add(maxPackIndex);
            App.getGameData().playerPossibleQuestsByForce.add(maxPackIndex);
    }
    }

}
