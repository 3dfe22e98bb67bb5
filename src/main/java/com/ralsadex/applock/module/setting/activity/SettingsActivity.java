/*
 * Builds the settings screen and keeps each control in step with stored state. The switch is
 * loaded from the AppSettings on/off flag and writes back on every toggle. The three rows route
 * taps through onClick. The relock row opens a single-choice dialog, and a pick stores the exit
 * time in LockManager and then refreshes the row label. The preselected choice and the label both
 * come from findRelockIndex, which maps the stored exit time back to a position shared by the
 * labels array and the times array, so the two arrays must stay parallel.
 */
package com.ralsadex.applock.module.setting.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.module.base.BaseActivity;
import com.ralsadex.applockpubliclibrary.library.LockManager;
import com.ralsadex.applockpubliclibrary.library.prefs.AppSettings;

/**
 * Settings opened from the app list: app lock on/off, when a let-through app locks again,
 * password settings and about.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Mirrors the app-lock on/off flag held in AppSettings.
     */
    private Switch appLockSwitch;
    /**
     * Shows the label of the current relock choice; set at start and again after each dialog pick.
     */
    private TextView relockTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_activity_settings);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.settings_title);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        appLockSwitch = (Switch) findViewById(R.id.switch_app_lock);
        relockTimeText = (TextView) findViewById(R.id.tv_relock_time);
        // The state is set before the listener is attached, so loading it does not trigger a write
        // back to AppSettings.
        appLockSwitch.setChecked(AppSettings.getInstance(this).isOpen());
        appLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each flip is saved at once, with no confirmation step.
                AppSettings.getInstance(SettingsActivity.this).setOpen(isChecked);
            }
        });
        findViewById(R.id.rl_relock).setOnClickListener(this);
        findViewById(R.id.rl_password_setting).setOnClickListener(this);
        findViewById(R.id.rl_about).setOnClickListener(this);
        showRelockTime();
    }

    @Override
    public void onClick(View view) {
        // Rows are told apart by view id; a click on any other view does nothing.
        if (view.getId() == R.id.rl_relock) {
            showRelockDialog();
        } else if (view.getId() == R.id.rl_password_setting) {
            startActivity(new Intent(this, PasswordSettingActivity.class));
        } else if (view.getId() == R.id.rl_about) {
            startActivity(new Intent(this, AboutApplockActivity.class));
        }
    }

    /**
     * One choice per label of lock_screen_mode_value; the chosen index's time from
     * lock_screen_mode_time (-1 screen off, 0 each time, else ms) is stored as the exit time.
     */
    private void showRelockDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.settings_relock)
                .setSingleChoiceItems(R.array.lock_screen_mode_value, findRelockIndex(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which indexes the labels array, and the same index is used here
                                // on the times array, so both arrays need the same length and
                                // order.
                                int[] times = getResources().getIntArray(R.array.lock_screen_mode_time);
                                LockManager.getInstance().setExitTime(times[which]);
                                // The label is refreshed before dismissing, so the row already
                                // shows the new choice when the dialog closes.
                                showRelockTime();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.dialog_negetive_button, null)
                .show();
    }

    private void showRelockTime() {
        String[] labels = getResources().getStringArray(R.array.lock_screen_mode_value);
        // The index comes from the times array, so labels must have at least as many entries as
        // times.
        relockTimeText.setText(labels[findRelockIndex()]);
    }

    /**
     * Index of the stored exit time in lock_screen_mode_time; 0 (screen off) when it is none of
     * them.
     */
    private int findRelockIndex() {
        // The long exit time is compared with int entries by widening. For example, with times
        // {-1, 0, 60000}, a stored 60000 gives index 2, and a stored 30000 matches nothing and
        // falls through to 0.
        long exitTime = LockManager.getInstance().getExitTime();
        int[] times = getResources().getIntArray(R.array.lock_screen_mode_time);
        for (int i = 0; i < times.length; i++) {
            if (times[i] == exitTime) {
                return i;
            }
        }
        // The same fallback index also decides which choice the dialog marks as preselected.
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back, and returning true marks the event as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
