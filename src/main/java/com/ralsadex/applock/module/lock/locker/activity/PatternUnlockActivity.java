/*
 * Shows a pattern grid that unlocks when the drawn pattern matches the stored pattern held by
 * PasswordManager, with fingerprint as a second way in on API 23 and above. The launch extras
 * supply the package name, the app name and the "from" origin. When "from" is
 * "ManageSpaceActivity", the screen inflates a different header, posts AppLockEvent type 5 on
 * success and type 4 on back, and finishes on pause. The activity is on the EventBus from onCreate
 * to onDestroy. The fingerprint helper is built in onStart and listens only between onResume and
 * onPause, and onStop finishes the activity.
 */
package com.ralsadex.applock.module.lock.locker.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.LockUtils;
import com.ralsadex.applock.settings.AppLockSettings;
import com.ralsadex.applock.module.base.BaseActivity;
import com.ralsadex.applock.module.event.AppLockEvent;
import com.ralsadex.applock.module.fingerprint.FingerprintSettingsChecker;
import com.ralsadex.applock.module.lock.locker.view.LockPatternView;
import com.ralsadex.applock.module.view.BackViewDefaultRightWrapper;
import com.ralsadex.applock.module.view.FingerprintTipView;
import com.ralsadex.applockpubliclibrary.library.module.analytics.Analytics;
import com.ralsadex.applockpubliclibrary.library.module.fingerprint.FingerprintAuthHelper;
import com.ralsadex.applockpubliclibrary.library.module.fingerprint.FingerprintCallback;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.PasswordManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

/**
 * Pattern unlock screen. When resumed, starts fingerprint scanning if
 * fingerprint unlock is enabled.
 */
public class PatternUnlockActivity extends BaseActivity implements LockPatternView.OnPatternListener {
    /**
     * Set in initViews. It is also the view the delayed reset runnable is posted to and removed
     * from.
     */
    private LockPatternView patternView;
    private BackViewDefaultRightWrapper rightWrapper;
    /**
     * Stays null until initFingerprint runs on API 23 and above. isFingerprintEnabled checks for
     * null, so the lifecycle methods skip fingerprint work on older devices.
     */
    private FingerprintAuthHelper fingerprintHelper;
    private String packageName;
    private String appName;
    /**
     * Holds the "from" extra and is compared with "ManageSpaceActivity" to pick the manage-space
     * behaviour. isFromManageSpace rewrites it from the intent on each call.
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_lock_layout);
        // Registering here pairs with the unregister in onDestroy, so finishSplash gets events for
        // the whole life of the activity.
        EventBus.getDefault().register(this);
        // With no extras these fields stay null, and the analytics name becomes "null;null"
        // through string concatenation.
        if(getIntent() != null && getIntent().getExtras() != null){
            packageName = getIntent().getExtras().getString("pkgname");
            appName = getIntent().getExtras().getString("appName");
            from = getIntent().getExtras().getString("from");
        }

        initViews();

        // Sends the title-bar back click through onBackPressed, so it takes the same
        // origin-dependent exit as the system back key.
        getTitleBar().setTitleBackClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PatternUnlockActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // From the manage-space screen, AppLockEvent type 4 is posted. Any other origin finishes
        // every activity in LockUtils' activity stack.
        if(!TextUtils.isEmpty(from) && from.equals("ManageSpaceActivity")){
            EventBus.getDefault().post(new AppLockEvent(4));
            super.onBackPressed();
        }else{
            for (Activity activity : LockUtils.getActivityStack()) {
                activity.finish();
            }
        }

    }

    /**
     * Init all needed view
     */
    private void initViews() {
        patternView = (LockPatternView) findViewById(R.id.window_pattern_lock_default);
        patternView.setOnPatternListener(this);

        if (getTitleBar() != null) {
            getTitleBar().setTitleBackClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // The manage-space origin gets its own header stub. The normal stub is inflated and then
        // its app icon is hidden.
        if (isFromManageSpace()) {
            ((ViewStub) findViewById(R.id.stub_clear_unlock)).inflate();
        } else {
            ((ViewStub) findViewById(R.id.stub_unlock)).inflate();
            findViewById(R.id.iv_appIcon).setVisibility(View.GONE);
        }
        initStealthToggle();
    }

    /**
     * Init stealth mode toggle button.
     */
    private void initStealthToggle() {
        //stealth mode
        rightWrapper = (BackViewDefaultRightWrapper) findViewById(R.id.right_wrapper);

        rightWrapper.getSecondItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the current stealth state and keeps the view, the checkbox and the stored
                // setting in step. The setting stores visibility, the inverse of stealth: stealth
                // false becomes true, so setPatternVisible(false) is saved and the status sent is
                // "on".
                boolean stealthMode = patternView.isInStealthMode();

                patternView.setInStealthMode(!stealthMode);
                rightWrapper.getSecondItemCbView().setChecked(!stealthMode);

                AppLockSettings.getInstance(PatternUnlockActivity.this.getApplicationContext())
                        .setPatternVisible(stealthMode);

                Analytics.newEvent("unlock_invisible_pattern")
                        .addParam("status", !stealthMode ? "on" : "off")
                        .send();
            }
        });

        // The checkbox shows stealth, so it is checked when the stored setting says the pattern is
        // not visible.
        boolean patternVisible = AppLockSettings.getInstance(getApplicationContext()).isPatternVisible();

        rightWrapper.getSecondItemTextView().setText(getApplicationContext().getResources().getString(R.string.Invisible_pattern));
        rightWrapper.getSecondItemCbView().setChecked(!patternVisible);
    }

    /**
     * Reads the "from" extra and checks whether the unlock was started from
     * the manage space screen.
     */
    private boolean isFromManageSpace() {
        if(getIntent() != null && getIntent().getExtras() != null){
            from = getIntent().getExtras().getString("from");
        }
        return !TextUtils.isEmpty(from) && from.equals("ManageSpaceActivity");
    }

    /**
     * Clears the drawn pattern. It is posted 600 ms after a wrong attempt, and onPatternStart
     * cancels it so a new pattern is not wiped while it is being drawn.
     */
    private Runnable resetPatternRunnable = new Runnable() {
        @Override
        public void run() {
            if (patternView != null) {
                patternView.clearPattern();
            }
        }
    };

    @Override
    public void onPatternStart() {
        patternView.removeCallbacks(resetPatternRunnable);
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
        // The cell list is turned into a string, and PasswordManager compares that string with the
        // saved pattern.
        String patternStr = LockPatternView.patternToString(pattern);
        if (PasswordManager.getInstance(getBaseContext()).checkPatternPwd(patternStr)) {
            if(!TextUtils.isEmpty(from) && from.equals("ManageSpaceActivity")) {
                EventBus.getDefault().post(new AppLockEvent(5));
            }
            Analytics
                    .newEvent("password_unlock")
                    .addParam("from","own")
                    .addParam("name",appName+";"+packageName)
                    .addParam("type","pattern")
                    .send();
            finish();
        } else {
            // On a mismatch the pattern is shown in Wrong mode, cleared 600 ms later by
            // resetPatternRunnable, and the title-bar wrapper shows its error.
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            patternView.postDelayed(resetPatternRunnable, 600);
            rightWrapper.showError();
        }
    }

    /**
     * Gets every AppLockEvent on the main thread, but only type 2 closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void finishSplash(AppLockEvent event) {
        if (event.getType() == 2) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops fingerprint listening while the screen is not in the foreground. onResume starts
        // it again.
        if (isFingerprintEnabled()) {
            fingerprintHelper.stopListening();
        }
        // From the manage-space screen, any pause ends the unlock attempt.
        if(!TextUtils.isEmpty(from) && from.equals("ManageSpaceActivity")){
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFingerprintEnabled()) {
            fingerprintHelper.startListening(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fingerprint APIs need API 23 (M). Below that the helper stays null and fingerprint
        // is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initFingerprint();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The activity is finished whenever it is no longer visible, so a new unlock always starts
        // from a fresh instance.
        finish();
    }

    /**
     * Init the fingerprint tip view and, once, the fingerprint helper with
     * its event listener.
     */
    private void initFingerprint() {
        final FingerprintTipView fingerprintTipView = (FingerprintTipView) findViewById(R.id.finger_print_tip_wrapper);
        fingerprintTipView.reset();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // onStart calls this on each start, but the helper is created only once and then
            // reused.
            if (fingerprintHelper == null) {
                fingerprintHelper = FingerprintAuthHelper.create(getApplicationContext(), new FingerprintCallback() {
                    @Override
                    public void onAuthSucceeded() {
                        if(!TextUtils.isEmpty(from) && from.equals("ManageSpaceActivity")){
                            EventBus.getDefault().post(new AppLockEvent(5));
                        }
                        Analytics
                                .newEvent("password_unlock")
                                .addParam("from","own")
                                .addParam("name",appName+";"+packageName)
                                .addParam("type","fingerprint")
                                .send();
                        finish();
                    }

                    @Override
                    public void onError(CharSequence errString, int errorTimes) {
                        TextView tipTextView = (TextView) findViewById(R.id.finger_print_tip);
                        // errorTimes 0 shows the no-attempts-left text in the non-error state.
                        // -100 hides the tip, and any other value shows the enable-fingerprint
                        // text in the error state.
                        if (errorTimes == 0) {
                            tipTextView.setText(getResources().getString(R.string.finger_print_no_available_attempt));
                            fingerprintTipView.setErrorState(false);
                        } else {
                            tipTextView.setText(getResources().getString(R.string.setting_enable_fingerprint));
                            if (errorTimes == -100) {
                                fingerprintTipView.hideTip();
                            } else {
                                fingerprintTipView.setErrorState(true);
                            }
                        }
                    }
                });
            }
            // The tip is shown only when the helper exists and the fingerprint setting is on.
            fingerprintTipView.setVisibility(isFingerprintEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Check if fingerprint is enabled.
     */
    private boolean isFingerprintEnabled() {
        return fingerprintHelper != null && FingerprintSettingsChecker.isEnabled(this);
    }
}
