package com.selrania.doron.nirvana.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.NEW.GameDataObj;
import com.selrania.doron.nirvana.Waits;
import com.selrania.doron.nirvana.enums.eActionType;
import com.selrania.doron.nirvana.model.BasePropertyObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseUtilsTest {

    private final ParseUtils parse = ParseUtils.getInstance();
    private GameDataObj data;

    @Before
    public void aPlayerOfSix() throws Exception {
        Waits.newProcess();
        AsyncGameCardsLoaderTest.loadCards();
        data = new GameDataObj();
        App.setGameData(data);
        data.playerAge = 6;
        for (eActionType type : eActionType.values()) {
            data.playerActions.put(type, 50);
        }
        data.playerProps.put("rich", new BasePropertyObj());
    }

    @Test
    public void ageConditions() {
        assertTrue(parse.isAgeValid("1-120"));
        assertFalse(parse.isAgeValid("1-6"));
        assertFalse(parse.isAgeValid(""));
        assertTrue(parse.isAgeValid("(|,10-20,5,6)"));
        assertFalse(parse.isAgeValid("(|,10-20,5,7)"));
        assertTrue(parse.isAgeValid("(%,rich)"));
        assertFalse(parse.isAgeValid("(%,poor)"));
    }

    @Test
    public void nextCardExpressions() {
        assertEquals("31", parse.getNextCardIDFromBracket("(#,poor,30,rich,31)"));
        assertNull(parse.getNextCardIDFromBracket("(~,rich)"));
        assertEquals("32", parse.getNextCardIDFromBracket("(~,poor)(32)"));
        data.playerActions.put(eActionType.SOCIAL, 80);
        assertEquals("36", parse.getNextCardIDFromBracket("(!,34,35,36,37)"));
        String random = parse.getNextCardIDFromBracket("(_,30,31)");
        assertTrue(random.equals("30") || random.equals("31"));
        // card 35 needs "smart", which the player lacks
        assertEquals("34", parse.getNextCardIDFromBracket("(&,34,35)"));
    }
}
