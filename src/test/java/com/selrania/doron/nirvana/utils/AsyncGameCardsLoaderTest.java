/*
 * Loads cards and achievements from the assets, then checks that each kind lands in the right App
 * table under the right type. Ordinary packs are looked up by id. Death cards are grouped by death
 * type and then by action type. Achievements keep their condition fields as loaded. ParseUtilsTest
 * also uses loadCards to fill these tables before each of its tests.
 */
package com.selrania.doron.nirvana.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.Constants.enumCardType;
import com.selrania.doron.nirvana.enums.eActionType;
import com.selrania.doron.nirvana.enums.eDeathType;
import com.selrania.doron.nirvana.model.AchievementObj;
import com.selrania.doron.nirvana.model.BaseCardObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AsyncGameCardsLoaderTest {

    /**
     * Loads the cards and achievements from the assets, as the splash does.
     */
    public static void loadCards() {
        // Calling doInBackground directly runs the load on the calling thread, so the tables are
        // filled by the time loadCards returns.
        new AsyncGameCardsLoader(null).doInBackground();
    }

    @Test
    public void packsDeathPacksAndAchievementsLoadUnderTheirTypes() {
        loadCards();

        // The tutorial pack's cards keep the TUTORIAL type.
        assertEquals(enumCardType.TUTORIAL, App.getGameCardByID(24).type);
        // the three narrator arrays are merged into the creator's pack
        for (int id : new int[]{714, 1, 597}) {
            // These ids are read straight from the CREATOR map to check that the merged arrays all
            // sit in that one pack.
            assertEquals(enumCardType.CREATOR, App.getGameCards().get(enumCardType.CREATOR).get(id).type);
        }
        assertEquals(enumCardType.HOUNTED_HOUSE, App.getGameCardByID(263).type);
        assertEquals(enumCardType.ROCKEMON_PICKER, App.getGameCardByID(1045).type);
        assertEquals(enumCardType.WIZARD_PICKER, App.getGameCardByID(820).type);

        // Card 33 is a base card. Its left action has one effect, "h-30", and its empty property
        // lists load as zero-length arrays, not null.
        BaseCardObj card = App.getGameCardByID(33);
        assertEquals(enumCardType.BASE, card.type);
        assertEquals("h-30", card.actionLeft.effects.get(0).action);
        assertEquals(0, card.actionLeft.effects.get(0).propertyCondition.length);
        assertEquals(0, card.actionLeft.propertyGiven.length);

        // Death cards are indexed first by death type and then by action type. The first card
        // under UNDER and HEALTH is 338, and the cards after it are flagged as death cards too.
        ArrayList<BaseCardObj> underHealth = App.getDeathCards().get(eDeathType.UNDER).get(eActionType.HEALTH);
        assertEquals("338", underHealth.get(0).id);
        assertEquals(enumCardType.DEATH, underHealth.get(0).type);
        assertTrue(underHealth.get(1).isDeathCard);
        assertEquals("371", App.getDeathCards().get(eDeathType.OVER).get(eActionType.MONEY).get(0).id);
        // death cards are not looked up by id
        assertEquals(null, App.getGameCardByID(339));

        // Achievement 3 has condition type 1, with the action id kept inside brackets.
        AchievementObj byAction = App.getAchivmentByID(3);
        assertEquals(1, byAction.conditionType);
        assertEquals("(intro_yes)", byAction.conditionID);
        assertEquals(1, byAction.type);
        assertEquals("Reach Nirvana", App.getAchivmentByID(30).title);
        // The achievements list must not be empty once loading is done.
        assertFalse(App.getGameAchievments().isEmpty());
    }
}
