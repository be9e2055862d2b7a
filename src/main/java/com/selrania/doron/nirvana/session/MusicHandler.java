/*
 * Plays the game's sounds on separate layers, keeping one MediaPlayer per eSoundLayerType in a map
 * inside a lazily created singleton. setLayerSourceAndPlay is the main entry point. For the chosen
 * layer it releases the old player, creates a new one from a raw resource, sets volume and
 * looping, and starts it. Starting FIRST_THEME can also queue a BackgroundSoundRunner on the
 * Handler, which plays a clip on SECOND_RANDOM_PIANO_THEMES and then reposts itself. pause()
 * cancels that queue and releases the players, and the volumes are static values refreshed from
 * GamePrefs on every getInstance call.
 */
package com.selrania.doron.nirvana.session;

import android.media.MediaPlayer;
import android.os.Handler;
import android.support.annotation.RawRes;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.utils.GamePrefs;
import com.selrania.doron.nirvana.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Random;

public class MusicHandler {
    
    private static MusicHandler mInstance = null;
    /**
     * Either 100 or 0, set in getInstance. A player keeps the volume it was created with, so a
     * changed setting only reaches players created after the next getInstance call.
     */
    private static float MUSIC_VOLUME = 0;
    private static float SFX_VOLUME = 0;
    /**
     * Holds the current player for each layer. A value is null until that layer first plays, and a
     * released player stays in the map until it is replaced.
     */
    private HashMap<eSoundLayerType, MediaPlayer> soundsArr = new HashMap<>();
    private Handler handler = new Handler();
    /**
     * Set to true once a background chain starts a clip, and only pause() sets it back to false.
     * While it is true, handlePlayingMainThemeBackgroundSounds queues nothing.
     */
    boolean isBackgroundSoundPlaying = false;
    
    
    public static MusicHandler getInstance() {
        if (mInstance == null) {
            mInstance = new MusicHandler();
            // Every layer key is put in with a null value so that keySet in
            // handleSoundEnableDisAbled visits all six layers. Calls on a still-null player throw
            // and are caught by the callers' try blocks.
            mInstance.soundsArr.clear();
            try {
                mInstance.soundsArr.put(eSoundLayerType.FIRST_THEME, null);
                mInstance.soundsArr.put(eSoundLayerType.SECOND_RANDOM_PIANO_THEMES, null);
                mInstance.soundsArr.put(eSoundLayerType.THIRD_DEATH, null);
                mInstance.soundsArr.put(eSoundLayerType.FURTH_CURRENT_EFFECT, null);
                mInstance.soundsArr.put(eSoundLayerType.MESSAGE_TOAST, null);
                mInstance.soundsArr.put(eSoundLayerType.FIFTH_END_OF_GMAE, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // Runs on every call, not just the first, so the static volumes follow the current music
        // and sfx settings.
        MUSIC_VOLUME = GamePrefs.getInstance().loadShouldPlayMusic() ? 100f : 0f;
        SFX_VOLUME = GamePrefs.getInstance().loadShouldPlaySfx() ? 100f : 0f;
        
        return mInstance;
    }
    
    private void handlePlayingMainThemeBackgroundSounds() {
        handlePlayingMainThemeBackgroundSounds(-1);
    }
    
    // Random background FX start 40 - 90 seconds later; a specific resource starts after 100 ms
    private void handlePlayingMainThemeBackgroundSounds(@RawRes int resId) {
        int rndMS = 40000;
        // The flag keeps a second chain from starting while one already runs, and nothing is
        // queued while the window is inactive.
        if (!isBackgroundSoundPlaying && App.IS_WINDOW_ACTIVE) {
            try {
                rndMS = new Random().nextInt(90000);
                // nextInt(90000) gives 0 to 89999, and any value under 40000 is raised to 40000.
                // For example, 12000 becomes 40000 and 75000 stays, so about 4 in 9 draws wait
                // exactly 40 seconds.
                rndMS = rndMS < 40000 ? 40000 : rndMS;
                if(resId == -1){
                    handler.postDelayed((new BackgroundSoundRunner(this)), rndMS);
                } else {
                    handler.postDelayed((new BackgroundSoundRunner(resId, this)), 100);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Stop and release sit in separate try blocks, so release is still tried when isPlaying or
     * stop throws. A null player makes both throw, and both exceptions are ignored.
     */
    private void pauseChannel(eSoundLayerType layerToPause) {
        try {
            if (soundsArr.get(layerToPause).isPlaying()) {
                soundsArr.get(layerToPause).stop();
            }
        } catch (Exception ignored) {}
        
        try {
            soundsArr.get(layerToPause).release();
        } catch (Exception ignored) {}
    }
    
    /**
     * With music on, only the FIRST_THEME player is restarted. With music off, each layer's player
     * is paused rather than released. Each layer has its own try block, so a null or failing
     * player does not end the loop.
     */
    public void handleSoundEnableDisAbled() {
        boolean shouldPlay = GamePrefs.getInstance().loadShouldPlayMusic();
        for (eSoundLayerType itr : soundsArr.keySet()) {
            try {
                if (shouldPlay) {
                    if (itr == eSoundLayerType.FIRST_THEME) {
                        soundsArr.get(itr).start();
                    }
                } else {
                    if (soundsArr.containsKey(itr)) {
                        soundsArr.get(itr).pause();
                    }
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases every layer except MESSAGE_TOAST, each in its own try block so that one failure
     * does not skip the rest.
     */
    public void pause() {
        try {
            pause(eSoundLayerType.FIRST_THEME);
        } catch (Exception ignored) {}
        
        try {
            // The pending background clip is dropped and the flag cleared before the background
            // layer is released, so the next FIRST_THEME start schedules the only background chain.
            handler.removeCallbacksAndMessages(null);
            isBackgroundSoundPlaying = false;
            pause(eSoundLayerType.SECOND_RANDOM_PIANO_THEMES);
        } catch (Exception ignored) {}
        
        try {
            pauseChannel(eSoundLayerType.THIRD_DEATH);
        } catch (Exception ignored) {}
        
        try {
            pauseChannel(eSoundLayerType.FURTH_CURRENT_EFFECT);
        } catch (Exception ignored) {}
    
        try {
            pauseChannel(eSoundLayerType.FIFTH_END_OF_GMAE);
        } catch (Exception ignored) {}
    }
    
    public void pause(eSoundLayerType layerToPause) {
        pauseChannel(layerToPause);
    }
    
    public void playCardEnter() {
        // This local array shadows the player map field of the same name within this method.
        int[] soundsArr = new int[]{
                R.raw.card_enter_1,
                R.raw.card_enter_2,
                R.raw.card_enter_3,
                R.raw.card_enter_4,
                R.raw.card_enter_5,
                R.raw.card_enter_6,
                R.raw.card_enter_7,
                R.raw.card_enter_8
        };
        // nextInt(8) gives 0 to 7, so each of the eight clips is equally likely, and the chosen
        // clip replaces whatever effect is playing.
        int rnd = new Random().nextInt(soundsArr.length);
        setLayerSourceAndPlay(eSoundLayerType.FURTH_CURRENT_EFFECT, soundsArr[rnd]);
    }
    
    public void playNewGame() {
    }

    public void setLayerSourceAndPlay(eSoundLayerType layerToPlay, @RawRes int res) {
        setLayerSourceAndPlay(layerToPlay, res, -1);
    }
    
    /**
     * specificPackRes -1 selects a random background sound; any other value is the background
     * sound to play. If both music and sfx are off, everything is paused and nothing is created.
     */
    public void setLayerSourceAndPlay(eSoundLayerType layerToPlay, @RawRes int res, @RawRes int specificPackRes) {
        if(!GamePrefs.getInstance().loadShouldPlaySfx() && !GamePrefs.getInstance().loadShouldPlayMusic()){
            try {
                pause();
            } catch (Exception ignored) {}
            return;
        }

        // The layer checks are separate ifs, but a call matches at most one of them.
        // SECOND_RANDOM_PIANO_THEMES matches none, so only BackgroundSoundRunner fills that layer.
        if (layerToPlay == eSoundLayerType.FIRST_THEME) {
            Logger.d(Logger.eLogType.SOUNDS, "playing first theme: " + res);
            try {
                // The old theme is released first, so two looping themes never play at once.
                pause(layerToPlay);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            try {
                // MediaPlayer.create returns null when the resource cannot be prepared. In that
                // case the next setVolume throws, the catch logs it, and the map keeps the null.
                soundsArr.put(layerToPlay, MediaPlayer.create(App.getContext(), res));
                soundsArr.get(layerToPlay).setVolume(MusicHandler.MUSIC_VOLUME, MusicHandler.MUSIC_VOLUME);
                soundsArr.get(layerToPlay).setLooping(true);
                soundsArr.get(layerToPlay).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.d(Logger.eLogType.SOUNDS, "playing second sounds: " + res);
            // Background clips are queued only for a theme other than menu_theme and only once the
            // third narrator flag is false. StoryModeUtil returns true when its file is missing,
            // so a fresh install queues none here.
            if (res != R.raw.menu_theme && !StoryModeUtil.getInstance().getIsNeedToShowThirdNarator()) {
                handlePlayingMainThemeBackgroundSounds(specificPackRes);
            }
        }

        if(layerToPlay == eSoundLayerType.FIFTH_END_OF_GMAE){
            Logger.d(Logger.eLogType.SOUNDS, "playing end of game sound: " + res);
            try {
                // The current background clip and any earlier end sound are released before the
                // new end sound starts, and it plays once without looping.
                pause(eSoundLayerType.SECOND_RANDOM_PIANO_THEMES);
                pause(eSoundLayerType.FIFTH_END_OF_GMAE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                soundsArr.put(layerToPlay, MediaPlayer.create(App.getContext(), res));
                soundsArr.get(layerToPlay).setLooping(false);
                soundsArr.get(layerToPlay).setVolume(MusicHandler.MUSIC_VOLUME, MusicHandler.MUSIC_VOLUME);
                soundsArr.get(layerToPlay).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(layerToPlay == eSoundLayerType.MESSAGE_TOAST){
            Logger.d(Logger.eLogType.SOUNDS, "playing toast sound: " + res);
            try {
                // Releasing the previous toast makes a new toast restart instead of overlapping.
                // Toasts use the sfx volume, not the music volume.
                pause(eSoundLayerType.MESSAGE_TOAST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                soundsArr.put(layerToPlay, MediaPlayer.create(App.getContext(), res));
                soundsArr.get(layerToPlay).setLooping(false);
                soundsArr.get(layerToPlay).setVolume(MusicHandler.SFX_VOLUME, MusicHandler.SFX_VOLUME);
                soundsArr.get(layerToPlay).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (layerToPlay == eSoundLayerType.THIRD_DEATH) {
            Logger.d(Logger.eLogType.SOUNDS, "playing death sound: " + res);
            try {
                // The full pause() stops the theme, cancels the background chain and releases the
                // other layers, including this one, so the death sound plays without theme or
                // background at music volume.
                pause();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                soundsArr.put(layerToPlay, MediaPlayer.create(App.getContext(), res));
                soundsArr.get(layerToPlay).setLooping(false);
                soundsArr.get(layerToPlay).setVolume(MusicHandler.MUSIC_VOLUME, MusicHandler.MUSIC_VOLUME);
                soundsArr.get(layerToPlay).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (layerToPlay == eSoundLayerType.FURTH_CURRENT_EFFECT) {
            Logger.d(Logger.eLogType.SOUNDS, "playing death sound: " + res);
            try {
                if(soundsArr.get(layerToPlay) != null){
                    soundsArr.get(layerToPlay).release();
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            try {
                soundsArr.put(layerToPlay, MediaPlayer.create(App.getContext(), res));
                soundsArr.get(layerToPlay).setLooping(false);
                soundsArr.get(layerToPlay).setVolume(MusicHandler.SFX_VOLUME, MusicHandler.SFX_VOLUME);
                soundsArr.get(layerToPlay).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    
    
    /**
     * It is static and holds the MusicHandler only through a WeakReference, so a runnable waiting
     * in the Handler queue does not keep that object strongly reachable.
     */
    private static class BackgroundSoundRunner implements Runnable {
        private int specificRes = -1;
        private WeakReference<MusicHandler> handerRef;
        
        public BackgroundSoundRunner(@RawRes int resId, MusicHandler handler){
            specificRes = resId;
            handerRef = new WeakReference<>(handler);
        }

        public BackgroundSoundRunner(MusicHandler handler){
            handerRef = new WeakReference<>(handler);
        }
        
        @Override
        public void run() {
            // If the window is inactive or the MusicHandler is gone, the runner returns without
            // reposting and the chain ends. isBackgroundSoundPlaying keeps its value, so if it is
            // true, no new chain starts until pause() clears it.
            if (App.IS_WINDOW_ACTIVE && handerRef != null && handerRef.get() != null) {
                int rndMS = 40000;
                try {
                    if (handerRef.get().soundsArr.get(eSoundLayerType.SECOND_RANDOM_PIANO_THEMES).isPlaying()) {
                        // The previous clip is still playing, so the runner only checks again
                        // later. nextInt(80000) is raised to at least 40000 (for example, 25000
                        // becomes 40000), giving a wait of 40 to 80 seconds.
                        rndMS = new Random().nextInt(80000);
                        rndMS = rndMS < 40000 ? 40000 : rndMS;
                        handerRef.get().handler.postDelayed(this, rndMS);
                        return;
                    }
                } catch (Exception ignored){}
                
                try {
                    handerRef.get().pause(eSoundLayerType.SECOND_RANDOM_PIANO_THEMES);
                } catch (Exception ignored) {
                }
                
                // With -1, one of six clips is picked at random each round. With a given resource,
                // that same clip plays every round, because the runner reposts itself unchanged.
                if(specificRes == -1){
                    int[] soundsArr = new int[]{
                            R.raw.sound_fx_bg_1,
                            R.raw.sound_fx_bg_2,
                            R.raw.sound_fx_bg_3,
                            R.raw.sound_fx_bg_4,
                            R.raw.sound_fx_bg_5,
                            R.raw.sound_fx_bg_6
                    };
                    int rnd = new Random().nextInt(soundsArr.length);
                    handerRef.get().soundsArr.put(eSoundLayerType.SECOND_RANDOM_PIANO_THEMES, MediaPlayer.create(App.getContext(), soundsArr[rnd]));
                } else {
                    handerRef.get().soundsArr.put(eSoundLayerType.SECOND_RANDOM_PIANO_THEMES, MediaPlayer.create(App.getContext(), specificRes));
                }
                
                handerRef.get().soundsArr.get(eSoundLayerType.SECOND_RANDOM_PIANO_THEMES).setVolume(MUSIC_VOLUME, MUSIC_VOLUME);
                handerRef.get().soundsArr.get(eSoundLayerType.SECOND_RANDOM_PIANO_THEMES).setLooping(false);
                handerRef.get().soundsArr.get(eSoundLayerType.SECOND_RANDOM_PIANO_THEMES).start();
                handerRef.get().isBackgroundSoundPlaying = true;
                // The next clip comes 60 to 120 seconds later. nextInt(120000) gives 0 to 119999,
                // and any value under 60000, which is about half the draws, becomes exactly 60000.
                rndMS = new Random().nextInt(120000);
                rndMS = rndMS < 60000 ? 60000 : rndMS;
                handerRef.get().handler.postDelayed(this, rndMS);
            }
        }
    }
}
