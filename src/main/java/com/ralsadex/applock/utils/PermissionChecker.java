/*
 * Decides whether the lock has what it needs to run: a set password before Android 5.0, and
 * usage-stats access from 5.0 on.
 */
package com.ralsadex.applock.utils;

import android.content.Context;
import android.os.Build;

import com.ralsadex.applock.LockUtils;

public class PermissionChecker {
    /**
     * 判断密码密码是否存在.
     * 5.0以前，用户需要先设置密码;5.0及以后，用户需要开启usagestats权限.
     */
    public static boolean hasRequiredPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return LockUtils.isPasswordSet(context);
        }

        return LockUtils.hasUsageStatsPermission(context);
    }
}
