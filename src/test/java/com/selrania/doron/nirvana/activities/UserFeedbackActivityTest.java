/*
 * Checks that the feedback screen sends one post holding every page's rating and message, and
 * sends nothing before any rating is collected. Each of four pages gets its own rating button and
 * message, and the test then finishes the screen with the last Send. After the four sends, the
 * activity is expected to be finishing. The test reads the body that the rule's server received on
 * the feedback path.
 */
package com.selrania.doron.nirvana.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selrania.doron.nirvana.LocalServer;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.Waits;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;


@RunWith(RobolectricTestRunner.class)
public class UserFeedbackActivityTest {

    /**
     * Path on which the server's bodies are read back; the activity posts its feedback there.
     */
    private static final String PATH = "/api/community/feedback/";
    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void sendPostsEveryPagesRatingAndNothingWithoutRatings() throws Exception {
        UserFeedbackActivity activity = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
        // no rating collected yet: nothing is posted (the screen itself always collects one
        // before sending, so the check is reached directly); posts go out one at a time, so a
        // post from here would be the first to arrive
        Method sendFeedback = UserFeedbackActivity.class.getDeclaredMethod("sendFeedback");
        sendFeedback.setAccessible(true);
        sendFeedback.invoke(activity);

        // On each page, child page of the rating group is clicked, so the clicked indexes run from
        // 0 to 3.
        for (int page = 0; page < 4; page++) {
            // Running the main looper's pending work lets the page shown after the previous Send
            // be in place before its view is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            View shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
            ((ViewGroup) shown.findViewById(R.id.rating)).getChildAt(page).performClick();
            ((EditText) shown.findViewById(R.id.et_message)).setText("page " + page);
            activity.findViewById(R.id.btn_Send).performClick();
        }

        JSONArray ratings = new JSONObject(server.awaitBody(PATH)).getJSONArray("ratings");
        assertEquals(4, ratings.length());
        for (int page = 0; page < 4; page++) {
            // Page 0 clicked child 0 and should carry rating 1, and page 3 should carry rating 4,
            // so each rating is page + 1.
            assertEquals(page + 1, ratings.getJSONObject(page).getInt("rating"));
            assertEquals("page " + page, ratings.getJSONObject(page).getString("extraMessage"));
        }
        // The fourth Send ends the screen.
        assertTrue(activity.isFinishing());
    }
}
