package com.ralsadex.applock.utils;

import java.util.Arrays;
import java.util.Random;

/**
 * 把列表进行随机排序.
 */
public class ArrayShuffler {

    public static <T> T[] shuffle(T[] mPatternKey) {
        T[] abs = Arrays.copyOf(mPatternKey, mPatternKey.length);

        Random r = new Random();

        for (int i = 0; i < mPatternKey.length; i++) {

            // Slots 0..currentLen-1 still hold undrawn elements. Moving the last one into the
            // drawn slot keeps any element from being drawn twice. The passed array is rearranged;
            // the result is the copy.
            int currentLen = mPatternKey.length - i;

            int random = r.nextInt(currentLen);

            abs[i] = mPatternKey[random];

            // swap the data that had been randomly gotten before
            mPatternKey[random] = mPatternKey[currentLen - 1];
        }

        return abs;
    }


}
