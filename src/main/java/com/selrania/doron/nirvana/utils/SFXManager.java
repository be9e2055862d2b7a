/*
 * Drives background music and sound effects through HXMusic and HXSound. Resources are found by
 * name in res/raw, and playback is gated by the PrefsManager flags "should_play_music" and
 * "should_play_sfx". handleNewCardSounds picks a track from App.getCurrCard(). onStart, onStop and
 * onDestroy are meant to be called from activity lifecycle callbacks: they resume, pause or clear
 * playback, with the splash activity and a few secondary activities excluded. One instance is
 * created lazily and shared through getInstance.
 */
package com.selrania.doron.nirvana.utils;

import android.content.Context;
import android.text.TextUtils;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.Constants;
import com.selrania.doron.nirvana.NEW.activities.SplashActivityNew;
import com.selrania.doron.nirvana.NEW.prefs.PrefsManager;
import com.selrania.doron.nirvana.activities.StoreActivity;
import com.selrania.doron.nirvana.activities.SuggestCardActivity;
import com.selrania.doron.nirvana.activities.UserFeedbackActivity;
import com.selrania.doron.nirvana.huhx0015.hxaudio.audio.HXMusic;
import com.selrania.doron.nirvana.huhx0015.hxaudio.audio.HXSound;
import com.selrania.doron.nirvana.huhx0015.hxaudio.utils.HXAudioPlayerUtils;
import com.selrania.doron.nirvana.model.BaseCardObj;

public class SFXManager {

    private static SFXManager mInstance;
    public int prevPlaying = 0;

    //---------------------------------------------------------------------------------------//
    private SFXManager() {

    }

    //---------------------------------------------------------------------------------------//
    public static SFXManager getInstance() {
        if (mInstance == null) {
            mInstance = new SFXManager();
        }
        return mInstance;
    }

    //---------------------------------------------------------------------------------------//
    private void playMusic(String soundID, boolean shouldPlayImmediately, boolean isLoop, Context context) {
        // getIdentifier returns 0 when no raw resource has that name, and that value is passed on
        // unchanged.
        int resID = context.getResources().getIdentifier(soundID, "raw", context.getPackageName());
        // shouldPlayImmediately is handed to gapless, and isLoop to looped.
        HXMusic.music().load(resID).gapless(shouldPlayImmediately).looped(isLoop).play(context);
    }

    //---------------------------------------------------------------------------------------//
    public void handleNewCardSounds(Context context) {
        // Returns early when there is no current card or it has no type. The checks below are
        // separate ifs, so a death card can start "death_card" and then have a theme call made for
        // its type. A BASE card changes no music while the player holds "zombieApoc". CREATOR and
        // LOST_SOUL share "god_theme", and PRISON reuses "game_theme".
        BaseCardObj card = App.getCurrCard();

        if (card == null || card.type == null) {
            return;
        }

        boolean isDeathCard = false;
        try {
            if (!TextUtils.isEmpty(card.cardTitle)) {
                // A card counts as a death card when its title equals "Oh no..." in any letter
                // case. Its track plays once, without looping.
                if ("Oh no...".equalsIgnoreCase(card.cardTitle)) {
                    isDeathCard = true;
                }
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

        if (isDeathCard) {
            SFXManager.getInstance().music("death_card", false, false, context);
        }

        if (card.type == Constants.enumCardType.CREATOR) {
            SFXManager.getInstance().music("god_theme", true, true, context);

        }

        if (card.type == Constants.enumCardType.LOST_SOUL) {
            SFXManager.getInstance().music("god_theme", true, true, context);

        }

        if (card.type == Constants.enumCardType.SPHINX) {
            SFXManager.getInstance().music("cave_theme", true, true, context);

        }

        if (card.type == Constants.enumCardType.PRISON) {
            SFXManager.getInstance().music("game_theme", true, true, context);

        }

        if (card.type == Constants.enumCardType.HOUNTED_HOUSE) {
            SFXManager.getInstance().music("house_theme", true, true, context);
        }

        if (card.type == Constants.enumCardType.ZOMBIE) {
            SFXManager.getInstance().music("zombie_theme", true, true, context);
        }

        if (card.type == Constants.enumCardType.BASE) {
            if (!App.getGameData().playerProps.containsKey("zombieApoc")) {
                SFXManager.getInstance().music("game_theme", true, true, context);
            }
        }
    }

    //---------------------------------------------------------------------------------------//
    public void music(String soundID, boolean shouldPlayImmediately, boolean isLoop, Context context) {

        // Nothing plays while the "should_play_music" preference is off.
        if (PrefsManager.getInstance().loadBoolean("should_play_music")) {
            playMusic(soundID, shouldPlayImmediately, isLoop, context);
        }
    }

    //---------------------------------------------------------------------------------------//
    public void onDestroy(Context context) {
        // Destroying the store, card-suggestion or feedback activity leaves playback untouched.
        // Destroying any other context clears all music and sounds.
        boolean shouldClearSounds = !(context instanceof StoreActivity)
                && !(context instanceof SuggestCardActivity)
                && !(context instanceof UserFeedbackActivity);

        if (shouldClearSounds) {
            HXMusic.clear();
            HXSound.clear();
        }
    }

    //---------------------------------------------------------------------------------------//
    public void onStart(Context context) {
        // Playback resumes only outside the splash activity and only when music is enabled. The
        // same music flag also decides whether sounds resume.
        boolean shouldStartPlaying = !(context instanceof SplashActivityNew);

        if (shouldStartPlaying && PrefsManager.getInstance().loadBoolean("should_play_music")) {
            HXAudioPlayerUtils.enableSystemSound(false, context);
            HXMusic.logging(false);
            HXMusic.resume(context);
            HXSound.resume();
        }
    }

    //---------------------------------------------------------------------------------------//
    public void onStop(Context context) {
        // Pauses music and sounds and turns system sound back on, regardless of preferences, for
        // every context except the splash activity.
        if (!(context instanceof SplashActivityNew)) {
            HXAudioPlayerUtils.enableSystemSound(true, context);
            HXMusic.pause();
            HXSound.pause();
        }
    }

    //---------------------------------------------------------------------------------------//
    public void sound(String soundID, Context context) {
        if (PrefsManager.getInstance().loadBoolean("should_play_sfx")) {
            int resID = context.getResources().getIdentifier(soundID, "raw", context.getPackageName());
            // A resID of 0 means getIdentifier found no resource, so the sound is skipped.
            if (resID != 0 && resID != -1) {
                HXSound.sound().load(resID).play(context);
            }
        }
    }
}
