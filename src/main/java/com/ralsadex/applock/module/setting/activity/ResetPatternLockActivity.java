/*
 * Hosts the pattern-setting fragment so the user can replace the pattern lock, and closes once a
 * success event arrives on the EventBus. The activity registers with the bus in onCreate and
 * unregisters in onDestroy, so it receives AppLockEvent posts for its whole lifetime, even while
 * in the background.
 */
package com.ralsadex.applock.module.setting.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.widget.Toast;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.module.base.BaseActivity;
import com.ralsadex.applock.module.event.AppLockEvent;
import com.ralsadex.applock.module.launch.fragment.PatternSetFragment;
import com.ralsadex.applockpubliclibrary.library.module.analytics.Analytics;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class ResetPatternLockActivity extends BaseActivity {

    private PatternSetFragment patternFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_activity_reset_pattern);
        getWindow().getDecorView().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_color));

        // Paired with the unregister call in onDestroy; without that call, the bus would keep a
        // reference to this activity after it is destroyed.
        EventBus.getDefault().register(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the fragment under this tag, so the
        // lookup finds it instead of returning null.
        patternFragment = (PatternSetFragment) fragmentManager.findFragmentByTag("set_pattern_fragment");
        // Make Sure that more than one fragment can't be added.
        if (patternFragment == null) {
            patternFragment = PatternSetFragment.newInstance();
            fragmentManager.beginTransaction().add(R.id.rl_resetPattern, patternFragment, "set_pattern_fragment").commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation behaves like the back key.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Delivered on the main thread, so the toast and finish() run on the UI thread whatever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void setPasswordSuccess(AppLockEvent event) {
        // Only type 1 is acted on; other AppLockEvent types are ignored and the page stays open.
        if (event.getType() == 1) {
            Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT).show();
            Analytics.newEvent("password_set")
                    .addParam("type", "pattern")
                    .addParam("from", "update")
                    .send();
            finish();
        }
    }

}
