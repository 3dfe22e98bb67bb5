package com.ralsadex.applock.module.setting.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralsadex.applock.module.base.BaseActivity;
import com.ralsadex.applock.module.event.AppLockEvent;
import com.ralsadex.applock.module.lock.locker.activity.PatternUnlockActivity;
import com.ralsadex.applock.module.lock.locker.activity.PinUnlockActivity;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.PasswordManager;
import com.ralsadex.applockpubliclibrary.library.prefs.AppSettings;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * The manifest's manageSpaceActivity: the system settings open it to clear the app's storage.
 * With a password set, the data is cleared only after the unlock screen of the set type is
 * passed (event 5); backing out of it (event 4) leaves without clearing. Without a password
 * nothing guards the data, so it is cleared at once.
 */
public class ManageSpaceActivity extends BaseActivity {
    private static final String FROM = "ManageSpaceActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered until destroy, so the unlock screen's events arrive while this one is
        // stopped behind it.
        EventBus.getDefault().register(this);
        if (!PasswordManager.getInstance(this).havePwd()) {
            clearAppData();
            return;
        }
        // Unlock type 2 is the pattern, otherwise the PIN.
        Class unlockActivity = AppSettings.getInstance(this).getUnlockType() == 2
                ? PatternUnlockActivity.class : PinUnlockActivity.class;
        Intent intent = new Intent(this, unlockActivity);
        intent.putExtra("from", FROM);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUnlockEvent(AppLockEvent event) {
        if (event.getType() == 5) {
            clearAppData();
        } else if (event.getType() == 4) {
            finish();
        }
    }

    private void clearAppData() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.clearApplicationUserData();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
