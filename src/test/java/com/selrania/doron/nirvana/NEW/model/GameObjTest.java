/*
 * Tests GameObj.playMove against a fresh GameDataObj: effect strings changing the four stats,
 * timed effects, age changes, and properties given, taken and counted as hidden states. The setup
 * clears leftover statics, loads the cards, installs new game data, initialises the GameObj
 * singleton and puts card 30 in play. The props and action helpers build ActionObj inputs. The
 * asserts read the shared data object, so changes made by one move carry into the next within a
 * test.
 */
package com.selrania.doron.nirvana.NEW.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.NEW.GameDataObj;
import com.selrania.doron.nirvana.Waits;
import com.selrania.doron.nirvana.enums.eActionType;
import com.selrania.doron.nirvana.model.ActionObj;
import com.selrania.doron.nirvana.model.BasePropertyObj;
import com.selrania.doron.nirvana.model.EffectObj;
import com.selrania.doron.nirvana.utils.AsyncGameCardsLoaderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GameObjTest {

    /**
     * The same object App.getGameData returns, so it shows every change playMove makes.
     */
    private GameDataObj data;

    @Before
    public void newLifeOnABaseCard() throws Exception {
        Waits.newProcess();
        AsyncGameCardsLoaderTest.loadCards();
        App.setGameData(new GameDataObj());
        GameObj.getInstance().init(App.getAppContext());
        data = App.getGameData();
        // Each test starts its moves from card 30.
        App.setCurrCard(App.getGameCardByID(30));
    }

    /**
     * Every property gets sign "+"; with no texts it returns an empty array, not null.
     */
    private static BasePropertyObj[] props(String... texts) {
        BasePropertyObj[] props = new BasePropertyObj[texts.length];
        for (int i = 0; i < texts.length; i++) {
            props[i] = new BasePropertyObj();
            props[i].text = texts[i];
            props[i].sign = "+";
        }
        return props;
    }

    /**
     * All four property arrays are empty, so only the age, the next card and the effects, kept in
     * the given order, differ between moves.
     */
    private static ActionObj action(String newAge, String nextCardId, EffectObj... effects) {
        ActionObj action = new ActionObj();
        action.newAgeGiven = newAge;
        action.nextCardId = nextCardId;
        action.effects = new ArrayList<>();
        for (EffectObj effect : effects) {
            action.effects.add(effect);
        }
        action.propertyGiven = props();
        action.propertyTaken = props();
        action.continuesProperty = props();
        action.hiddenState = props();
        return action;
    }

    @Test
    public void effectsChangeTheirStatUnlessTheirConditionFailsAndTimedOnesWait() {
        GameObj.getInstance().playMove(action("", "",
                new EffectObj(props(), "h+05"),
                new EffectObj(props("rich"), "m-10"),
                new EffectObj(props(), "(s-07,j+12)")));
        // From a start of 50 in each stat: "h+05" gives 55, "m-10" is skipped because "rich" is
        // not held (50), and the grouped "(s-07,j+12)" applies both parts (43 and 62).
        assertEquals(55, (int) data.playerActions.get(eActionType.HEALTH));
        assertEquals(50, (int) data.playerActions.get(eActionType.MONEY));
        assertEquals(43, (int) data.playerActions.get(eActionType.SOCIAL));
        assertEquals(62, (int) data.playerActions.get(eActionType.JOY));

        // "j5~10" leaves JOY at 62 and is queued instead as a time-based entry of 5 with amount
        // 10.
        GameObj.getInstance().playMove(action("", "", new EffectObj(props(), "j5~10")));
        assertEquals(62, (int) data.playerActions.get(eActionType.JOY));
        TimedAction timed = data.actionByTimeOrTurn.get(0);
        assertTrue(timed.isByTime);
        assertEquals(eActionType.JOY, timed.type);
        assertEquals(5, timed.actionTime);
        assertEquals(10, timed.actionAmount);

        // a timed entry takes its own stat, and the entries after it still apply
        GameObj.getInstance().playMove(action("", "",
                new EffectObj(props(), "(j#2,h+05)"),
                new EffectObj(props(), "(s3~04,m+05)")));
        // "j#2" and "s3~04" become queue entries 1 and 2. Health goes 55 + 5 = 60 and money 50 + 5
        // = 55.
        assertEquals(eActionType.JOY, data.actionByTimeOrTurn.get(1).type);
        assertEquals(eActionType.SOCIAL, data.actionByTimeOrTurn.get(2).type);
        assertEquals(60, (int) data.playerActions.get(eActionType.HEALTH));
        assertEquals(55, (int) data.playerActions.get(eActionType.MONEY));
    }

    @Test
    public void ageGrowsByMoveByGivenYearsOrToAPropertysAge() {
        // "5" adds five years, 2 → 7, so a life at card 30 starts at age 2.
        GameObj.getInstance().playMove(action("5", ""));
        assertEquals(7, data.playerAge);
        // a fixed next card keeps the age
        GameObj.getInstance().playMove(action("", "31"));
        assertEquals(7, data.playerAge);
        // "rich,30" leaves the age alone while "rich" is not held.
        GameObj.getInstance().playMove(action("rich,30", "31"));
        assertEquals(7, data.playerAge);
        data.playerProps.put("rich", props("rich")[0]);
        GameObj.getInstance().playMove(action("rich,30", "31"));
        // With "rich" held, the age is set to 30 rather than increased by it.
        assertEquals(30, data.playerAge);
    }

    @Test
    public void propertiesAreGivenAndTakenAndHiddenStatesCountedWhateverTheirCase() {
        ActionObj given = action("", "");
        // "(&,smart,duck)" gives both smart and duck. "boy|girl" takes whichever of the two is
        // held.
        given.propertyGiven = props("rich", "(&,smart,duck)");
        given.propertyTaken = props("boy|girl");
        given.hiddenState = props("Kill");
        GameObj.getInstance().playMove(given);
        // The same move runs twice: the properties stay present once, and the hidden state counts
        // up.
        GameObj.getInstance().playMove(given);

        assertTrue(data.playerProps.containsKey("rich"));
        assertTrue(data.playerProps.containsKey("smart"));
        assertTrue(data.playerProps.containsKey("duck"));
        assertFalse(data.playerProps.containsKey("boy") || data.playerProps.containsKey("girl"));
        // "Kill" is counted under the lower-case key "kill": two moves, count 2.
        assertEquals(2, (int) data.playerHiddenStates.get("kill"));
    }
}
