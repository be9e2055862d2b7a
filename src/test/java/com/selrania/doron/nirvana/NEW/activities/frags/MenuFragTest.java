/*
 * Checks the menu screen's sound settings after a full start through Waits.startGame. That start
 * resets leftover statics and passes through the splash screen. Each test compares what
 * PrefsManager has stored with the ON/OFF text the menu shows.
 */
package com.selrania.doron.nirvana.NEW.activities.frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.selrania.doron.nirvana.NEW.activities.GameActivityNew;
import com.selrania.doron.nirvana.NEW.prefs.PrefsManager;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuFragTest {

    @Test
    public void musicToggleIsSavedAndRelabelled() throws Exception {
        GameActivityNew game = Waits.startGame();
        // The menu fragment must already fill the container, or the ids looked up below would
        // belong to another screen.
        assertTrue(game.getSupportFragmentManager().findFragmentById(R.id.fl_frag_container) instanceof MenuFrag);
        TextView label = game.findViewById(R.id.tv_music);
        // The stored value is read first, so the test holds whichever state the start left behind.
        boolean before = PrefsManager.getInstance().loadBoolean("should_play_music");

        game.findViewById(R.id.ll_music).performClick();

        assertEquals(!before, PrefsManager.getInstance().loadBoolean("should_play_music"));
        // The label follows the new value: if music was on before, the click saves false and the
        // label reads "OFF".
        assertEquals(before ? "OFF" : "ON", label.getText().toString());
    }

    @Test
    public void theFirstStartTurnsBothSoundSettingsOnOnce() throws Exception {
        // Expects that a fresh start reads true for both sound keys and shows "ON" on both labels.
        GameActivityNew game = Waits.startGame();

        assertTrue(PrefsManager.getInstance().loadBoolean("should_play_music"));
        assertTrue(PrefsManager.getInstance().loadBoolean("should_play_sfx"));
        assertEquals("ON", ((TextView) game.findViewById(R.id.tv_music)).getText().toString());
        assertEquals("ON", ((TextView) game.findViewById(R.id.tv_sfx)).getText().toString());
    }
}
