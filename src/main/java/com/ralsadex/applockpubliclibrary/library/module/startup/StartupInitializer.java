package com.ralsadex.applockpubliclibrary.library.module.startup;

import android.content.Context;

import com.ralsadex.applockpubliclibrary.library.module.analytics.Analytics;

/**
 * Starts what the library needs when the app starts.
 */
public class StartupInitializer {

    public static void init(Context context) {
        Analytics.init(context);
    }
}
