/*
 * Runs one life of the card game against the shared state from App.getGameData(). init starts a
 * life: it picks a quest, gender and name, sets age 1 and four stats of 50, and grants properties
 * from earlier lives, progress, purchases and a first-week gift. playMove applies one chosen
 * action of the current card: swipe count, age, properties given and taken, hidden and continued
 * properties, the viewed-card record, each effect step through playStepActions, and then the
 * achievement checks. handleFullGameCycle clears the cross-life data that init and initPlayerQuest
 * read, such as dead bodies and the zombie timer. Almost every step catches its own exceptions and
 * reports them through StringUtils.sendExceptionToMail, so the remaining steps of a move still
 * run.
 */
package com.selrania.doron.nirvana.NEW.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.Constants;
import com.selrania.doron.nirvana.NEW.activities.base.BaseGameActivity;
import com.selrania.doron.nirvana.NEW.prefs.PrefsManager;
import com.selrania.doron.nirvana.NEW.utilities.OutfitUtil;
import com.selrania.doron.nirvana.enums.eActionType;
import com.selrania.doron.nirvana.model.AchievementObj;
import com.selrania.doron.nirvana.model.ActionObj;
import com.selrania.doron.nirvana.model.BaseCardObj;
import com.selrania.doron.nirvana.model.BaseModel;
import com.selrania.doron.nirvana.model.BasePropertyObj;
import com.selrania.doron.nirvana.model.DeathObj;
import com.selrania.doron.nirvana.model.EffectObj;
import com.selrania.doron.nirvana.utils.AchivmentsManager;
import com.selrania.doron.nirvana.utils.AnalyticMgr;
import com.selrania.doron.nirvana.utils.Logger;
import com.selrania.doron.nirvana.utils.NameUtils;
import com.selrania.doron.nirvana.utils.ParseUtils;
import com.selrania.doron.nirvana.utils.PropertyFactory;
import com.selrania.doron.nirvana.utils.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

// this class handles the game logic of a single life: starting a new game and playing moves
public class GameObj extends BaseModel {

    /**
     * Shared instance, created on the first getInstance call; the class has no instance fields, so
     * all game state lives in App.getGameData().
     */
    public static GameObj instance;

    /**
     * Private so that instances come only from getInstance.
     */
    private GameObj() {

    }

    public static GameObj getInstance() {

        if (instance == null) {
            instance = new GameObj();
        }
        return instance;
    }

    /**
     * Applies one stat operation. '+' adds value, '-' subtracts it, and 'r' or 'R' adds or
     * subtracts it with equal odds; any other character returns currentState unchanged. For
     * example ('-', 10, 50, 0) returns 40. The result is not bounded here, so repeated moves can
     * take a stat below 0 or above 100.
     */
    private int calculateAction(char operation, int value, int currentState, int maxState) {

        if (operation == '+') {
            currentState += value;
        }
        if (operation == '-') {
            currentState -= value;
        }
        if (operation == 'r' || operation == 'R') {
            try {
                boolean randomPosNeg = new Random().nextBoolean();
                if (randomPosNeg) {
                    currentState += value;
                } else {
                    currentState -= value;
                }
            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);
            }
        }

        return currentState;
    }

    /**
     * Adds the achievement to the completed ones when this move meets its condition. conditionType
     * 0 matches the card id against conditionID, which is either a bracket list or a single id.
     * Type 1 matches the chosen action's ID against a bracket list. Type 2 compares the player's
     * age, already updated by this move, for achievement IDs 1, 6 and 17. Any other type completes
     * nothing.
     */
    private void checkSingleAchivmentForComplition(AchievementObj achievement, BaseCardObj card, ActionObj actionObj) {

        if (achievement.conditionType == 0) {
            // Stays null when conditionID has no brackets or parsing throws, and that is what lets
            // the single-id comparison below run.
            String[] achievmentCondition = null;
            try {
                if (ParseUtils.getInstance().hasBrackets(achievement.conditionID)) {
                    try {
                        achievmentCondition = ParseUtils.getInstance().breakTheBracketsParams(achievement.conditionID);
                        for (String currAchivment : achievmentCondition) {
                            if (card.id.equals(currAchivment)) {
                                setCompletedAchivment(achievement);
                            }
                        }
                    } catch (Exception e) {
                        StringUtils.sendExceptionToMail(e);
                    }
                }
            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);
            }
            try {
                // Single-id case. For example, a conditionID of 42 matches a card whose id is
                // "42".
                if (achievmentCondition == null && card.id.equals(String.valueOf(achievement.conditionID))) {
                    setCompletedAchivment(achievement);
                }
            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);
            }
        }

        // Type 1 always parses conditionID as a bracket list; when the parse throws, the catch
        // reports it and nothing is completed.
        try {
            if (achievement.conditionType == 1) {
                String[] achievmentCondition = ParseUtils.getInstance().breakTheBracketsParams(achievement.conditionID);
                for (String currAchivment : achievmentCondition) {
                    try {
                        if (!TextUtils.isEmpty(actionObj.ID) && actionObj.ID.equals(currAchivment)) {
                            setCompletedAchivment(achievement);
                        }
                    } catch (Exception e) {
                        StringUtils.sendExceptionToMail(e);
                    }
                }
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

        // age based achievements
        if (achievement.conditionType == 2) {
            try {
                // Age thresholds, checked with >=: ID 1 at 10 or more, ID 6 at 19 or more, ID 17
                // at 59 or more.
                if (achievement.ID == 1 && App.getGameData().playerAge >= 10) {
                    setCompletedAchivment(achievement);
                }
                if (achievement.ID == 6 && App.getGameData().playerAge >= 19) {
                    setCompletedAchivment(achievement);
                }
                if (achievement.ID == 17 && App.getGameData().playerAge >= 59) {
                    setCompletedAchivment(achievement);
                }
            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);
            }
        }
    }

    /**
     * Counts hidden states up or down by their sign, under the property text's lower-case form; a
     * missing or other sign stores the current count unchanged.
     */
    private void handleHiddenPropery(BasePropertyObj[] arrProps, HashMap<String, Integer> allProperties) {
        // A null or empty array leaves the map untouched.
        if (arrProps == null || arrProps.length == 0) {
            return;
        }
        for (BasePropertyObj property : arrProps) {
            try {
                // A state seen for the first time starts at 0. Its first "+" stores 1 and its
                // first "-" stores -1, so counts can go negative.
                int numOfCurrProp = 0;
                if (allProperties.containsKey(property.text.toLowerCase())) {
                    numOfCurrProp = allProperties.get(property.text.toLowerCase());
                }

                if (!TextUtils.isEmpty(property.sign) && !TextUtils.isEmpty(property.sign)) {
                    if (property.sign.equals("+")) {
                        numOfCurrProp++;
                    }
                    if (property.sign.equals("-")) {
                        numOfCurrProp--;
                    }
                }

                try {
                    // The key is lower-cased, so "Brave" and "brave" share one count.
                    allProperties.put(property.text.toLowerCase(), numOfCurrProp);
                } catch (Exception e) {
                    StringUtils.sendExceptionToMail(e);
                }
            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);
            }
        }
    }

    /**
     * Copies each property into the map under its exact text, with no lower-casing, replacing any
     * entry with the same text. A null element throws, and that leaves the rest of the array
     * uncopied for the caller's catch.
     */
    private void handlePrivateProperties(BasePropertyObj[] arrProps, HashMap<String, BasePropertyObj> allProperties) {
        if (arrProps == null || arrProps.length == 0) {
            return;
        }

        for (BasePropertyObj property : arrProps) {
            allProperties.put(property.text, property);
        }
    }

    /**
     * Adds the property that belongs to the current quest to playerProps under its text. A null
     * quest, or a card type with no case here, adds nothing. Each call builds a new
     * BasePropertyObj, so a repeat call replaces the old entry.
     */
    private void handlePropertyByQuest() {
        if (App.getGameData().playerQuest == null) {
            return;
        }
        switch (App.getGameData().playerQuest) {
            case STAR: {
                BasePropertyObj start = new BasePropertyObj();
                start.title = "Super Star";
                start.text = "superStar";
                start.description = "You were born for the spotlight! You have a knack for acting, entertaining and drawing people's attention to yourself.";
                App.getGameData().playerProps.put(start.text, start);
                break;
            }
            case ASSASSIN: {
                BasePropertyObj assasine = new BasePropertyObj();
                assasine.title = "Assassin";
                assasine.text = "assassin";
                assasine.description = "You were born to a cult of assassins. Sounds exiting, but in fact it provides a very gloomy childhood.";
                App.getGameData().playerProps.put(assasine.text, assasine);
                break;
            }
            case HERO: {
                BasePropertyObj hero = new BasePropertyObj();
                hero.title = "Super Hero";
                hero.text = "superHero";
                hero.description = "You were born with super powers, or got bitten by a radioactive animal\nwhatever you decide...";
                App.getGameData().playerProps.put(hero.text, hero);
                break;
            }
            case GANGSTA: {
                BasePropertyObj gangsta = new BasePropertyObj();
                gangsta.title = "Gangsta";
                gangsta.text = "gangsta";
                gangsta.description = "You were born to a poor family in a poor neighborhood. The Gangsta life is your American dream, so go out there and start breaking the rules.";
                App.getGameData().playerProps.put(gangsta.text, gangsta);
                break;
            }
            case ROCKEMON: {
                BasePropertyObj rockemon = new BasePropertyObj();
                rockemon.title = "Rockemon Master";
                rockemon.text = "rockemonmaster";
                rockemon.description = "You want to be the very best that no one ever was. You have no idea what that means, but a song with this line is stuck in your head.";
                App.getGameData().playerProps.put(rockemon.text, rockemon);
                break;
            }
            case WIZARD: {
                BasePropertyObj wizard = new BasePropertyObj();
                wizard.title = "Wizard";
                wizard.text = "wizard";
                wizard.description = "You were born with extraordinary skills, which could not be explained by science. Your parents are ordinary people though, a fact which makes your mom's fidelity questionable.";
                App.getGameData().playerProps.put(wizard.text, wizard);
                break;
            }
            case ZOMBIE: {
                BasePropertyObj zombie = new BasePropertyObj();
                zombie.title = "Zombie Apocalypse";
                zombie.text = "zombieApoc";
                zombie.description = "A zombie plague is infecting people. Will science be able to beat it? Stay tuned and remember \nDo not try to mingle with the zombies!";
                App.getGameData().playerProps.put(zombie.text, zombie);
                break;
            }
        }
    }

    /**
     * Chooses the quest for a new life. A quest queued in playerPossibleQuestsByForce wins and is
     * taken off the front of that queue. Otherwise a coin flip decides whether to pick a random
     * entry from playerPossibleQuests. While zombieAppocTimer is positive, ZOMBIE overrides either
     * choice.
     */
    private void initPlayerQuest() {
        try {
            // Cleared first, so a life that gets no quest does not keep the previous life's quest.
            App.getGameData().playerQuest = null;

            if (App.getGameData().playerPossibleQuestsByForce.size() > 0) {
                App.getGameData().playerQuest = App.getGameData().playerPossibleQuestsByForce.get(0);
                // Removing the front entry uses up the forced quest, so queued quests are handed
                // out one per life, in list order.
                App.getGameData().playerPossibleQuestsByForce.remove(0);
                handlePropertyByQuest();
                return;
            }

            if (new Random().nextBoolean() && !App.getGameData().playerPossibleQuests.isEmpty()) {
                int random = new Random().nextInt(App.getGameData().playerPossibleQuests.size());
                App.getGameData().playerQuest = App.getGameData().playerPossibleQuests.get(random);
            }

            // Each zombie life lowers the timer by the age of the most recent dead body. For
            // example, a timer of 100 and a last death at 40 leave 60, and zombie lives go on
            // until the timer reaches 0 or below. This relies on at least one recorded dead body.
            if (App.getGameData().zombieAppocTimer > 0) {
                App.getGameData().playerQuest = Constants.enumCardType.ZOMBIE;
                DeathObj lastDeath = App.getGameData().playerDeadBodiesArr.get(App.getGameData().playerDeadBodiesArr.size() - 1);
                App.getGameData().zombieAppocTimer -= lastDeath.age;
            }
            if (App.getGameData().playerQuest != null) {
                handlePropertyByQuest();
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
    }

    /**
     * Applies one effect step, but only when all of its property conditions hold. A bracketed
     * condition is judged by ParseUtils.isPropertyConditionValid, and a plain one needs that key
     * in playerProps. The first failing condition returns before any action is applied. The step's
     * action string is then split into bracket params, and each one is applied in order.
     */
    private void playStepActions(EffectObj step) {
        try {
            // A null propertyCondition throws into the outer catch, so the step is skipped
            // entirely.
            for (BasePropertyObj property : step.propertyCondition) {
                try {
                    if (property != null && !property.text.isEmpty()) {
                        if (ParseUtils.getInstance().hasBrackets(property.text)) {
                            boolean conditionIsValid = ParseUtils.getInstance().isPropertyConditionValid(property.text);
                            if (!conditionIsValid) {
                                return;
                            }
                        } else {
                            if (!App.getGameData().playerProps.containsKey(property.text)) {
                                return;
                            }
                        }

                    }
                } catch (Exception e) {
                    // An exception while checking one condition is reported and that condition
                    // counts as passed; the loop goes on to the next one.
                    StringUtils.sendExceptionToMail(e);
                }
            }
            String[] arrActions = ParseUtils.getInstance().breakTheBracketsParams(step.action);
            for (int i = 0; i < arrActions.length; i++) {
                String action = arrActions[i];
                // A "~" action is stored as a TimedAction instead of applied now: "j5~10" gives
                // type from 'j', 5 turns or time units, value 10.
                if (action.contains("~")) {
                    char oper = action.charAt(0);
                    int numOfTurnsOrTime = 0;
                    // The count is the digits between the type character and "~". For "j5~10", the
                    // part before "~" is "j5", so substring(1) gives "5".
                    numOfTurnsOrTime = Integer.parseInt(action.split("~")[0].substring(1, action.split("~")[0].length()));
                    int actionVauleOfTime = Integer.parseInt(action.split("~")[1]);
                    TimedAction timedTheAction = new TimedAction(true, eActionType.fromString(String.valueOf(oper)), numOfTurnsOrTime, actionVauleOfTime);
                    App.getGameData().actionByTimeOrTurn.add(timedTheAction);
                    continue;
                }
                // A "#" action takes its type and value from itself, as in "j#5", or, when it is a
                // bare "#", from the next element, as in "#,j5", which it then uses up.
                if (action.contains("#")) {
                    int value = 0;
                    eActionType timedAction = null;
                    try {
                        value = Integer.parseInt(action.split("#")[1]);
                    } catch (Exception e) {
                        // Reached when nothing numeric follows "#". A bare "#" splits to an empty
                        // array, so reading index 1 throws. The next element is then read, and i
                        // is advanced so the loop does not apply it again. For example, "#,j5"
                        // gives type 'j' and value 5.
                        action = arrActions[++i];
                        value = Integer.parseInt(action.substring(1, action.length()));
                    }
                    timedAction = eActionType.fromString(String.valueOf(action.charAt(0)));
                    TimedAction timedTheAction = new TimedAction(false, timedAction, value, 0);
                    App.getGameData().actionByTimeOrTurn.add(timedTheAction);
                    continue;
                }
                // A plain action is a type character, an operator, and a two-digit amount at
                // positions 2 and 3. For example, "h-10" lowers HEALTH by 10. Amounts must be
                // written with two digits, as in "j+05": a shorter string throws, and the outer
                // catch drops the rest of the step's actions.
                char actionType = action.charAt(0);
                char operation = action.charAt(1);
                int amount = Integer.parseInt(action.substring(2, 4));
                // An unknown type character is ignored. Each get below unboxes, so all four stat
                // keys must already be in playerActions, as init puts them.
                switch (actionType) {
                    case 'j': {
                        int joyCurrentVal = App.getGameData().playerActions.get(eActionType.JOY);
                        App.getGameData().playerActions.put(eActionType.JOY, calculateAction(operation, amount, joyCurrentVal, 0));
                        break;
                    }
                    case 's': {
                        int socialCurrentVal = App.getGameData().playerActions.get(eActionType.SOCIAL);
                        App.getGameData().playerActions.put(eActionType.SOCIAL, calculateAction(operation, amount, socialCurrentVal, 0));
                        break;
                    }
                    case 'm': {
                        int moneyCurrentVal = App.getGameData().playerActions.get(eActionType.MONEY);
                        App.getGameData().playerActions.put(eActionType.MONEY, calculateAction(operation, amount, moneyCurrentVal, 0));
                        break;
                    }
                    case 'h': {
                        int healthCurrentVal = App.getGameData().playerActions.get(eActionType.HEALTH);
                        App.getGameData().playerActions.put(eActionType.HEALTH, calculateAction(operation, amount, healthCurrentVal, 0));
                        break;

                    }
                }
            }

        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
    }

    /**
     * Removes each key given; keys that are absent are skipped.
     */
    private void removePropFromPlayerPropsArray(String... arrProp) {
        for (String prop : arrProp) {
            if (App.getGameData().playerProps.containsKey(prop)) {
                App.getGameData().playerProps.remove(prop);
            }
        }
    }

    /**
     * Total years lived across lives: the sum of the dead bodies' ages plus the current age. For
     * example, deaths at 30 and 45 and a current age of 12 give 87. Returns 0 when the sum throws.
     */
    public int getDeathYearsCount() {
        try {
            int yearsCount = 0;
            for (DeathObj death : App.getGameData().playerDeadBodiesArr) {
                yearsCount += death.age;
            }
            int currentAttemptAge = App.getGameData().playerAge;
            return yearsCount + currentAttemptAge;
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
            return 0;
        }

    }

    /**
     * Clears the data that carries over between lives: seen flags, hidden states, continued
     * properties, death counts, dead bodies and the zombie timer. Called before init, this makes
     * the next life start with no inherited properties, no zombie quest and no gender alternation.
     * It does not touch playerProps, stats or hasReachNirvana.
     */
    public void handleFullGameCycle() {
        try {
            App.getGameData().hasSeenFirst = false;
            App.getGameData().hasSeenSecond = false;
            App.getGameData().hasSeenThird = false;
            App.getGameData().playerHiddenStates.clear();
            App.getGameData().playerContiniuedProps.clear();
            App.getGameData().playerDeathCount.clear();
            App.getGameData().playerDeadBodiesArr.clear();
            App.getGameData().zombieAppocTimer = 0;
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

    }

    /**
     * Starts a new life. Steps, in order: record analytics, clear per-life properties, choose the
     * quest, then gender, name, age 1, avatar and stats of 50. It then adds the gender property
     * and re-adds properties carried from earlier lives, reached progress, purchases and the
     * first-week gift. The catch at the end is empty, so an exception skips all later steps with
     * no report.
     */
    public void init(final Context context) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("games_played", "" + PrefsManager.getInstance().loadInt("number_of_game_played_key"));
            AnalyticMgr.getInstnace().trackEvent("game_started", bundle);
            int swipeCounter = PrefsManager.getInstance().loadInt("swipe_counter_prefs_key");
            // Fires on every multiple of 100, including a count of 0.
            if (swipeCounter % 100 == 0) {
                Bundle bundle2 = new Bundle();
                bundle2.putString("swipe_amount", "" + swipeCounter);
                AnalyticMgr.getInstnace().trackEvent("user_swipes", bundle2);
            }
            App.getGameData().availableGameRouletteToken = 0;

            App.getGameData().playerProps.clear();
            App.getGameData().playerPropsToShowAnimation.clear();

            // The quest is chosen after playerProps is cleared, so its property survives, and
            // before the name, because NameUtils.genereteName takes the quest.
            initPlayerQuest();
            App.getGameData().playerMaleGender = new Random().nextBoolean();

            boolean sameGenderAsLast = false;
            try {
                // Once more than two deaths are recorded and the last two shared a gender, the new
                // life gets the opposite gender. This prevents a third life in a row of the same
                // gender. With only two deaths, the random choice stands.
                if (App.getGameData().playerDeadBodiesArr.size() > 2 && App.getGameData().playerDeadBodiesArr.get(App.getGameData().playerDeadBodiesArr.size() - 1).isMale == App.getGameData().playerDeadBodiesArr.get(App.getGameData().playerDeadBodiesArr.size() - 2).isMale) {
                    sameGenderAsLast = true;
                }
            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);
            }
            if (sameGenderAsLast) {
                App.getGameData().playerMaleGender = !App.getGameData().playerDeadBodiesArr.get(App.getGameData().playerDeadBodiesArr.size() - 1).isMale;
            }
            App.getGameData().playerName = NameUtils.genereteName(context, App.getGameData().playerMaleGender, App.getGameData().playerQuest);
            // Age is set before the avatar lookup because the drawable depends on age.
            App.getGameData().playerAge = 1;
            App.getGameData().avatarDrawable = OutfitUtil.getInstance().getAvatarCharacterDrawableID(App.getGameData().playerMaleGender, App.getGameData().playerAge);
             App.getGameData().avatartTheme = OutfitUtil.getInstance().getAvatarCharacterThemeColorsID(App.getGameData().playerMaleGender);
            // setting starting playerActions
            App.getGameData().playerActions.put(eActionType.HEALTH, 50);
            App.getGameData().playerActions.put(eActionType.JOY, 50);
            App.getGameData().playerActions.put(eActionType.SOCIAL, 50);
            App.getGameData().playerActions.put(eActionType.MONEY, 50);
            // Pending timed actions and the session's viewed cards are cleared so that none carry
            // over from the previous life.
            App.getGameData().actionByTimeOrTurn.clear();
            App.getGameData().sessionViewedCards.clear();

            if (App.getGameData().playerMaleGender) {
                BasePropertyObj maleProp = new BasePropertyObj();
                maleProp.title = "Boy";
                maleProp.text = "boy";
                maleProp.description = "You have a little sausage between your legs, which tells you what to think.";
                App.getGameData().playerProps.put(maleProp.text, maleProp);
            } else {
                BasePropertyObj femaleProp = new BasePropertyObj();
                femaleProp.title = "Girl";
                femaleProp.text = "girl";
                femaleProp.description = "On the one hand, you got the hard version of life. On the other, you have the power to control men.";
                App.getGameData().playerProps.put(femaleProp.text, femaleProp);
            }

            // Properties collected through continuesProperty in earlier lives are put back under
            // their text and may replace the gender property if the keys match;
            // handleFullGameCycle empties this map.
            for (String crossGameProp : App.getGameData().playerContiniuedProps.keySet()) {
                BasePropertyObj prop = App.getGameData().playerContiniuedProps.get(crossGameProp);
                if (prop != null) {
                    App.getGameData().playerProps.put(prop.text, prop);
                }
            }
            // The nirvana, breath and smart grants below each add their property only when its key
            // is absent, so an entry already in playerProps is kept.
            if (App.getGameData().hasReachNirvana) {
                BasePropertyObj nirvanaProp = PropertyFactory.getInstance().getNirvanaProp();
                if (!App.getGameData().playerProps.containsKey(nirvanaProp.text)) {
                    App.getGameData().playerProps.put(nirvanaProp.text, nirvanaProp);
                }
            }
            if (BaseGameActivity.hasUserBoughtSomething("unlimited_nirvana")) {
                BasePropertyObj nirvanaProp = PropertyFactory.getInstance().getNirvanaProp();
                if (!App.getGameData().playerProps.containsKey(nirvanaProp.text)) {
                    App.getGameData().playerProps.put(nirvanaProp.text, nirvanaProp);
                }
            }
            if (BaseGameActivity.hasUserBoughtSomething("unlimited_breathoflife")) {
                BasePropertyObj breathProp = PropertyFactory.getInstance().getBreathProp();
                if (!App.getGameData().playerProps.containsKey(breathProp.text)) {
                    App.getGameData().playerProps.put(breathProp.text, breathProp);
                }
            }
            if (BaseGameActivity.hasUserBoughtSomething("unlimited_smart")) {
                BasePropertyObj smartProp = PropertyFactory.getInstance().getSmartProp();
                if (!App.getGameData().playerProps.containsKey(smartProp.text)) {
                    App.getGameData().playerProps.put(smartProp.text, smartProp);
                }
            }
            // Replaces the quest pool with six quests. ZOMBIE is never in the pool; it comes only
            // from zombieAppocTimer in initPlayerQuest. This pool is read by the next life's
            // initPlayerQuest, because the quest for this life was already chosen.
            if(BaseGameActivity.hasUserBoughtSomething("get_all_packs")){
                App.getGameData().playerPossibleQuests.clear();
                App.getGameData().playerPossibleQuests.add(Constants.enumCardType.ASSASSIN);
                App.getGameData().playerPossibleQuests.add(Constants.enumCardType.HERO);
                App.getGameData().playerPossibleQuests.add(Constants.enumCardType.STAR);
                App.getGameData().playerPossibleQuests.add(Constants.enumCardType.GANGSTA);
                App.getGameData().playerPossibleQuests.add(Constants.enumCardType.ROCKEMON);
                App.getGameData().playerPossibleQuests.add(Constants.enumCardType.WIZARD);
            }
            // Grants the same three properties and the same six-quest pool as the separate
            // purchases together.
            if(BaseGameActivity.hasUserBoughtSomething("get_everything")){
                BasePropertyObj nirvanaProp = PropertyFactory.getInstance().getNirvanaProp();
                BasePropertyObj breathProp = PropertyFactory.getInstance().getBreathProp();
                BasePropertyObj smartProp = PropertyFactory.getInstance().getSmartProp();
                if (!App.getGameData().playerProps.containsKey(nirvanaProp.text)) {
                    App.getGameData().playerProps.put(nirvanaProp.text, nirvanaProp);
                }
                if (!App.getGameData().playerProps.containsKey(breathProp.text)) {
                    App.getGameData().playerProps.put(breathProp.text, breathProp);
                }
                if (!App.getGameData().playerProps.containsKey(smartProp.text)) {
                    App.getGameData().playerProps.put(smartProp.text, smartProp);
                }
                App.getGameData().playerPossibleQuests.clear();
                App.getGameData().playerPossibleQuests.add(Constants.enumCardType.ASSASSIN);
                App.getGameData().playerPossibleQuests.add(Constants.enumCardType.HERO);
                App.getGameData().playerPossibleQuests.add(Constants.enumCardType.STAR);
                App.getGameData().playerPossibleQuests.add(Constants.enumCardType.GANGSTA);
                App.getGameData().playerPossibleQuests.add(Constants.enumCardType.ROCKEMON);
                App.getGameData().playerPossibleQuests.add(Constants.enumCardType.WIZARD);
            }
            // First-week gift. The whole days between the stored start time and now are computed,
            // and toDays truncates, so 7 days and 23 hours counts as 7. With 7 or fewer, the
            // nirvana property is added when absent. It also replaces the existing entry when
            // "nirvana_off" is among the player's properties.
            Date firstDownloadDate = new Date(PrefsManager.getInstance().loadLong("_firstRunGiftStartLong_key"));
            Date todayDate = new Date(System.currentTimeMillis());
            long diff = todayDate.getTime() - firstDownloadDate.getTime();
            long diffDays = TimeUnit.MILLISECONDS.toDays(diff);
            if (diffDays <= 7) {
                BasePropertyObj nirvanaProp = PropertyFactory.getInstance().getNirvanaProp();
                if (!App.getGameData().playerProps.containsKey(nirvanaProp.text) || App.getGameData().playerProps.containsKey("nirvana_off")) {
                    App.getGameData().playerProps.put(nirvanaProp.text, nirvanaProp);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Applies one chosen action of App.getCurrCard(). Properties given are applied before
     * properties taken, so an action that gives and takes the same key ends without it. Effect
     * steps run after both, so their conditions see this move's property changes. Achievements are
     * checked last, against the updated age.
     */
    public void playMove(ActionObj actionObj) {

        BaseCardObj card = App.getCurrCard();

        int swipeCounterFromPrefs = PrefsManager.getInstance().loadInt("swipe_counter_prefs_key");
        // The counter is saved first, so every move is counted even when later steps fail.
        PrefsManager.getInstance().saveInt("swipe_counter_prefs_key", ++swipeCounterFromPrefs);

        // newAgeGiven has three forms. "prop,age" sets the age outright, but only if the player
        // has prop. A number other than "-1" is added to the age. "-1", empty or "null" leave the
        // age unchanged. For example, "college,18" with "college" present sets age 18, and "3" at
        // age 12 gives 15. The automatic year below may add one more.
        if (!TextUtils.isEmpty(actionObj.newAgeGiven) && !actionObj.newAgeGiven.toLowerCase().equals("null")) {
            try {
                if (actionObj.newAgeGiven.contains(",")) {// if there is a comma, it is a condition of a prop
                    String[] propCondition = actionObj.newAgeGiven.split(",");
                    if (App.getGameData().playerProps.containsKey(propCondition[0].replace(",", ""))) {
                        App.getGameData().playerAge = Integer.parseInt(propCondition[1].replace(",", ""));
                    }
                } else if (!actionObj.newAgeGiven.equals("-1")) {
                    int newAge = App.getGameData().playerAge;
                    try {
                        // A value that is not a number leaves newAge at the current age.
                        newAge = App.getGameData().playerAge + Integer.parseInt(actionObj.newAgeGiven);
                    } catch (Exception e) {
                        StringUtils.sendExceptionToMail(e);
                    }
                    App.getGameData().playerAge = newAge;

                }
            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);
            }
        }

        // raise player age
        try {
            // On ordinary cards, age rises by one year unless the action chains to a fixed next
            // card, that is, a nextCardId that is non-empty and has no brackets. The five excluded
            // card types never age the player here. For example, at 12, an action with "3" and no
            // next card ends at 16.
            if (card.type != Constants.enumCardType.LOST_SOUL && card.type != Constants.enumCardType.DEATH && card.type != Constants.enumCardType.CREATOR && card.type != Constants.enumCardType.TUTORIAL && card.type != Constants.enumCardType.GRIM_REAPER) {
                boolean hasNextCard = (actionObj.nextCardId != null && !actionObj.nextCardId.isEmpty() && !ParseUtils.getInstance().hasBrackets(actionObj.nextCardId));
                if (!hasNextCard) {
                    App.getGameData().playerAge = App.getGameData().playerAge + 1;

                }
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

        // handle smart card
        try {
            // Each move on a card with a title counts the smart counter down by one, stopping at
            // 0. At 0, "smart" and "smart_on" are removed. When the counter is already 0, a
            // "smart" entry added by init is removed on the first such move. Giving "smart" later
            // in the same move resets the counter to 15, so the property lasts through the next 15
            // titled moves.
            if (card.cardTitle != null && !card.cardTitle.isEmpty()) {
                App.getGameData().SmartPropertyCounter = handlePropertyCounter(App.getGameData().SmartPropertyCounter);
                if (App.getGameData().SmartPropertyCounter <= 0) {
                    removePropFromPlayerPropsArray("smart", "smart_on");
                }
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

        // handle properties given
        try {
            // Property text takes three forms. A bracketed text is expanded by ParseUtils into
            // several properties. "a|b" stores the same property object under each name. Plain
            // text is stored under itself. Each addition is also queued for animation, and any
            // "smart" among them resets the counter to 15. For example, "rich|famous" maps both
            // keys to one object and queues it twice.
            if (actionObj.propertyGiven != null && actionObj.propertyGiven.length > 0) {
                for (BasePropertyObj property : actionObj.propertyGiven) {
                    try {
                        if (property != null && !property.text.isEmpty()) {
                            if (ParseUtils.getInstance().hasBrackets(property.text)) {// if string contains brackets, take only what is within the brackets
                                LinkedHashMap<String, BasePropertyObj> logicalPropertiesFromBrackets = ParseUtils.getInstance().givePropertiesFromBrackets(property);
                                App.getGameData().playerPropsToShowAnimation.addAll(logicalPropertiesFromBrackets.values());
                                App.getGameData().playerProps.putAll(logicalPropertiesFromBrackets);
                                for (String prop : logicalPropertiesFromBrackets.keySet()) {
                                    if (!TextUtils.isEmpty(prop) && prop.equals("smart")) {
                                        App.getGameData().SmartPropertyCounter = 15;
                                    }
                                    Logger.d(Logger.eLogType.GAME_LOGIC, "property added: " + prop);
                                }
                            } else if (property.text.contains("|")) {// if string contains |, add each of the separated properties
                                // Pattern.quote is needed because split takes a regex, and a bare
                                // "|" would match the empty string and split between every
                                // character.
                                String[] splitProp = property.text.split(Pattern.quote("|"));
                                for (int i = 0; i < splitProp.length; i++) {
                                    App.getGameData().playerProps.put(splitProp[i], property);
                                    App.getGameData().playerPropsToShowAnimation.add(property);
                                    if (!TextUtils.isEmpty(splitProp[i]) && splitProp[i].equals("smart")) {
                                        App.getGameData().SmartPropertyCounter = 15;
                                    }
                                    Logger.d(Logger.eLogType.GAME_LOGIC, "property added: " + splitProp[i]);
                                }
                            } else {
                                App.getGameData().playerProps.put(property.text, property);
                                App.getGameData().playerPropsToShowAnimation.add(property);
                                if (!TextUtils.isEmpty(property.text) && property.text.equals("smart")) {
                                    App.getGameData().SmartPropertyCounter = 15;
                                }
                                Logger.d(Logger.eLogType.GAME_LOGIC, "property added: " + property.text);
                            }
                        }
                    } catch (Exception e) {
                        StringUtils.sendExceptionToMail(e);
                    }

                }
            }

        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);

        }


        // handle properties taken
        try {
            // Mirrors the given-properties handling. Bracketed text is handed to
            // ParseUtils.takePropertiesFromBrackets, "a|b" removes each name, and plain text
            // removes itself. Removing a key that is absent does nothing.
            BasePropertyObj[] propTaken = actionObj.propertyTaken;
            if (propTaken != null && propTaken.length > 0) {
                for (BasePropertyObj property : propTaken) {
                    try {
                        if (property != null && !property.text.isEmpty()) {
                            if (ParseUtils.getInstance().hasBrackets(property.text)) {// take with brackets
                                ParseUtils.getInstance().takePropertiesFromBrackets(property.text);
                            } else if (property.text.contains("|")) {// remove each of the |-separated properties
                                String[] splitProp = property.text.split(Pattern.quote("|"));
                                for (int i = 0; i < splitProp.length; i++) {
                                    App.getGameData().playerProps.remove(splitProp[i]);
                                    Logger.d(Logger.eLogType.GAME_LOGIC, "property removed: " + splitProp[i]);
                                }
                            } else {
                                App.getGameData().playerProps.remove(property.text);
                                Logger.d(Logger.eLogType.GAME_LOGIC, "property removed: " + property.text);
                            }
                        }
                    } catch (Exception e) {
                        StringUtils.sendExceptionToMail(e);
                    }
                }
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

        // Records the numeric id of each non-repeat card under its card type; the set for a type
        // is created the first time that type is seen, and a repeated id is stored once.
        if (!card.isRepeat) {
            try {
                if (!App.getGameData().sessionViewedCards.containsKey(card.type)) {
                    App.getGameData().sessionViewedCards.put(card.type, new HashSet<Integer>());
                }
                App.getGameData().sessionViewedCards.get(card.type).add(Integer.parseInt(card.id));
            } catch (NumberFormatException e) {// happens on cards that have no numeric id
                StringUtils.sendExceptionToMail(e);
            }

        }

        try {
            // Hidden states are counted under lower-cased keys. Continued properties are written
            // both to the cross-life map and to the current properties, so they take effect now
            // and init restores them in later lives.
            handleHiddenPropery(actionObj.hiddenState, App.getGameData().playerHiddenStates);
            handlePrivateProperties(actionObj.continuesProperty, App.getGameData().playerContiniuedProps);
            handlePrivateProperties(actionObj.continuesProperty, App.getGameData().playerProps);

        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

        try {
            // Steps run in list order. A step whose conditions fail is skipped, and the steps
            // after it still run.
            if (actionObj.effects != null && actionObj.effects.size() > 0) {
                try {
                    for (EffectObj step : actionObj.effects) {
                        playStepActions(step);
                    }
                } catch (Exception e) {
                    StringUtils.sendExceptionToMail(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Refreshed because this move may have changed the age.
            App.getGameData().avatarDrawable = OutfitUtil.getInstance().getAvatarCharacterDrawableID(App.getGameData().playerMaleGender, App.getGameData().playerAge);
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
        // take achivments
        try {
            // Checks the achievements in playerCurrAchivments against this card, this action and
            // the updated age; a failure on one is reported and the rest are still checked.
            for (AchievementObj achivment : App.getGameData().playerCurrAchivments) {
                try {
                    checkSingleAchivmentForComplition(achivment, card, actionObj);
                } catch (Exception e) {
                    StringUtils.sendExceptionToMail(e);
                }
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
        // The list is rebuilt from AchivmentsManager.getActiveList, so the next move checks the
        // achievements it returns.
        App.getGameData().playerCurrAchivments.clear();

        App.getGameData().playerCurrAchivments.addAll(AchivmentsManager.getInstance().getActiveList(App.getGameData().playerCurrAchivments));
    }

    /**
     * Completed achievements are keyed by ID, so completing one again keeps a single entry. The
     * animation list, though, gets one entry for every call, repeats included.
     */
    public void setCompletedAchivment(AchievementObj completedAchivment) {
        try {
            App.getGameData().playerCompleteAchivments.put(completedAchivment.ID, completedAchivment);
            App.getGameData().playerCompleteAchivmentsToShowAnimation.add(completedAchivment);// to show it to the user
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
    }

    /**
     * Decrements with a floor of 0: 15 gives 14, and 0 stays 0.
     */
    private int handlePropertyCounter(int playerPropertyCounter) {
        playerPropertyCounter--;
        if (playerPropertyCounter < 0) {
            playerPropertyCounter = 0;
        }
        return playerPropertyCounter;

    }
}
