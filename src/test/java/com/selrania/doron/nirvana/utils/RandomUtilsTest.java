/*
 * Draws 1200 numbers from 5 to 10 and 1200 times from 1 to 2 minutes, and checks that each one
 * stays inside its inclusive bounds. It also checks that draws do not pile up on the lower end and
 * that the upper bound can be reached.
 */
package com.selrania.doron.nirvana.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RandomUtilsTest {

    @Test
    public void drawsSpreadOverTheWholeRange() {
        int fives = 0;
        int tens = 0;
        int minutes = 0;
        for (int i = 0; i < 1200; i++) {
            int n = RandomUtils.getRandomNumber(5, 10);
            assertTrue(String.valueOf(n), n >= 5 && n <= 10);
            fives += n == 5 ? 1 : 0;
            tens += n == 10 ? 1 : 0;
            int millis = RandomUtils.getRandomTimeInMillis(1, 2);
            // One to two minutes, at 60000 ms a minute, gives 60000 to 120000 ms.
            assertTrue(String.valueOf(millis), millis >= 60000 && millis <= 120000);
            minutes += millis == 60000 ? 1 : 0;
        }
        // an even draw gives each of the six numbers about 200 times
        assertTrue(fives + " fives", fives < 400);
        // At least one 10 shows that the upper bound is included.
        assertTrue(tens + " tens", tens > 0);
        // The millisecond range holds 60001 values, so an even draw would almost never give
        // exactly 60000; 100 or more such draws would mean the draws cluster at the minimum.
        assertTrue(minutes + " draws of exactly one minute", minutes < 100);
    }
}
