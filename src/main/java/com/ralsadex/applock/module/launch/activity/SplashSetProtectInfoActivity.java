/*
 * Lets the user set the first password, starting with PatternSetFragment and switching between it
 * and PinSetFragment with the switch button. patternShown records which fragment is in the
 * container, and the button's label always offers the other type. Either fragment posts
 * AppLockEvent type 1 after a confirmed password, and this activity, subscribed on the EventBus
 * until destroyed, finishes when it receives it.
 */
package com.ralsadex.applock.module.launch.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.module.base.BaseActivity;
import com.ralsadex.applock.module.event.AppLockEvent;
import com.ralsadex.applock.module.launch.fragment.PatternSetFragment;
import com.ralsadex.applock.module.launch.fragment.PinSetFragment;
import com.ralsadex.applockpubliclibrary.library.module.analytics.OnboardingFlags;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Sets a new password: a pattern first, or a PIN after the switch button. The screen closes once
 * the password is stored (AppLockEvent type 1).
 */
public class SplashSetProtectInfoActivity extends BaseActivity {
    private boolean patternShown;

    public static void start(Context context) {
        Intent intent = new Intent(context, SplashSetProtectInfoActivity.class);
        // A non-activity context has no task to join, so the activity must be started with
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_set_protect_info);
        EventBus.getDefault().register(this);
        OnboardingFlags.recordFirstShow(this, "password_firstset_show");

        findViewById(R.id.switch_password_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSetFragment(!patternShown);
            }
        });
        // Also runs after recreation, so the screen always restarts on a new pattern fragment.
        showSetFragment(true);
    }

    private void showSetFragment(boolean pattern) {
        patternShown = pattern;
        // A new instance each time, and replace drops the old one, so switching types discards any
        // half-finished first drawing or PIN.
        Fragment fragment = pattern ? PatternSetFragment.newInstance() : PinSetFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.set_password_container, fragment).commit();
        ((TextView) findViewById(R.id.switch_password_type))
                .setText(pattern ? R.string.use_pin : R.string.use_pattern);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPasswordSet(AppLockEvent event) {
        if (event.getType() == 1) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
