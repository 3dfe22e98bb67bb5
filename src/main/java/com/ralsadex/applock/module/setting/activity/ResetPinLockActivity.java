/*
 * Hosts the PIN-setting fragment so the user can replace the PIN lock, and finishes when an
 * AppLockEvent of type 1 is posted. EventBus registration spans onCreate to onDestroy, so success
 * events are handled whenever the activity exists, and the analytics event records a PIN update
 * before the page closes.
 */
package com.ralsadex.applock.module.setting.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.widget.Toast;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.module.base.BaseActivity;
import com.ralsadex.applock.module.event.AppLockEvent;
import com.ralsadex.applock.module.launch.fragment.PinSetFragment;
import com.ralsadex.applockpubliclibrary.library.module.analytics.Analytics;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class ResetPinLockActivity extends BaseActivity {

    private PinSetFragment pinFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_activity_reset_pin);
        getWindow().getDecorView().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_color));

        // Must be matched by unregister in onDestroy, or the bus would keep this activity
        // referenced after it is destroyed.
        EventBus.getDefault().register(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A restored instance already holds the fragment under this tag, so adding it only on a
        // null lookup keeps a single copy.
        pinFragment = (PinSetFragment) fragmentManager.findFragmentByTag("set_pin_fragment");
        // Make Sure that more than one fragment can't be added.
        if (pinFragment == null) {
            pinFragment = PinSetFragment.newInstance();
            fragmentManager.beginTransaction().add(R.id.reset_pin, pinFragment, "set_pin_fragment").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow is treated as a back press; other items fall through to the
                // superclass.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, which toast and finish() need, regardless of where the event was
     * posted.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void setPasswordSuccess(AppLockEvent event) {
        // Event types other than 1 are ignored, leaving the page open.
        if (event.getType() == 1) {
            Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT).show();
            Analytics.newEvent("password_set")
                    .addParam("type", "pin")
                    .addParam("from", "update")
                    .send();
            finish();
        }
    }
}
