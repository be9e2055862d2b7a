/*
 * Stores story progress flags and values, each as one serialized object in its own private app
 * file named by its key. Each getter reads its file on every call, with no caching, and returns a
 * fixed default when the file is missing or holds a value of another type. Each setter overwrites
 * its file. Every read and write error is swallowed without logging. reset writes the
 * start-of-story values for most entries.
 */
package com.selrania.doron.nirvana.session;

import android.content.Context;

import com.selrania.doron.nirvana.App;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class StoryModeUtil {

    private static final String SHOW_ZOMBIE_KEY = "show_zombi_pack_hahfkla";
    public static final String FIRST_NARATOR_TREE_START = "1";
    public static final String FIRST_NARATOR_TREE_END = "9";
    public static final String SECOND_NARATOR_TREE_START = "10";
    public static final String SECOND_NARATOR_TREE_END = "14";
    public static final String THIRD_NARATOR_TREE_START = "15";
    public static final String THIRD_NARATOR_TREE_END_1 = "20";
    public static final String THIRD_NARATOR_TREE_END_2 = "21";
    public static final String SHARE_CARD_ID = "714";
    public static final String ZOMBI_PACK_START = "334";
    public static final String ZOMBI_PACK_END_SHOW_ID = "657";
    public static final int END_OF_GAME_START = 750;
    public static final String END_OF_CARDS_CARD_START = "597";
    public static final String END_OF_GAME_NO_SOUL_START = "625";
    public static final String END_OF_GAME_NO_SOUL_END = "628";
    public static final String END_OF_GAME_WITH_SOUL_START = "631";
    public static final String END_OF_GAME_WITH_SOUL_END_1 = "635";
    public static final String END_OF_GAME_WITH_SOUL_END_2 = "637";
    public static final String WATCH_AD_CARD_ID = "755";


    /**
     * Each key is used directly as a file name for openFileInput and openFileOutput, so changing
     * one makes its getter return the default for values already stored under the old name.
     */
    private static final String FIRST_NARATOR_KEY = "first_narator_key_";
    private static final String SECOND_NARATOR_KEY = "second_narator_key_";
    private static final String THIRD_NARATOR_KEY = "third_narator_key_";
    private static final String DIED_KEY = "died_once_key_";
    private static final String END_GAME_STORY_KEY = "end_of_game_story_Cards_key";
    private static final String TUTORIAL_KEY = "tutorial_key_";
    private static final String FORCED_NEXT_GAME_SESSION_QUEST_KEY = "forces_game_key_wubba_labba_dub_dub";


    private static StoryModeUtil mInstance;

    public static StoryModeUtil getInstance() {
       if (mInstance == null) {
            mInstance = new StoryModeUtil();
       }

       return mInstance;
    }

    public boolean getIsNeedToShowFirstNarator() {

        // Defaults to true, so this returns true until false has been saved. A stored object of
        // another type fails the cast and also yields true.
        boolean res = true;
        try {
            FileInputStream fis = App.getAppContext().openFileInput(FIRST_NARATOR_KEY);
            ObjectInputStream is = new ObjectInputStream(fis);
            res = (boolean) is.readObject();
            is.close();
            fis.close();
        } catch (Exception e) {

        }

        return res;
    }

    public boolean getIsNeedToShowSecondNarator() {

        boolean res = true;
        try {
            FileInputStream fis = App.getAppContext().openFileInput(SECOND_NARATOR_KEY);
            ObjectInputStream is = new ObjectInputStream(fis);
            res = (boolean) is.readObject();
            is.close();
            fis.close();
        } catch (Exception e) {

        }

        return res;
    }

    /**
     * MusicHandler reads this before queueing background clips, and while the default true holds,
     * no clips are queued.
     */
    public boolean getIsNeedToShowThirdNarator() {

        boolean res = true;
        try {
            FileInputStream fis = App.getAppContext().openFileInput(THIRD_NARATOR_KEY);
            ObjectInputStream is = new ObjectInputStream(fis);
            res = (boolean) is.readObject();
            is.close();
            fis.close();
        } catch (Exception e) {

        }

        return res;
    }

    public boolean getIsNeedToShowTutorial() {

        // Also defaults to true, but reset stores false, so after a reset this returns false.
        boolean res = true;
        try {
            FileInputStream fis = App.getAppContext().openFileInput(TUTORIAL_KEY);
            ObjectInputStream is = new ObjectInputStream(fis);
            res = (boolean) is.readObject();
            is.close();
            fis.close();
        } catch (Exception e) {
        }

        return res;
    }


    public boolean getShowEndOfGameCard() {

        // Defaults to true when the file is missing, which matches the value reset stores.
        boolean res = true;

        try {
            FileInputStream fis = App.getAppContext().openFileInput(END_GAME_STORY_KEY);
            ObjectInputStream is = new ObjectInputStream(fis);
            res = (boolean) is.readObject();

            is.close();
            fis.close();
        } catch (Exception e) {
        }

        return res;
    }

    public boolean getShowZombiePack() {

        // Unlike the other flags, this one defaults to false, which matches what reset stores.
        boolean res = false;
        try {
            FileInputStream fis = App.getAppContext().openFileInput(SHOW_ZOMBIE_KEY);
            ObjectInputStream is = new ObjectInputStream(fis);
            res = (boolean) is.readObject();
            is.close();
            fis.close();
        } catch (Exception e) {

        }

        return res;
    }


    public int getZombiStartAge() {

        // Defaults to 0 when nothing was stored. The file name literal must match the one written
        // in setZombiStartAge.
        int res = 0;
        try {
            FileInputStream fis = App.getAppContext().openFileInput("zombi_start_age");
            ObjectInputStream is = new ObjectInputStream(fis);
            res = (int) is.readObject();
            is.close();
            fis.close();
        } catch (Exception e) {

        }

        return res;
    }

    public String loadNewQuestKeyForNextGameSession() {
        // An empty string is both the default and the value reset stores, so callers cannot tell a
        // cleared key from a missing file.
        String res = "";

        try {
            FileInputStream fis = App.getAppContext().openFileInput(FORCED_NEXT_GAME_SESSION_QUEST_KEY);
            ObjectInputStream is = new ObjectInputStream(fis);
            res = (String) is.readObject();
            is.close();
            fis.close();
        } catch (Exception e) {

        }

        return res;
    }

    /**
     * Rewrites seven entries. The zombie start age is not written, so it keeps whatever value was
     * stored before.
     */
    public void reset() {


        setIsNeedToShowTutorial(false);
        setIsNeedToShowFirstNarator(true);
        setIsNeedToShowSecondNarator(true);
        setIsNeedToShowThirdNarator(true);
        setShowEndOfGameCard(true);
        saveNewQuestKeyForNextGameSession("");
        setShowZombiePack(false);

    }

    public void saveNewQuestKeyForNextGameSession(String res) {

        try {

            // MODE_PRIVATE replaces any earlier content of the file. If opening or writing fails,
            // the exception is swallowed and the caller gets no signal.
            FileOutputStream fos = App.getAppContext().openFileOutput(FORCED_NEXT_GAME_SESSION_QUEST_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(res);
            os.close();
            fos.close();
        } catch (Exception e) {
        }
    }

    public void setIsNeedToShowFirstNarator(boolean res) {

        try {
            FileOutputStream fos = App.getAppContext().openFileOutput(FIRST_NARATOR_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            // The boolean is boxed to a Boolean for serialization, and the matching getter unboxes
            // it with its cast.
            os.writeObject(res);
            os.close();
            fos.close();
        } catch (Exception e) {
        }

    }

    public void setIsNeedToShowSecondNarator(boolean res) {

        try {
            FileOutputStream fos = App.getAppContext().openFileOutput(SECOND_NARATOR_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(res);
            os.close();
            fos.close();
        } catch (Exception e) {
        }
    }

    public void setIsNeedToShowThirdNarator(boolean res) {
        try {
            FileOutputStream fos = App.getAppContext().openFileOutput(THIRD_NARATOR_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(res);
            os.close();
            fos.close();
        } catch (Exception e) {
        }
    }

    public void setIsNeedToShowTutorial(boolean res) {

        try {
            FileOutputStream fos = App.getAppContext().openFileOutput(TUTORIAL_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(res);
            os.close();
            fos.close();
        } catch (Exception e) {
        }

    }


    public void setShowEndOfGameCard(boolean show) {
        try {
            FileOutputStream fos = App.getAppContext().openFileOutput(END_GAME_STORY_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(show);
            os.close();
            fos.close();
        } catch (Exception e) {
        }
    }


    public void setShowZombiePack(boolean res) {
        try {
            FileOutputStream fos = App.getAppContext().openFileOutput(SHOW_ZOMBIE_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(res);
            os.close();
            fos.close();
        } catch (Exception e) {
        }
    }


    public void setZombiStartAge(int age) {

        try {
            // This file name must stay equal to the literal read in getZombiStartAge.
            FileOutputStream fos = App.getAppContext().openFileOutput("zombi_start_age", Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(age);
            os.close();
            fos.close();
        } catch (Exception e) {
        }
    }
}
