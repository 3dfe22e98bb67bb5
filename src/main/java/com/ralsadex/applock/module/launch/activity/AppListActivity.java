package com.ralsadex.applock.module.launch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.module.base.BaseActivity;
import com.ralsadex.applock.module.launch.adapter.AppListAdapter;
import com.ralsadex.applock.module.launch.view.LaunchViewManager;
import com.ralsadex.applock.module.setting.activity.SettingsActivity;
import com.ralsadex.applockpubliclibrary.library.module.analytics.OnboardingFlags;
import com.ralsadex.applockpubliclibrary.library.module.function.db.LockedAppsDb;
import com.ralsadex.applockpubliclibrary.library.module.function.db.entity.AppLockEntry;

/**
 * The main list: a header with the counts (or the usage-access offer) and every launchable app;
 * tapping an app locks or unlocks it.
 */
public class AppListActivity extends BaseActivity {
    private AppListAdapter adapter;
    private LaunchViewManager viewManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        OnboardingFlags.recordFirstShow(this, "first_applock_list_show");

        viewManager = LaunchViewManager.getInstance(this);
        // The manager may have outlived an earlier list; apps may have come or gone since.
        viewManager.refresh();
        adapter = new AppListAdapter(this, viewManager.getLockInfo(), viewManager.getApps());
        // Set before the adapter reaches the list: rows read the listener when they are made.
        adapter.setOnItemClickListener(new AppListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                toggleLock(adapter.getApps().get(position - 1));
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.app_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        viewManager.setAppListAdapter(adapter);

        findViewById(R.id.settings_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AppListActivity.this, SettingsActivity.class));
            }
        });
    }

    private void toggleLock(AppLockEntry entry) {
        boolean locked = !entry.isLocked();
        LockedAppsDb.getInstance(this).setLocked(entry.getPackageName(), locked);
        entry.setLocked(locked);
        adapter.updateApp(entry);
        adapter.refreshApp(viewManager.getLockInfo());
    }

    /**
     * Back from settings or another app: the apps or the lock switch may have changed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        viewManager.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewManager.removeAppListAdapter(adapter);
    }
}
