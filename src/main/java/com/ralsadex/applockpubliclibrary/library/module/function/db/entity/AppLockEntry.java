/*
 * Pairs an app's fixed identity (package, label, ApplicationInfo), set once in the constructor,
 * with display state that callers change through setters: the icon cache, the locked flag and the
 * description resource.
 */
package com.ralsadex.applockpubliclibrary.library.module.function.db.entity;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

/**
 * One app in the lists: its package, label, ApplicationInfo, a soft cache of its icon, whether it
 * is locked, and the string resource of its description (0 = none).
 */
public class AppLockEntry {
    private final String packageName;
    private final String appName;
    private final ApplicationInfo applicationInfo;
    /**
     * This is null until setIconCache is called. The garbage collector may clear the referent when
     * memory is short, so callers must check get() for null and reload the icon.
     */
    private SoftReference<Drawable> iconCache;
    /**
     * This starts false. setLocked changes only this field and writes nothing elsewhere.
     */
    private boolean locked;
    private int descResId;

    public AppLockEntry(String packageName, String appName, ApplicationInfo applicationInfo) {
        this.packageName = packageName;
        this.appName = appName;
        this.applicationInfo = applicationInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public SoftReference<Drawable> getIconCache() {
        return iconCache;
    }

    public void setIconCache(SoftReference<Drawable> iconCache) {
        this.iconCache = iconCache;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getDescResId() {
        return descResId;
    }

    public void setDescResId(int descResId) {
        this.descResId = descResId;
    }

    /**
     * Any nonzero id counts here, whether or not it names a real string.
     */
    public boolean hasDescription() {
        return descResId != 0;
    }
}
