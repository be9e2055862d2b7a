/*
 * Keeps the game's process-wide state in static fields: the card packs by type, the death cards by
 * death and action type, the achievements, the game data and the current card, all reached through
 * static getters. onCreate fills appContext and packageName, and isDeviceTv and isLandscape read
 * appContext, so those two must not run before the application is created. Game-loop listeners are
 * ticked by posting to a Handler on the main looper. updateGameListeners posts one tick per
 * listener and also turns swiping back on.
 */
package com.selrania.doron.nirvana;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnenix.shiftsdk.ShiftSDK;
import com.selnenix.shiftsdk.ShiftSDKInterface;
import com.selrania.doron.nirvana.NEW.GameDataObj;
import com.selrania.doron.nirvana.NEW.model.GameObj;
import com.selrania.doron.nirvana.NEW.prefs.PrefsManager;
import com.selrania.doron.nirvana.enums.eActionType;
import com.selrania.doron.nirvana.enums.eDeathType;
import com.selrania.doron.nirvana.model.AchievementObj;
import com.selrania.doron.nirvana.model.BaseCardObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application: holds the loaded cards, the game state and the current card, and ticks the
 * registered game-loop listeners on the main thread.
 */
public class App extends Application implements ShiftSDKInterface {

    /**
     * onGameLoop always runs on the main thread, because registerAsListener and
     * updateGameListeners both deliver ticks through mainHandler.
     */
    public interface OnGameLoop {
        void onGameLoop();
    }

    /**
     * The advertiser code the attribution SDK reports under.
     */
    private static final String SHIFT_ADV_CODE = "224";

    public static boolean canSwipe = true;
    public static FirebaseAnalytics mFirebaseAnalytics;
    public static long timeMilisFromAppStart;
    public static String packageName;

    private static Context appContext;
    private static GameDataObj gameData;
    private static BaseCardObj currCard;
    /**
     * Inner map: card id to card within one pack. getGameCardByID searches every pack for an id.
     */
    private static final HashMap<Constants.enumCardType, HashMap<Integer, BaseCardObj>> gameCards = new HashMap<>();
    private static final HashMap<eDeathType, HashMap<eActionType, ArrayList<BaseCardObj>>> deathCards = new HashMap<>();
    private static final ArrayList<AchievementObj> gameAchievments = new ArrayList<>();
    /**
     * Copy-on-write, so a listener can unregister while updateGameListeners iterates without a
     * ConcurrentModificationException; the loop sees a snapshot taken when it starts.
     */
    private static final CopyOnWriteArrayList<OnGameLoop> gameListeners = new CopyOnWriteArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        packageName = getPackageName();
        timeMilisFromAppStart = System.currentTimeMillis();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // ANDROID_ID can come back null; an empty string is passed to the SDK instead.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        ShiftSDK.Companion.start(this, androidId == null ? "" : androidId, SHIFT_ADV_CODE);
    }

    @Override
    public void onSdkInitError(Error error) {
        Log.e("ShiftSDK", String.valueOf(error.getMessage()));
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static GameDataObj getGameData() {
        return gameData;
    }

    public static void setGameData(GameDataObj data) {
        gameData = data;
    }

    /**
     * The game exists once its cards are loaded; with none loaded the splash restarts.
     */
    public static GameObj getGame() {
        return gameCards.isEmpty() ? null : GameObj.instance;
    }

    public static BaseCardObj getCurrCard() {
        return currCard;
    }

    /**
     * The card is saved too, so the splash finds it again on the next start.
     */
    public static void setCurrCard(BaseCardObj card) {
        currCard = card;
        PrefsManager.getInstance().saveCardObj(card);
    }

    public static HashMap<Constants.enumCardType, HashMap<Integer, BaseCardObj>> getGameCards() {
        return gameCards;
    }

    public static HashMap<eDeathType, HashMap<eActionType, ArrayList<BaseCardObj>>> getDeathCards() {
        return deathCards;
    }

    public static ArrayList<AchievementObj> getGameAchievments() {
        return gameAchievments;
    }

    public static BaseCardObj getGameCardByID(int id) {
        // Packs are scanned in HashMap order, so if two packs hold the same id (say 5 in BASE and
        // in DEATH), which card is returned is not fixed.
        for (HashMap<Integer, BaseCardObj> pack : gameCards.values()) {
            if (pack.containsKey(id)) {
                return pack.get(id);
            }
        }
        return null;
    }

    public static AchievementObj getAchivmentByID(int id) {
        for (AchievementObj achievement : gameAchievments) {
            if (achievement.ID == id) {
                return achievement;
            }
        }
        return null;
    }

    public static boolean isDeviceTv() {
        // True either in television UI mode or on any device with the leanback feature.
        UiModeManager uiModeManager = (UiModeManager) appContext.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION
                || appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /**
     * Tablets (smallest width 600dp and up) use the landscape layout.
     */
    public static boolean isLandscape() {
        return appContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * A new listener gets one tick right away, so it can set itself up.
     */
    public static void registerAsListener(final OnGameLoop listener) {
        // addIfAbsent stores a listener at most once, but each call still posts its own first
        // tick, so registering twice gives two first ticks.
        gameListeners.addIfAbsent(listener);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the first tick if the listener was unregistered before the posted runnable
                // ran.
                if (gameListeners.contains(listener)) {
                    listener.onGameLoop();
                }
            }
        });
    }

    public static void unregisterAsListener(OnGameLoop listener) {
        gameListeners.remove(listener);
    }

    /**
     * The game state changed and is shown again: a move in progress has finished, so swiping is
     * allowed again.
     */
    public static void updateGameListeners() {
        canSwipe = true;
        // No contains check here, unlike registerAsListener, so a listener unregistered after this
        // call still gets this tick.
        for (final OnGameLoop listener : gameListeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onGameLoop();
                }
            });
        }
    }

    public static void cleanGameUpdateListeners() {
        // Ticks already posted to mainHandler are not cancelled and still run.
        gameListeners.clear();
    }
}
