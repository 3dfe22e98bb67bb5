/*
 * Watches every activity of the app to decide when to show an unlock screen. A visible-activity
 * counter kept in AppLockSettings goes up on each start and down on each stop. When it is zero at
 * a start, a password exists, and the activity is in the lockable list, the pattern or PIN unlock
 * activity is started. Separately, LockJumpChecker compares the last paused activity with the one
 * starting and can also start an unlock activity. LockManager is set up on the first created
 * activity, and each resume sends a screen view.
 */
package com.ralsadex.applock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralsadex.applock.settings.AppLockSettings;
import com.ralsadex.applock.config.LockJumpChecker;
import com.ralsadex.applock.module.launch.activity.AppListActivity;
import com.ralsadex.applock.module.launch.activity.RecommendGuideActivity;
import com.ralsadex.applock.module.lock.locker.activity.PatternUnlockActivity;
import com.ralsadex.applock.module.lock.locker.activity.PinUnlockActivity;
import com.ralsadex.applock.module.lock.locker.window.PatternUnlockWindow;
import com.ralsadex.applock.module.lock.locker.window.PinUnlockWindow;
import com.ralsadex.applock.module.setting.activity.PasswordSettingActivity;
import com.ralsadex.applock.module.setting.activity.ResetPatternLockActivity;
import com.ralsadex.applock.module.setting.activity.ResetPinLockActivity;
import com.ralsadex.applock.module.setting.activity.SettingsActivity;
import com.ralsadex.applock.utils.Logger;
import com.ralsadex.applock.analytics.AnalyticsTrackerHolder;
import com.ralsadex.applockpubliclibrary.library.LockManager;
import com.ralsadex.applockpubliclibrary.library.module.analytics.Analytics;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.PasswordManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LockActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Guards the one-time setup below; it is per instance, not static.
     */
    private boolean initialized = false;
    /**
     * Written on each pause and read on the next start; null before the first pause.
     */
    private String lastPausedActivityName;

    /**
     * Empty until the first onActivityCreated, so no activity triggers the count-based lock before
     * then.
     */
    public static List<Class> lockedActivities = new ArrayList<>();
    /**
     * Activities that trigger the lock when the app comes to the foreground.
     */
    private static Class[] lockableActivityClasses = new Class[] {
            AppListActivity.class,
            RecommendGuideActivity.class,
            PasswordSettingActivity.class,
            ResetPatternLockActivity.class,
            ResetPinLockActivity.class,
            SettingsActivity.class
    };

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only the first created activity runs this. The application context is passed so
        // LockManager does not hold that activity.
        if (!initialized) {
            LockManager.getInstance().init(activity.getApplicationContext(), PatternUnlockWindow.class, PinUnlockWindow.class);
            lockedActivities = Arrays.asList(lockableActivityClasses);
            initialized = true;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.i("MyActivityLifecycleCallbacks", "onActivityStarted :: start : " + AppLockSettings.getInstance(activity).getVisibleActivityState());
        Logger.d("MyActivityLifecycleCallbacks",activity.getClass().getName());

        // This check tries PIN before pattern, while the foreground check below tries pattern
        // first.
        if (LockJumpChecker.check(lastPausedActivityName, activity.getClass().getName())) {
            Logger.w("MyActivityLifecycleCallbacks", "onActivityStarted " + " isLockJumping : "
                    + lastPausedActivityName);
            if (AppLockSettings.getInstance(activity).isPinUnlock()) {
                Intent intent = new Intent(activity, PinUnlockActivity.class);
                activity.startActivity(intent);
            } else if (AppLockSettings.getInstance(activity).isPatternUnlock()) {
                Intent intent = new Intent(activity, PatternUnlockActivity.class);
                activity.startActivity(intent);
            }
        }

        // If the counter has dropped below zero, for example to -1 after a stop with no matching
        // start, it is reset so the zero check below can still fire.
        if (AppLockSettings.getInstance(activity).getVisibleActivityState() < 0) {
            AppLockSettings.getInstance(activity).setVisibleActivityState(0);
        }

        // Zero means no other activity of the app is started, so the app is entering the
        // foreground. Example: AppListActivity opened fresh sees 0 and shows the unlock screen.
        // Going from it to SettingsActivity, the new activity starts before the old one stops, so
        // the count is 1 and no lock is shown.
        if (AppLockSettings.getInstance(activity).getVisibleActivityState() == 0 && PasswordManager.getInstance(activity).havePwd() && lockedActivities.contains(activity.getClass())) {
            if( AppLockSettings.getInstance(activity).isPatternUnlock()){

                Logger.w("Tag","onActivityStarted  activity visible count 0");
                Intent intent = new Intent(activity, PatternUnlockActivity.class);
                intent.putExtra("from", "");
                activity.startActivity(intent);
            }else if ( AppLockSettings.getInstance(activity).isPinUnlock()) {
                Intent intent = new Intent(activity, PinUnlockActivity.class);
                intent.putExtra("from", "");
                activity.startActivity(intent);
            }
        }

        // Incremented after the check, so the check counts only the other started activities.
        AppLockSettings.getInstance(activity).setVisibleActivityState(AppLockSettings.getInstance(activity).getVisibleActivityState() + 1);
        Analytics.trackPageView();

        Logger.i("MyActivityLifecycleCallbacks", "onActivityStarted :: end : " + AppLockSettings.getInstance(activity).getVisibleActivityState());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each resume, including a return to the same screen, sends one screen view named by the
        // full class name.
        Tracker tracker = AnalyticsTrackerHolder.getTracker();
        tracker.setScreenName(activity.getClass().getName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onActivityPaused(Activity activity) {

        // Recorded on pause so the next onActivityStarted can pass it to LockJumpChecker.
        lastPausedActivityName = activity.getClass().getName();
        Logger.i("MyActivityLifecycleCallbacks", "mStopActivityName : " + lastPausedActivityName);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.d("MyActivityLifecycleCallbacks",activity.getClass().getName());
        // Pairs with the increment in onActivityStarted. Once every activity has stopped, the
        // count is back at 0 and the next lockable start shows the lock.
        AppLockSettings.getInstance(activity).setVisibleActivityState(AppLockSettings.getInstance(activity).getVisibleActivityState() - 1);
        Logger.i("MyActivityLifecycleCallbacks", "onActivityStopped :: " + AppLockSettings.getInstance(activity).getVisibleActivityState());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
