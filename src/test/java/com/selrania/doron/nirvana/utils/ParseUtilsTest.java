/*
 * Checks how ParseUtils evaluates bracket expressions against a fixed player. The player is six
 * years old, has 50 in every action and owns only the property "rich". An expression has the form
 * "(op,args)", and the operator chooses the rule. "|" needs any argument to hold, "&" needs all,
 * and "%" tests properties where an age is expected. "#" pairs properties with cards, "~" tests a
 * property's absence, and "!" and "_" choose among listed cards. The setup runs before each test,
 * so changes a test makes to the player do not carry over.
 */
package com.selrania.doron.nirvana.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.Constants.enumCardType;
import com.selrania.doron.nirvana.NEW.GameDataObj;
import com.selrania.doron.nirvana.Waits;
import com.selrania.doron.nirvana.enums.eActionType;
import com.selrania.doron.nirvana.model.BasePropertyObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ParseUtilsTest {

    /**
     * One shared ParseUtils instance; each call reads the player through App.getGameData.
     */
    private final ParseUtils parse = ParseUtils.getInstance();
    private GameDataObj data;

    @Before
    public void aPlayerOfSix() throws Exception {
        Waits.newProcess();
        // Choosing the next card looks ids up in the loaded cards, so they must be loaded before
        // any test.
        AsyncGameCardsLoaderTest.loadCards();
        data = new GameDataObj();
        // Installing the new data in App is what lets ParseUtils see this player.
        App.setGameData(data);
        data.playerAge = 6;
        for (eActionType type : eActionType.values()) {
            data.playerActions.put(type, 50);
        }
        // Only "rich" is owned, so "poor" and "smart" fail until a test adds them.
        data.playerProps.put("rich", new BasePropertyObj());
    }

    @Test
    public void ageConditions() {
        // Age 6 lies inside 1 to 120.
        assertTrue(parse.isAgeValid("1-120"));
        // a range includes its maximum
        assertTrue(parse.isAgeValid("1-6"));
        // 1 to 5 stops below 6.
        assertFalse(parse.isAgeValid("1-5"));
        // An empty condition does not pass.
        assertFalse(parse.isAgeValid(""));
        // Under "|", 10-20 and 5 fail, but 6 matches, so one matching item is enough.
        assertTrue(parse.isAgeValid("(|,10-20,5,6)"));
        assertTrue(parse.isAgeValid("(|,5-7,10-20)"));
        // 10-20, 5 and 7 all miss 6, so the whole condition fails.
        assertFalse(parse.isAgeValid("(|,10-20,5,7)"));
        // Under "%", an age condition passes on an owned property instead of an age.
        assertTrue(parse.isAgeValid("(%,rich)"));
        assertTrue(parse.isAgeValid("(%,poor,rich)"));
        assertFalse(parse.isAgeValid("(%,poor)"));
    }

    @Test
    public void andPropertyConditionsNeedEveryProperty() {
        // "&" fails while "smart" is missing, but "|" passes on "rich" alone.
        assertFalse(parse.isPropertyConditionValid("(&,rich,smart)"));
        assertTrue(parse.isPropertyConditionValid("(|,rich,smart)"));
        data.playerProps.put("smart", new BasePropertyObj());
        assertTrue(parse.isPropertyConditionValid("(&,rich,smart)"));

        BasePropertyObj cursed = new BasePropertyObj();
        cursed.text = "cursed";
        BasePropertyObj famous = new BasePropertyObj();
        famous.text = "famous";
        // This check reads the given list by each property's text, not the player's properties:
        // "cursed" alone fails "&", and "cursed" with "famous" passes.
        assertFalse(parse.isContiniousPropertyValid("(&,cursed,famous)", new ArrayList<>(Arrays.asList(cursed))));
        assertTrue(parse.isContiniousPropertyValid("(&,cursed,famous)", new ArrayList<>(Arrays.asList(cursed, famous))));
    }

    @Test
    public void orAndAndCardGroupsChooseAListedCard() {
        // with nothing of the type viewed the first listed card is taken, else the first one not viewed
        assertEquals("30", parse.getNextCardFromBrackets("(|,30,31)", enumCardType.BASE).id);
        // Marking card 30 as viewed in the BASE type moves the choice on to 31.
        data.sessionViewedCards.put(enumCardType.BASE, new HashSet<>(Arrays.asList(30)));
        assertEquals("31", parse.getNextCardFromBrackets("(|,30,31)", enumCardType.BASE).id);

        // Thirty draws under "&" must each return one of the two listed ids.
        for (int i = 0; i < 30; i++) {
            String id = parse.getNextCardFromBrackets("(&,30,31)", enumCardType.BASE).id;
            assertTrue(id, id.equals("30") || id.equals("31"));
        }
    }

    @Test
    public void nextCardExpressions() {
        // "#" pairs each property with a card: "poor" is not owned and "rich" is, so the card
        // after "rich", 31, is returned.
        assertEquals("31", parse.getNextCardIDFromBracket("(#,poor,30,rich,31)"));
        // "~" yields null when the property is owned, and the id in the bracket that follows when
        // it is not.
        assertNull(parse.getNextCardIDFromBracket("(~,rich)"));
        assertEquals("32", parse.getNextCardIDFromBracket("(~,poor)(32)"));
        // Only SOCIAL rises, to 80, while every other action stays at 50.
        data.playerActions.put(eActionType.SOCIAL, 80);
        // With that change, "!" returns the third listed card.
        assertEquals("36", parse.getNextCardIDFromBracket("(!,34,35,36,37)"));
        // "_" returns one of the listed ids, so the test accepts either one.
        String random = parse.getNextCardIDFromBracket("(_,30,31)");
        assertTrue(random.equals("30") || random.equals("31"));
        // card 35 needs "smart", which the player lacks
        assertEquals("34", parse.getNextCardIDFromBracket("(&,34,35)"));
    }
}
