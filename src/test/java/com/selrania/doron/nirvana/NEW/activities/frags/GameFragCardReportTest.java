package com.selrania.doron.nirvana.NEW.activities.frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.EndPointTask;
import com.selrania.doron.nirvana.NEW.activities.GameActivityNew;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.Waits;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GameFragCardReportTest {

    private static final String PATH = "/api/community/card-feedback/";
    private GameServer server;
    private String baseUrl;

    @Before
    public void startServer() throws Exception {
        server = new GameServer(0);
        baseUrl = EndPointTask.baseUrl;
        EndPointTask.baseUrl = server.url();
    }

    @After
    public void stopServer() {
        EndPointTask.baseUrl = baseUrl;
        server.stop();
    }

    @Test
    public void reportDialogPostsTheCardTheVoteAndTheMessage() throws Exception {
        GameActivityNew game = GameFragTest.openGameScreen();
        game.findViewById(R.id.userButton).performClick();
        game.findViewById(R.id.llreport).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.tv_dislike)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.et_message)).setText("too sad");
        String card = App.getCurrCard().id;

        dialog.findViewById(R.id.btn_send_feedback_card).performClick();

        Waits.until(() -> server.bodies(PATH).size() == 1);
        JSONObject sent = new JSONObject(server.bodies(PATH).get(0));
        assertEquals(card, sent.getString("cardId"));
        assertEquals(-1, sent.getInt("likeScore"));
        assertEquals("too sad", sent.getString("message"));
        assertFalse(dialog.isShowing());
    }
}
