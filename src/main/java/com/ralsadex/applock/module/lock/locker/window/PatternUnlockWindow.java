/*
 * Pattern unlock window: the user draws a pattern over a locked app, and when it matches the
 * stored pattern the monitor is told to unlock that package. onCreate inflates the layout and runs
 * the shared view setup, then sets up the pattern view and the invisible-pattern toggle. onStart
 * refreshes the state for each showing: the relock tip, fingerprint prompt, theme, empty pattern
 * and stealth mode. When fingerprint unlock is enabled it also launches a fingerprint activity and
 * listens for its success and failure broadcasts. The receiver for those broadcasts is
 * unregistered in finish, which also closes that activity and ends the analytics session.
 */
package com.ralsadex.applock.module.lock.locker.window;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applock.security.lock.privacy.R;
import com.squareup.picasso.Picasso;
import com.flurry.android.FlurryAgent;
import com.ralsadex.applock.module.fingerprint.FingerprintSettingsChecker;
import com.ralsadex.applock.module.lock.locker.view.LockPatternView;
import com.ralsadex.applock.module.theme.store.ThemePaths;
import com.ralsadex.applock.module.theme.store.bean.ThemeInfo;
import com.ralsadex.applock.module.view.FingerprintTipView;
import com.ralsadex.applock.settings.AppLockSettings;
import com.ralsadex.applock.utils.Logger;
import com.ralsadex.applockpubliclibrary.library.LockManager;
import com.ralsadex.applockpubliclibrary.library.module.analytics.Analytics;
import com.ralsadex.applockpubliclibrary.library.module.fingerprint.FingerprintActivity;
import com.ralsadex.applockpubliclibrary.library.module.lock.receiver.FingerCheckReceiver;
import com.ralsadex.applockpubliclibrary.library.module.lock.service.monitor.MonitorImpl;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.PasswordManager;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.library.annotation.UnlockWindow;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.library.annotation.WindowType;

import java.io.File;
import java.util.List;

/**
 * Registered as the pattern-type unlock window through the UnlockWindow annotation.
 */
@UnlockWindow(type = WindowType.PatternType)
public class PatternUnlockWindow extends BaseUnlockWindow {
    private LockPatternView patternView;

    /**
     * Posted 600 ms after a wrong pattern so the wrong state stays visible for a moment;
     * onPatternStart cancels it so a new attempt is not wiped while it is being drawn.
     */
    private Runnable clearPatternTask = new Runnable() {
        @Override
        public void run() {
            if (patternView != null) {
                patternView.clearPattern();
            }
        }
    };

    private FingerprintTipView fingerprintTip;
    private LinearLayout tipLayout;

    public PatternUnlockWindow(Context context, Object thiz, Object viewBackBehavior) {
        super(context, thiz, viewBackBehavior);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_pattern_lock_layout);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initPatternView();
        initStealthToggle();
    }

    /**
     * The second side-menu item switches stealth mode on and off.
     */
    private void initStealthToggle() {
        rightWrapper.getSecondItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean oldInStealthMode = patternView.isInStealthMode();
                patternView.setInStealthMode(!oldInStealthMode);
                rightWrapper.getSecondItemCbView().setChecked(!oldInStealthMode);
                // Stealth mode and the saved "pattern visible" setting are opposites, so the old
                // stealth value is saved as the new visibility. For example, if stealth was true
                // it is now false, and visible is saved as true. The checkbox follows the new
                // stealth state.
                AppLockSettings.getInstance(getApplicationContext()).setPatternVisible(oldInStealthMode);
                Analytics.newEvent("unlock_invisible_pattern").addParam("status",
                        (!oldInStealthMode ? "on" : "off")).send();
            }
        });
        rightWrapper.getSecondItemTextView().setText(getApplicationContext().getResources().getString(R.string.Invisible_pattern));
    }

    @Override
    public boolean setRootViewStatusBarPadding() {
        return true;
    }

    @Override
    public synchronized void onStart(Bundle data) {
        super.onStart(data);
        // The visibility set here is set again by initLockTip below for the same layout, based on
        // the exit-time index, so initLockTip's choice is the one that stays.
        if (LockManager.getInstance().hasNoExitTime()) {
            findViewById(R.id.window_pattern_lock_tip).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.window_pattern_lock_tip).setVisibility(View.GONE);
        }
        initLockTip();
        initFingerprint();
        applyTheme();
        // Each showing starts with an empty grid.
        patternView.clearPattern();
        Logger.log("finger", "window onstart");

        // Stealth mode is the inverse of the saved visible setting, and the checkbox follows
        // stealth.
        boolean patternVisible = AppLockSettings.getInstance(getApplicationContext()).isPatternVisible();
        patternView.setInStealthMode(!patternVisible);
        rightWrapper.getSecondItemCbView().setChecked(!patternVisible);
        ThemeInfo themeInfo = themeHelper.getCurrentTheme();
        // Reports the current theme's id, or window_default when no theme is set.
        Analytics.newEvent("password_unlock").addParam("theme", themeInfo == null ? "window_default" : themeHelper.getCurrentTheme().getId()).send();
        Analytics.endTimedEvent("password_unlock");
    }

    @Override
    protected void loadAppIcon() {
        PackageManager pm;
        try {
            pm = mContext.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
            // For the package installer the layout's own icon is kept. An unknown package throws
            // NameNotFoundException, which is caught below and also leaves the icon unchanged.
            if(!"com.google.android.packageinstaller".equals(pkgName)){
                ((ImageView) findViewById(R.id.iv_appIcon)).setImageDrawable(appInfo.loadIcon(pm));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void applyTheme() {
        // check current theme info
        ThemeInfo info = themeHelper.getCurrentTheme();
        // A theme with a background resource uses that resource directly. Otherwise the theme's
        // background colour is applied, and if the theme has a file path, Picasso loads that file
        // on top of it. With no current theme, the default theme's pattern and background resource
        // are used.
        if (info != null) {
            // update theme
            patternView.setPatternTheme(info.getPatternInfo());
            // update background
            if (info.getBackgroundId() != 0) {
                bgImage.setImageResource(info.getBackgroundId());
            } else {
                bgImage.setBackgroundColor(ThemePaths.getBackgroundColor(getApplicationContext(), info));
                if (info.getBackgroundId() != 0) {
                    bgImage.setImageResource(info.getBackgroundId());
                } else if (!TextUtils.isEmpty(info.getBackground())) {
                    Picasso.with(getApplicationContext()).load(new File(info.getBackground())).into(bgImage);
                }
            }
        } else {
            ThemeInfo defaultThemeInfo = themeHelper.getDefaultTheme();
            // update theme
            patternView.setPatternTheme(defaultThemeInfo.getPatternInfo());
            // update background
            bgImage.setImageResource(defaultThemeInfo.getBackgroundId());
        }
    }

    private void initPatternView() {
        patternView = (LockPatternView) findViewById(R.id.window_pattern_lock_default);
        patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {

            @Override
            public void onPatternStart() {
                patternView.removeCallbacks(clearPatternTask);
            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {

            }

            @Override
            public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
                String patternStr = LockPatternView.patternToString(pattern);
                // The drawn cells are turned into a string and checked against the stored pattern
                // by PasswordManager.
                boolean isRight = PasswordManager.getInstance(mContext).checkPatternPwd(patternStr);
                // If the pattern is right, the monitor unlocks the package. If it is wrong, the
                // view shows the wrong state, clearPatternTask clears it after 600 ms, and the
                // side wrapper shows its error.
                if (isRight) {
                    Analytics.newEvent("password_unlock").addParam("from", "other").addParam("name", appName + ";" + pkgName).addParam("type", "pattern").send();
                    MonitorImpl.getIns().unlock(pkgName);
                } else {
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    patternView.postDelayed(clearPatternTask, 600);
                    rightWrapper.showError();
                }
            }
        });
    }

    private void initLockTip() {
        tipLayout = (LinearLayout) findViewById(R.id.window_pattern_lock_tip);
        TextView tipTextView = (TextView) findViewById(R.id.window_pin_lock_tip_tv);
        // Index into the lock-delay arrays: 1 hides the tip, 0 uses the screen-off text, and any
        // other value takes the label at that index in lock_screen_mode_value.
        int lockDelayIndex = getLockDelayIndex();
        if (lockDelayIndex != 1) {
            if (lockDelayIndex == 0) {
                tipTextView.setText(mContext.getResources().getString(R.string.screen_lock_text_format, mContext.getString(R.string.screen_off)));
            } else {
                tipTextView.setText(mContext.getResources().getString(R.string.screen_lock_text_format,
                        mContext.getResources().getStringArray(R.array.lock_screen_mode_value)[lockDelayIndex]));
            }
            tipLayout.setVisibility(View.VISIBLE);
            startTipAnimation();
        } else {
            tipLayout.setVisibility(View.GONE);
        }
    }

    private void startTipAnimation() {
        // The tip fades between half and full opacity over 1.5 s, reversing without end;
        // clearAnimation first stops a pulse left from an earlier start.
        AlphaAnimation hideToShowAnimation = new AlphaAnimation(0.5f, 1f);
        hideToShowAnimation.setDuration(1500);
        hideToShowAnimation.setRepeatCount(Animation.INFINITE);
        hideToShowAnimation.setRepeatMode(Animation.REVERSE);
        tipLayout.clearAnimation();
        tipLayout.startAnimation(hideToShowAnimation);
    }

    /**
     * Linear search for the exit time in lock_screen_mode_time. It returns the first matching
     * index, or the array length when nothing matches; for times [a, b, c] and an exit time of b
     * it returns 1.
     */
    private int getLockDelayIndex() {
        int index = 0;
        long pauseTime = LockManager.getInstance().getExitTime();
        int[] lockScreenTime = mContext.getResources().getIntArray(R.array.lock_screen_mode_time);
        while (index < lockScreenTime.length && pauseTime != lockScreenTime[index]) {
            index++;
        }
        return index;
    }

    private void initFingerprint() {
        fingerprintTip = (FingerprintTipView) findViewById(R.id.finger_print_tip_wrapper);
        // The tip is reset on every start, before the enabled check decides whether it is shown.
        fingerprintTip.reset();
        if (FingerprintSettingsChecker.isEnabled(getApplicationContext())) {
            fingerprintTip.getTipTextView().setText(getApplicationContext().getResources().getString(R.string.setting_enable_fingerprint));
            fingerprintTip.setVisibility(View.VISIBLE);
            // The receiver is registered before the activity starts so its result broadcasts are
            // caught. FLAG_ACTIVITY_NEW_TASK is required to start an activity from the application
            // context.
            registerFingerReceiver();

            Intent intent = new Intent(getApplicationContext(), FingerprintActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            getApplicationContext().startActivity(intent);
        } else {
            fingerprintTip.setVisibility(View.GONE);
        }
    }


    private PatternFingerReceiver fingerReceiver;

    private void registerFingerReceiver() {
        // Any earlier receiver is dropped first, so repeated starts keep at most one receiver
        // registered.
        unregisterFingerReceiver();
        fingerReceiver = new PatternFingerReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FingerCheckReceiver.ACTION_FAILED);
        intentFilter.addAction(FingerCheckReceiver.ACTION_SUCCESS);
        getApplicationContext().registerReceiver(fingerReceiver, intentFilter);
    }

    private void unregisterFingerReceiver() {
        if (fingerReceiver != null) {
            getApplicationContext().unregisterReceiver(fingerReceiver);
            // Setting the field to null makes a second call do nothing; finish and
            // registerFingerReceiver both call this method.
            fingerReceiver = null;
        }
    }

    class PatternFingerReceiver extends FingerCheckReceiver {
        @Override
        public void onCheckSuccess() {
            Analytics.newEvent("password_unlock").addParam("from", "other").addParam("name", appName + ";" + pkgName).addParam("type", "fingerprint").send();
            MonitorImpl.getIns().removeView();
            MonitorImpl.getIns().unlock(pkgName);
        }

        @Override
        public void onCheckFailed(String failedTimes, int code) {
            // A code of -100 hides the tip. A code of 0 shows the no-attempts-left text with the
            // error state off. Any other code turns the error state on.
            if (code == -100) {
                fingerprintTip.hideTip();
            } else if (code == 0) {
                // locked
                fingerprintTip.getTipTextView().setText(getApplicationContext().getString(R.string.finger_print_no_available_attempt));
                fingerprintTip.setErrorState(false);
            } else {
                fingerprintTip.setErrorState(true);
            }
        }
    }

    @Override
    public void finish() {
        // Teardown steps: unregister the fingerprint receiver, clear the showing flag, and close
        // the fingerprint activity only when fingerprint unlock is enabled. Then dismiss the side
        // menu if it exists and end the Flurry session that initAnalytics started.
        super.finish();
        unregisterFingerReceiver();
        AppLockSettings.getInstance(getApplicationContext()).setUnlockWindowShowing(false);
        if (FingerprintSettingsChecker.isEnabled(getApplicationContext())) {
            getApplicationContext().sendBroadcast(new Intent(FingerprintActivity.ACTION_CLOSE));
        }
        if (rightWrapper != null) {
            rightWrapper.dismiss();
        }
        FlurryAgent.onEndSession(getApplicationContext());
    }

}
