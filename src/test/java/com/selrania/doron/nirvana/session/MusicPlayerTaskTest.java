/*
 * Plays a music task to its end and checks that stopping it afterwards stops and releases the
 * player. The private player field is read by reflection once the task has finished.
 */
package com.selrania.doron.nirvana.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTaskTest {

    @Test
    public void stoppingTheTaskAfterTheMusicStartedStopsAndReleasesThePlayer() throws Exception {
        // Every media source reports a 60000 ms duration and no preparation delay, so the shadow
        // player can prepare and start playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MusicPlayerTask task = new MusicPlayerTask(RuntimeEnvironment.getApplication(), R.raw.game_theme, true, 1);
        task.execute();
        // Waiting for FINISHED ensures the task has set and started its player before the field is
        // read.
        Waits.until(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        Field field = MusicPlayerTask.class.getDeclaredField("backgroundmusic");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(task);
        assertTrue(player.isPlaying());

        task.stop();
        // END is the state a shadow player reaches after release(), so stop() must release the
        // player, not just pause it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
