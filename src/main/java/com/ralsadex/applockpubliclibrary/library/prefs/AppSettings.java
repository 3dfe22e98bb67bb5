/*
 * Typed getters and setters over named preference keys, each pairing a key with the default
 * returned when nothing is stored. getInstance keeps one instance for the process, built from the
 * first context passed. Besides the lock settings, it holds a bit-mask for one-time events and
 * per-day boolean markers whose keys combine an event key with a date.
 */
package com.ralsadex.applockpubliclibrary.library.prefs;

import android.content.Context;

public class AppSettings extends BasePreferences {
    private static AppSettings instance;

    /**
     * Later calls ignore their context argument and return the instance made on the first call.
     */
    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }

        return instance;
    }

    protected AppSettings(Context context) {
        super(context);
    }

    public long getLastDay() {
        return getPref("mobo_last_day", 0L);
    }

    public void setLastDay(long lastDay) {
        putPref("mobo_last_day", lastDay);
    }

    //上一次更新的包名
    public String getLastUpdatePackage() {
        return getPref("lupn", "");
    }

    public void setLastUpdatePackage(String packageName) {
        putPref("lupn", packageName);
    }

    public String getApplyTheme() {
        return getPref("apply_theme", "");
    }

    public void setApplyTheme(String theme) {
        putPref("apply_theme", theme);
    }

    public void setExitTime(long exitTime) {
        putPref("exitTime", exitTime);
    }

    public long getExitTime() {
        // -1 means no exit time was ever stored; LockManager.hasNoExitTime tests for it.
        return getPref("exitTime", -1L);
    }

    public void setJumpToSetting(boolean jump) {
        putPref("jumpToSettingFlag", jump);
    }

    public boolean isJumpToSetting() {
        return getPref("jumpToSettingFlag", false);
    }

    //pin密码
    public String getPinPassword() {
        // An empty string means no PIN has been stored.
        return getPref("pinp", "");
    }

    public void setPinPassword(String pinPassword) {
        putPref("pinp", pinPassword);
    }

    //pattern密码
    public String getPatternPassword() {
        return getPref("patp", "");
    }

    public void setPatternPassword(String patternPassword) {
        putPref("patp", patternPassword);
    }

    //开启锁或者关闭
    public boolean isOpen() {
        // Defaults to true, so the lock counts as on until setOpen(false) is stored.
        return getPref("bOpen", true);
    }

    public void setOpen(boolean bOpen) {
        putPref("bOpen", bOpen);
    }

    //用户选择的密码类型，pattern/pin
    public void setUnlockType(int unlockType) {
        // 1 is PIN and 2 is pattern. The default 1 means PIN until a choice is stored. Any
        // other value makes both checks below false.
        putPref("UL", unlockType);
    }

    public int getUnlockType() {
        return getPref("UL", 1);
    }

    //目前用户选择的是Pattern还是Pin
    public boolean isPatternUnlock() {
        return 2 == getUnlockType();
    }

    public boolean isPinUnlock() {
        return 1 == getUnlockType();
    }

    public void setVisibleActivityState(int state) {
        putPref("visiblevActivity", state);
    }

    public int getVisibleActivityState() {
        // LockManager.init writes 0 here each time it runs.
        return getPref("visiblevActivity", 0);
    }

    //Pattern密码输入界面
    public void setPatternWindow(Class className) {
        putObject("lockPatternWindow", className);
    }

    public Class getPatternWindow() {
        return getPref("lockPatternWindow", (Class) null);
    }

    //Pin密码输入界面
    public void setPinWindow(Class className) {
        putObject("lockPinWindow", className);
    }

    public Class getPinWindow() {
        return getPref("lockPinWindow", (Class) null);
    }

    public int getOneTimeEventFlag() {
        // Bit-mask of one-time events, with 0 meaning none has been recorded yet; OnboardingFlags
        // assigns the bits.
        return getPref("one_time_event_flag", 0);
    }

    public void setOneTimeEventFlag(int flags) {
        putPref("one_time_event_flag", flags);
    }

    public boolean isShownOn(String key, int year, int month, int day) {
        // A missing marker reads as false, so a day with no entry counts as not yet shown.
        return this.getPref(this.buildDateKey(key, year, month, day), false);
    }

    public void setShownOn(String key, int year, int month, int day, boolean show) {
        this.putPref(this.buildDateKey(key, year, month, day), show);
    }

    private String buildDateKey(String key, int year, int month, int day) {
        // Produces key|year,month,day with the numbers as passed; Analytics passes Calendar.MONTH,
        // so January is 0.
        return (new StringBuffer(key)).append("|").append(year).append(",").append(month).append(",").append(day).toString();
    }

    public void setPasswordSet(boolean set) {
        putPref("set_password", set);
    }

    public boolean isPasswordSet() {
        // Kept separately from the stored PIN and pattern strings.
        return getPref("set_password", false);
    }

    public boolean isFingerprintEnabled() {
        return getPref("finger_print", false);
    }
}
