/*
 * Chooses the next card the game shows and decides whether a card may be drawn now. getNewCardObj
 * runs a fixed order of checks against the shared game data from App: a stat out of range hands
 * off to DeathCardMng, then come an explicit next card id, the tutorial, intro cards, end of game,
 * the end of zombie mode, quest key cards and old age. Only after those does it make a random
 * draw, which puts shuffled cards through isCardValidForUseAfterFilter. The age helpers read a
 * card's ageCondition, a "min-max" string, and return -1 when a bound cannot be read. Several
 * steps write game data as they go, so calling getNewCardObj twice is not the same as calling it
 * once.
 */
package com.selrania.doron.nirvana.utils;

import android.text.TextUtils;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.Constants;
import com.selrania.doron.nirvana.NEW.prefs.PrefsManager;
import com.selrania.doron.nirvana.enums.eActionType;
import com.selrania.doron.nirvana.model.ActionObj;
import com.selrania.doron.nirvana.model.BaseCardObj;
import com.selrania.doron.nirvana.model.BasePropertyObj;
import com.selrania.doron.nirvana.session.EndOfGameHelper;
import com.selrania.doron.nirvana.session.StoryModeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

public class CardsUtils {
    /**
     * Single shared instance, created on the first getInstance call and reused after that.
     */
    private static CardsUtils instance;

    /**
     * Returns the stat that has left the live range of 1 to 99, or null when all four are inside
     * it, and counts each out-of-range stat in playerDeathCount as it goes.
     */
    private eActionType getActionDeathType() {
        eActionType deathType = null;
        try {
            // A stat missing from playerActions gives null here and unboxing it throws; the catch
            // then returns null, so the player counts as alive.
            int playerStatusHealth = App.getGameData().playerActions
                    .get(eActionType.HEALTH);
            int playerStatusMoney = App.getGameData().playerActions
                    .get(eActionType.MONEY);
            int playerStatusSocial = App.getGameData().playerActions
                    .get(eActionType.SOCIAL);
            int playerStatusJoy = App.getGameData().playerActions
                    .get(eActionType.JOY);

            // The checks run health, money, joy, social, and each later hit overwrites deathType,
            // so the last out-of-range stat wins: health 0 with money 100 gives MONEY, while both
            // belowHealth and overMoney are counted.
            if (playerStatusHealth <= 0 || playerStatusHealth >= 100) {
                deathType = eActionType.HEALTH;
                if (playerStatusHealth <= 0) {
                    // low action
                    handleDeathHiddenState("belowHealth");
                } else {
                    // high action
                    handleDeathHiddenState("overHealth");
                }
            }

            if (playerStatusMoney <= 0 || playerStatusMoney >= 100) {
                deathType = eActionType.MONEY;
                if (playerStatusMoney <= 0) {
                    // low action
                    handleDeathHiddenState("belowMoney");
                } else {
                    // high action
                    handleDeathHiddenState("overMoney");
                }
            }

            if (playerStatusJoy <= 0 || playerStatusJoy >= 100) {
                deathType = eActionType.JOY;
                if (playerStatusJoy <= 0) {
                    // low action
                    handleDeathHiddenState("belowJoy");
                } else {
                    // high action
                    handleDeathHiddenState("overJoy");
                }
            }

            if (playerStatusSocial <= 0 || playerStatusSocial >= 100) {
                deathType = eActionType.SOCIAL;
                if (playerStatusSocial <= 0) {
                    // low action
                    handleDeathHiddenState("belowSocial");
                } else {
                    // high action
                    handleDeathHiddenState("overSocial");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return deathType;
    }

    /**
     * Creates the instance lazily on the first call.
     */
    public static CardsUtils getInstance() {
        if (instance == null)
            instance = new CardsUtils();

        return instance;
    }

    /**
     * A key not yet in playerDeathCount starts at 0, so the first call for it stores 1.
     */
    private void handleDeathHiddenState(String stateType) {
        int count = 0;
        if (App.getGameData().playerDeathCount.containsKey(stateType)) {
            count = App.getGameData().playerDeathCount.get(stateType);
        }

        count += 1;
        App.getGameData().playerDeathCount.put(stateType, count);
    }

    /**
     * Builds an offer card in code rather than looking it up among the game cards: BASE type, id
     * "-25", and two choices that carry only their names and no next card id.
     */
    public BaseCardObj getAskToWatchAd() {
        BaseCardObj obj = new BaseCardObj();
        obj.type = Constants.enumCardType.BASE;
        obj.id = "-25";
        obj.cardTitle = "Did you know that watching short video can save you from death? Try it now and get a Breath of Life";

        // choices
        obj.actionLeft = new ActionObj();
        obj.actionLeft.actionName = "I don't need your stupid rewards";
        obj.actionRight = new ActionObj();
        obj.actionRight.actionName = "15 seconds is not so high price for saving my life";

        return obj;
    }

    /**
     * True when the current card's title, or its description while the title is non-null, reads
     * "Oh no..." ignoring case; a null current card throws inside the try and gives false.
     */
    public boolean getIsOhNoCard() {
        boolean ans = false;
        try {
            BaseCardObj currCard = App.getCurrCard();
            if (currCard.cardTitle != null
                    && (currCard.cardTitle.equalsIgnoreCase("Oh no...") ||
                    (currCard.cardDescription != null &&
                            currCard.cardDescription
                                    .equalsIgnoreCase("Oh no...")))) {
                ans = true;
            }
        } catch (Exception e) {

        }

        return ans;
    }

    /**
     * Reads the upper bound of a bracketed range, so "(18)-(30)" gives 30; the card's condition
     * needs two numeric parts, otherwise the result is -1.
     */
    public int getMaximumAgeCard(BaseCardObj card) {
        int maximumAge = -1;
        if (card == null) {
            return maximumAge;
        }

        try {
            if (!TextUtils.isEmpty(card.ageCondition)) {
                String[] parsed = card.ageCondition.split("-");
                // A leading dash, as in "-5", splits into an empty first part and returns -1.
                if (parsed[0].isEmpty()) {
                    return -1;
                }

                parsed[0] = parsed[0].replaceAll("\\(", "");
                parsed[0] = parsed[0].replaceAll("\\)", "");
                // A single value such as "18", or "18-" whose trailing empty part split drops, has
                // no upper bound here and gives -1.
                if (parsed.length > 1) {
                    parsed[1] = parsed[1].replaceAll("\\(", "");
                    parsed[1] = parsed[1].replaceAll("\\)", "");

                    // The pattern also admits decimals such as "1.5", which parseInt rejects, so
                    // the catch reports it and -1 is returned.
                    if (
                            (parsed[0].matches("-?\\d+(\\.\\d+)?") &&
                                    parsed[1].matches("-?\\d+(\\.\\d+)?"))) {
                        maximumAge = Integer.parseInt(parsed[0]);
                        if (parsed.length > 1) {
                            if (!parsed[1].isEmpty())
                                maximumAge = Integer.parseInt(parsed[1]);
                        }
                    }
                }
            }

            return maximumAge;
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
        return maximumAge;
    }

    /**
     * Reads the lower bound after removing parentheses: "(18)-(30)" and "18" both give 18, while
     * null, an empty first part or a non-numeric one give -1.
     */
    public int getMinimumAgeCard(BaseCardObj card) {
        int minimumAge = -1;
        if (card == null) {
            return minimumAge;
        }

        try {
            if (card.ageCondition != null) {
                String[] parsed = card.ageCondition.split("-");
                String minAge = parsed[0].replaceAll("\\(", "");
                minAge = minAge.replaceAll("\\)", "");

                if (minAge.isEmpty())
                    return -1;

                if (minAge.matches("-?\\d+(\\.\\d+)?")) {
                    minimumAge = Integer.parseInt(minAge);
                }
            }

            return minimumAge;
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
        return minimumAge;
    }

    // return new card of questType
    public BaseCardObj getNewCardObj(ActionObj action) {
        // Each step below returns as soon as it picks a card, so earlier steps take precedence; an
        // exception that escapes a step lands in the outer catch and returns whatever respObj
        // holds at that point.
        BaseCardObj respObj = null;
        try {
            // This call also increments playerDeathCount for every out-of-range stat, so it counts
            // again each time a dead player asks for a card.
            eActionType eActionDeath = getActionDeathType();
            if (eActionDeath != null) {
                // player dead
                return DeathCardMng.getInstance().getDeathCard(eActionDeath);
            }

            if (action != null) {
                if (!TextUtils.isEmpty(action.nextCardId)) {
                    String nextCardId = action.nextCardId;

                    if (ParseUtils.getInstance().hasBrackets(action.nextCardId)) {
                        nextCardId = ParseUtils.getInstance().getNextCardIDFromBracket(action.nextCardId);
                    }

                    if (!TextUtils.isEmpty(nextCardId)) {
                        // Keeping only digits and dots turns "card_57" into "57"; an id that
                        // leaves nothing behind, or keeps a dot, makes parseInt throw, and the
                        // outer catch then returns null.
                        String cardId = nextCardId.replaceAll("[^\\d.]", "");

                        // The looked-up card is returned as it is, even when null, without passing
                        // through the validity filter.
                        respObj = App.getGameCardByID(Integer.parseInt(cardId));
                        return respObj;
                    }
                }
            }

            // While this flag loads as false, every call returns card 24.
            if (!PrefsManager.getInstance().loadBoolean("show_tutorial_key")) {
                respObj = App.getGameCardByID(24);
                return respObj;
            }

            // intro cards for the first three lives
            if (App.getGameData().playerDeadBodiesArr.size() == 0 &&
                    !App.getGameData().hasSeenFirst) {
                // Each of the first three lives, counted by dead bodies, restarts at age 1 with
                // its own card; the hasSeen flag set here stops that card from coming back on the
                // next call.
                App.getGameData().playerAge = 1;
                App.getGameData().hasSeenFirst = true;
                respObj = App.getGameCardByID(1);
                return respObj;
            } else if (App.getGameData().playerDeadBodiesArr.size() == 1 &&
                    !App.getGameData().hasSeenSecond) {
                App.getGameData().playerAge = 1;
                App.getGameData().hasSeenSecond = true;
                respObj = App.getGameCardByID(10);
                return respObj;
            } else if (App.getGameData().playerDeadBodiesArr.size() == 2 &&
                    !App.getGameData().hasSeenThird) {
                App.getGameData().playerAge = 1;
                App.getGameData().hasSeenThird = true;
                respObj = App.getGameCardByID(15);
                return respObj;
            }

            // Past the end-of-game threshold, EndOfGameHelper picks the next card from the current
            // one; with no current card the normal flow goes on.
            if (App.getGame().getDeathYearsCount() >= StoryModeUtil.END_OF_GAME_START) {
                BaseCardObj currentCard = App.getCurrCard();
                if (currentCard != null) {
                    return EndOfGameHelper.getInstance().getEndOfGameNextCard(currentCard);
                }
            }


            // zombie status ended
            if ((App.getGameData().zombieAppocTimer <= 0)
                    && App.getGameData().playerAge >= 1 &&
                    App.getGameData().isZombieModeActive) {
                try {
                    // Once the zombie timer reaches zero, zombieApoc is dropped from both property
                    // maps and card 657 is shown; a failed removal is ignored, so the mode still
                    // ends.
                    App.getGameData().playerProps.remove("zombieApoc");
                    App.getGameData().playerContiniuedProps.remove("zombieApoc");
                } catch (Exception e) {
                    // nothing..
                }

                App.getGameData().isZombieModeActive = false;
                respObj = App.getGameCardByID(657);
                return respObj;
            }

            //  Key Card in assassin
            if ((App.getGameData().playerQuest != null && App.getGameData().playerAge
                    == 6 && App.getGameData().playerQuest ==
                    Constants.enumCardType.ASSASSIN)) {
                // Quest key cards are tied to exact ages: ASSASSIN at 6, WIZARD and ROCKEMON at
                // 10.
                respObj = App.getGameCardByID(397);
                return respObj;
            } else if (App.getGameData().playerQuest != null && App.getGameData().playerAge
                    == 10 && App.getGameData().playerQuest ==
                    Constants.enumCardType.WIZARD) {
                respObj = App.getGameCardByID(819);
                return respObj;
            } else if (App.getGameData().playerQuest != null && App.getGameData().playerAge
                    == 10 && App.getGameData().playerQuest ==
                    Constants.enumCardType.ROCKEMON) {
                respObj = App.getGameCardByID(1044);
                return respObj;
            }

            // player older than 85: random chance of card 372, always above 99
            if (App.getGameData().playerAge > 85) {
                Random generator = new Random();
                int randomIndex = generator.nextInt(100);
                // nextInt(100) gives 0 to 99, so a roll of 20 or less hits 21 times in 100; a
                // player aged 86 to 99 who misses falls through to the normal draw.
                if (randomIndex <= 20) {
                    respObj = App.getGameCardByID(372);
                    return respObj;
                }

                if (App.getGameData().playerAge > 99) {
                    respObj = App.getGameCardByID(372);
                    return respObj;
                }
            }

            // Maps BASE, and the current quest type if any, to a list that holds at most one
            // candidate.
            HashMap<Constants.enumCardType, LinkedList<BaseCardObj>> questCardObj = new HashMap<>();
            try {
                ArrayList<Constants.enumCardType> questStatus = new ArrayList<>();
                questStatus.add(Constants.enumCardType.BASE);
                // add base type
                questCardObj.put(Constants.enumCardType.BASE, new LinkedList<>());
                if (App.getGameData().playerQuest != null) {
                    questStatus.add(App.getGameData().playerQuest);
                    questCardObj.put(App.getGameData().playerQuest, new LinkedList<>());
                }

                for (Constants.enumCardType questType : questStatus) {
                    try {
                        ArrayList<BaseCardObj> arr = new ArrayList<>();
                        arr.addAll(App.getGameCards().get(questType).values());
                        // Shuffling first and keeping only the first card that passes the filter
                        // yields a random valid card per type; a type with no card map throws, is
                        // swallowed, and leaves its list empty.
                        Collections.shuffle(arr);
                        for (BaseCardObj cardObj : arr) {
                            try {
                                if (isCardValidForUseAfterFilter(cardObj, questType)) {
                                    // add only one card
                                    questCardObj.get(questType).add(cardObj);
                                    break;
                                }
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }
                }

                questStatus.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Random generator = new Random();
            // One roll serves both branches: 0 to 40 (41 in 100) takes the quest card when one was
            // found, and for the ZOMBIE quest 0 to 60 (61 in 100) does.
            int randomIndex = generator.nextInt(100);

            boolean hasQuestCardObjs = false;
            if (App.getGameData().playerQuest != null && questCardObj.containsKey(App.getGameData().playerQuest)) {
                if (!questCardObj.get(App.getGameData().playerQuest).isEmpty())
                    hasQuestCardObjs = true;
            }

            if (randomIndex <= 40 && hasQuestCardObjs) {
                respObj = questCardObj.get(App.getGameData().playerQuest).get(0);
            }

            if (App.getGameData().playerQuest == Constants.enumCardType.ZOMBIE) {
                if (randomIndex <= 60) {
                    try {
                        // With no valid zombie card, get(0) throws on the empty list, respObj
                        // stays null and the draw falls back to BASE.
                        respObj = questCardObj.get(App.getGameData().playerQuest).get(0);
                    } catch (Exception e) {
                        StringUtils.getMessageforAppEmail(e);
                    }
                }
            }

            if (respObj != null) {
                return respObj;
            }

            if (respObj == null) {
                try {
                    // If no BASE card passed the filter, get(0) throws, the error is reported and
                    // the method returns null.
                    respObj = questCardObj.get(Constants.enumCardType.BASE).get(0);
                } catch (Exception e) {
                    StringUtils.getMessageforAppEmail(e);
                }
            }

            questCardObj.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return respObj;
    }

    /**
     * Checks run in groups and reject on the first failure; each group has its own try, so an
     * exception inside one is reported and the card moves on to the next group instead of being
     * rejected.
     */
    public boolean isCardValidForUseAfterFilter(BaseCardObj card, Constants.enumCardType
            questType) {
        if (card == null) {
            return false;
        }

        // check for age condition
        boolean ageValid;
        try {
            ageValid = ParseUtils.getInstance().isAgeValid(card.ageCondition);
            if (!ageValid) {
                return false;
            }

            // An ageCondition of exactly "0" is rejected even when isAgeValid accepted it.
            if (card.ageCondition != null &&
                    card.ageCondition.equals("0")) {
                return false;
            }

            // The range check is skipped for CREATOR and null types, and when either bound reads
            // as -1; bounds are inclusive, so "(18)-(30)" admits ages 18 to 30 and rejects 17 and
            // 31.
            if (questType != null &&
                    questType != Constants.enumCardType.CREATOR) {
                // check for min vs. max age
                if (getMinimumAgeCard(card) != -1 &&
                        getMaximumAgeCard(card) != -1) {
                    // Rejects an age below the minimum or above the maximum.
                    if (App.getGameData().playerAge <
                            getMinimumAgeCard(card) ||
                            App.getGameData().playerAge >
                                    getMaximumAgeCard(card)) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

        // skip cards already viewed in this session
        try {
            // A card whose numeric id is already in this type's sessionViewedCards is rejected; a
            // non-numeric id throws and skips this check.
            if (questType != null) {
                if (App.getGameData().sessionViewedCards.containsKey(questType)) {
                    if (App.getGameData().sessionViewedCards.get(questType)
                            .contains(Integer.parseInt(card.id))) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

        try {
            // Every property condition on the card must hold: bracketed text is judged by
            // ParseUtils, and plain text must equal a key of playerProps or the text of a
            // continued property. A null propertyCondition array throws here, which also skips the
            // continued-property check below, since it shares this try.
            for (BasePropertyObj prop : card.propertyCondition) {
                if (prop != null && !TextUtils.isEmpty(prop.text)) {
                    if (ParseUtils.getInstance().hasBrackets(prop.text)) {
                        boolean isPropValid = ParseUtils.getInstance()
                                .isPropertyConditionValid(prop.text);
                        if (!isPropValid) {
                            return false;
                        }
                    } else {
                        boolean hasProp = false;
                        for (String key : App.getGameData()
                                .playerProps.keySet()) {
                            if (key.equals(prop.text)) {
                                hasProp = true;
                            }
                        }
                        for (BasePropertyObj continiuedObj : new
                                ArrayList<>(App.getGameData()
                                .playerContiniuedProps.values())) {
                            if (continiuedObj.text.equals(prop.text)) {
                                hasProp = true;
                            }
                        }
                        if (!hasProp) {
                            return false;
                        }
                    }
                }
            }

            if (App.getGameData()
                    .playerContiniuedProps != null &&
                    !App.getGameData().playerContiniuedProps.isEmpty()) {
                // Each of the player's bracketed continued properties must also pass when checked
                // against the full list of continued properties.
                for (BasePropertyObj prop : App.getGameData().playerContiniuedProps.values()) {
                    if (prop != null && !TextUtils.isEmpty(prop.text)) {
                        if (ParseUtils.getInstance()
                                .hasBrackets(prop.text)) {
                            boolean propContinuiedFlag = ParseUtils
                                    .getInstance()
                                    .isContiniousPropertyValid(prop.text,
                                            new ArrayList<>(
                                                    App.getGameData().playerContiniuedProps.values()));
                            if (!propContinuiedFlag) {
                                return false;
                            }
                        } else {
                            boolean haveProp = false;
                            for (BasePropertyObj continiuedObj : App.getGameData()
                                    .playerContiniuedProps.values()) {
                                if (continiuedObj.text.equals(prop.text)) {
                                    haveProp = true;
                                }
                            }
                            if (!haveProp) {
                                return false;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

        try {
            // card is shown only once the swipe counter has reached its limit value
            if (!TextUtils.isEmpty(card.cardLimitCondition)) {
                if (card.cardLimitCondition
                        .matches("-?\\d+(\\.\\d+)?")) {
                    // A decimal limit such as "2.5" passes the pattern but not parseInt, so that
                    // limit is ignored. Example: a limit of 50 with a counter of 30 rejects, and a
                    // counter of 50 or more accepts.
                    int limitValue = Integer
                            .parseInt(card.cardLimitCondition);
                    if (limitValue > PrefsManager.getInstance()
                            .loadInt("swipe_counter_prefs_key")) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

        return true;
    }

    /**
     * A card of one of the seven listed types, or reading "Oh no..." in title or description,
     * counts as special; a null title throws during the text check, so such a card is special only
     * by its type.
     */
    public boolean isCurrentSpecialCard(BaseCardObj obj) {
        if (obj == null) {
            return false;
        }

        // check if its a special card...
        boolean isOhno = false;
        try {
            if (obj.cardTitle
                    .equalsIgnoreCase("Oh no...")
                    || (obj.cardDescription
                    .equalsIgnoreCase("Oh no..."))) {
                isOhno = true;
            }
        } catch (Exception e) {

        }


        if (isOhno ||
                obj.type == Constants.enumCardType.DEATH ||
                obj.type == Constants.enumCardType.GRIM_REAPER ||
                obj.type == Constants.enumCardType.CREATOR ||
                obj.type == Constants.enumCardType.SPHINX ||
                obj.type == Constants.enumCardType.LOST_SOUL ||
                obj.type == Constants.enumCardType.HOUNTED_HOUSE ||
                obj.type == Constants.enumCardType.PRISON
                ) {
            return true;
        }

        return false;
    }

    /**
     * Unlike the card overload, this one does not strip parentheses: "18-30" gives 18, but
     * "(18)-(30)" fails the number pattern and gives -1.
     */
    public int getMinimumAgeCard(String ageCondition) {
        int minimumAge = -1;

        try {
            if (!TextUtils.isEmpty(ageCondition)) {
                String[] parsed = ageCondition.split("-");
                if (parsed[0].matches("-?\\d+(\\.\\d+)?")) {
                    minimumAge = Integer.parseInt(parsed[0]);
                }
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

        return minimumAge;
    }

    /**
     * The first part is parsed without a pattern check, so a single value such as "18" is its own
     * maximum, "18-30" gives 30, "18-x" keeps 18, and "(18)" throws and comes back as -1.
     */
    public int getMaximumAgeCard(String ageCondition) {
        int maximumAge = -1;

        try {
            if (!TextUtils.isEmpty(ageCondition)) {
                String[] parsed = ageCondition.split("-");
                maximumAge = Integer.parseInt(parsed[0]);
                if (parsed.length > 1) {
                    if (parsed[1].matches("-?\\d+(\\.\\d+)?")) {
                        maximumAge = Integer.parseInt(parsed[1]);
                    }
                }
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

        return maximumAge;
    }
}
