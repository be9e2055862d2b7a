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
        // Draws evenly from min..max inclusive.
        int randomNumber = min + randomInstance.nextInt(max - min + 1);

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

        // Draws evenly from min to max minutes, both included. Minute counts above about 35,791
        // overflow the int cast.
        int timeInMillis = (int) TimeUnit.MINUTES.toMillis(min) + randomInstance.nextInt((int) TimeUnit.MINUTES.toMillis(max - min) + 1);

        if (timeInMillis < (int) TimeUnit.MINUTES.toMillis(min)) {
            timeInMillis = (int) TimeUnit.MINUTES.toMillis(min);
        }

        if (timeInMillis > (int) TimeUnit.MINUTES.toMillis(max)) {
            timeInMillis = (int) TimeUnit.MINUTES.toMillis(max);
        }

        return timeInMillis;
    }
}
