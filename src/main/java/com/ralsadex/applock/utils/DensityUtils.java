package com.ralsadex.applock.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels, filled by init, and dp to pixel conversion.
 */
public class DensityUtils {
    public static int screenWidth;
    public static int statusBarHeight;
    /**
     * The system density until init reads the app's own.
     */
    private static float density = Resources.getSystem().getDisplayMetrics().density;

    public static void init(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        int statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(statusBarId);
        }
    }

    public static int dp2px(float dp) {
        return (int) (dp * density + 0.5f);
    }
}
