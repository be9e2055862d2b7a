package com.selrania.doron.nirvana.session;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import androidx.annotation.RawRes;

import java.lang.ref.WeakReference;

/**
 * Plays one raw resource on a background thread. The player exists only after doInBackground runs,
 * and stop() stops and releases it.
 */
public class MusicPlayerTask extends AsyncTask<Void, Void, Void> {
    
    private WeakReference<Context> actRef;
    private boolean isLoop, isGameSoundEnabled = false;
    private int resToPlay;
    private int volume;
    private MediaPlayer backgroundmusic;
    private int[] soundPoolLayers;
    
    public MusicPlayerTask(Context actRef, @RawRes int resToPlay, boolean isLoop, int volume) {
        this.actRef = new WeakReference<Context>(actRef);
        this.resToPlay = resToPlay;
        this.volume = volume;
        this.isLoop = isLoop;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        // If the context has been collected, nothing plays and the fields stay null.
        if(actRef != null && actRef.get() != null){
            backgroundmusic = MediaPlayer.create(actRef.get(), resToPlay);
            backgroundmusic.setVolume(volume, volume);
            backgroundmusic.setLooping(isLoop);
            backgroundmusic.start();
        }
        return null;
    }
    
    @Override
    protected void onCancelled() {
        // Each step is guarded separately so a null or already-released player does not skip
        // release or super.onCancelled().
        try {
            backgroundmusic.pause();
        } catch(Exception ignored){}

        try {
            backgroundmusic.stop();
        } catch(Exception ignored){}

        try {
            backgroundmusic.release();
        } catch (Exception ignored) {
        }

        super.onCancelled();

    }

    /**
     * cancel() reaches onCancelled only while doInBackground runs, and that ends as soon as the
     * music starts; once the task has finished, the player is stopped and released here.
     */
    public void stop() {
        if (!cancel(true)) {
            onCancelled();
        }
    }
}
