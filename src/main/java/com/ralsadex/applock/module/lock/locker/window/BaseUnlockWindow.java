/*
 * Shared base for the lock-screen windows that cover a protected app: it sets up the common views
 * once, then refreshes them and records analytics each time the window starts. initViews runs from
 * a subclass's onCreate after the layout is set. It creates the theme manager, finds the root and
 * background views, moves the back view below the status bar when the subclass asks for it, and
 * wires the side menu and the theme-store button. onStart reads the target package and label from
 * the start bundle before setupWindow runs, so the subclass's loadAppIcon can use pkgName.
 */
package com.ralsadex.applock.module.lock.locker.window;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.applock.security.lock.privacy.R;
import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralsadex.applock.settings.AppLockSettings;
import com.ralsadex.applock.analytics.AnalyticsTrackerHolder;
import com.ralsadex.applock.module.theme.ThemeManager;
import com.ralsadex.applock.module.theme.helper.ThemeStoreHelper;
import com.ralsadex.applock.module.theme.store.ThemeStoreActivity;
import com.ralsadex.applock.module.view.WindowBackViewRightWrapper;
import com.ralsadex.applock.utils.AppConstants;
import com.ralsadex.applock.utils.ClickThrottle;
import com.ralsadex.applock.utils.DensityUtils;
import com.ralsadex.applockpubliclibrary.library.module.analytics.Analytics;
import com.ralsadex.applockpubliclibrary.library.module.analytics.EventTypes;
import com.ralsadex.applockpubliclibrary.library.module.analytics.OnboardingFlags;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.library.XWindowImpl;

public abstract class BaseUnlockWindow extends XWindowImpl {
    /**
     * Package and label of the app being unlocked, read from the start bundle in onStart; they
     * stay null until then.
     */
    protected String pkgName;
    protected String appName;
    private ViewGroup rootView;
    protected ImageView bgImage;
    protected WindowBackViewRightWrapper rightWrapper;
    /**
     * Created in initViews; subclasses use it to look up the current and default themes.
     */
    protected ThemeManager themeHelper;


    public BaseUnlockWindow(Context context, Object thiz, Object viewBackBehavior) {
        super(context, thiz, viewBackBehavior);
    }

    /**
     * Called on create
     */
    protected void initViews() {
        // The lookups follow the order of use: rootView must be found before applyStatusBarPadding
        // and initRightWrapper, because both of them read it.
        themeHelper = new ThemeManager(getApplicationContext());
        rootView = (ViewGroup) findViewById(R.id.root_view);
        bgImage = (ImageView) findViewById(R.id.bg_image);
        applyStatusBarPadding();
        initRightWrapper();
        initThemeButton();
    }

    private void initThemeButton() {
        View btnChangeTheme = findViewById(R.id.btn_change_theme);
        btnChangeTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is skipped when ClickThrottle reports it as too frequent for a 450 ms
                // window.
                if (!ClickThrottle.isTooFrequent(450L)) {
                    // The visited flag is written only while it is still false, so later taps make
                    // no extra settings write.
                    if (!AppLockSettings.getInstance(mContext).isThemeStoreVisited()) {
                        AppLockSettings.getInstance(mContext).setThemeStoreVisited(true);
                    }
                    // The new-theme marker is cleared before the store opens; updateNewRedPoint
                    // reads this marker to decide whether to show its dot.
                    ThemeStoreHelper.clearNewTheme(getApplicationContext());
                    Intent themeIntent = new Intent(getApplicationContext(), ThemeStoreActivity.class);
                    startActivity(themeIntent);
                }
            }
        });
    }

    private void applyStatusBarPadding() {
        // This runs only when the subclass hook returns true. The back view's top margin is then
        // set to the status bar height so the view is not drawn under the bar.
        if (setRootViewStatusBarPadding()) {
            View backView = rootView.findViewById(R.id.back_view);
            ViewGroup.LayoutParams lp = backView.getLayoutParams();
            // Only RelativeLayout and LinearLayout params get the margin here; any other params
            // type keeps its margin, though setLayoutParams is still called.
            if (lp instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) lp).topMargin = DensityUtils.statusBarHeight;
            }
            if (lp instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) lp).topMargin = DensityUtils.statusBarHeight;
            }
            backView.setLayoutParams(lp);
        }
    }

    private void initRightWrapper() {
        rightWrapper = (WindowBackViewRightWrapper) findViewById(R.id.right_wrapper);
        rightWrapper.setPopRootView(rootView);
        // Below Lollipop the checkbox gets an explicit selector drawable and the wrapper gets 10
        // dp of left padding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            rightWrapper.getSecondItemCbView().setButtonDrawable(R.drawable.window_checkbox_selector);
            rightWrapper.setPadding(DensityUtils.dp2px(10.0F), 0, 0, 0);
        }
    }

    /**
     * Refresh that runs at the end of each onStart, after pkgName is set: first the new-theme dot,
     * then the app icon, then the side-menu state.
     */
    protected void setupWindow() {
        updateNewRedPoint();
        loadAppIcon();
        rightWrapper.refresh();
    }

    private void updateNewRedPoint() {
        View redPoint = findViewById(R.id.new_red_point);
        if (redPoint != null) {
            // The dot is visible only when ThemeStoreHelper reports a new theme; the view is then
            // passed to refreshNewTheme as well.
            redPoint.setVisibility(ThemeStoreHelper.hasNewTheme(getApplicationContext()) ? View.VISIBLE : View.GONE);
            ThemeStoreHelper.refreshNewTheme(getApplicationContext(), redPoint);
        }
    }

    @Override
    public synchronized void onStart(Bundle data) {
        super.onStart(data);
        // The package is read under the key pkgname and the label under appName; Bundle.getString
        // returns null for a missing key, which leaves the field null.
        pkgName = data.getString("pkgname");
        appName = data.getString("appName");
        initAnalytics();
        setupWindow();
    }

    private void initAnalytics() {
        // Starts a Flurry session, which PatternUnlockWindow.finish ends with onEndSession.
        FlurryAgent.onStartSession(getApplicationContext());
        Analytics.trackDailyEvent(getApplicationContext(), EventTypes.EventType.Applock_Active);
        OnboardingFlags.recordFirstShow(getApplicationContext(), "first_password_unlock");

        // send pv data to Google Analytics
        Tracker tracker = AnalyticsTrackerHolder.getTracker();
        // The screen name is the runtime class, so each subclass reports under its own fully
        // qualified name.
        tracker.setScreenName(getClass().getName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        AppsFlyerLib.getInstance().startTracking((Application) getApplicationContext().getApplicationContext(), AppConstants.appsFlyerKey);
        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), AppConstants.appsFlyerAppId, null);
    }

    /**
     * Subclasses show the locked app's icon here; setupWindow calls it after pkgName has been
     * read.
     */
    protected abstract void loadAppIcon();


}
