/*
 * Stores game state and settings as Java-serialized objects, one app-private file per key
 * constant, through a shared instance that is created lazily. Each load opens its file, reads one
 * object and casts it; a failed read is swallowed and the method returns its own default. Each
 * save overwrites its file with MODE_PRIVATE. Some values are cached: yearsAlive, the music and
 * sfx flags and isGod per instance, and the deaths list and last game in static fields that
 * outlive the instance. factoryReset drops the instance and the static caches, so the next
 * getInstance starts again from the files.
 */
package com.selrania.doron.nirvana.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.enums.eCardsKeyType;
import com.selrania.doron.nirvana.game_model.Game;
import com.selrania.doron.nirvana.model.AchievementObj;
import com.selrania.doron.nirvana.model.DeathObj;
import com.selrania.doron.nirvana.session.BasePrefs;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class GamePrefs extends BasePrefs {

    private static GamePrefs mInstance;
    private SharedPreferences prefs;
    private boolean showZombiePack;

    private static final String pref_key = "game_io";
    /**
     * These strings, together with the music and sfx keys below, are file names passed to
     * openFileInput and openFileOutput, so renaming one loses access to data saved under the old
     * name.
     */
    private static final String GAME_KEY = "last_played_game_key_";
    private static final String IS_GOD = "IS_GOD_key";
    private static final String FIRST_RUN = "FIRST_RUN____";
    private static final String DOWNLOAD_NEW_CARDS = "downlad_new_Cards";
    private static final String SHOW_WHATS_NEW = "show_whats_new";
    private static final String VIEWED_CARDS_KEY = "viewed_cards_key";
    private static final String DEATHS_OF_USER = "deaths_of_user";
    private static final String ACHIVEMENTS_KEY = "achievements_key";
    private static final String YEARS_ALIVE = "years_alive_";

    private static final String SHOULD_PLAY_MUSIC_KEY = "should_play_music";
    /**
     * Null means the flag has not been read yet; the first load fills it, and a save updates it
     * after a successful write.
     */
    Boolean shouldPlayMusicCache = null;
    private static final String SHOULD_PLAY_SFX_KEY = "should_play_sfx";
    Boolean shouldPlaySfxCache = null;
    /**
     * -1 marks the value as not loaded, so getYearsAlive keeps trying the file while it stays -1.
     */
    private int yearsAlive = -1;

    /**
     * Deaths cache; factoryReset replaces it with an empty list, which load reads the file into.
     */
    private static LinkedList<DeathObj> cachDeaths = new LinkedList<DeathObj>();
    /**
     * Builds a new instance on first use and again after factoryReset has cleared mInstance.
     */
    public static GamePrefs getInstance() {
        if (mInstance == null) {
            mInstance = new GamePrefs();
        }
        return mInstance;
    }

    /**
     * Null means unknown; a non-null value makes loadGodMode answer without touching the file.
     */
    private Boolean isGod = null;
    /**
     * Static, so it survives the dropping of mInstance unless it is cleared explicitly;
     * saveGameToDisc and loadGameFromDisc keep it in step with the file.
     */
    private static Game lastLoadedGame;

    /**
     * Clears both static caches and the instance. The per-instance caches vanish with the dropped
     * instance, so the next getInstance rereads every file. Files on disk are left as they are
     * here.
     */
    @Override
    public void factoryReset() {
        lastLoadedGame = null;
        cachDeaths = new LinkedList<DeathObj>();
        mInstance = null;
    }
    public int getYearsAlive() {
        // A cached value wins even if the file has changed since; after saveYearsAlive(5) this
        // returns 5 without any read.
        if (yearsAlive != -1) {
            return yearsAlive;
        }

        try {

            FileInputStream fileInputStream = App.getContext().openFileInput(YEARS_ALIVE);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            // Unboxes the stored Integer. If the file is missing, yearsAlive stays -1 and -1 is
            // returned.
            yearsAlive = (int) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
        } catch (ClassNotFoundException | IOException e) {

        }
        return yearsAlive;

    }

    public ArrayList<AchievementObj> loadAchivmmentList() {
        // Not cached: each call builds a fresh list, which stays empty when the file cannot be
        // read.
        ArrayList<AchievementObj> list = new ArrayList<>();

        try {

            FileInputStream fileInputStream = App.getContext().openFileInput(ACHIVEMENTS_KEY);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            list.clear();
            // The stored object must be an ArrayList; its elements are copied into the fresh list.
            list.addAll((ArrayList<AchievementObj>) objectInputStream.readObject());
            objectInputStream.close();
            fileInputStream.close();
        } catch (ClassNotFoundException | IOException e) {

        }


        return list;

    }

    public LinkedList<DeathObj> loadDeathsOfUserFromDevice() {
        // Only a non-empty list counts as cached, so an empty one makes each call retry the file.
        if (cachDeaths != null && !cachDeaths.isEmpty()) {//Chaching
            return cachDeaths;
        }

        try {

            FileInputStream fileInputStream = App.getContext().openFileInput(DEATHS_OF_USER);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            // The list read here becomes the cache itself, so a caller that changes the returned
            // list changes the cache too.
            cachDeaths = (LinkedList<DeathObj>) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
        } catch (Exception e) {

        }

        // An empty list comes back when the file is missing or unreadable.
        return cachDeaths;
    }

    public boolean loadDownloadNewCards() {
        // Defaults to false when nothing has been saved.
        boolean result = false;
        try {

            FileInputStream fileInputStream = App.getContext().openFileInput(DOWNLOAD_NEW_CARDS);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            result = (boolean) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
        } catch (ClassNotFoundException | IOException e) {

        }

        return result;
    }

    public Game loadGameFromDisc() {
        if (lastLoadedGame != null) {
            return lastLoadedGame;
        }

        try {

            // The file is read only while no game is cached; once a game is cached or saved, later
            // changes to the file are not seen here.
            FileInputStream fileInputStream = App.getContext().openFileInput(GAME_KEY);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            lastLoadedGame = (Game) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
        } catch (Exception e) {

        }

        return lastLoadedGame;
    }

    public boolean loadGodMode() {
        if (isGod != null) {
            return isGod;
        }
        // Without a cached value the answer is read from the file on each call, and is false when
        // the file is absent.
        boolean result = false;

        try {
            FileInputStream fileInputStream = App.getContext().openFileInput(IS_GOD);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            result = (boolean) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
        } catch (ClassNotFoundException | IOException e) {

        }

        return result;
    }

    public boolean loadIsFirstRun() {
        // A missing or unreadable file leaves this default of true.
        boolean result = true;

        try {

            FileInputStream fileInputStream = App.getContext().openFileInput(FIRST_RUN);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            result = (boolean) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
        } catch (ClassNotFoundException | IOException e) {

        }


        return result;
    }
    public boolean loadShouldPlayMusic() {
        if (shouldPlayMusicCache != null) {
            return shouldPlayMusicCache;
        }
        try {
            if (shouldPlayMusicCache == null) {
                // Setting the cache to true before opening the file makes true the cached answer
                // when the file is missing or unreadable. The file is then not retried until
                // saveShouldPlayMusic changes the cache.
                shouldPlayMusicCache = true;
            }
            FileInputStream fileInputStream = App.getContext().openFileInput(SHOULD_PLAY_MUSIC_KEY);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            shouldPlayMusicCache = (boolean) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
        } catch (Exception e) {

        }

        return shouldPlayMusicCache;
    }
    public boolean loadShouldPlaySfx() {
        if (shouldPlaySfxCache != null) {
            return shouldPlaySfxCache;
        }

        try {
            if (shouldPlaySfxCache == null) {
                // Uses the same default-true caching as the music flag.
                shouldPlaySfxCache = true;
            }

            FileInputStream fileInputStream = App.getContext().openFileInput(SHOULD_PLAY_SFX_KEY);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            shouldPlaySfxCache = (boolean) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
        } catch (Exception e) {

        }

        return shouldPlaySfxCache;
    }

    public boolean loadShowWhatsNew() {
        // Defaults to true when nothing has been saved.
        boolean result = true;

        try {
            FileInputStream fileInputStream = App.getContext().openFileInput(SHOW_WHATS_NEW);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            result = (boolean) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
        } catch (ClassNotFoundException | IOException e) {

        }


        return result;

    }

    @SuppressWarnings("unchecked")
    public LinkedHashMap<eCardsKeyType, HashSet<String>> loadViewedCardsIDs() {
        // Not cached; an unreadable file yields this new empty map.
        LinkedHashMap<eCardsKeyType, HashSet<String>> map = new LinkedHashMap<eCardsKeyType, HashSet<String>>();
        try {

            FileInputStream fileInputStream = App.getContext().openFileInput(VIEWED_CARDS_KEY);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            // The cast checks only that the object is a LinkedHashMap, not its key and value
            // types.
            map = (LinkedHashMap<eCardsKeyType, HashSet<String>>) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
        } catch (Exception e) {

        }

        return map;
    }

    /**
     * Zeroes the years counter, empties the saved deaths and stores a null game. Each step has its
     * own try, so a failure in one does not stop the next.
     */
    public void reset() {
        saveYearsAlive(0);
        try {
             // Loading first makes cachDeaths point at the list that is then cleared and written,
             // so the cache and the file both end up empty.
             cachDeaths = loadDeathsOfUserFromDevice();
            cachDeaths.clear();
            FileOutputStream fout = App.getContext().openFileOutput(DEATHS_OF_USER,
                    Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            oos.writeObject(cachDeaths);

            oos.close();
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Writing null makes a later loadGameFromDisc read null back, and the null cache lets
            // that call reach the file.
            lastLoadedGame = null;
            saveGameToDisc(lastLoadedGame);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveAchivmentList(ArrayList<AchievementObj> obj) {

        try {
            // Failures are swallowed with no report.
            FileOutputStream fout = App.getContext().openFileOutput(ACHIVEMENTS_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            oos.writeObject(obj);

            oos.close();
            fout.close();
        } catch (Exception e) {

        }
    }

    public void saveDeathsOfUserToDevice(DeathObj obj) {
        try {
            // When deaths are cached, this is the cached list itself, so the add changes memory
            // before the file is written. The whole list is rewritten on every save and grows with
            // each death.
            LinkedList<DeathObj> local = loadDeathsOfUserFromDevice();
            local.add(obj);
            FileOutputStream fout = App.getContext().openFileOutput(DEATHS_OF_USER,
                    Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            oos.writeObject(local);

            oos.close();
            fout.close();
            cachDeaths = local;
        } catch (Exception e) {

        }

    }

    public void saveDownloadNewCards(boolean bool) {

        try {
            FileOutputStream fout = App.getContext().openFileOutput(DOWNLOAD_NEW_CARDS,
                    Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            oos.writeObject(bool);

            oos.close();
            fout.close();
        } catch (Exception e) {

        }

    }

    public void saveGameToDisc(Game game) {
        try {
            FileOutputStream fout = App.getContext().openFileOutput(GAME_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            // Game and every object it references must be Serializable. Otherwise writeObject
            // throws, the stack trace is printed and the cache keeps the previous game.
            oos.writeObject(game);

            oos.close();
            fout.close();
            // The cache changes only after the write succeeds.
            lastLoadedGame = game;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveGodMode(boolean godMode) {
        try {
            this.isGod = isGod;
            FileOutputStream fout = App.getContext().openFileOutput(IS_GOD, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            oos.writeObject(godMode);

            oos.close();
            fout.close();
        } catch (Exception e) {

        }
    }

    public void saveIsFirstRun(boolean isFirst) {
        try {
            FileOutputStream fout = App.getContext().openFileOutput(FIRST_RUN, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            oos.writeObject(isFirst);

            oos.close();
            fout.close();
        } catch (Exception e) {

        }
    }

    public void saveShouldPlayMusic(boolean should) {
        try {
            FileOutputStream fout = App.getContext().openFileOutput(SHOULD_PLAY_MUSIC_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            oos.writeObject(should);

            oos.close();
            fout.close();
            // The cache follows only a successful write.
            shouldPlayMusicCache = should;
        } catch (Exception e) {

        }
    }

    public void saveShouldPlaySfx(boolean should) {
        try {
            FileOutputStream fout = App.getContext().openFileOutput(SHOULD_PLAY_SFX_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            oos.writeObject(should);

            oos.close();
            fout.close();
            shouldPlaySfxCache = should;
        } catch (Exception e) {

        }
    }

    public void saveShowWhatsNew(boolean bool) {
        try {
            FileOutputStream fout = App.getContext().openFileOutput(SHOW_WHATS_NEW, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            oos.writeObject(bool);

            oos.close();
            fout.close();
        } catch (Exception e) {

        }

    }

    public void saveViewedCardsIDs(LinkedHashMap<eCardsKeyType, HashSet<String>> map) {
        try {
            FileOutputStream fout = App.getContext().openFileOutput(VIEWED_CARDS_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            // The whole map is rewritten, so the map passed in replaces everything saved before.
            oos.writeObject(map);

            oos.close();
            fout.close();
        } catch (Exception e) {

        }
    }

    public void saveYearsAlive(int years) {

        try {
            // The field is set before writing, so the new value is cached even if the write fails.
            yearsAlive = years;
            FileOutputStream fout = App.getContext().openFileOutput(YEARS_ALIVE, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            oos.writeObject(yearsAlive);

            oos.close();
            fout.close();
        } catch (Exception e) {

        }
    }
}
