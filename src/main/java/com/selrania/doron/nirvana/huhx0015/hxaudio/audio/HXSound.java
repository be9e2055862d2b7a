/*
 * Loads each raw resource into one shared, lazily created SoundPool and plays it at full volume
 * with no loop. The static maps record which resources have been loaded and which are waiting.
 * Load results come back through the pool's listener, which plays any sound that was asked for
 * while loading. clear releases the pool and empties every map, so the next play starts over with
 * a new pool.
 */
package com.selrania.doron.nirvana.huhx0015.hxaudio.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.selrania.doron.nirvana.huhx0015.hxaudio.utils.HXLog;
import com.selrania.doron.nirvana.utils.StringUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Plays short sound effects from raw resources on a SoundPool, with
 * HXSound.sound().load(resource).play(context). Each resource is loaded once; a sound asked for
 * before its load has finished plays when it finishes. A load that fails plays nothing.
 */
public class HXSound {

    private static final String LOG_TAG = "HXSound";
    /**
     * The pool plays at most eight sounds at the same time.
     */
    private static final int MAX_STREAMS = 8;

    private static SoundPool soundPool;
    // raw resource -> SoundPool sound id
    private static final SparseIntArray soundIds = new SparseIntArray();
    /**
     * Sound ids whose load completed with status 0; only these play at once.
     */
    private static final Set<Integer> loadedSoundIds = new HashSet<>();
    /**
     * Sound ids asked for before their load finished. A set, so two requests during one load give
     * a single play.
     */
    private static final Set<Integer> waitingSoundIds = new HashSet<>();

    private int soundResource;

    private HXSound() {
    }

    public static HXSound sound() {
        return new HXSound();
    }

    public HXSound load(int soundResource) {
        this.soundResource = soundResource;
        return this;
    }

    public void play(Context context) {
        try {
            if (soundPool == null) {
                createSoundPool();
            }
            // SparseIntArray.get returns 0 for an absent key, so 0 here means the resource has not
            // been loaded into this pool yet.
            int soundId = soundIds.get(soundResource);
            if (soundId == 0) {
                soundId = soundPool.load(context.getApplicationContext(), soundResource, 1);
                soundIds.put(soundResource, soundId);
            }
            if (loadedSoundIds.contains(soundId)) {
                soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
            } else {
                waitingSoundIds.add(soundId);
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
    }

    private static void createSoundPool() {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        final SoundPool pool = new SoundPool.Builder()
                .setMaxStreams(MAX_STREAMS)
                .setAudioAttributes(attributes)
                .build();
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool loadedPool, int sampleId, int status) {
                // Ignores callbacks from a pool that clear has already released and replaced.
                if (loadedPool != soundPool) {
                    return;
                }
                // The id is removed even on failure, so a sound that failed to load does not stay
                // waiting.
                boolean waiting = waitingSoundIds.remove(sampleId);
                if (status != 0) {
                    HXLog.e(LOG_TAG, "onLoadComplete(): sound " + sampleId + " could not be loaded.");
                    return;
                }
                loadedSoundIds.add(sampleId);
                if (waiting) {
                    loadedPool.play(sampleId, 1f, 1f, 1, 0, 1f);
                }
            }
        });
        soundPool = pool;
    }

    public static void pause() {
        if (soundPool != null) {
            soundPool.autoPause();
        }
    }

    public static void resume() {
        if (soundPool != null) {
            soundPool.autoResume();
        }
    }

    // reinitialize(): frees the sounds; a new pool is made the next time a sound plays
    public static void reinitialize(Context context) {
        clear();
    }

    // clear(): stops and frees every sound
    public static void clear() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // These ids belong to the released pool and mean nothing to the next one, so they are
        // cleared with it.
        soundIds.clear();
        loadedSoundIds.clear();
        waitingSoundIds.clear();
    }
}
