package com.ralsadex.applock.app;

import android.app.Application;

import com.ralsadex.applock.LockActivityCallbacks;

/**
 * The manifest's Application: keeps the application context and watches every activity, so the
 * app's own screens are locked when the app comes back to the foreground.
 */
public class AppLockApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ContextHolder.setAppContext(this);
        registerActivityLifecycleCallbacks(new LockActivityCallbacks());
    }
}
