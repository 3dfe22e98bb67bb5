/*
 * Runs the first-run guide: a ViewPager of two fragments that edit the same AppLockEntry list held
 * by LaunchViewManager. Protect writes every entry's mark to LockedAppsDb, then either completes
 * the guide at once or opens SplashSetProtectInfoActivity. The password fragments post
 * AppLockEvent type 1, and this activity, registered on the EventBus from create to destroy, takes
 * that as the signal to complete. Completing stores the guide flag, starts AppListActivity and
 * finishes.
 */
package com.ralsadex.applock.module.launch.activity;

import android.support.v4.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.LockUtils;
import com.ralsadex.applock.module.base.BaseActivity;
import com.ralsadex.applock.module.event.AppLockEvent;
import com.ralsadex.applock.module.launch.adapter.LaunchPagerAdapter;
import com.ralsadex.applock.module.launch.fragment.AppLockFragment;
import com.ralsadex.applock.module.launch.fragment.RecommendFragment;
import com.ralsadex.applock.module.launch.view.LaunchViewManager;
import com.ralsadex.applock.settings.AppLockSettings;
import com.ralsadex.applockpubliclibrary.library.module.analytics.OnboardingFlags;
import com.ralsadex.applockpubliclibrary.library.module.function.db.LockedAppsDb;
import com.ralsadex.applockpubliclibrary.library.module.function.db.entity.AppLockEntry;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * First-run guide: page 0 lists every launchable app, page 1 the recommended ones. Protect
 * stores the marked apps as locked, has a password set when there is none, then marks the guide
 * completed and opens the app list.
 */
public class RecommendGuideActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set by onAttachFragment as the pager attaches each page; they stay null until then, which
     * onPageSelected checks.
     */
    private AppLockFragment appLockFragment;
    private RecommendFragment recommendFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_guide);
        // Unregistered only in onDestroy, so a type 1 event posted while this screen sits under
        // the password screen still completes the guide.
        EventBus.getDefault().register(this);
        OnboardingFlags.recordFirstShow(this, "guide_recommend_show");

        // The marks start from the locked-apps table, not from an earlier, unfinished guide.
        LaunchViewManager.getInstance(this).refresh();

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new LaunchPagerAdapter(getSupportFragmentManager()));
        // Both pages show the same entries, so the page coming into view rebinds its rows.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0 && appLockFragment != null) {
                    appLockFragment.refreshList();
                } else if (position == 1 && recommendFragment != null) {
                    recommendFragment.refreshList();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        findViewById(R.id.protect_btn).setOnClickListener(this);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof AppLockFragment) {
            appLockFragment = (AppLockFragment) fragment;
        } else if (fragment instanceof RecommendFragment) {
            recommendFragment = (RecommendFragment) fragment;
        }
    }

    @Override
    public void onClick(View view) {
        OnboardingFlags.recordFirstShow(this, "guide_protect_click");
        LockedAppsDb lockedApps = LockedAppsDb.getInstance(this);
        // Writes every entry, marked or not, so apps the user unmarked are stored as unlocked
        // rather than left as they were.
        for (AppLockEntry entry : LaunchViewManager.getInstance(this).getApps()) {
            lockedApps.setLocked(entry.getPackageName(), entry.isLocked());
        }
        // When a password already exists the guide ends here; otherwise it ends when onPasswordSet
        // receives type 1.
        if (LockUtils.isPasswordSet(this)) {
            completeGuide();
        } else {
            SplashSetProtectInfoActivity.start(this);
        }
    }

    /**
     * A password was set (type 1): the guide is done.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPasswordSet(AppLockEvent event) {
        // Every AppLockEvent reaches this subscriber, and all types except 1 are ignored.
        if (event.getType() == 1) {
            completeGuide();
        }
    }

    private void completeGuide() {
        AppLockSettings.getInstance(this).setGuideCompleted(true);
        startActivity(new Intent(this, AppListActivity.class));
        // Removes the guide from the back stack, so Back from the list does not return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the bus would keep delivering events to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
