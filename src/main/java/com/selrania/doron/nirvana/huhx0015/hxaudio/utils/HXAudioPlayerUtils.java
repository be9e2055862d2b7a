package com.selrania.doron.nirvana.huhx0015.hxaudio.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.selrania.doron.nirvana.utils.StringUtils;

/**
 * This utility class handles various functions related to the HXAudio Player.
 */
public class HXAudioPlayerUtils {

    private static final String LOG_TAG = "HXAudioPlayerUtils";

    // enableSystemSound(): Enables or disables the system sounds during the application session
    // (@param enable: "true" to unmute system sounds, "false" to mute them,
    // @param context: The activity's calling context.)
    @Deprecated
    public static void enableSystemSound(boolean enable, Context context) {
        // Every exception, including a null AudioManager, is passed to
        // StringUtils.sendExceptionToMail and not rethrown, so callers get no sign that muting
        // failed.
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // API 23+: Uses adjustStreamVolume() instead of setStreamMute().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (enable) {
                    // Flags 0: the volume change is made without showing the volume UI or playing
                    // a sound.
                    audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_UNMUTE, 0);
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_MUTE, 0);
                }

                // PRE-M: Supports setStreamMute() on API 22 and below.
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, !enable); // Mutes the system sounds when disabling.
            }


        } catch (NullPointerException e) {
            StringUtils.sendExceptionToMail(e);
        } catch (SecurityException e) {
            StringUtils.sendExceptionToMail(e);
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
    }
}
