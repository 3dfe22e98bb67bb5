/*
 * Static holder for one Context, stored by setAppContext and read anywhere; it is null until set.
 */
package com.ralsadex.applock.app;

import android.content.Context;

public class ContextHolder {
    static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

}
