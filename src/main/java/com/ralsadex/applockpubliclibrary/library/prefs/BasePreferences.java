/*
 * Typed read and write wrappers over one private SharedPreferences file, which is opened once per
 * instance. Subclasses call the protected getPref and putPref overloads with their own keys. Each
 * write uses its own editor and applies it at once. A Class is kept as its name and loaded back by
 * reflection.
 */
package com.ralsadex.applockpubliclibrary.library.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All settings live in one SharedPreferences file. A class is kept by its name.
 */
public class BasePreferences {
    private static final String PREFS_NAME = "applock_prefs";
    private final SharedPreferences preferences;

    public BasePreferences(Context context) {
        // The application context is used so that an instance built from an activity does not hold
        // on to that activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    protected long getPref(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    protected void putPref(String key, long value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getPref right after this call already sees the new value.
        preferences.edit().putLong(key, value).apply();
    }

    protected String getPref(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    protected void putPref(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    protected boolean getPref(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    protected void putPref(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    protected int getPref(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    protected void putPref(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    protected void putObject(String key, Class value) {
        // A null class is stored as an empty string, which getPref(key, Class) turns back into its
        // defValue.
        putPref(key, value == null ? "" : value.getName());
    }

    /**
     * The stored class name is loaded again; an empty or unknown name gives defValue.
     */
    protected Class getPref(String key, Class defValue) {
        String name = getPref(key, "");
        if (name.length() == 0) {
            return defValue;
        }
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return defValue;
        }
    }
}
