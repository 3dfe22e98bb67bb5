package com.ralsadex.applock.module.model;

/**
 * The counts the app list's header shows: launchable apps installed and apps protected (locked).
 */
public class LockInfo {
    private final int installedCount;
    private final int protectCount;

    public LockInfo(int installedCount, int protectCount) {
        this.installedCount = installedCount;
        this.protectCount = protectCount;
    }

    public int getInstalledCount() {
        return installedCount;
    }

    public int getProtectCount() {
        return protectCount;
    }
}
