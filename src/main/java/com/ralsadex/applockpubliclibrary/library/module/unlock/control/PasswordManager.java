package com.ralsadex.applockpubliclibrary.library.module.unlock.control;

import android.content.Context;
import android.text.TextUtils;

import com.ralsadex.applockpubliclibrary.library.prefs.AppSettings;

/**
 * The stored pattern and PIN passwords (kept in AppSettings, as given), their checks and their
 * setting. Unlock type 1 is PIN, 2 is pattern.
 */
public class PasswordManager {
    private static PasswordManager instance;
    private final Context context;

    public static synchronized PasswordManager getInstance(Context context) {
        if (instance == null) {
            instance = new PasswordManager(context.getApplicationContext());
        }
        return instance;
    }

    private PasswordManager(Context context) {
        this.context = context;
    }

    private AppSettings settings() {
        return AppSettings.getInstance(context);
    }

    /**
     * True when a pattern or a PIN password is stored.
     */
    public boolean havePwd() {
        return bHavePatternPwd() || isHavePinPwd();
    }

    public boolean bHavePatternPwd() {
        return !TextUtils.isEmpty(settings().getPatternPassword());
    }

    public boolean isHavePinPwd() {
        return !TextUtils.isEmpty(settings().getPinPassword());
    }

    /**
     * True when a pattern is stored and the given one equals it.
     */
    public boolean checkPatternPwd(String pattern) {
        return bHavePatternPwd() && settings().getPatternPassword().equals(pattern);
    }

    public boolean checkPinPwd(String pin) {
        return isHavePinPwd() && settings().getPinPassword().equals(pin);
    }

    /**
     * Stores a new pattern and makes pattern the unlock type.
     */
    public void setPatternPwd(String pattern) {
        settings().setPatternPassword(pattern);
        settings().setUnlockType(2);
        settings().setPasswordSet(true);
    }

    /**
     * Stores a new PIN and makes PIN the unlock type.
     */
    public void setPinPwd(String pin) {
        settings().setPinPassword(pin);
        settings().setUnlockType(1);
        settings().setPasswordSet(true);
    }
}
