/*
 * Holds one player's game state as public fields on a BaseModel: character details, numeric levels
 * per action type, owned and hidden properties, achievements, quests, death history and the queues
 * of items waiting for an animation. Collection fields are final, so their references never change
 * and callers change their contents in place. GameActivityNew, for example, writes playerActions
 * and playerPropsToShowAnimation and reads playerDeadBodiesArr.
 */
package com.selrania.doron.nirvana.NEW;

import com.selrania.doron.nirvana.Constants;
import com.selrania.doron.nirvana.NEW.model.TimedAction;
import com.selrania.doron.nirvana.enums.eActionType;
import com.selrania.doron.nirvana.model.AchievementObj;
import com.selrania.doron.nirvana.model.BaseModel;
import com.selrania.doron.nirvana.model.BasePropertyObj;
import com.selrania.doron.nirvana.model.DeathObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

public class GameDataObj extends BaseModel {

    // ALL MY GAME PARAMS
    public final ArrayList<DeathObj> playerDeadBodiesArr = new ArrayList<>();//for last deads
    public final HashMap<String, BasePropertyObj> playerContiniuedProps = new HashMap<>();
    public final HashMap<Integer, AchievementObj> playerCompleteAchivments = new HashMap<>();
    public final ArrayList<Constants.enumCardType> playerPossibleQuests = new ArrayList<>();
    // simple gameparams
    public boolean playerMaleGender;
    public boolean hasReachNirvana = false;

    /**
     * Age starts at 1 for a new player.
     */
    public int playerAge = 1;
    public String playerName, avatarDrawable, avatartTheme;
    public final ArrayList<TimedAction> actionByTimeOrTurn = new ArrayList<>();

    //MAIN PARAM
    public final HashMap<eActionType, Integer> playerActions = new HashMap<>();
    /**
     * Properties waiting for an on-screen animation; the rewarded-ad handler in GameActivityNew
     * appends the balance property here.
     */
    public final ArrayList<BasePropertyObj> playerPropsToShowAnimation = new ArrayList<>();
    /**
     * A LinkedHashMap, so iteration follows insertion order, unlike the HashMap fields.
     */
    public final LinkedHashMap<String, BasePropertyObj> playerProps = new LinkedHashMap<>();
    public final HashMap<String, Integer> playerHiddenStates = new HashMap<>();
    public final HashMap<String, Integer> playerDeathCount = new HashMap<>();
    /**
     * Card ids are kept per card type in a HashSet, so a card marked viewed twice is stored once.
     */
    public final HashMap<Constants.enumCardType, HashSet<Integer>> sessionViewedCards = new HashMap<>();
    public int availableGameRouletteToken = 0;
    public int SmartPropertyCounter = 0;
    public int zombieAppocTimer = 0;
    public boolean isZombieModeActive = false;

    /**
     * Null means no quest is set.
     */
    public Constants.enumCardType playerQuest = null;
    public final ArrayList<AchievementObj> playerCurrAchivments = new ArrayList<>();
    public final ArrayList<AchievementObj> playerCompleteAchivmentsToShowAnimation = new ArrayList<>();
    public final ArrayList<Constants.enumCardType> playerPossibleQuestsByForce = new ArrayList<>();
    public final ArrayList<Constants.enumCardType> playerPossibleQuestsToShowAnimation = new ArrayList<>();
    public boolean hasSeenFirst = false, hasSeenSecond = false, hasSeenThird = false;
}
