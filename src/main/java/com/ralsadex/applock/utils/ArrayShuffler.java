/*
 * Returns a randomly reordered copy of an array, overwriting the input array while it draws.
 */
package com.ralsadex.applock.utils;

import java.util.Arrays;
import java.util.Random;

/**
 * 把列表进行随机排序.
 */
public class ArrayShuffler {

    public static <T> T[] shuffle(T[] source) {
        T[] shuffled = Arrays.copyOf(source, source.length);

        Random random = new Random();

        for (int i = 0; i < source.length; i++) {

            int currentLen = source.length - i;

            int picked = random.nextInt(currentLen);

            shuffled[i] = source[picked];

            // Moves the pool's last live element into the drawn slot, so later draws see only
            // elements not yet picked.
            source[picked] = source[currentLen - 1];
        }

        return shuffled;
    }


}
