/*
 * Shows a number keyboard whose digits reach a NumberPasswordProcessor, which reports each check
 * through PasswordHandledListener; fingerprint works as a second way in on API 23 and above. It
 * handles launch extras, the manage-space origin, EventBus registration and onStop finishing the
 * same way as the pattern screen. Each onStart may build the fingerprint helper, restores the
 * saved random-keyboard mode, and resets the keyboard and the indicators.
 * setFingerprintViewsVisible switches between the fingerprint tip and the processor view, so only
 * one of them is shown.
 */
package com.ralsadex.applock.module.lock.locker.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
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
import com.ralsadex.applock.module.lock.locker.view.numberPwd.NumberChangedListener;
import com.ralsadex.applock.module.lock.locker.view.numberPwd.NumberKeyboard;
import com.ralsadex.applock.module.lock.locker.view.numberPwd.NumberPasswordProcessor;
import com.ralsadex.applock.module.lock.locker.view.numberPwd.PasswordHandledListener;
import com.ralsadex.applock.module.view.BackViewDefaultRightWrapper;
import com.ralsadex.applock.module.view.FingerprintTipView;
import com.ralsadex.applockpubliclibrary.library.prefs.AppSettings;
import com.ralsadex.applockpubliclibrary.library.module.analytics.Analytics;
import com.ralsadex.applockpubliclibrary.library.module.fingerprint.FingerprintAuthHelper;
import com.ralsadex.applockpubliclibrary.library.module.fingerprint.FingerprintCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * PIN unlock screen. When resumed, starts fingerprint scanning if
 * fingerprint unlock is enabled.
 */
public class PinUnlockActivity extends BaseActivity {

    private NumberKeyboard numberKeyboard;
    private NumberPasswordProcessor numberPasswordProcessor;
    private FingerprintAuthHelper fingerprintHelper;
    /**
     * Kept as a field so setFingerprintViewsVisible and the fingerprint callback can reach it. It
     * stays null until initFingerprint runs.
     */
    private FingerprintTipView fingerprintTipView;
    private BackViewDefaultRightWrapper rightWrapper;
    private String packageName;
    private String appName;
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        if (getIntent() != null && getIntent().getExtras() != null) {
            packageName = getIntent().getExtras().getString("pkgname");
            appName = getIntent().getExtras().getString("appName");
            from = getIntent().getExtras().getString("from");
        }

        // When the allow_rotation resource is false, the screen is locked to portrait before the
        // layout is set.
        if (!getResources().getBoolean(R.bool.allow_rotation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The layout must be set before initViews, because initViews looks up the stubs and the
        // keyboard views.
        setContentView(R.layout.activity_pin_lock_layout);
        initViews();
    }

    /**
     * Reads the "from" extra and checks whether the unlock was started from
     * the manage space screen.
     */
    private boolean isFromManageSpace() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            from = getIntent().getExtras().getString("from");
        }
        return !TextUtils.isEmpty(from) && from.equals("ManageSpaceActivity");
    }

    /**
     * Init all needed view
     */
    private void initViews() {
        if (isFromManageSpace()) {
            ((ViewStub) findViewById(R.id.stub_clear_unlock)).inflate();
        } else {
            ((ViewStub) findViewById(R.id.stub_unlock)).inflate();
            findViewById(R.id.iv_appIcon).setVisibility(View.GONE);
        }

        numberKeyboard = (NumberKeyboard) findViewById(R.id.number_keyboard);

        numberPasswordProcessor = (NumberPasswordProcessor) findViewById(R.id.number_keyboard_processor);
        // On a correct PIN, AppLockEvent type 5 is posted for the manage-space origin, the unlock
        // is logged as "pin", and the screen finishes. A wrong PIN only shows the title-bar error.
        numberPasswordProcessor.setOnPswHandledListener(new PasswordHandledListener() {
            @Override
            public void onPasswordChecked(boolean pwdCheckSuccess) {
                if (pwdCheckSuccess) {
                    if (isFromManageSpace()) {
                        EventBus.getDefault().post(new AppLockEvent(5));
                    }
                    Analytics
                            .newEvent("password_unlock")
                            .addParam("from","own")
                            .addParam("name",appName+";"+packageName)
                            .addParam("type","pin")
                            .send();
                    finish();
                } else {
                    rightWrapper.showError();
                }
            }
        });
        numberKeyboard.setPasswordProcessor(numberPasswordProcessor);
        getTitleBar().setTitleBackClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        initRandomKeyboardToggle();
    }

    /**
     * Init random keyboard type toggle button.
     */
    private void initRandomKeyboardToggle() {
        // Assigned here during onCreate. The password-failure path and onStart both use it, so
        // this must run before onStart.
        rightWrapper = (BackViewDefaultRightWrapper) findViewById(R.id.right_wrapper);

        //random keyboard
        rightWrapper.getSecondItemTextView().setText(getResources().getString(R.string.Random_keyboard));

        rightWrapper.getSecondItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the keyboard mode and saves the new value directly, unlike the inverted
                // pattern setting. Off becomes on, setRandomKeyboard(true) is saved, and the
                // status sent is "on".
                boolean disorganizeMode = numberKeyboard.getDisorganizeMode();

                numberKeyboard.setDisorganizeMode(!disorganizeMode);
                rightWrapper.getSecondItemCbView().setChecked(!disorganizeMode);

                AppLockSettings.getInstance(PinUnlockActivity.this.getApplicationContext())
                        .setRandomKeyboard(!disorganizeMode);

                Analytics.newEvent("unlock_random_keyboard")
                        .addParam("status", disorganizeMode ? "off" : "on")
                        .send();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same exit rule as the pattern screen: type 4 is posted for the manage-space origin, and
        // otherwise every activity in LockUtils' stack is finished.
        if(!TextUtils.isEmpty(from) && from.equals("ManageSpaceActivity")) {
            EventBus.getDefault().post(new AppLockEvent(4));
            super.onBackPressed();
        }else {
            for (Activity activity : LockUtils.getActivityStack()) {
                activity.finish();
            }
        }

    }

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
        if (isFingerprintEnabled()) {
            fingerprintHelper.stopListening();
        }
        // isFromManageSpace reads the extra again, so a manage-space unlock finishes on any pause.
        if (isFromManageSpace()) {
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initFingerprint();
        }

        // Runs on each start, so the random-keyboard choice saved by the toggle is applied again
        // and the checkbox matches it.
        boolean randomKeyboard = AppLockSettings.getInstance(getApplicationContext()).isRandomKeyboard();
        numberKeyboard.setDisorganizeMode(randomKeyboard);
        rightWrapper.getSecondItemCbView().setChecked(randomKeyboard);
    }

    /**
     * Check if fingerprint is enabled.
     */
    private boolean isFingerprintEnabled() {
        return fingerprintHelper != null && FingerprintSettingsChecker.isEnabled(this);
    }

    /**
     * Init the fingerprint tip view and, if fingerprint is enabled and not yet
     * set up, the fingerprint helper with its event listener.
     */
    private void initFingerprint() {
        fingerprintTipView = (FingerprintTipView) findViewById(R.id.finger_print_tip_wrapper);
        fingerprintTipView.reset();

        // The helper is built only if fingerprint is enabled and no helper exists yet. If the
        // setting is off, the helper stays null, so enabling it later is picked up on a later
        // start.
        if (FingerprintSettingsChecker.isEnabled(this) && fingerprintHelper == null) {
            fingerprintHelper = FingerprintAuthHelper.create(getApplicationContext(), new FingerprintCallback() {
                @Override
                public void onAuthSucceeded() {
                    if (isFromManageSpace()) {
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
                    TextView tipTextView = fingerprintTipView.getTipTextView();

                    // -100 hides the tip. 0 shows the no-attempts-left text in the non-error
                    // state, and any other value shows the enable-fingerprint text in the error
                    // state.
                    if (errorTimes == -100) {
                        fingerprintTipView.hideTip();
                    } else {
                        if (errorTimes == 0) {
                            tipTextView.setText(getResources().getString(R.string.finger_print_no_available_attempt));
                            fingerprintTipView.setErrorState(false);
                        } else {
                            tipTextView.setText(getResources().getString(R.string.setting_enable_fingerprint));
                            fingerprintTipView.setErrorState(true);
                        }
                    }

                    // After any fingerprint error the tip is shown again, and any partly typed PIN
                    // and its indicators are cleared.
                    setFingerprintViewsVisible(true);
                    numberKeyboard.reset();
                    numberPasswordProcessor.resetIndicators();
                }
            });

            // The number-changed listener is installed only when the unlock type is 1. It ignores
            // the typed number and its correctness and only swaps the views.
            if (AppSettings.getInstance(this).getUnlockType() == 1) {
                // hide the fingerprint tip once a number is typed
                numberKeyboard.setOnNumberChangedListener(new NumberChangedListener() {
                    @Override
                    public void onNumberChanged(String numberPwd, boolean isPwdCorrect) {
                        fingerprintTipView.clearAnimation();
                        setFingerprintViewsVisible(false);
                    }
                });
            }

            // While fingerprint is available the tip is shown first, which hides the processor
            // view.
            setFingerprintViewsVisible(true);
        } else {
            setFingerprintViewsVisible(false);
        }

        // Resets on each start, so no digits carry over from an earlier visit.
        numberKeyboard.reset();
        numberPasswordProcessor.resetIndicators();
    }

    /**
     * set views about fingerprint visiblity.
     *
     * @param isFingerprintVisible if visible
     */
    private void setFingerprintViewsVisible(boolean isFingerprintVisible) {
        // Looked up on each call and null-checked, because this can run from the fingerprint
        // callback as well as from onStart.
        View processorView = findViewById(R.id.number_keyboard_processor);

        // fingerprintTipView is null until initFingerprint runs, which happens only on API 23 and
        // above.
        if (fingerprintTipView != null) {
            if (!isFingerprintVisible) {
                fingerprintTipView.clearAnimation();
            }
            fingerprintTipView.setVisibility(isFingerprintVisible ? View.VISIBLE : View.GONE);
        }

        if (processorView != null) {
            if (isFingerprintVisible) {
                processorView.clearAnimation();
            }
            // The processor view always takes the opposite visibility: true gives the tip VISIBLE
            // and the processor GONE, and false gives the reverse.
            processorView.setVisibility(isFingerprintVisible ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means each unlock request gets a fresh instance and a fresh
        // fingerprint setup.
        finish();
    }
}
