/*
 * Static helpers. One exposes a shared list of activities, one reports whether any unlock password
 * exists, and one reports whether the app may read usage stats.
 */
package com.ralsadex.applock;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

import com.ralsadex.applockpubliclibrary.library.module.unlock.control.PasswordManager;

import java.util.ArrayList;
import java.util.List;

public class LockUtils {
    /**
     * Public and mutable. getActivityStack returns this same list, so every caller shares and
     * changes one instance.
     */
    public static List<Activity> activityStack = new ArrayList<>();

    public static List<Activity> getActivityStack() {
        return activityStack;
    }



    public static boolean isPasswordSet(Context context) {
            // True if either a pattern or a PIN password is stored.
            if (PasswordManager.getInstance(context).bHavePatternPwd()|| PasswordManager.getInstance(context).isHavePinPwd() ) {
                return true;
            }
        return false;
    }

    /**
     * 是否有使用情景权限
     */
    public static boolean hasUsageStatsPermission(Context context) {
        // Before Lollipop there is no usage-stats op, so permission is treated as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), context.getPackageName());
        }
        // Only MODE_ALLOWED counts as granted; MODE_DEFAULT, MODE_IGNORED or MODE_ERRORED return
        // false.
        return (mode == AppOpsManager.MODE_ALLOWED);
    }
}
