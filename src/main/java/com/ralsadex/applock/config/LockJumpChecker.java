package com.ralsadex.applock.config;

import android.content.Context;

import com.ralsadex.applock.LockActivityCallbacks;
import com.ralsadex.applockpubliclibrary.library.LockManager;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.PasswordManager;
import com.ralsadex.applockpubliclibrary.library.prefs.AppSettings;

/**
 * Tells whether the app is coming back from a trip to the system settings. The trip starts when
 * FingerprintSettingsChecker.launchActivity sets the jump flag and the current activity leaves.
 */
public class LockJumpChecker {

    /**
     * True when the jump flag is set, the starting activity is the one that left for the settings
     * and a password is set, so the app has to be unlocked again. The first activity start after
     * the flag was set ends the trip, so the flag is cleared then, whatever the answer.
     * <p>
     * LockActivityCallbacks' foreground check (no other screen of the app started, a lockable
     * activity) opens the unlock screen by itself; the answer is false then, so one return opens
     * one unlock screen. The trip is what locks when that check does not, e.g. while another
     * screen of the app still counts as started.
     *
     * @param lastPausedActivityName class name of the activity paused last, may be null
     * @param startingActivityName   class name of the activity now starting
     */
    public static boolean check(String lastPausedActivityName, String startingActivityName) {
        // LockManager holds the application context from the first created activity on.
        Context context = LockManager.getInstance().getContext();
        if (context == null) {
            return false;
        }
        AppSettings settings = AppSettings.getInstance(context);
        if (!settings.isJumpToSetting()) {
            return false;
        }
        settings.setJumpToSetting(false);
        if (startingActivityName == null || !startingActivityName.equals(lastPausedActivityName)
                || !PasswordManager.getInstance(context).havePwd()) {
            return false;
        }
        // A count below 0 is clamped to 0 right after this check.
        boolean foregroundCheckLocks = settings.getVisibleActivityState() <= 0
                && isLockable(startingActivityName);
        return !foregroundCheckLocks;
    }

    private static boolean isLockable(String activityName) {
        for (Class lockable : LockActivityCallbacks.lockedActivities) {
            if (lockable.getName().equals(activityName)) {
                return true;
            }
        }
        return false;
    }
}
