package com.selrania.doron.nirvana.huhx0015.hxaudio.audio;

import android.content.Context;
import android.media.MediaPlayer;

import com.selrania.doron.nirvana.huhx0015.hxaudio.model.HXMusicItem;
import com.selrania.doron.nirvana.huhx0015.hxaudio.utils.HXLog;
import com.selrania.doron.nirvana.utils.StringUtils;

/**
 * Plays one piece of background music at a time from a raw resource, on a MediaPlayer.
 * Built with HXMusic.music().load(resource).gapless(..).looped(..).play(context). Asking again for
 * the music already loaded leaves it as it is. A raw resource that cannot be read plays nothing.
 */
public class HXMusic {

    private static final String LOG_TAG = "HXMusic";

    /**
     * currentItem is set whenever player is, since play, the completion listener and clear always
     * change them together.
     */
    private static MediaPlayer player;
    // gapless looping: the next copy of the music, queued to start as the current one ends
    private static MediaPlayer nextPlayer;
    private static HXMusicItem currentItem;

    /**
     * Per-builder settings; the players above are static and shared by every HXMusic.
     */
    private final HXMusicItem musicItem = new HXMusicItem();
    private boolean isGapless;
    private boolean isLooped;

    private HXMusic() {
    }

    public static HXMusic music() {
        return new HXMusic();
    }

    public HXMusic load(int musicResource) {
        musicItem.setMusicResource(musicResource);
        return this;
    }

    // gapless(): with looped, each pass is queued behind the last so the loop has no gap
    public HXMusic gapless(boolean isGapless) {
        this.isGapless = isGapless;
        return this;
    }

    public HXMusic looped(boolean isLooped) {
        this.isLooped = isLooped;
        return this;
    }

    public void play(Context context) {
        try {
            // The same resource is neither restarted nor resumed when paused, and the new gapless
            // and looped flags are ignored.
            if (player != null && currentItem.getMusicResource() == musicItem.getMusicResource()) {
                HXLog.d(LOG_TAG, "play(): music already loaded.");
                return;
            }
            // Frees the previous music before the new player is created.
            clear();

            // Application context, so the players hold no reference to an activity.
            final Context appContext = context.getApplicationContext();
            MediaPlayer mediaPlayer = MediaPlayer.create(appContext, musicItem.getMusicResource());
            // State was already cleared above, so a failed create leaves nothing playing.
            if (mediaPlayer == null) {
                HXLog.e(LOG_TAG, "play(): music resource could not be read.");
                return;
            }
            player = mediaPlayer;
            currentItem = musicItem;

            if (isLooped && isGapless) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // A player replaced or released in the meantime is ignored.
                        if (mp != player) {
                            return;
                        }
                        // The finished pass is freed and the queued copy takes its place; the same
                        // listener is then attached and another copy queued behind it.
                        mp.release();
                        player = nextPlayer;
                        nextPlayer = null;
                        if (player != null) {
                            // the platform starts the queued player itself; start it if it has not
                            if (!player.isPlaying()) {
                                player.start();
                            }
                            player.setOnCompletionListener(this);
                            queueNext(appContext);
                        } else {
                            // The next copy could not be created, so the loop ends after this
                            // pass.
                            currentItem = null;
                        }
                    }
                });
                queueNext(appContext);
            } else if (isLooped) {
                player.setLooping(true);
            } else {
                // One pass only; clearing afterwards lets the same resource be played again.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mp == player) {
                            clear();
                        }
                    }
                });
            }
            player.start();
        } catch (Exception e) {
            // Any failure is reported by mail rather than thrown to the caller.
            StringUtils.sendExceptionToMail(e);
        }
    }

    private static void queueNext(Context context) {
        // Called only while currentItem is set. If create fails, nothing is queued and the loop
        // stops after the current pass.
        nextPlayer = MediaPlayer.create(context, currentItem.getMusicResource());
        if (nextPlayer != null) {
            player.setNextMediaPlayer(nextPlayer);
        }
    }

    public static boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
            return false;
        }
    }

    public static void pause() {
        try {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
    }

    // resume(): restarts the paused music; with nothing loaded there is nothing to resume
    public static void resume(Context context) {
        try {
            // The context argument is not used.
            if (player != null && !player.isPlaying()) {
                player.start();
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
    }

    // clear(): stops the music and frees its players
    public static void clear() {
        try {
            if (nextPlayer != null) {
                nextPlayer.release();
            }
            if (player != null) {
                player.release();
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
        // The fields are reset even when a release above throws.
        nextPlayer = null;
        player = null;
        currentItem = null;
    }

    public static void logging(boolean isLogging) {
        HXLog.setLogging(isLogging);
    }
}
