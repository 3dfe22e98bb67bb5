package com.ralsadex.applock.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.ralsadex.applock.app.ContextHolder;

import java.util.Locale;

/**
 * Version and device facts the app reports. The version is the app's versionName ("major.minor")
 * read through the application context that ContextHolder keeps.
 */
public class AppVersionInfo {

    public static int getMajorVersion() {
        return versionPart(0);
    }

    public static int getMinorVersion() {
        return versionPart(1);
    }

    /**
     * Part index of the versionName split at the dots; 0 when the name has no such part.
     */
    private static int versionPart(int index) {
        Context context = ContextHolder.getAppContext();
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
        String[] parts = versionName.split("\\.");
        return index < parts.length ? Integer.parseInt(parts[index]) : 0;
    }

    /**
     * The device's ANDROID_ID, or "" when there is none.
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * The language code of the app's configuration, e.g. "en".
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null ? Locale.getDefault().getLanguage() : locale.getLanguage();
    }
}
