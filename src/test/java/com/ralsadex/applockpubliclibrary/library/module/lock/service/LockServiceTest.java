/*
 * Runs the app-lock service end to end under Robolectric. setUp installs a launchable mail app
 * with a known icon, marks it locked, initialises LockManager with the pattern and PIN window
 * classes, and starts PrivacyService from the intent init left behind. toFront fakes a foreground
 * switch by adding a usage event and idling the main looper for one monitor period so the monitor
 * can show a window. window() finds the unlock window among the shadow WindowManager's views by
 * its bg_image view. Tests type PINs or draw patterns through TestSupport, then check the window,
 * its tips, theme images, toggles and relock timing, using idle() to advance simulated time.
 */
package com.ralsadex.applockpubliclibrary.library.module.lock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.TestSupport;
import com.ralsadex.applock.module.lock.locker.view.LockPatternView;
import com.ralsadex.applock.module.lock.locker.view.numberPwd.NumberKeyboard;
import com.ralsadex.applock.module.lock.locker.window.PatternUnlockWindow;
import com.ralsadex.applock.module.lock.locker.window.PinUnlockWindow;
import com.ralsadex.applock.module.setting.activity.ForgetPassWordActivity;
import com.ralsadex.applock.module.theme.ThemeManager;
import com.ralsadex.applock.module.theme.store.ThemePaths;
import com.ralsadex.applock.module.theme.store.bean.RequestThemeInfo;
import com.ralsadex.applock.module.theme.store.bean.local.ActivityLocalThemeInfo;
import com.ralsadex.applock.module.view.BackViewDefaultRightWrapper;
import com.ralsadex.applock.utils.DensityUtils;
import com.ralsadex.applock.settings.AppLockSettings;
import com.ralsadex.applockpubliclibrary.library.LockManager;
import com.ralsadex.applockpubliclibrary.library.module.fingerprint.FingerprintActivity;
import com.ralsadex.applockpubliclibrary.library.module.function.db.LockedAppsDb;
import com.ralsadex.applockpubliclibrary.library.module.lock.service.monitor.MonitorImpl;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.PasswordManager;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.helper.WindowLockHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    private static final String PKG = "com.example.mail";
    private static final String HOME = "com.example.home";
    private Application app;
    /**
     * One drawable serves as both icons, so the window's icon can be compared by identity.
     */
    private final Drawable icon = new ColorDrawable(0xFF00FF00);

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        TestSupport.installLaunchableApp(PKG, "Mail");
        shadowOf(app.getPackageManager()).setApplicationIcon(PKG, icon);
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(PKG, icon);
        LockedAppsDb.getInstance(app).setLocked(PKG, true);
        LockManager.getInstance().init(app, PatternUnlockWindow.class, PinUnlockWindow.class);
        // Robolectric only records started services, so PrivacyService is created and started by
        // hand from the intent init sent.
        Robolectric.buildService(PrivacyService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void pinWindowShowsWithIconAndOnlyTheRightPinUnlocks() {
        PasswordManager.getInstance(app).setPinPwd("1234");
        toFront(PKG);
        View root = window();
        assertEquals(icon, ((ImageView) root.findViewById(R.id.iv_appIcon)).getDrawable());

        // Four 1s make a wrong full-length PIN: the keyboard shakes and the menu gains its error
        // item.
        for (int i = 0; i < 4; i++) {
            key(root, "1").performClick();
        }
        assertNotNull("shakes", root.findViewById(R.id.number_keyboard_processor).getAnimation());
        assertTrue("error menu", rightWrapper(root).getSecondItemView().isAttachedToWindow());
        // A second later the window is still shown, so a wrong PIN does not close it.
        idle(1000);
        assertTrue(WindowLockHelper.getInstance(app).bShow());
        TestSupport.typePin(root, "1234");
        assertFalse(WindowLockHelper.getInstance(app).bShow());
        assertNull(window());
    }

    @Test
    public void patternWindowShowsWithIconAndOnlyTheRightPatternUnlocks() {
        PasswordManager.getInstance(app).setPatternPwd("0125");
        toFront(PKG);
        View root = window();
        assertEquals(icon, ((ImageView) root.findViewById(R.id.iv_appIcon)).getDrawable());
        // No exit time is set here, and the tip shows the screen-off timing.
        assertEquals("Locks again: after the screen goes off", tipText(R.id.window_pattern_lock_tip));
        View patternView = root.findViewById(R.id.window_pattern_lock_default);
        // Dots 0-1-2 are wrong; the stored pattern "0125" is dots 0, 1, 2 and 5.
        TestSupport.drawPattern(patternView, 0, 1, 2);
        assertTrue("error menu", rightWrapper(root).getSecondItemView().isAttachedToWindow());
        TestSupport.drawPattern(patternView, 0, 1, 2, 5);
        assertNull(window());
    }

    @Test
    public void forgotPasswordFromWindowMenuComesInFrontOfTheGoneWindow_appAsksAgainOnReturn() {
        PasswordManager.getInstance(app).setPinPwd("1234");
        toFront(PKG);
        window().findViewById(R.id.right_wrapper_menu_btn).performClick();
        window().findViewById(R.id.menu_forget_password).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ForgetPassWordActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(ForgetPassWordActivity.class, started).setup();
        // Once the forgot-password screen is up, no unlock window remains.
        assertNull(window());
        // Showing the app itself and then the locked app again brings the window back.
        toFront(app.getPackageName());
        toFront(PKG);
        assertNotNull(window());
    }

    @Test
    public void unlockedAppRelocksByExitTimeAndTipNamesTheTiming() {
        PasswordManager.getInstance(app).setPinPwd("1234");
        // Exit time 0 relocks every time the app is left, and the timing tip is hidden.
        LockManager.getInstance().setExitTime(0);
        toFront(PKG);
        assertEquals(View.GONE, window().findViewById(R.id.window_pin_lock_tip).getVisibility());
        TestSupport.typePin(window(), "1234");
        toFront(PKG);
        // A repeated foreground event for the unlocked app does not lock it again.
        assertNull("stays unlocked while in front", window());
        assertNotNull("each time", leaveAndReturn(0));

        // Exit time -1 relocks only after the screen goes off: ten minutes away stays unlocked,
        // and a screen-off broadcast locks it.
        LockManager.getInstance().setExitTime(-1);
        assertNotNull(leaveAndReturn(0));
        assertEquals("Locks again: after the screen goes off", tipText(R.id.window_pin_lock_tip));
        TestSupport.typePin(window(), "1234");
        assertNull(leaveAndReturn(10 * 60 * 1000));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        toFront(PKG);
        assertNotNull("after screen off", window());

        // With 60000 ms the tip names one minute.
        LockManager.getInstance().setExitTime(60000);
        assertNotNull(leaveAndReturn(0));
        assertEquals("Locks again: After 1 minute", tipText(R.id.window_pin_lock_tip));
        TestSupport.typePin(window(), "1234");
        // Two minutes spent in front after unlocking do not count, since 30 s away stays unlocked
        // and 61 s away locks it again.
        idle(120000);
        assertNull(leaveAndReturn(30000));
        assertNotNull(leaveAndReturn(61000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void windowsShowDefaultThemeOrAppliedDownloadedOne() throws Exception {
        PasswordManager.getInstance(app).setPinPwd("1234");
        LockManager.getInstance().setExitTime(0);
        toFront(PKG);
        ImageView bg = (ImageView) window().findViewById(R.id.bg_image);
        // With no theme applied, the background comes from the default theme drawable.
        assertEquals(R.drawable.window_default_theme_bg, shadowOf(bg.getDrawable()).getCreatedFromResId());

        File dir = new File(ThemePaths.getThemeDir(app, "ocean"));
        assertTrue(dir.mkdirs());
        // Copies the stub ocean theme straight into its theme folder, so it can be applied without
        // a download.
        for (File file : new File("stubs/server/themes/ocean").listFiles()) {
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
        }
        ThemeManager.getInstance().applyTheme(app, new ThemePaths(app, new RequestThemeInfo("ocean")).toThemeInfo());
        TestSupport.typePin(window(), "1234");
        bg = (ImageView) leaveAndReturn(0).findViewById(R.id.bg_image);
        // The theme colour is set at once, but the background image loads later, so the loop polls
        // up to 50 times.
        assertEquals(0xFF0D47A1, ((ColorDrawable) bg.getBackground()).getColor());
        for (int i = 0; i < 50 && bg.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle(50);
        }
        assertTrue(sameImage(((BitmapDrawable) bg.getDrawable()).getBitmap(), new File(dir, "background.png")));
        // PIN key 1 shows the theme's pin_1_default.png in its current state.
        assertTrue(sameImage(((BitmapDrawable) key(window(), "1").getBackground().getCurrent()).getBitmap(),
                new File(dir, "pin_1_default.png")));

        // With a pattern password set, the next window is the pattern window.
        PasswordManager.getInstance(app).setPatternPwd("0125");
        List<Bitmap> drawn = drawnImages(leaveAndReturn(0).findViewById(R.id.window_pattern_lock_default));
        // The pattern view draws one image for each of its nine dots, and the first matches
        // pattern_default.png.
        assertEquals(9, drawn.size());
        assertTrue(sameImage(drawn.get(0), new File(dir, "pattern_default.png")));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void patternLineIsAsManyDpWideAsTheThemeSays() {
        // xhdpi is 2 px per dp, so 2 dp gives 4 px and 4 dp gives 8 px.
        DensityUtils.init(app); // as the app's start does
        PasswordManager.getInstance(app).setPatternPwd("0125");
        LockManager.getInstance().setExitTime(0);
        toFront(PKG);
        assertEquals("the window's own: 2 dp", 4f, wrongLineWidth(), 0f);
        ThemeManager.getInstance().applyTheme(app, ThemePaths.fromName(ActivityLocalThemeInfo.ID));
        // Unlocking first lets leaveAndReturn show a new window built with the applied theme.
        TestSupport.drawPattern(window().findViewById(R.id.window_pattern_lock_default), 0, 1, 2, 5);
        leaveAndReturn(0);
        assertEquals("the built-in default: 4 dp", 8f, wrongLineWidth(), 0f);
    }

    @Test
    public void randomKeyboardAndInvisiblePatternTogglesAreKept() {
        PasswordManager.getInstance(app).setPinPwd("1234");
        LockManager.getInstance().setExitTime(0);
        toFront(PKG);
        // On the PIN window the menu's second item turns on the random keyboard, which must still
        // be on in the next window.
        rightWrapper(window()).getSecondItemView().performClick();
        TestSupport.typePin(window(), "1234");
        View root = leaveAndReturn(0);
        assertTrue(((NumberKeyboard) root.findViewById(R.id.number_keyboard)).getDisorganizeMode());
        assertTrue(rightWrapper(root).getSecondItemCbView().isChecked());

        PasswordManager.getInstance(app).setPatternPwd("0125");
        root = leaveAndReturn(0);
        // The invisible pattern starts off, is turned on from the menu, and is still on after
        // relocking.
        assertFalse(((LockPatternView) root.findViewById(R.id.window_pattern_lock_default)).isInStealthMode());
        rightWrapper(root).getSecondItemView().performClick();
        root = leaveAndReturn(0);
        assertTrue(((LockPatternView) root.findViewById(R.id.window_pattern_lock_default)).isInStealthMode());
        assertTrue(rightWrapper(root).getSecondItemCbView().isChecked());
    }

    @Test
    public void fingerprintTipStatesSuccessAndWindowFinishClosingTheActivity() {
        LockManager.getInstance().setExitTime(0);
        Activity activity = showFingerprintWindow();
        TextView tip = (TextView) window().findViewById(R.id.finger_print_tip);
        // A failed attempt turns the tip red.
        fingerprintManager().authenticationFails();
        idle(0);
        assertEquals(app.getResources().getColor(R.color.red1), tip.getCurrentTextColor());
        ((FingerprintManager.AuthenticationCallback) ReflectionHelpers.getStaticField(ShadowFingerprintManager.class,
                "pendingCallback")).onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "cancelled");
        idle(0);
        assertEquals(View.INVISIBLE, tip.getVisibility());
        // Unlocking by PIN on the window also finishes the fingerprint activity.
        TestSupport.typePin(window(), "1234");
        assertTrue("closed by the window's finish", activity.isFinishing());

        toFront(HOME);
        showFingerprintWindow();
        // A successful fingerprint closes the window without a PIN.
        fingerprintManager().authenticationSucceeds();
        idle(0);
        assertNull(window());

        toFront(HOME);
        activity = showFingerprintWindow();
        tip = (TextView) window().findViewById(R.id.finger_print_tip);
        // Five failures use up the attempts: the tip says none are left in gray, and the activity
        // finishes while the window stays for the PIN.
        for (int i = 0; i < 5; i++) {
            fingerprintManager().authenticationFails();
        }
        idle(0);
        assertEquals(app.getString(R.string.finger_print_no_available_attempt), tip.getText().toString());
        assertEquals(app.getResources().getColor(R.color.gray4), tip.getCurrentTextColor());
        assertTrue(activity.isFinishing());
        assertNotNull(window());
    }

    @Test
    public void nothingShownWithoutPasswordOrWithLockOff() {
        // With no password set, no window is shown; with the lock turned off, none is shown
        // either.
        toFront(PKG);
        assertNull(window());
        PasswordManager.getInstance(app).setPinPwd("1234");
        AppLockSettings.getInstance(app).setOpen(false);
        assertNull(leaveAndReturn(0));
        AppLockSettings.getInstance(app).setOpen(true);
        assertNotNull(leaveAndReturn(0));
    }

    private Activity showFingerprintWindow() {
        PasswordManager.getInstance(app).setPinPwd("1234");
        AppLockSettings.getInstance(app).setFingerprintEnabled(true);
        fingerprintManager().setIsHardwareDetected(true);
        fingerprintManager().setHasEnrolledFingerprints(true);
        toFront(PKG);
        // With fingerprint enabled, detected and enrolled, showing the lock also starts
        // FingerprintActivity, which is built here from its intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FingerprintActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(FingerprintActivity.class, started).setup().get();
    }

    private ShadowFingerprintManager fingerprintManager() {
        return Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
    }

    private void toFront(String pkg) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // The event is stamped now, and idling one monitor period lets the monitor's next poll see
        // it.
        shadowOf(usm).addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        idle(MonitorImpl.PERIOD_MS);
    }

    /** Another app comes to the front, time passes, the locked app comes back; returns the window. */
    private View leaveAndReturn(long awayMs) {
        toFront(HOME);
        idle(awayMs);
        toFront(PKG);
        return window();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The unlock window's root among the views in the WindowManager (activities' too), or null. */
    private View window() {
        View found = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.bg_image) != null) {
                // At most one view may hold bg_image.
                assertNull("one window at a time", found);
                found = view;
            }
        }
        return found;
    }

    private String tipText(int tipId) {
        assertEquals(View.VISIBLE, window().findViewById(tipId).getVisibility());
        // Visibility is checked on the given tip, but the text always comes from
        // window_pin_lock_tip_tv, which the PIN and pattern tests both read.
        return ((TextView) window().findViewById(R.id.window_pin_lock_tip_tv)).getText().toString();
    }

    private static BackViewDefaultRightWrapper rightWrapper(View root) {
        return (BackViewDefaultRightWrapper) root.findViewById(R.id.right_wrapper);
    }

    private static View key(View root, String digit) {
        ArrayList<View> keys = new ArrayList<View>();
        // Keys are found by a content description equal to the digit, and the first match is used.
        root.findViewsWithText(keys, digit, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return keys.get(0);
    }

    private static boolean sameImage(Bitmap bitmap, File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            // sameAs compares size, config and every pixel.
            return bitmap.sameAs(BitmapFactory.decodeStream(in));
        }
    }

    /** Draws a wrong pattern on the window and returns the width of the line it then shows. */
    private float wrongLineWidth() {
        View view = window().findViewById(R.id.window_pattern_lock_default);
        // Two dots make a wrong pattern, so the view then draws its error line.
        TestSupport.drawPattern(view, 0, 1);
        final float[] width = new float[1];
        // Only drawPath is intercepted, keeping the stroke width of the last path drawn.
        view.draw(new Canvas() {
            @Override
            public void drawPath(Path path, Paint paint) {
                width[0] = paint.getStrokeWidth();
            }
        });
        return width[0];
    }

    /** The images the view draws now. */
    private static List<Bitmap> drawnImages(View view) {
        final List<Bitmap> images = new ArrayList<Bitmap>();
        // Collects every bitmap drawn through the source and destination rectangle form of
        // drawBitmap.
        view.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                images.add(bitmap);
            }
        });
        return images;
    }
}
