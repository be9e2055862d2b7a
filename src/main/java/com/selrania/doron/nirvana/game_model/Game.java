/*
 * Holds the state of one playthrough of a card game and decides which card comes next after each
 * swipe. A Game owns a Progress object that keeps the user's properties, stat values and the cards
 * seen this session, plus the age, the quest pack and a short log of recent cards. playMove must
 * run first for a swipe: it records the card as seen and applies the chosen action's hidden
 * states, continuous properties, age changes, properties and effects. getNewCard then reads that
 * updated state to pick the next card. It can return a death card, a card linked from the action,
 * an end-of-game card, a quest or base card, or the death conversation card.
 */
package com.selrania.doron.nirvana.game_model;

import android.text.TextUtils;
import android.util.Log;

import com.selrania.doron.nirvana.enums.eActionDirection;
import com.selrania.doron.nirvana.enums.eCardActionType;
import com.selrania.doron.nirvana.enums.eCardsKeyType;
import com.selrania.doron.nirvana.model.ActionObj;
import com.selrania.doron.nirvana.model.BaseCardObj;
import com.selrania.doron.nirvana.model.BaseModel;
import com.selrania.doron.nirvana.model.BasePropertyObj;
import com.selrania.doron.nirvana.model.EffectObj;
import com.selrania.doron.nirvana.session.CardsPrefs;
import com.selrania.doron.nirvana.session.ContinousPropertyHelper;
import com.selrania.doron.nirvana.session.EndOfGameHelper;
import com.selrania.doron.nirvana.session.GlobalSession;
import com.selrania.doron.nirvana.session.HiddenStateHelper;
import com.selrania.doron.nirvana.session.ShowOnceHelper;
import com.selrania.doron.nirvana.session.StoryModeUtil;
import com.selrania.doron.nirvana.utils.AnalyticMgr;
import com.selrania.doron.nirvana.utils.CardsUtils;
import com.selrania.doron.nirvana.utils.DeathCardMng;
import com.selrania.doron.nirvana.utils.GamePrefs;
import com.selrania.doron.nirvana.utils.Logger;
import com.selrania.doron.nirvana.utils.ParseUtils;
import com.selrania.doron.nirvana.utils.StringUtils;
import com.selrania.doron.nirvana.utils.SwipeCounterUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

public class Game extends BaseModel {

    /**
     * Created and initialised in the constructor; the property collection, action map and
     * viewed-card sets that the getters return all belong to this object.
     */
    private Progress progress;
    /**
     * The number of years the "smart" property lasts once it is gained; handleActionFromCard
     * removes it when this many years have passed since ageOfGettingSmart.
     */
    private static final int AMOUNT_OF_YEARS_FOR_SMART = 15;
    /**
     * The age at which "smart" was last given, or -1 when no timer is running.
     */
    private int ageOfGettingSmart = -1;
    /**
     * A shared override: when it is not -1, the next getNewCard call copies it into userAge and
     * resets it to -1, so it applies to one call only.
     */
    public static int newAgeFromToolsScreen = -1;
    /**
     * A shared override: when set, the next getNewCard call returns this card directly, skipping
     * all selection, and then clears it.
     */
    public static BaseCardObj nextCardFromToolsScreen;


    /**
     * The Id of the card returned last; getNewCard drops candidates with this Id so the same card
     * is not shown twice in a row.
     */
    public String lastCardID = "-1";

    /**
     * constructor of game
     */
    public Game() {
        // The hasSeenStory flag is reset before any state is built, so the new game starts without
        // it.
        GlobalSession.getInstance().resetHasSeenStory();
        this.progress = new Progress();
        progress.init();
        // The properties collection, the death log and the age are reset before handleRandomQuest
        // runs, because that call may add a quest tag property such as "assassin".
        getUserProperties().clear();
        currentDeathLogArr.clear();
        userAge = 1;
        handleRandomQuest();
    }

    /*
    direction of the last action
    */
    public eActionDirection lastDirection = eActionDirection.CENTER;

    /*
     * user Age
     */
    private int userAge = 1;

    public int getUserAge() {
        return this.userAge;
    }

    public void setUserAge(int age) {
        this.userAge = age;
    }

    /**
     * user name
     */
    private String userName = "";

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String name) {
        this.userName = name;
    }

    /**
     * Returns the same value as getUserName.
     */
    public String getName() {
        return userName;
    }

    /**
     * collection of game parameters
     */
    public Collection<String> getUserProperties() {
        return this.progress.userProperties;
    }

    /**
     * Adds to the existing properties without clearing them, so any that are already present, such
     * as the quest tag added in the constructor, stay.
     */
    public void setUserProperties(Collection<String> properties) {
        progress.userProperties.addAll(properties);
    }

    // action params

    /**
     * Hash Map Of the user actions
     */
    public HashMap<eCardActionType, Integer> getUserActions() {
        return this.progress.userActions;
    }


    /**
     * Merges the given map into the current actions: matching keys are overwritten and other keys
     * are kept.
     */
    public void setUserActions(HashMap<eCardActionType, Integer> actions) {
        for (eCardActionType type : actions.keySet()) {
            this.progress.userActions.put(type, actions.get(type));
        }
    }

    /**
     * Hash Map of the user viewed cards
     */
    public LinkedHashMap<eCardsKeyType, HashSet<String>> getUserViewedCards() {
        return this.progress.sessionViewedCards;
    }

    /**
     * Merges the given lists into the per-type sets and creates a set when a type is new; because
     * the targets are sets, repeated ids collapse to one entry.
     */
    public void setUserViewedCards(LinkedHashMap<eCardsKeyType, LinkedList<String>> viewedCards) {
        Iterator<eCardsKeyType> iterator = viewedCards.keySet().iterator();
        while (iterator.hasNext()) {
            eCardsKeyType key = iterator.next();

            if (!progress.sessionViewedCards.containsKey(key)) {
                progress.sessionViewedCards.put(key, new HashSet<String>());
            }
            for (String id : viewedCards.get(key)) {
                progress.sessionViewedCards.get(key).add(id);
            }
        }
    }

    /**
     * Alternating card text and action text entries for the last few swipes, filled by
     * addCardToDeathLog.
     */
    private LinkedList<String> currentDeathLogArr = new LinkedList<String>();

    public LinkedList<String> getCurrentDeathLog() {
        return currentDeathLogArr;
    }

    /**
     * Adds the current card's title, or its description when the title is empty, followed by the
     * name of the action taken. Before adding, it trims old entries. Cards whose two actions are
     * exactly "What?" and "Huh?" are left out. Any exception is caught, so logging never stops
     * card selection.
     */
    private void addCardToDeathLog(BaseCardObj currentCard , eActionDirection direction) {
        try {
            if (!currentDeathLogArr.isEmpty()) {
                // Once the log holds more than five entries, the two oldest are removed, which
                // drops the oldest card and action pair. For example, seven entries become five
                // before the new pair is added.
                if (currentDeathLogArr.size() > 5) {
                    // drop the oldest card/action pair
                    currentDeathLogArr.remove(0);
                    currentDeathLogArr.remove(0);
                }
            }
            if (currentCard != null && currentCard.actionRight != null && currentCard.actionLeft != null) {
                try {
                    if (!TextUtils.isEmpty(currentCard.actionRight.actionName)
                            && !TextUtils.isEmpty(currentCard.actionLeft.actionName)) {
                        String rightActionString = currentCard.actionRight.actionName;
                        String leftActionString = currentCard.actionLeft.actionName;
                        // A card with "What?" on the right and "Huh?" on the left leaves the
                        // method early, so nothing from it enters the log.
                        if(rightActionString.equals("What?")
                                && leftActionString.equals("Huh?")){
                            return;
                        }
                    }
                } catch (Exception e) {
                }
            }

            String currentCardString = "";

            // When currentCard is null, the field access throws, the exception is caught, and the
            // text stays empty, so nothing is logged.
            try {
                currentCardString = currentCard.cardTitle;
                if (TextUtils.isEmpty(currentCardString)) {
                    currentCardString = currentCard.cardDescription;
                }
            } catch (Exception e) {
            }

            String actionString = "";
            if (direction != null) {
                try {
                    if (direction == eActionDirection.LEFT) {
                        actionString = currentCard.actionLeft.actionName;
                    } else {
                        actionString = currentCard.actionRight.actionName;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The action text is added only after the card text, so an action is never logged
            // without its card.
            if (!TextUtils.isEmpty(currentCardString)) {
                currentDeathLogArr.add(StringUtils.handleTextToUser(currentCardString));
                Log.d("death_log", String.valueOf(currentCardString));

                if (!TextUtils.isEmpty(actionString)) {
                    currentDeathLogArr.add(StringUtils.handleTextToUser(actionString));
                    Log.d("death_log", String.valueOf(actionString));

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private eCardsKeyType questKey;

    public eCardsKeyType getQuest() {
        return questKey;
    }

    /**
     * Picks the next card to show after the current card was swiped in the given direction.
     */
    public BaseCardObj getNewCard(BaseCardObj currentCard, eActionDirection direction) {
        BaseCardObj returnedCard = null;
        BaseCardObj nextCard = null;
        //Check if a card was from Tools screen, then we put up that card. no magic here :)
        try {
            // The swiped card is logged before the game-over check, so the card that caused the
            // death is in the log.
            addCardToDeathLog(currentCard, direction);
            // isGameOver is called twice here, once to test and once to pass the stat to
            // DeathCardMng.
            if (isGameOver() != null) {
                return DeathCardMng.getInstance().getDeathCard(currentCard, isGameOver(), this);
            }

            // Both the card and the direction are needed for age changes and nextCardId links;
            // without them, only the random selection below runs.
            boolean handleAction = currentCard != null && direction != null;

            if (newAgeFromToolsScreen != -1) {
                userAge = newAgeFromToolsScreen;
                newAgeFromToolsScreen = -1;
            }

            // This return happens before aging, before the story-mode viewed-card handling, and
            // before the end_game branch, so none of them run for this swipe.
            if (nextCardFromToolsScreen != null) {
                nextCard = nextCardFromToolsScreen;
                nextCardFromToolsScreen = null;
                lastCardID = nextCard.Id;
                return nextCard;
            }

            // add age , if no card to play
            if (handleAction && !(currentCard.cardType == eCardsKeyType.narator_pack || currentCard.cardType == eCardsKeyType.tutorial || currentCard.cardType == eCardsKeyType.death_talk)) {
                ActionObj action = null;
                try {
                    if (direction == eActionDirection.LEFT) {
                        action = currentCard.actionLeft;
                    } else { //direction right
                        action = currentCard.actionRight;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                boolean hasNextCard = false;
                if(action!=null){
                    // An id in brackets is treated as conditional and does not count as a linked
                    // card, so the age still goes up.
                    if(action.nextCardId != null && !action.nextCardId.isEmpty() && !ParseUtils.hasBrackets(action.nextCardId)){
                        hasNextCard= true;
                    }
                }
                if (!hasNextCard) {
                    userAge++;
                }
            }

            GlobalSession.getInstance().handleCardsForStoryModeThatHasBeenViewed(currentCard);

            // Only LEFT and RIGHT are checked, so a CENTER swipe leaves nextCardId null and skips
            // straight to random selection.
            if (handleAction) {
                try {
                    String nextCardId = null;

                    if (direction == eActionDirection.LEFT) {
                        if (currentCard.actionLeft != null && currentCard.actionLeft.nextCardId != null) {
                            nextCardId = currentCard.actionLeft.nextCardId;
                        }
                    } else if (direction == eActionDirection.RIGHT) {
                        if (currentCard.actionRight != null && currentCard.actionRight.nextCardId != null) {
                            nextCardId = currentCard.actionRight.nextCardId;
                        }
                    }

                    showNextCardLog(nextCardId);

                    //first we check if action has a nextcard id
                    if (!TextUtils.isEmpty(nextCardId)) {

                        if (ParseUtils.hasBrackets(nextCardId)) {

                            // The bracket expression is resolved against the current properties
                            // and the age, which was already increased above, to get a single card
                            // id.
                            String nextCardIDFromBracket = ParseUtils.getNextCardIDFromBracket(nextCardId, progress, userAge);

                            nextCard = CardsPrefs.getInstance().getCardByID(nextCardIDFromBracket);
                            // If the resolved or plain id matches no stored card, the code falls
                            // through to random selection instead of returning null.
                            if (nextCard != null) {
                                lastCardID = nextCard.Id;
                                return nextCard;
                            }
                        } else {

                            nextCard = CardsPrefs.getInstance().getCardByID(nextCardId);
                            if (nextCard != null) {
                                lastCardID = nextCard.Id;
                                returnedCard = nextCard;
                                return nextCard;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(currentCard!=null){
                if(currentCard.cardType == eCardsKeyType.end_game){
                    return getEndOfCardsCurrentCard(currentCard);
                }
            }
            ArrayList<BaseCardObj> currentCards = new ArrayList<BaseCardObj>();
            HashMap<eCardsKeyType, LinkedList<BaseCardObj>> listOfPossibleCards;
            // Ages of 100 and more are looked up as 99, so the candidate lookup never gets an age
            // above 99.
            if (userAge >= 100) {
                listOfPossibleCards = CardsUtils.getListOfPossibleCards(99, progress, questKey);
            } else {
                listOfPossibleCards = CardsUtils.getListOfPossibleCards(userAge, progress, questKey);
            }
            // nextInt(100) gives 0 to 99 and the test below is "<= 30", so quest cards are tried
            // on 31 of 100 draws. For example, a draw of 30 uses quest cards and a draw of 31 uses
            // base cards.
            int randomValueBetweenZeroAndOneHundred = new Random().nextInt(100);
            boolean questCardsCanBeChoosen = false;
            if (!(questKey == null)) {
                if (listOfPossibleCards.containsKey(questKey)) {
                    if (!listOfPossibleCards.get(questKey).isEmpty()) {
                        questCardsCanBeChoosen = true;
                    }
                }
            }
            // currentCards is always empty at this point, so the check that matters is the 31%
            // draw combined with the quest list having cards.
            if (currentCards.isEmpty() && randomValueBetweenZeroAndOneHundred <= 30 && questCardsCanBeChoosen) {
                currentCards.addAll(listOfPossibleCards.get(questKey));
            }

            // Base cards are the fallback when the draw misses or the quest list is empty.
            if (currentCards.isEmpty()) {
                // add cards from base game
                currentCards.addAll(listOfPossibleCards.get(eCardsKeyType.base_cards));
            }

            listOfPossibleCards.clear();
            // Story mode may replace the candidate list before the filters below run.
            GlobalSession.getInstance().overrideCardsForStoryMode(currentCards);
            try {
                // At age 6, a game on the assassin pack gets the card with id "397" in place of
                // every other candidate.
                if (getUserAge() == 6) {
                    if (questKey != null && (questKey == eCardsKeyType.assassin_pack)) {
                        currentCards.clear();
                        currentCards.add(CardsPrefs.getInstance().getCardByID("397"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Matches are collected first and removed afterwards, because removing from
            // currentCards while looping over it would throw ConcurrentModificationException.
            ArrayList<BaseCardObj> cardsToRemove = new ArrayList<BaseCardObj>();
            for (BaseCardObj card : currentCards) {
                if (card.Id.equals(lastCardID)) {
                    cardsToRemove.add(card);
                }
            }

            for (BaseCardObj card : cardsToRemove) {
                currentCards.remove(card);
            }
            boolean duplicateCard = false;
            try {
                // An empty list throws here, the exception is ignored, and duplicateCard stays
                // false; the empty case is handled by the check below.
                duplicateCard = lastCardID.equals(currentCards.get(0).Id);
            } catch (Exception e) {

            }
            // The game moves to the first death_talk card when the age reaches 99 or no candidate
            // is left, and the saved game is written with null at that point.
            if (duplicateCard || (getUserAge() >= 99 || currentCards.isEmpty())) {
                HashMap<eCardsKeyType, LinkedList<BaseCardObj>> gameCards = CardsPrefs.getInstance().loadGameCardsFromDevice();
                returnedCard = gameCards.get(eCardsKeyType.death_talk).get(0);
                returnedCard.cardType = eCardsKeyType.death_talk;
                GamePrefs.getInstance().saveGameToDisc(null);
                AnalyticMgr.trackEvent("DEATH CONVERSATION", "DEATH CONVERSATION", "AGE", userAge);
            } else {
                // The first remaining candidate is used, so any random order has to come from how
                // the candidate lists were built.
                returnedCard = currentCards.get(0);
            }
            currentCards.clear();

        } catch (Exception e) {

            e.printStackTrace();

        }
        // Each path that ends here updates lastCardID; the early returns above set it themselves.
        if (returnedCard != null) {
            lastCardID = returnedCard.Id;
        }
        return returnedCard;
    }

    /**
     * Defaults to male. It returns false only when "girl" is present and "boy" is not.
     */
    public boolean getIsAvatarMale() {
        boolean isMale = true;
        try {
            if (getUserProperties().contains("boy")) {
                isMale = true;
            } else if (getUserProperties().contains("girl")) {
                isMale = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isMale;
    }


    private void showNextCardLog(String nextCardId) {
        try {
            Logger.d(Logger.eLogType.GAME_LOGIC, "nextCardID found : " + nextCardId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stat that is out of range, meaning at or below 0 or at or above 100, or null
     * while all four are between 1 and 99.
     */
    private eCardActionType isGameOver() {
        eCardActionType riperActionType = null;

        try {
            // A missing key makes unboxing throw, the catch logs it, and the method returns null,
            // so no death is triggered.
            int healthValue = progress.userActions.get(eCardActionType.HEALTH);
            int moneyValue = progress.userActions.get(eCardActionType.MONEY);
            int socialValue = progress.userActions.get(eCardActionType.SOCIAL);
            int joyValue = progress.userActions.get(eCardActionType.JOY);

            riperActionType = null;
            // The checks run in the order health, money, joy, social, and a later match overwrites
            // an earlier one. For example, health 0 together with social 100 returns SOCIAL.
            if (healthValue <= 0 || healthValue >= 100) {
                riperActionType = eCardActionType.HEALTH;
            }
            if (moneyValue <= 0 || moneyValue >= 100) {
                riperActionType = eCardActionType.MONEY;
            }
            if (joyValue <= 0 || joyValue >= 100) {
                riperActionType = eCardActionType.JOY;
            }
            if (socialValue <= 0 || socialValue >= 100) {
                riperActionType = eCardActionType.SOCIAL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return riperActionType;
    }

    public Progress getPrpgress() {
        return progress;
    }


    /**
     * Applies one swipe to the game state and should be called before getNewCard, which reads the
     * result. Every exception is caught and printed, so a failure partway through leaves only the
     * earlier steps applied.
     */
    public void playMove(eActionDirection direction, BaseCardObj currentCard) {

        try {
            SwipeCounterUtil.getInstance().addSwipeToCounter();
            // Show-once card ids are saved through ShowOnceHelper outside this object, so they
            // apply beyond this Game.
            if (currentCard.showOnce) {
                ShowOnceHelper.getInstance().saveShowOnceArr(currentCard.Id);
            }

            // Non-repeating cards are recorded under their card type in this session's viewed
            // sets, and the set for that type is created the first time.
            if (!currentCard.isRepeat) {
                if (!progress.sessionViewedCards.containsKey(currentCard.cardType)) {
                    progress.sessionViewedCards.put(currentCard.cardType, new HashSet<String>());
                }
                progress.sessionViewedCards.get(currentCard.cardType).add(currentCard.Id);
            }

            ActionObj action = null;
            // Any direction other than LEFT or RIGHT leaves action null, and each handler below
            // then gets null.
            if (direction == eActionDirection.LEFT) {
                action = currentCard.actionLeft;
            } else if (direction == eActionDirection.RIGHT) {
                action = currentCard.actionRight;
            }

            // The order is hidden states, then continuous properties, then age and property
            // changes, then effects. Effects run last, so they see the properties given by the
            // same action.
            handleActionHiddenState(action);
            handleActionContinousProperty(action);
            handleActionFromCard(action, currentCard.cardType);
            handleEffects(action);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves each hidden state's text and sign through HiddenStateHelper. Failures are caught per
     * entry, so one bad entry does not stop the rest.
     */
    private void handleActionHiddenState(ActionObj action) {
        if (action != null) {
            if (action.hiddenState != null &&
                    action.hiddenState.length != 0) {

                for (BasePropertyObj property : action.hiddenState) {
                    try {
                        HiddenStateHelper.getInstance().saveHiddenState(property.text, property.sign);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Saves each continuous property only when its text is non-empty and was not already stored
     * before this call. The stored texts are loaded once, at the start.
     */
    private void handleActionContinousProperty(ActionObj action) {
        ArrayList<BasePropertyObj> listOfStoredProperties = ContinousPropertyHelper.getInstance().loadContinousProperty();
        ArrayList<String> properties = new ArrayList<String>();
        for (BasePropertyObj basePropertyObj : listOfStoredProperties) {
            properties.add(basePropertyObj.text);
        }

        if (action != null) {
            if (action.continuesProperty != null &&
                    action.continuesProperty.length != 0) {
                BasePropertyObj[] continousPropArr = action.continuesProperty;
                for (BasePropertyObj property : continousPropArr) {
                    if (!TextUtils.isEmpty(property.text) && !properties.contains(property.text)) {
                        ContinousPropertyHelper.getInstance().saveContiniousProperty(property);
                        Logger.d(Logger.eLogType.GAME_LOGIC, "continious property added " + property.text);
                        try {
                            // Meeting and releasing the lost soul are sent as analytics events
                            // with the current age, but only when the property is new.
                            if (property.text.equals("metLostSoul")) {
                                AnalyticMgr.trackEvent("MET LOST SOUL", "MET LOST SOUL", "AGE", userAge);
                            } else if (property.text.equals("releasedLostSoul")) {
                                AnalyticMgr.trackEvent("RELEASED LOST SOUL", "RELEASED LOST SOUL", "AGE", userAge);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    /**
     * Runs each effect through progress.playStepActions in list order, which changes the stat
     * values that isGameOver checks.
     */
    private void handleEffects(ActionObj action) {
        if (action.effects != null && action.effects.size() > 0) {
            for (EffectObj object : action.effects) {
                progress.playStepActions(object);
            }
        }
    }

    /**
     * Applies the action's age change, then its given properties, then the "smart" expiry, then
     * its taken properties. Because the expiry runs after the age change, an age jump can expire
     * "smart" within the same swipe.
     */
    private void handleActionFromCard(ActionObj action, eCardsKeyType currentCardType) {

        if (action != null) {
            if (!TextUtils.isEmpty(action.newAgeGiven) && !action.newAgeGiven.equals("null")) {
                // The "property,age" form sets an absolute age, and only when the user holds that
                // property. For example, "rich,40" sets the age to 40 if "rich" is present;
                // otherwise the age is unchanged.
                if (action.newAgeGiven.contains(",")) {
                    String[] splitString = action.newAgeGiven.split(",");
                    String property = splitString[0];
                    int age = 0;
                    String ageString = splitString[1];
                    property = property.replace(",", "");
                    if (getUserProperties().contains(property)) {
                        ageString = ageString.replace(",", "");
                        age = Integer.parseInt(ageString);
                        this.userAge = age;
                    }
                } else if (!action.newAgeGiven.equals(String.valueOf(-1))) {
                    int newAge = userAge;
                    try {
                        int age = Integer.parseInt(action.newAgeGiven);
                        newAge = userAge + age;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.userAge = newAge;
                }
            }

            if (action.propertyGiven != null
                    && action.propertyGiven.length > 0) {

                for (BasePropertyObj property : action.propertyGiven) {
                    if (property != null) {
                        if (!property.text.isEmpty()) {
                            // Properties can come in three forms: a bracket expression resolved
                            // against the progress, a list separated by "|", or a single name.
                            // Gaining "smart" in any of these forms restarts its timer at the
                            // current age.
                            if (ParseUtils.hasBrackets(property.text)) {

                                List<String> properties = ParseUtils.givePropertiesFromBrackets(property.text, progress);
                                getUserProperties().addAll(properties);
                                for (String prop : properties) {
                                    if(!TextUtils.isEmpty(prop)){
                                        if(prop.equals("smart")){
                                            ageOfGettingSmart = getUserAge();
                                        }
                                    }
                                    Logger.d(Logger.eLogType.GAME_LOGIC, "property added: " + prop);
                                }
                            } else if (property.text.contains("|")) {
                                // Pattern.quote is needed because "|" is the alternation operator
                                // in regular expressions; without it, the split would break the
                                // text into single characters.
                                String[] propertyArray = property.text.split(Pattern.quote("|"));
                                for (int i = 0; i < propertyArray.length; i++) {
                                    getUserProperties().add(propertyArray[i]);

                                    if(!TextUtils.isEmpty(propertyArray[i])){
                                        if(propertyArray[i].equals("smart")){
                                            ageOfGettingSmart = getUserAge();
                                        }
                                    }
                                    Logger.d(Logger.eLogType.GAME_LOGIC, "property added: " + propertyArray[i]);
                                }
                            } else {
                                getUserProperties().add(property.text);

                                if(!TextUtils.isEmpty(property.text)){
                                    if(property.text.equals("smart")){
                                        ageOfGettingSmart = getUserAge();
                                    }
                                }
                                Logger.d(Logger.eLogType.GAME_LOGIC, "property added: " + property.text);
                            }
                        }
                    }
                }
            }

            // "smart" is removed once 15 or more years have passed since it was gained. For
            // example, gaining it at 20 removes it on the first action handled at 35 or later, and
            // the timer then resets to -1.
            if(ageOfGettingSmart != -1){
                int ageNow = getUserAge();
                int amountOfAgesFromSavedSmartAge = ageNow - ageOfGettingSmart;
                if(amountOfAgesFromSavedSmartAge >= AMOUNT_OF_YEARS_FOR_SMART){
                    if(getUserProperties().contains("smart")){
                        getUserProperties().remove("smart");
                    }
                    ageOfGettingSmart = -1;
                }
            }

            if (action.propertyTaken != null
                    && action.propertyTaken.length > 0) {

                for (BasePropertyObj property : action.propertyTaken) {
                    if (property != null) {
                        if (!property.text.isEmpty()) {
                            // Taken properties use the same three forms as given properties.
                            // Bracket expressions are removed by ParseUtils straight from the
                            // progress.
                            if (ParseUtils.hasBrackets(property.text)) {
                                ParseUtils.takePropertiesFromBrackets(property.text, progress);
                            } else
                                // taking Property from user
                                if (property.text.contains("|")) {
                                    String[] propertyArray = property.text.split(Pattern.quote("|"));
                                    for (int i = 0; i < propertyArray.length; i++) {
                                        getUserProperties().remove(propertyArray[i]);
                                        Logger.d(Logger.eLogType.GAME_LOGIC, "property removed: " + propertyArray[i]);
                                    }
                                } else {
                                    getUserProperties().remove(property.text);
                                    Logger.d(Logger.eLogType.GAME_LOGIC, "property removed: " + property.text);
                                }
                        }
                    }

                }
            }
        }
    }

    /**
     * Passes the choice of the card after an end_game card to EndOfGameHelper.
     */
    public BaseCardObj getEndOfCardsCurrentCard(BaseCardObj currentCard) {
        return EndOfGameHelper.getEndOfGameNextCard(currentCard);
    }

    /**
     * picks the quest pack for this game session
     */
    private void handleRandomQuest() {

        if (!TextUtils.isEmpty(StoryModeUtil.getInstance().loadNewQuestKeyForNextGameSession())) {
            questKey = eCardsKeyType.fromString(StoryModeUtil.getInstance().loadNewQuestKeyForNextGameSession());
            // Clearing the stored key means it applies to only one new game.
            StoryModeUtil.getInstance().saveNewQuestKeyForNextGameSession("");
        }

        if (questKey == null) {
            Random random = new Random();
            // nextBoolean gives a 50% chance of a side quest; with no side-quest keys available,
            // the result stays null and base_cards is used.
            if (random.nextBoolean() && GlobalSession.getInstance().loadPossibleSideQuestsKeys().size() > 0) {
                int randomQuestIndex = random.nextInt(GlobalSession.getInstance().loadPossibleSideQuestsKeys().size());
                questKey = eCardsKeyType.fromString(GlobalSession.getInstance().loadPossibleSideQuestsKeys().get(randomQuestIndex));
            }
        }

        if (StoryModeUtil.getInstance().getShowZombiePack()) {
            questKey = eCardsKeyType.zombi_pack;
        }

        if (questKey == null) {
            questKey = eCardsKeyType.base_cards;
        }
        Logger.d(Logger.eLogType.GAME_LOGIC, "game pack: " + questKey);
        // Each themed pack adds a tag property that the card rules can test. Packs that are not
        // listed, including base_cards, add no tag.
        if (questKey != null) {
            switch (questKey) {
                case super_hero_pack:
                    getUserProperties().add("superHero");
                    break;

                case assassin_pack:
                    getUserProperties().add("assassin");
                    break;

                case super_star_pack:
                    getUserProperties().add(("superStar"));
                    break;

                case zombi_pack:
                    getUserProperties().add(("zombieApoc"));
                    break;

                case gangsta_pack:
                    getUserProperties().add(("gangsta"));
                    break;

                case mad_scientist:
                    getUserProperties().add(("madScientist"));
                    break;
            }
        }
    }
}
