/*
 * Checks the card suggestion form. Both tests fill the text fields, tap stat buttons in the
 * dialogs the left and right action areas open, and press send. They then parse the JSON body that
 * LocalServer received at PATH. The answers are expected to carry each side's four stats in a
 * fixed text format.
 */
package com.selrania.doron.nirvana.activities;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.selrania.doron.nirvana.LocalServer;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.Waits;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class SuggestCardActivityTest {

    /**
     * The path whose request body awaitBody waits for.
     */
    private static final String PATH = "/api/community/card-suggestion/";
    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void sendPostsTheFormWithEachSidesOwnStats() throws Exception {
        SuggestCardActivity activity = Robolectric.buildActivity(SuggestCardActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_question)).setText("Adopt a cat?");
        ((EditText) activity.findViewById(R.id.et_left)).setText("No");
        ((EditText) activity.findViewById(R.id.et_right)).setText("Yes");
        ((EditText) activity.findViewById(R.id.et_email)).setText("me@example.com");
        // two taps on a button always end at +1 or -1 (the values are clamped)
        activity.findViewById(R.id.ll_left_actions).performClick();
        // Two taps on money plus leave leftMoney at 1. The right side's dialog only changes
        // rightMood, to -1.
        ShadowDialog.getLatestDialog().findViewById(R.id.money_plus).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.money_plus).performClick();
        activity.findViewById(R.id.ll_right_actions).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mood_minus).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mood_minus).performClick();

        activity.findViewById(R.id.btn_send_suggestion).performClick();

        // Blocks until a body is posted to PATH, then parses it.
        JSONObject sent = new JSONObject(server.awaitBody(PATH));
        assertEquals("Adopt a cat?", sent.getString("question"));
        // The format is the answer, two spaces, then the side's stats in brackets: health, mood,
        // social, money.
        assertEquals("No  (leftHealth: 0, leftMood: 0, leftSocial: 0, leftMoney: 1)", sent.getString("leftAnswer"));
        assertEquals("Yes  (rightHealth: 0, rightMood: -1, rightSocial: 0, rightMoney: 0)", sent.getString("rightAnswer"));
        assertEquals("me@example.com", sent.getString("email"));
    }

    @Test
    public void aScreenOpenedAgainStartsWithNoStats() throws Exception {
        SuggestCardActivity first = Robolectric.buildActivity(SuggestCardActivity.class).setup().get();
        // The first screen gets leftHealth +1 and rightSocial -1, then is closed without sending.
        first.findViewById(R.id.ll_left_actions).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.health_plus).performClick();
        first.findViewById(R.id.ll_right_actions).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.social_minus).performClick();
        first.findViewById(R.id.iv_close).performClick();

        SuggestCardActivity again = Robolectric.buildActivity(SuggestCardActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.et_question)).setText("Adopt a cat?");
        ((EditText) again.findViewById(R.id.et_left)).setText("No");
        ((EditText) again.findViewById(R.id.et_right)).setText("Yes");
        again.findViewById(R.id.btn_send_suggestion).performClick();

        JSONObject sent = new JSONObject(server.awaitBody(PATH));
        // All eight stats read 0 on the new screen, so choices made on the closed screen do not
        // carry over.
        assertEquals("No  (leftHealth: 0, leftMood: 0, leftSocial: 0, leftMoney: 0)", sent.getString("leftAnswer"));
        assertEquals("Yes  (rightHealth: 0, rightMood: 0, rightSocial: 0, rightMoney: 0)", sent.getString("rightAnswer"));
    }
}
