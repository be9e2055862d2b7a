/*
 * Tracks a player's stats per eCardActionType, the property strings they hold and per-tick stat
 * changes, and applies card effects to them. playStepActions checks an effect's conditions, then
 * parses its action string into instant changes, per-tick rates or bounded timed gains. Timed work
 * runs on lazily created static Handlers in 3000 ms ticks, through static runnables that hold the
 * Progress weakly and stop changing it once it is collected. init must run first, since it fills
 * both stat maps for every type and starts the tick loop that applies timedActionList.
 */
package com.selrania.doron.nirvana.game_model;

import android.os.Handler;

import com.selrania.doron.nirvana.enums.eCardActionType;
import com.selrania.doron.nirvana.enums.eCardsKeyType;
import com.selrania.doron.nirvana.model.BaseModel;
import com.selrania.doron.nirvana.model.BasePropertyObj;
import com.selrania.doron.nirvana.model.EffectObj;
import com.selrania.doron.nirvana.utils.ParseUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Random;

public class Progress extends BaseModel {

    // Unused: each timed gain counts its own ticks (giveActionForTimeRunn). Kept so that saved
    // games still read back.
    int elapsedTime;
    /**
     * One tick: property lifetimes are counted in these, and each timed gain repeats on it.
     */
    final int delayMillis;

    /**
     * Amount added to each stat on every tick of the init loop; "#" entries overwrite it, and 0
     * means no change.
     */
    public LinkedHashMap<eCardActionType, Integer> timedActionList = new LinkedHashMap<>();
    /**
     * Current stat values, reset to 50 for every type by init; playStepActions unboxes them, so a
     * type missing here throws.
     */
    public HashMap<eCardActionType, Integer> userActions = new HashMap<>();
    /**
     * Property strings the player holds; plain-text conditions in playStepActions require
     * membership, and timed grants are removed again by a posted runnable.
     */
    public LinkedHashSet<String> userProperties = new LinkedHashSet<>();
    public LinkedHashMap<eCardsKeyType, HashSet<String>> sessionViewedCards = new LinkedHashMap<>();

    /**
     * These static handlers are shared by every Progress; new Handler() binds to the Looper of the
     * thread that first needs one, so that first call must come from a thread with a Looper.
     */
    public static Handler initHander = null;
    public static Handler GivePropertyForLimitTimneDelayHandler;
    public static Handler GiveActionForLimitTimeDelayHandler;

    public Progress() {
        elapsedTime = 0;
        delayMillis = 3000;
    }

    /**
     * Grants Property now and removes it after Time ticks, e.g. Time 5 gives 15000 ms. The set
     * keeps one copy, so granting it again while it is held does not extend it: the earlier timer
     * still removes it.
     */
    public void GivePropertyForLimitTime(String Property, int Time){
        userProperties.add(Property);
        if (GivePropertyForLimitTimneDelayHandler == null) GivePropertyForLimitTimneDelayHandler = new Handler();
        GivePropertyForLimitTimneDelayHandler.postDelayed(new GivePropertyForLimitTimeRunnable(this, Property), delayMillis * Time);
    }

    /**
     * Adds multiplyBy to the action once per tick until this call's elapsed time reaches limit.
     */
    private void GiveActionForLimitTime(eCardActionType action, int limit, int multiplyBy){
        // The first gain lands one tick after this call, not immediately.
        if (GiveActionForLimitTimeDelayHandler == null) GiveActionForLimitTimeDelayHandler = new Handler();
        try {
            GiveActionForLimitTimeDelayHandler.postDelayed(new giveActionForTimeRunn(this, action, limit, multiplyBy), delayMillis);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * '+' adds value, '-' subtracts it, 'r' or 'R' does either on a coin flip, and any other sign
     * returns destination unchanged; e.g. sign '-', value 5 and destination 50 give 45.
     */
    private int calculateAction(char sign, int value, int destination, int extra){
        if (sign == '+') destination += value;
        if (sign == '-') destination -= value;
        if (sign == 'r' || sign == 'R') { //R or r, for Random
            try {
                if (new Random().nextBoolean()) destination += value;
                else  destination -= value;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return destination;

    }

    public void init(){

        // Both maps are filled before the loop is posted, so the first tick finds every type in
        // each of them.
        userActions.clear();
        sessionViewedCards.clear();
        timedActionList.clear();

        for (eCardActionType actionType : eCardActionType.values()) {
            userActions.put(actionType, 50);
            timedActionList.put(actionType, 0);
        }

        if (initHander == null) initHander = new Handler();
        // Each call posts one more self-repeating runnable on the shared handler.
        initHander.postDelayed(new initRunnable(this), delayMillis);
    }

    /**
     * Applies effect only if every non-empty condition holds: a bracketed condition is judged by
     * ParseUtils, any other must be a held property, and the first failure returns before any
     * action runs. An exception anywhere stops the remaining entries, while the entries already
     * applied stay applied.
     */
    public void playStepActions(EffectObj effect){

        try {
            // Checks if the user can actually progress with this card options
            for (BasePropertyObj property : effect.propertyCondition) {
                if (property == null || property.text.isEmpty()) {
                    continue;
                } else if (ParseUtils.hasBrackets(property.text)) {
                    if (!ParseUtils.isPropertyConditionValid(property.text, this)) return;
                }  else {
                    if (!userProperties.contains(property.text)) {
                        return;
                    }
                }
            }

            // Each entry takes one of three forms, tried in order: "~" for a bounded gain, "#" for
            // a per-tick rate, or a letter, a sign and two digits.
            String propArr[] = ParseUtils.breakTheBracketsParams(effect.action);

            for (int i = 0; i < propArr.length; i++) {
                String prop = propArr[i];

                if (prop.contains("~")){

                    eCardActionType action = eCardActionType.fromString(String.valueOf(prop.charAt(0)));
                    // For "h5~30", the value is 5 and the limit is 30, so health gains 5 per tick
                    // while this effect's elapsed time stays below 30.
                    int value = Integer.parseInt(String.valueOf(prop.split("~")[0].substring(1, prop.split("~")[0].length())));
                    int limit = Integer.parseInt(String.valueOf(prop.split("~")[1]));

                    GiveActionForLimitTime(action, limit, value);
                    continue;
                }

                if (prop.contains("#")){

                    int value;
                    try {
                         // "h#5" holds the stat and the value itself.
                         value = Integer.parseInt(String.valueOf(prop.split("#")[1]));
                    } catch (Exception e){
                        // A bare "#" takes both from the next entry, as in "#,h5", and uses it up.
                        prop = propArr[++i];
                        value = Integer.parseInt(String.valueOf(prop.substring(1, prop.length())));
                    }
                    eCardActionType action = eCardActionType.fromString(String.valueOf(prop.charAt(0)));

                    // Replaces the previous rate rather than adding to it, so "h#0" stops the
                    // health ticks.
                    timedActionList.put(action, value);
                    continue;
                }

                // For "h+10" the letter picks HEALTH, '+' adds and 10 is applied; "j-05" takes 5
                // from joy. Exactly two digits are read, so "h+5" throws and ends the loop.
                char letter = prop.charAt(0);
                char sign = prop.charAt(1);
                int value = Integer.parseInt(String.valueOf(prop.substring(2, 4)));

                // Letters other than h, j, s and m change nothing.
                switch (letter){

                    case 'h':
                        int health = userActions.get(eCardActionType.HEALTH);
                        health = calculateAction(sign, value, health, 0);
                        userActions.put(eCardActionType.HEALTH, health);
                        break;

                    case 'j':
                        int joy = userActions.get(eCardActionType.JOY);
                        joy = calculateAction(sign, value, joy, 0);
                        userActions.put(eCardActionType.JOY, joy);
                        break;

                    case 's':
                        int social = userActions.get(eCardActionType.SOCIAL);
                        social = calculateAction(sign, value, social, 0);
                        userActions.put(eCardActionType.SOCIAL, social);
                        break;

                    case 'm':
                        int money = userActions.get(eCardActionType.MONEY);
                        money = calculateAction(sign, value, money, 0);
                        userActions.put(eCardActionType.MONEY, money);
                        break;
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // Static class with WeakReference
    private static class GivePropertyForLimitTimeRunnable implements Runnable {
        WeakReference<Progress> progressRef;
        String Property;

        GivePropertyForLimitTimeRunnable(Progress obj, String Property) {
            this.progressRef = new WeakReference<Progress>(obj);
            this.Property = Property;
        }

        @Override
        public void run() {
            // Does nothing if the Progress has been collected.
            if (progressRef != null && progressRef.get() != null) {
                progressRef.get().userProperties.remove(Property);
            }
        }
    }

    /**
     * Tick loop started by init: adds each nonzero timedActionList rate to its stat, then reposts
     * itself on initHander after a fixed 3000 ms whether or not the Progress is still reachable.
     */
    private static class initRunnable implements Runnable {
        WeakReference<Progress> progressRef;

        initRunnable(Progress obj) {
            this.progressRef = new WeakReference<Progress>(obj);
        }

        @Override
        public void run() {
            if (progressRef != null && progressRef.get() != null) {

                // Only nonzero rates are applied; e.g. a HEALTH rate of 5 raises health from 50 to
                // 55 on this tick.
                for (eCardActionType type : progressRef.get().timedActionList.keySet()){
                    if (progressRef.get().timedActionList.get(type) != 0){
                        int val = progressRef.get().userActions.get(type);
                        val += progressRef.get().timedActionList.get(type);
                        progressRef.get().userActions.put(type, val);
                    }
                }
            }

            // This will cause the run to execute on the next iteration
            Progress.initHander.postDelayed(this, 3000L);
        }
    }
    /**
     * Bounded gain from a "~" entry: each run adds value to the stat and advances elapsedTime by
     * 3, reposting while it stays below limit. For "h5~30" it runs ten times, at 3, 6 and so on up
     * to 30, adding 50 in total; any limit of 3 or less gives one gain. Reposting stops once the
     * Progress is collected.
     */
    private static class giveActionForTimeRunn implements Runnable {
        WeakReference<Progress> progressRef;
        eCardActionType action;
        int limit;
        int value;
        // Ticks of this call alone, each tick advances it by 3
        int elapsedTime;

        giveActionForTimeRunn(Progress obj, eCardActionType action, int limit, int multiplyBy) {
            this.progressRef = new WeakReference<Progress>(obj);
            this.action = action;
            this.limit = limit;
            this.value = multiplyBy;
        }

        @Override
        public void run() {
            if (progressRef != null && progressRef.get() != null) {
                int val = progressRef.get().userActions.get(action);
                int totalVal =  val + value;
                progressRef.get().userActions.put(action, totalVal);
                elapsedTime += 3;

                // Reposts this same runnable, so its elapsedTime carries over between ticks.
                if (elapsedTime < limit) GiveActionForLimitTimeDelayHandler.postDelayed(this, progressRef.get().delayMillis);
            }
        }
    }
}
