package com.ralsadex.applock.module.launch.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.module.launch.adapter.AppListAdapter;
import com.ralsadex.applock.module.model.LockInfo;
import com.ralsadex.applock.utils.AppNameSorter;
import com.ralsadex.applockpubliclibrary.library.module.function.db.LockedAppsDb;
import com.ralsadex.applockpubliclibrary.library.module.function.db.entity.AppLockEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the entries of the launchable apps (locked flags from the locked-apps table, descriptions
 * for the recommended ones) and the recommended subset. The lists are refilled in place, so the
 * adapters built over them see every reload.
 */
public class LaunchViewManager {
    private static LaunchViewManager instance;

    private final Context context;
    private final List<AppLockEntry> apps = new ArrayList<>();
    private final List<AppLockEntry> recommendApps = new ArrayList<>();
    private AppListAdapter appListAdapter;

    /**
     * One instance for the application; the entries are loaded when it is made.
     */
    public static synchronized LaunchViewManager getInstance(Context context) {
        if (instance == null) {
            instance = new LaunchViewManager(context.getApplicationContext());
        }
        return instance;
    }

    private LaunchViewManager(Context context) {
        this.context = context;
        loadApps();
    }

    /**
     * Every launchable app but this one, in name order.
     */
    public List<AppLockEntry> getApps() {
        return apps;
    }

    /**
     * The installed apps of the recommended list, in the list's order (the same entries as in
     * getApps).
     */
    public List<AppLockEntry> getRecommendApps() {
        return recommendApps;
    }

    public LockInfo getLockInfo() {
        int locked = 0;
        for (AppLockEntry entry : apps) {
            if (entry.isLocked()) {
                locked++;
            }
        }
        return new LockInfo(apps.size(), locked);
    }

    /**
     * The shown app list's adapter, told of each refresh.
     */
    public void setAppListAdapter(AppListAdapter adapter) {
        this.appListAdapter = adapter;
    }

    /**
     * Forgets the adapter of a list that is gone, unless a newer list took its place.
     */
    public void removeAppListAdapter(AppListAdapter adapter) {
        if (this.appListAdapter == adapter) {
            this.appListAdapter = null;
        }
    }

    /**
     * Reloads the entries and the counts, and rebinds the shown app list.
     */
    public void refresh() {
        loadApps();
        if (appListAdapter != null) {
            appListAdapter.refreshApp(getLockInfo());
            appListAdapter.notifyDataSetChanged();
        }
    }

    private void loadApps() {
        PackageManager packageManager = context.getPackageManager();
        LockedAppsDb lockedApps = LockedAppsDb.getInstance(context);
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        apps.clear();
        Set<String> seen = new HashSet<>();
        for (ResolveInfo info : packageManager.queryIntentActivities(launcherIntent, 0)) {
            String packageName = info.activityInfo.packageName;
            // An app with several launcher activities is listed once; the app itself is not listed.
            if (packageName.equals(context.getPackageName()) || !seen.add(packageName)) {
                continue;
            }
            AppLockEntry entry = new AppLockEntry(packageName,
                    String.valueOf(info.activityInfo.applicationInfo.loadLabel(packageManager)),
                    info.activityInfo.applicationInfo);
            entry.setLocked(lockedApps.isLocked(packageName));
            apps.add(entry);
        }
        AppNameSorter.sortByName(apps, "");

        recommendApps.clear();
        String[] packages = context.getResources().getStringArray(R.array.recommend_packages);
        TypedArray descriptions = context.getResources().obtainTypedArray(R.array.recommend_descriptions);
        for (int i = 0; i < packages.length; i++) {
            for (AppLockEntry entry : apps) {
                if (entry.getPackageName().equals(packages[i])) {
                    entry.setDescResId(descriptions.getResourceId(i, 0));
                    recommendApps.add(entry);
                }
            }
        }
        descriptions.recycle();
    }
}
