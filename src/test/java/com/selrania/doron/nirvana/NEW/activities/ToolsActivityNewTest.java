/*
 * Drives the tools screen from the game screen. The tools button must be visible and must start
 * ToolsActivityNew. A typed card id becomes the current card. A stat field holding a number is
 * applied, while a field holding text that is not a number leaves its stat as it was. Back must
 * then start the game activity.
 */
package com.selrania.doron.nirvana.NEW.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.NEW.activities.frags.GameFragTest;
import com.selrania.doron.nirvana.enums.eActionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsActivityNewTest {

    @Test
    public void toolsButtonOpensTheToolsWhereACardIdSetsTheCurrentCardAndAnUnparsedStatIsLeftAlone() throws Exception {
        // openGameScreen leaves the game fragment showing, so the tools button is found on the
        // game activity.
        View button = GameFragTest.openGameScreen().findViewById(R.id.btn_tools);
        assertTrue(button.isShown());
        button.performClick();
        // The started intent is read from the application's shadow and then used to build the
        // tools activity.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ToolsActivityNew.class.getName(), opened.getComponent().getClassName());
        ToolsActivityNew tools = Robolectric.buildActivity(ToolsActivityNew.class, opened).setup().get();

        ((EditText) tools.findViewById(R.id.etNExtCardID)).setText("263");
        tools.findViewById(R.id.setCard).performClick();
        assertEquals("263", App.getCurrCard().id);

        // JOY is read before any change; the mood field's "lots" must leave it unchanged, while 70
        // in the health field sets HEALTH to 70.
        Integer joy = App.getGameData().playerActions.get(eActionType.JOY);
        ((EditText) tools.findViewById(R.id.etHealth)).setText("70");
        ((EditText) tools.findViewById(R.id.etMood)).setText("lots");
        tools.findViewById(R.id.setAction).performClick();
        assertEquals(70, (int) App.getGameData().playerActions.get(eActionType.HEALTH));
        assertEquals(joy, App.getGameData().playerActions.get(eActionType.JOY));

        // Back must start GameActivityNew, not just close the tools screen.
        tools.onBackPressed();
        assertEquals(GameActivityNew.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
    }
}
