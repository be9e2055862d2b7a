/*
 * Keeps two sets of persistent counters: named hidden-state counters moved up or down by "+" and
 * "-", and death counts per direction (`BELOW` or `OVER`) and per stat (health, joy, money,
 * social). Each map lives in memory and is written whole to its own private file by Java
 * serialization. The load methods read the file only while the memory map is empty. `getInstance`
 * seeds every death count with 0 when nothing is found, so the increment in `saveMostDeathsCounts`
 * has an entry to add to. The two query methods report the stat and the direction with the highest
 * count.
 */
package com.selrania.doron.nirvana.session;

import android.content.Context;
import android.text.TextUtils;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.enums.eCardActionType;
import com.selrania.doron.nirvana.enums.eDeathType;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import static com.selrania.doron.nirvana.enums.eCardActionType.HEALTH;
import static com.selrania.doron.nirvana.enums.eCardActionType.JOY;
import static com.selrania.doron.nirvana.enums.eCardActionType.MONEY;
import static com.selrania.doron.nirvana.enums.eCardActionType.SOCIAL;
import static com.selrania.doron.nirvana.enums.eDeathType.BELOW;
import static com.selrania.doron.nirvana.enums.eDeathType.OVER;

public class HiddenStateHelper extends BasePrefs {

    /**
     * File names passed to `openFileInput` and `openFileOutput`, not preference keys.
     */
    private static final String HIDDEN_STATE_KEY = "hidden_state_key";
    private static final String MOST_DEATH_COUNTER_KEY = "most_death_counter";

    private static HiddenStateHelper instance;
    /**
     * Outer key is the death direction, inner key is the stat, and the value is how many deaths
     * were counted for that pair.
     */
    private HashMap<eDeathType, HashMap<eCardActionType, Integer>> deathsCounts = new HashMap<>();
    private HashMap<String, Integer> hiddenStates = new HashMap<>();

    public static HiddenStateHelper getInstance() {
        if (instance == null) {
            instance = new HiddenStateHelper();

            // `loadMostDeathCounts` fills `deathsCounts` from the file if it can. Only when both
            // memory and file are empty are all eight pairs seeded with 0.
            if (instance.deathsCounts.isEmpty() && instance.loadMostDeathCounts().isEmpty()) {
                instance.deathsCounts.put(eDeathType.BELOW, new HashMap<eCardActionType, Integer>());
                instance.deathsCounts.put(eDeathType.OVER, new HashMap<eCardActionType, Integer>());
                instance.deathsCounts.get(eDeathType.BELOW).put(HEALTH, 0);
                instance.deathsCounts.get(eDeathType.BELOW).put(JOY, 0);
                instance.deathsCounts.get(eDeathType.BELOW).put(MONEY, 0);
                instance.deathsCounts.get(eDeathType.BELOW).put(SOCIAL, 0);
                instance.deathsCounts.get(eDeathType.OVER).put(HEALTH, 0);
                instance.deathsCounts.get(eDeathType.OVER).put(JOY, 0);
                instance.deathsCounts.get(eDeathType.OVER).put(MONEY, 0);
                instance.deathsCounts.get(eDeathType.OVER).put(SOCIAL, 0);
            }
        }

        return instance;
    }

    /**
     * An empty key or value does nothing. Otherwise a missing key starts at 0: "+" on a new key
     * gives 1, and a later "-" gives 0. Any other value creates the key but leaves the count
     * unchanged.
     */
    private void handleStateList(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (!hiddenStates.containsKey(key)) {
                hiddenStates.put(key, 0);
            }

            int newValue = hiddenStates.get(key);

            if (value.equals("-")) {
                newValue--;
            }

            if (value.equals("+")) {
                newValue++;
            }
            hiddenStates.put(key, newValue);
        }
    }

    @Override
    public void factoryReset() {
        hiddenStates.clear();
        deathsCounts.clear();
        // Only memory is cleared; the files stay as they are, so the next `getInstance` reloads
        // them.
        instance = null;
    }

    /**
     * Picks the stat with the highest strictly positive count. When all counts are 0, or the
     * direction has no map and the loop throws, it returns `HEALTH`. On a tie, the first stat met
     * in `HashMap` iteration wins, and that order is not fixed.
     */
    public eCardActionType getMostDeathFromAction(eDeathType deathType) {

        eCardActionType type = HEALTH;

        int mostDeath = 0;

        try {
            for (eCardActionType eCardActionType : deathsCounts.get(deathType).keySet()) {
                if (deathsCounts.get(deathType).get(eCardActionType) > mostDeath) {
                    mostDeath = deathsCounts.get(deathType).get(eCardActionType);
                    type = eCardActionType;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return type;
    }

    /**
     * Compares the largest count in each direction. `BELOW` wins only when strictly greater, so a
     * tie such as 3 and 3, or all zeros, gives `OVER`.
     */
    public eDeathType getUpDownFromMostDeathCount() {

        int mostDeathBelow = 0;
        int mostDeathOver = 0;

        for (eCardActionType type : deathsCounts.get(eDeathType.BELOW).keySet()) {
            mostDeathBelow = deathsCounts.get(BELOW).get(type) > mostDeathBelow ? deathsCounts.get(BELOW)
                    .get(type) : mostDeathBelow;
        }

        for (eCardActionType type : deathsCounts.get(OVER).keySet()) {
            mostDeathOver = deathsCounts.get(OVER).get(type) > mostDeathOver ? deathsCounts.get(OVER)
                    .get(type) : mostDeathOver;
        }

        return mostDeathBelow > mostDeathOver ? eDeathType.BELOW : OVER;
    }

    public HashMap<String, Integer> loadHiddenStates() {
        if (hiddenStates.isEmpty()) {
            try {

                // A failed read is printed and leaves the current, empty map in place.
                FileInputStream telInFile = App.getContext().openFileInput(HIDDEN_STATE_KEY);
                ObjectInputStream in = new ObjectInputStream(telInFile);

                hiddenStates = (HashMap<String, Integer>) in.readObject();

                in.close();
                telInFile.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return hiddenStates;
    }

    public HashMap<eDeathType, HashMap<eCardActionType, Integer>> loadMostDeathCounts() {
        try {

            // A non-empty memory map is returned as is. Otherwise the file is read, and any
            // failure is swallowed, so the caller gets the empty map.
            if (deathsCounts.isEmpty()) {

                FileInputStream telInFile = App.getContext().openFileInput(MOST_DEATH_COUNTER_KEY);
                ObjectInputStream in = new ObjectInputStream(telInFile);

                deathsCounts = (HashMap<eDeathType, HashMap<eCardActionType, Integer>>) in.readObject();

                in.close();
                telInFile.close();
            } else {
                return deathsCounts;
            }

        } catch (Exception e) {
        }

        return deathsCounts;
    }

    /**
     * Clears the hidden states and sets every death count back to 0, on disk and in memory. The
     * direction maps stay, so the counts can still be read and incremented.
     */
    public void reset() {
        try {

            FileOutputStream fos = App.getContext().openFileOutput(HIDDEN_STATE_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fos);

            this.hiddenStates = loadHiddenStates();
            this.hiddenStates.clear();
            out.writeObject(this.hiddenStates);

            out.close();
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // A separate try block, so a failure saving the hidden states does not stop the death
        // counts from being reset.
        try {

            this.deathsCounts = loadMostDeathCounts();
            for (HashMap<eCardActionType, Integer> counts : this.deathsCounts.values()) {
                for (eCardActionType type : counts.keySet()) {
                    counts.put(type, 0);
                }
            }

            FileOutputStream fos = App.getContext().openFileOutput(MOST_DEATH_COUNTER_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fos);

            out.writeObject(deathsCounts);

            out.close();
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The saved counters are loaded first, so the file keeps them all. The counter is changed in
     * memory before the write, so it keeps the new value even if the write fails.
     */
    public void saveHiddenState(String key, String value) {
        try {

            this.hiddenStates = loadHiddenStates();
            handleStateList(key, value);

            FileOutputStream fos = App.getContext().openFileOutput(HIDDEN_STATE_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fos);

            out.writeObject(this.hiddenStates);

            out.close();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveMostDeathsCounts(eDeathType deathType, eCardActionType cardActionType) {
        try {

            deathsCounts = loadMostDeathCounts();
            // The direction map and the stat entry must already exist, either seeded in
            // `getInstance` or loaded from the file. If one is missing, the exception is caught
            // and nothing is written. With `OVER`/`MONEY` at 2, this makes it 3, and the whole map
            // is then saved.
            deathsCounts.get(deathType).put(cardActionType, deathsCounts.get(deathType).get(cardActionType) + 1);

            FileOutputStream fos = App.getContext().openFileOutput(MOST_DEATH_COUNTER_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fos);

            out.writeObject(deathsCounts);

            out.close();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
