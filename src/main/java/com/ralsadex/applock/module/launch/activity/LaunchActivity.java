/*
 * Entry screen of the app lock. When neither a pattern nor a PIN is stored, it hands off to the
 * recommend guide; otherwise it shows the splash layout with either a pattern view or a PIN
 * keyboard, chosen by the stored unlock type, plus an optional fingerprint prompt. A correct
 * pattern, PIN or fingerprint sends a password_unlock analytics event tagged with the method, then
 * goes through navigateAfterUnlock, which starts the guide or the app list and finishes this
 * activity. The fingerprint helper is built once in onStart, started in onResume and stopped in
 * onPause, so it listens only while the screen is in the foreground. The activity stays on
 * EventBus from onCreate to onDestroy.
 */
package com.ralsadex.applock.module.launch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.LockUtils;
import com.ralsadex.applock.settings.AppLockSettings;
import com.ralsadex.applock.module.event.AppLockEvent;
import com.ralsadex.applock.module.base.BaseActivity;
import com.ralsadex.applock.module.fingerprint.FingerprintSettingsChecker;
import com.ralsadex.applock.module.lock.service.LockServiceHolder;
import com.ralsadex.applock.module.lock.locker.view.LockPatternView;
import com.ralsadex.applock.module.lock.locker.view.numberPwd.NumberChangedListener;
import com.ralsadex.applock.module.lock.locker.view.numberPwd.NumberKeyboard;
import com.ralsadex.applock.module.lock.locker.view.numberPwd.NumberPasswordProcessor;
import com.ralsadex.applock.module.lock.locker.view.numberPwd.PasswordHandledListener;
import com.ralsadex.applock.module.view.BackViewDefaultRightWrapper;
import com.ralsadex.applock.module.view.FingerprintTipView;
import com.ralsadex.applock.utils.DensityUtils;
import com.ralsadex.applockpubliclibrary.library.prefs.AppSettings;
import com.ralsadex.applockpubliclibrary.library.module.analytics.Analytics;
import com.ralsadex.applockpubliclibrary.library.module.analytics.EventTypes;
import com.ralsadex.applockpubliclibrary.library.module.fingerprint.FingerprintAuthHelper;
import com.ralsadex.applockpubliclibrary.library.module.fingerprint.FingerprintCallback;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.PasswordManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

public class LaunchActivity extends BaseActivity {

    private NumberKeyboard numberKeyboard;
    private NumberPasswordProcessor numberPasswordProcessor;
    private LockPatternView lockPatternView;
    private FingerprintTipView fingerprintTipView;
    private FingerprintAuthHelper fingerprintHelper;
    private BackViewDefaultRightWrapper backViewWrapper;
    /**
     * Posted with a delay after a wrong pattern and cancelled when a new stroke starts; the null
     * check covers the PIN layout, where lockPatternView is never assigned.
     */
    private Runnable resetPatternTask = new Runnable() {
        @Override
        public void run() {
            if (lockPatternView != null) {
                lockPatternView.clearPattern();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtils.init(getApplicationContext());
        // Paired with the unregister in onDestroy, so events reach this activity only while it
        // exists.
        EventBus.getDefault().register(this);
        PasswordManager.getInstance(this);
        LockServiceHolder.getInstance(getApplicationContext()).attach(getBaseContext());
        Analytics.trackDailyEvent(getApplicationContext(), EventTypes.EventType.Applock_Active);
        // With no password at all, setContentView is skipped and the activity finishes, so none of
        // the unlock views or the back wrapper are created on this path.
        if (isNoPasswordSet()) {
            openRecommendGuide();
        } else {
            setContentView(R.layout.activity_splash);
            initUnlockViews();
        }
    }

    /**
     * @return true if neither a pattern nor a PIN password has been set
     */
    private boolean isNoPasswordSet() {
        return !PasswordManager.getInstance(this).bHavePatternPwd()
                && !PasswordManager.getInstance(this).isHavePinPwd();
    }

    /**
     * If the guide is unfinished and usage stats permission is missing, the guide is opened again;
     * every other case opens the app list. Both targets finish this activity, so a successful
     * unlock never returns here on back.
     */
    private void navigateAfterUnlock() {
        if (!AppLockSettings.getInstance(this).isGuideCompleted()) {
            if (LockUtils.hasUsageStatsPermission(this)) {
                openAppList();
            } else {
                openRecommendGuide();
            }
        } else {
            openAppList();
        }
    }

    private void openRecommendGuide() {
        startActivity(new Intent(LaunchActivity.this, RecommendGuideActivity.class));
        finish();
    }

    private void openAppList() {
        startActivity(new Intent(LaunchActivity.this, AppListActivity.class));
        finish();
    }

    private void initUnlockViews() {
        // backViewWrapper is used by both branches below and by onStop, so it is looked up before
        // the unlock type is checked.
        backViewWrapper = (BackViewDefaultRightWrapper) findViewById(R.id.right_wrapper);
        // unlock type 2 is pattern, otherwise PIN
        if (AppLockSettings.getInstance(this).getUnlockType() == 2) {
            lockPatternView = (LockPatternView) findViewById(R.id.window_pattern_lock_default);
            lockPatternView.setVisibility(View.VISIBLE);
            lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
                @Override
                public void onPatternStart() {
                    // Cancels a pending clear from the previous wrong attempt, so the 600 ms timer
                    // cannot wipe a pattern the user has just started drawing.
                    lockPatternView.removeCallbacks(resetPatternTask);
                }

                @Override
                public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {
                    //No nothing for now
                }

                @Override
                public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
                    // The drawn cells are turned into a string so PasswordManager can compare them
                    // with the stored pattern.
                    String inputPwd = LockPatternView.patternToString(pattern);
                    boolean checkResult = PasswordManager.getInstance(LaunchActivity.this).checkPatternPwd(inputPwd);
                    if (checkResult) {
                        // The name parameter joins the app label and package with a semicolon; the
                        // same event shape is sent for pin and fingerprint with only the type
                        // changed.
                        Analytics.newEvent("password_unlock")
                                .addParam("from", "own")
                                .addParam("name", getString(R.string.app_name) + ";" + getPackageName())
                                .addParam("type", "pattern")
                                .send();

                        navigateAfterUnlock();
                    } else {
                        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        // The wrong pattern stays on screen for 600 ms before resetPatternTask clears it.
                        lockPatternView.postDelayed(resetPatternTask, 600);
                        backViewWrapper.showError();
                    }
                }

                @Override
                public void onPatternCleared() {
                    //No nothing for now
                }
            });
            // The checkbox means "invisible", so it is set to the inverse of the saved visible
            // flag: a saved visible value of true leaves it unchecked.
            boolean patternVisible = AppLockSettings.getInstance(getApplicationContext()).isPatternVisible();
            backViewWrapper.getSecondItemCbView().setChecked(!patternVisible);
            backViewWrapper.getSecondItemTextView().setText(getResources().getString(R.string.Invisible_pattern));
            backViewWrapper.getSecondItemView().setOnClickListener(new StealthModeClickListener());
        } else {
            numberKeyboard = (NumberKeyboard) findViewById(R.id.window_pin_lock_icon_view);
            numberPasswordProcessor = (NumberPasswordProcessor) findViewById(R.id.number_keyboard_processor);
            // The keyboard is linked to the processor before either is shown, so key presses have
            // a processor to forward to.
            numberKeyboard.setPasswordProcessor(numberPasswordProcessor);
            numberKeyboard.setVisibility(View.VISIBLE);
            numberPasswordProcessor.setVisibility(View.VISIBLE);
            numberPasswordProcessor.setOnPswHandledListener(new PasswordHandledListener() {
                @Override
                public void onPasswordChecked(boolean success) {
                    if (success) {

                        Analytics.newEvent("password_unlock")
                                .addParam("from", "own")
                                .addParam("name", getString(R.string.app_name) + ";" + getPackageName())
                                .addParam("type", "pin")
                                .send();
                        navigateAfterUnlock();
                    } else {
                        backViewWrapper.showError();
                    }
                }
            });
            // Unlike the pattern toggle, the checkbox and the saved flag have the same polarity
            // here.
            boolean isDisorganizeMode = AppLockSettings.getInstance(getApplicationContext()).isRandomKeyboard();
            numberKeyboard.setDisorganizeMode(isDisorganizeMode);
            backViewWrapper.getSecondItemCbView().setChecked(isDisorganizeMode);
            backViewWrapper.getSecondItemTextView().setText(getResources().getString(R.string.Random_keyboard));
            backViewWrapper.getSecondItemView().setOnClickListener(new RandomKeyboardClickListener());
        }
    }

    /**
     * Toggles stealth on the pattern view. The saved setting stores visibility, the inverse of
     * stealth, so it is written with the old stealth value: leaving stealth (true) saves visible
     * as true, and entering it saves false.
     */
    class StealthModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            boolean isCurrentInStealthMode = lockPatternView.isInStealthMode();
            lockPatternView.setInStealthMode(!isCurrentInStealthMode);
            backViewWrapper.getSecondItemCbView().setChecked(!isCurrentInStealthMode);
            AppLockSettings.getInstance(getApplicationContext()).setPatternVisible(isCurrentInStealthMode);
            Analytics.newEvent("unlock_invisible_pattern").addParam("status", !isCurrentInStealthMode ? "on" : "off").send();
        }
    }

    /**
     * Flips the shuffled-digit mode, then writes the new value to the keyboard, the checkbox and
     * the saved setting, so all three stay in step.
     */
    class RandomKeyboardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            boolean isCurrentDisorganizeMode = numberKeyboard.getDisorganizeMode();
            numberKeyboard.setDisorganizeMode(!isCurrentDisorganizeMode);
            backViewWrapper.getSecondItemCbView().setChecked(!isCurrentDisorganizeMode);
            AppLockSettings.getInstance(getApplicationContext()).setRandomKeyboard(!isCurrentDisorganizeMode);
            Analytics.newEvent("unlock_random_keyboard").addParam("status", !isCurrentDisorganizeMode ? "on" : "off").send();
        }
    }

    /**
     * Delivered on the main thread; only an event of type 1 closes this screen, and any other type
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void setPasswordSuccess(AppLockEvent event) {
        if (event.getType() == 1) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on every onStart. The helper is created only the first time and kept afterwards, while
     * the tip view and PIN state are reset each time the screen comes back.
     */
    private void initFingerprint() {
        fingerprintTipView = (FingerprintTipView) findViewById(R.id.finger_print_tip_wrapper);
        fingerprintTipView.reset();
        if (FingerprintSettingsChecker.isEnabled(this)) {
            fingerprintTipView.getTipTextView().setText(getResources().getString(R.string.setting_enable_fingerprint));
            if (fingerprintHelper == null) {
                fingerprintHelper = FingerprintAuthHelper.create(getApplicationContext(), new FingerprintCallback() {
                    @Override
                    public void onAuthSucceeded() {
                        // A fingerprint match skips the pattern or PIN check and follows the same
                        // route as a correct password.
                        Analytics.newEvent("password_unlock")
                                .addParam("from", "own")
                                .addParam("name", getString(R.string.app_name) + ";" + getPackageName())
                                .addParam("type", "fingerprint")
                                .send();
                        navigateAfterUnlock();
                    }

                    @Override
                    public void onError(CharSequence errString, int code) {
                        // Any error brings the fingerprint tip back and hides the PIN processor
                        // before the code decides how the tip looks.
                        setUnlockViewsVisible(true);
                        // -100 hides the tip text. 0 shows the no-attempts text with retry
                        // disabled. Any other code allows retry.
                        if (code == -100) {
                            fingerprintTipView.hideTip();
                        } else if (code == 0) {
                            fingerprintTipView.getTipTextView().setText(getResources().getString(R.string.finger_print_no_available_attempt));
                            fingerprintTipView.setErrorState(false);
                        } else {
                            fingerprintTipView.setErrorState(true);
                        }
                        // Only the PIN layout has a keyboard and processor to clear, so the reset
                        // is limited to unlock type 1.
                        if (AppSettings.getInstance(LaunchActivity.this).getUnlockType() == 1) {
                            numberKeyboard.reset();
                            numberPasswordProcessor.resetIndicators();
                        }
                    }
                });
            }
            if (AppSettings.getInstance(this).getUnlockType() == 1) {
                // Typing a digit calls setUnlockViewsVisible with false, which hides the
                // fingerprint tip and shows the PIN indicators in its place.
                numberKeyboard.setOnNumberChangedListener(new NumberChangedListener() {
                    @Override
                    public void onNumberChanged(String currentPassword, boolean valid) {
                        setUnlockViewsVisible(false);
                    }
                });
            }
            setUnlockViewsVisible(true);
        } else {
            setUnlockViewsVisible(false);
        }
        // This reset runs whether or not fingerprint is enabled; the null checks cover the pattern
        // layout, where these PIN views stay unassigned.
        if (AppSettings.getInstance(this).getUnlockType() == 1) {
            if (numberKeyboard != null) {
                numberKeyboard.reset();
            }
            if (numberPasswordProcessor != null) {
                numberPasswordProcessor.resetIndicators();
            }
        }
    }

    /**
     * The flag controls the fingerprint tip; the PIN processor gets the opposite state. With true
     * and unlock type 1, the tip becomes VISIBLE and the processor GONE; false reverses both.
     * Under other unlock types only the tip changes.
     */
    private void setUnlockViewsVisible(boolean visible) {
        View keyboardView = findViewById(R.id.number_keyboard_processor);
        if (fingerprintTipView != null) {
            if (!visible) {
                fingerprintTipView.clearAnimation();
            }
            fingerprintTipView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (keyboardView != null && AppSettings.getInstance(this).getUnlockType() == 1) {
            if (visible) {
                keyboardView.clearAnimation();
            }
            keyboardView.setVisibility(!visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the sensor when the screen leaves the foreground, matching the start in onResume.
        if (isFingerprintEnabled()) {
            fingerprintHelper.stopListening();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFingerprintEnabled()) {
            // onStart runs before onResume, so initFingerprint has already had the chance to
            // create the helper.
            fingerprintHelper.startListening(this);
        }
    }

    private boolean isFingerprintEnabled() {
        // The helper is never set back to null, so the setting is read again each time; if
        // fingerprint is switched off after the helper exists, listening is not started or
        // stopped.
        return fingerprintHelper != null && FingerprintSettingsChecker.isEnabled(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fingerprint setup lives here rather than in onCreate, so it is rebuilt each time the
        // activity becomes visible again.
        initFingerprint();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Called on every stop to close the side menu wrapper, so it is not left open when the
        // screen returns.
        backViewWrapper.dismiss();
    }
}
