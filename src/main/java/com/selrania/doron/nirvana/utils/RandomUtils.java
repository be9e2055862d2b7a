package com.selrania.doron.nirvana.utils;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class RandomUtils {
    private static final Random randomInstance = new Random();

    /**
     * @param min
     * @param max
     * @return a number between min-max. Max is included
     */
    public static int getRandomNumber(int min, int max) {
        // Draws from 0..max inclusive, then raises any value below min to min. With min 5 and max
        // 10, about 6 draws in 11 yield exactly 5, so the result is not uniform.
        int randomNumber = randomInstance.nextInt(max + 1);

        if (randomNumber > max) {
            randomNumber = max;
        }

        if (randomNumber < min) {
            randomNumber = min;
        }

        return randomNumber;
    }

    /**
     * @param minMinutes minimum minutes
     * @param maxMinutes maximum minutes
     * @return a random milisecond number between two minutes values.
     */
    public static int getRandomTimeInMillis(int minMinutes, int maxMinutes) {
        int min = minMinutes;
        int max = maxMinutes;

        // Draws from [0, max minutes) and clamps up to min. max stays exclusive, so the final
        // check never fires. Minute counts above about 35,791 overflow the int cast.
        int timeInMillis = randomInstance.nextInt((int) TimeUnit.MINUTES.toMillis(max));

        if (timeInMillis < (int) TimeUnit.MINUTES.toMillis(min)) {
            timeInMillis = (int) TimeUnit.MINUTES.toMillis(min);
        }

        if (timeInMillis > (int) TimeUnit.MINUTES.toMillis(max)) {
            timeInMillis = (int) TimeUnit.MINUTES.toMillis(max);
        }

        return timeInMillis;
    }
}
