package com.ralsadex.applock.module.fingerprint;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.ralsadex.applock.LockUtils;
import com.ralsadex.applockpubliclibrary.library.module.fingerprint.FingerprintAuthHelper;
import com.ralsadex.applockpubliclibrary.library.prefs.AppSettings;

/**
 * Whether fingerprint unlock can be offered: the user setting, the sensor, an enrolled finger and
 * no lockout.
 */
public class FingerprintSettingsChecker {
    /** The one usage-access watcher; each new trip replaces it. */
    private static AppOpsManager.OnOpChangedListener usageWatcher;

    /** Setting on, sensor present, a finger enrolled and the sensor not locked out. */
    public static boolean isEnabled(Context context) {
        return AppSettings.getInstance(context).isFingerprintEnabled()
                && hasFingerprintEnrolled(context)
                && !isFingerprintLocked(context);
    }

    public static boolean isFingerprintSupported(Context context) {
        FingerprintManager manager = getManager(context);
        return manager != null && manager.isHardwareDetected();
    }

    public static boolean hasFingerprintEnrolled(Context context) {
        return isFingerprintSupported(context) && getManager(context).hasEnrolledFingerprints();
    }

    /** Too many unrecognised fingers lately. */
    public static boolean isFingerprintLocked(Context context) {
        return FingerprintAuthHelper.isLockedOut(context);
    }

    /**
     * The user is on the way to the system's usage-access screen: marks the trip (so the app
     * unlocks again when it comes back) and brings activityClass to the front once access is
     * granted.
     */
    public static void launchActivity(Context context, final Class<?> activityClass) {
        AppSettings.getInstance(context).setJumpToSetting(true);
        final Context appContext = context.getApplicationContext();
        final AppOpsManager appOps = (AppOpsManager) appContext.getSystemService(Context.APP_OPS_SERVICE);
        if (usageWatcher != null) {
            appOps.stopWatchingMode(usageWatcher);
        }
        usageWatcher = new AppOpsManager.OnOpChangedListener() {
            @Override
            public void onOpChanged(String op, String packageName) {
                if (!LockUtils.hasUsageStatsPermission(appContext)) {
                    return;
                }
                appOps.stopWatchingMode(this);
                usageWatcher = null;
                Intent intent = new Intent(appContext, activityClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                appContext.startActivity(intent);
            }
        };
        appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, appContext.getPackageName(), usageWatcher);
    }

    private static FingerprintManager getManager(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }
}
