package com.ralsadex.applock.settings;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ralsadex.applock.module.theme.store.bean.RequestThemesInfo;
import com.ralsadex.applockpubliclibrary.library.prefs.AppSettings;

/**
 * The app's own settings on top of the library's AppSettings; both read and write the same
 * preferences file, so a value written here reads back through AppSettings.
 */
public class AppLockSettings extends AppSettings {
    private static AppLockSettings instance;

    public static synchronized AppLockSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppLockSettings(context);
        }
        return instance;
    }

    protected AppLockSettings(Context context) {
        super(context);
    }

    public boolean isGuideCompleted() {
        return getPref("guide_completed", false);
    }

    public void setGuideCompleted(boolean completed) {
        putPref("guide_completed", completed);
    }

    /**
     * True (the default) when the drawn pattern is shown; false is stealth mode.
     */
    public boolean isPatternVisible() {
        return getPref("pattern_visible", true);
    }

    public void setPatternVisible(boolean visible) {
        putPref("pattern_visible", visible);
    }

    public boolean isRandomKeyboard() {
        return getPref("random_keyboard", false);
    }

    public void setRandomKeyboard(boolean random) {
        putPref("random_keyboard", random);
    }

    /**
     * Same key that AppSettings.isFingerprintEnabled reads.
     */
    public void setFingerprintEnabled(boolean enabled) {
        putPref("finger_print", enabled);
    }

    public boolean isThemeStoreVisited() {
        return getPref("theme_store_visited", false);
    }

    public void setThemeStoreVisited(boolean visited) {
        putPref("theme_store_visited", visited);
    }

    public void setUnlockWindowShowing(boolean showing) {
        putPref("unlock_window_showing", showing);
    }

    public boolean isAppInstalled() {
        return getPref("app_installed", false);
    }

    public void setAppInstalled(boolean installed) {
        putPref("app_installed", installed);
    }

    /**
     * The security e-mail the user entered; "" when none.
     */
    public String getEmail() {
        return getPref("email", "");
    }

    public void setEmail(String email) {
        putPref("email", email);
    }

    /**
     * The device's Google account name, used when no security e-mail is set; "" when none.
     */
    public String getBackupEmail() {
        return getPref("backup_email", "");
    }

    public void setBackupEmail(String email) {
        putPref("backup_email", email);
    }

    /**
     * The last code mailed for a password reset; "" when none is pending.
     */
    public String getVerificationCode() {
        return getPref("verification_code", "");
    }

    public void setVerificationCode(String code) {
        putPref("verification_code", code);
    }

    /**
     * The theme list last fetched from the server, or null when none is cached or it can't be read.
     */
    public RequestThemesInfo getCachedThemes() {
        String json = getPref("cached_themes", "");
        if (json.length() == 0) {
            return null;
        }
        try {
            return new Gson().fromJson(json, RequestThemesInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public void setCachedThemes(RequestThemesInfo themes) {
        putPref("cached_themes", themes == null ? "" : new Gson().toJson(themes));
    }
}
