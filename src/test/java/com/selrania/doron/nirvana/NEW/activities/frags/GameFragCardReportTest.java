/*
 * Sends a card report from the game screen and checks the JSON posted to the card-feedback path:
 * the current card's id, a likeScore of -1 for the dislike choice, and the typed message. The
 * dialog must be closed after sending. The LocalServer rule receives the post, so the test can
 * wait for its body.
 */
package com.selrania.doron.nirvana.NEW.activities.frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.LocalServer;
import com.selrania.doron.nirvana.NEW.activities.GameActivityNew;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.Waits;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class GameFragCardReportTest {

    private static final String PATH = "/api/community/card-feedback/";
    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void reportDialogPostsTheCardTheVoteAndTheMessage() throws Exception {
        GameActivityNew game = GameFragTest.openGameScreen();
        // The user button opens a menu whose report entry opens the dialog; the latest dialog
        // Robolectric recorded is that dialog.
        game.findViewById(R.id.userButton).performClick();
        game.findViewById(R.id.llreport).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.tv_dislike)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.et_message)).setText("too sad");
        // The card id is read before sending, so the post is compared against the card the report
        // was made on.
        String card = App.getCurrCard().id;

        dialog.findViewById(R.id.btn_send_feedback_card).performClick();

        // awaitBody returns the first post on PATH, so only the first report sent in a test is
        // checked.
        JSONObject sent = new JSONObject(server.awaitBody(PATH));
        assertEquals(card, sent.getString("cardId"));
        assertEquals(-1, sent.getInt("likeScore"));
        assertEquals("too sad", sent.getString("message"));
        assertFalse(dialog.isShowing());
    }
}
