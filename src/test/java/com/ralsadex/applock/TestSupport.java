/*
 * Helpers for the Robolectric tests: dropping singletons by reflection, adding launchable apps to
 * the host's package manager, and feeding touches to pattern and PIN views. Each touch helper ends
 * with a run of the main looper, so the app handles what the touch posted. settle instead advances
 * the looper clock a second, for work posted with a delay.
 */
package com.ralsadex.applock;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.lang.reflect.Modifier;

/**
 * What many tests share. Robolectric keeps static fields between tests, so each test starts by
 * dropping the app's singletons, which would otherwise hold the previous test's context.
 */
public class TestSupport {
    /**
     * Each name must load with Class.forName; a name that does not makes resetSingletons throw
     * IllegalStateException and fails the calling test.
     */
    private static final String[] SINGLETONS = {
            "com.ralsadex.applockpubliclibrary.library.prefs.AppSettings",
            "com.ralsadex.applock.settings.AppLockSettings",
            "com.ralsadex.applockpubliclibrary.library.LockManager",
            "com.ralsadex.applockpubliclibrary.library.module.unlock.control.PasswordManager",
            "com.ralsadex.applock.module.theme.ThemeManager",
            "com.ralsadex.applockpubliclibrary.library.module.lock.service.monitor.MonitorImpl",
            "com.ralsadex.applockpubliclibrary.library.module.unlock.control.helper.WindowLockHelper",
            "com.ralsadex.applockpubliclibrary.library.module.function.db.LockedAppsDb",
            "com.ralsadex.applock.module.launch.view.LaunchViewManager",
            // activities of earlier tests stay registered on the default bus otherwise
            "de.greenrobot.event.EventBus",
    };

    public static void resetSingletons() {
        for (String name : SINGLETONS) {
            try {
                Class<?> cls = Class.forName(name);
                for (Field field : cls.getDeclaredFields()) {
                    // Only static fields whose type is exactly the class are cleared, such as a
                    // held instance. Constants of other types are kept, and so is an instance held
                    // in a field of a supertype.
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
                        field.setAccessible(true);
                        // A static final field of that type would make set throw, and the error
                        // would surface as the IllegalStateException below.
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // The static list of live activities is emptied too; otherwise activities of an earlier
        // test would stay at its end.
        LockUtils.activityStack.clear();
    }

    /** Installs an app with a launcher activity in the host's PackageManager. */
    public static void installLaunchableApp(String packageName, String label) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.applicationInfo = app;
        // Installing the package gives the app its label; the resolve info below makes it show up
        // in launcher queries.
        shadowOf(pm).installPackage(pkg);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        // The activity name is the package plus ".Main", for example com.example.notes.Main.
        resolveInfo.activityInfo.name = packageName + ".Main";
        resolveInfo.activityInfo.applicationInfo = app;
        // Each call adds another entry for the same MAIN and LAUNCHER intent, so a launcher query
        // returns every app installed this way.
        shadowOf(pm).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo);
    }

    /** Draws a pattern on a laid-out 3x3 pattern view by touch; cells are row * 3 + column. */
    public static void drawPattern(View patternView, int... cells) {
        // Worked example: a view 360 px wide with no padding has cells 120 px wide. Cell 5 (row 1,
        // column 2) is then touched at x = 2.5 * 120 = 300 and y = 1.5 cell heights.
        float cellWidth = (patternView.getWidth() - patternView.getPaddingLeft() - patternView.getPaddingRight()) / 3f;
        float cellHeight = (patternView.getHeight() - patternView.getPaddingTop() - patternView.getPaddingBottom()) / 3f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = patternView.getPaddingLeft() + (cells[i] % 3 + 0.5f) * cellWidth;
            float y = patternView.getPaddingTop() + (cells[i] / 3 + 0.5f) * cellHeight;
            // The first cell gets the DOWN and each later cell a MOVE 10 ms after the one before.
            // The UP comes 5 ms after the last MOVE, at the same point. With no cells, nothing is
            // dispatched.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            patternView.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, x, y, 0));
            if (i == cells.length - 1) {
                patternView.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper a second on, so that lists lay out changed rows and finish their animations. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the number keys under root whose content descriptions are the PIN's digits. */
    public static void typePin(View root, String pin) {
        for (char digit : pin.toCharArray()) {
            ArrayList<View> keys = new ArrayList<View>();
            // The search matches any description that contains the text, ignoring case. So each
            // hit is checked for an exact match and the first exact key is clicked; a digit with
            // no key is skipped without failing.
            root.findViewsWithText(keys, String.valueOf(digit), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            for (View key : keys) {
                if (String.valueOf(digit).contentEquals(key.getContentDescription())) {
                    key.performClick();
                    break;
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
