/*
 * Robolectric tests of the first-run guide, the password set screen and the app list, run over
 * three fake launchable apps installed in setUp. Rows are read through their children, and their
 * marks through the drawable resource a background was made from. Touches are fed as raw
 * MotionEvents. idle here settles the looper for a second, so animations and row rebinding finish
 * before a check. A test that cares about posted events registers itself on the default EventBus
 * and reads the collected types.
 */
package com.ralsadex.applock.module.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.TestSupport;
import com.ralsadex.applock.module.event.AppLockEvent;
import com.ralsadex.applock.module.launch.activity.AppListActivity;
import com.ralsadex.applock.module.launch.activity.RecommendGuideActivity;
import com.ralsadex.applock.module.launch.activity.SplashSetProtectInfoActivity;
import com.ralsadex.applock.module.launch.view.LaunchViewManager;
import com.ralsadex.applock.settings.AppLockSettings;
import com.ralsadex.applockpubliclibrary.library.module.function.db.LockedAppsDb;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuideAndAppListTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds the types of AppLockEvent received after the test registers itself on the default bus;
     * it stays empty until then.
     */
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        // listed by name: Gmail, Notes, WhatsApp; Gmail and WhatsApp are recommended
        TestSupport.installLaunchableApp("com.whatsapp", "WhatsApp");
        TestSupport.installLaunchableApp("com.example.notes", "Notes");
        TestSupport.installLaunchableApp("com.google.android.gm", "Gmail");
        // Usage access is granted here; the header's access button test refuses it again.
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
    }

    @Subscribe
    public void onEvent(AppLockEvent event) {
        events.add(event.getType());
    }

    @Test
    public void guideListsAppsAndRecommendedOnes_tapsToggleTheMark() {
        RecommendGuideActivity guide = Robolectric.setupActivity(RecommendGuideActivity.class);
        ViewGroup apps = (ViewGroup) guide.findViewById(R.id.app_lock_list);
        // Three rows, one per installed app, sorted by label.
        assertEquals(3, apps.getChildCount());
        assertEquals("Gmail", text(apps.getChildAt(0), R.id.app_title));
        assertEquals("WhatsApp", text(apps.getChildAt(2), R.id.app_title));
        // WhatsApp starts unmarked, and a tap on its row marks it.
        assertEquals(R.drawable.app_unlock, mark(apps.getChildAt(2), R.id.to_lock));
        apps.getChildAt(2).findViewById(R.id.item_lockapp).performClick();
        idle();
        assertEquals(R.drawable.app_lock, mark(apps.getChildAt(2), R.id.to_lock));

        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        // The row's centre in the pager's coordinates: the list's top, plus the row's top, plus
        // half the row's height.
        float notesY = apps.getTop() + apps.getChildAt(1).getTop() + apps.getChildAt(1).getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, notesY, 0));
        // Advancing a second between down and up turns the press into a long press before the up
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, notesY, 0));
        idle();
        assertEquals("a long press marks once", R.drawable.app_lock, mark(apps.getChildAt(1), R.id.to_lock));
        float rowY = apps.getTop() + apps.getChildAt(2).getTop() + apps.getChildAt(2).getHeight() / 2f;
        // Each of the five move steps shifts 12% of the width, from 80% to 20%, so the pager turns
        // to page 1. The swipe crosses WhatsApp's row without changing its mark.
        drag(pager, pager.getWidth() * 0.8f, rowY, pager.getWidth() * 0.2f, rowY); // swipe over row 2 to page 1
        assertEquals(1, pager.getCurrentItem());
        assertEquals("the swipe is no tap", R.drawable.app_lock, mark(apps.getChildAt(2), R.id.to_lock));
        ViewGroup recommended = (ViewGroup) guide.findViewById(R.id.recommend_list);
        // Gmail and WhatsApp take children 1 and 2, each with its own description string.
        assertEquals(3, recommended.getChildCount());
        assertEquals("Gmail", text(recommended.getChildAt(1), R.id.appname));
        assertEquals(app.getString(R.string.recommend_desc_gmail), text(recommended.getChildAt(1), R.id.app_desc));
        assertEquals(app.getString(R.string.recommend_desc_whatsapp), text(recommended.getChildAt(2), R.id.app_desc));
        // the mark set on page 0 shows here; a tap takes it off again
        assertEquals(R.drawable.recommend_checkbox_selected, mark(recommended.getChildAt(2), R.id.checkbox));
        recommended.getChildAt(2).findViewById(R.id.root_view).performClick();
        idle();
        assertEquals(R.drawable.recommend_checkbox_unselected, mark(recommended.getChildAt(2), R.id.checkbox));
    }

    @Test
    public void protectWithoutPassword_patternDrawnTwiceIsStored_thenAppListOpensWithChosenAppsLocked() {
        RecommendGuideActivity guide = Robolectric.setupActivity(RecommendGuideActivity.class);
        ((ViewGroup) guide.findViewById(R.id.app_lock_list)).getChildAt(2).findViewById(R.id.item_lockapp).performClick();
        // With no password set, protect opens the set screen rather than locking at once.
        guide.findViewById(R.id.protect_btn).performClick();

        Intent setIntent = shadowOf(guide).getNextStartedActivity();
        assertEquals(SplashSetProtectInfoActivity.class.getName(), setIntent.getComponent().getClassName());
        Activity setScreen = Robolectric.buildActivity(SplashSetProtectInfoActivity.class, setIntent).setup().get();
        // Registered after the set screen is built, so only events posted by the drawings are
        // collected.
        EventBus.getDefault().register(this);
        idle();
        View patternView = setScreen.findViewById(R.id.pattern_set_view);
        // The first drawing is remembered, and the tip asks for it again.
        TestSupport.drawPattern(patternView, 0, 1, 2, 5);
        assertEquals(app.getString(R.string.pattern_set_confirm), text(setScreen.getWindow().getDecorView(), R.id.pattern_set_tip));
        // The matching second drawing stores "0125", sets the pattern type and posts event type 1.
        // It also finishes both screens, marks the guide done and locks only the marked app.
        TestSupport.drawPattern(patternView, 0, 1, 2, 5);

        AppLockSettings settings = AppLockSettings.getInstance(app);
        assertEquals("0125", settings.getPatternPassword());
        assertTrue(settings.isPatternUnlock());
        assertEquals(1, (int) events.get(0));
        assertTrue(setScreen.isFinishing());
        assertTrue(guide.isFinishing());
        assertTrue(settings.isGuideCompleted());
        assertTrue(LockedAppsDb.getInstance(app).isLocked("com.whatsapp"));
        assertFalse(LockedAppsDb.getInstance(app).isLocked("com.example.notes"));

        // The guide starts the app list once the password is stored.
        Intent listIntent = shadowOf(guide).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), listIntent.getComponent().getClassName());
        // The rows follow the header in name order: 1 Gmail, 2 Notes, 3 WhatsApp.
        ViewGroup list = listOf(Robolectric.buildActivity(AppListActivity.class, listIntent).setup().get());
        assertEquals(R.drawable.app_lock, mark(list.getChildAt(3), R.id.app_lock_icon));
        assertEquals(R.drawable.app_unlock, mark(list.getChildAt(2), R.id.app_lock_icon));
    }

    @Test
    public void pinSet_mismatchStartsOver_thenTypedTwiceIsStoredAsPin() {
        Activity setScreen = Robolectric.setupActivity(SplashSetProtectInfoActivity.class);
        EventBus.getDefault().register(this);
        // Switches the set screen from pattern entry to PIN entry.
        setScreen.findViewById(R.id.switch_password_type).performClick();
        idle();
        View root = setScreen.getWindow().getDecorView();
        TestSupport.typePin(root, "1234");
        // A second entry that differs shows the mismatch tip and drops the first entry.
        TestSupport.typePin(root, "5678");
        assertEquals(app.getString(R.string.pin_set_mismatch), text(root, R.id.pin_set_tip));
        // So this entry counts as a first one again, and the tip asks to confirm it.
        TestSupport.typePin(root, "1234");
        assertEquals(app.getString(R.string.pin_set_confirm), text(root, R.id.pin_set_tip));
        // Nothing is posted before the PIN is confirmed.
        assertTrue(events.isEmpty());
        TestSupport.typePin(root, "1234");

        AppLockSettings settings = AppLockSettings.getInstance(app);
        assertEquals("1234", settings.getPinPassword());
        assertTrue(settings.isPinUnlock());
        assertEquals(1, (int) events.get(0));
        assertTrue(setScreen.isFinishing());
    }

    @Test
    public void patternSet_startsOverAfterMismatch() {
        Activity setScreen = Robolectric.setupActivity(SplashSetProtectInfoActivity.class);
        idle();
        View root = setScreen.getWindow().getDecorView();
        View patternView = setScreen.findViewById(R.id.pattern_set_view);
        TestSupport.drawPattern(patternView, 0, 1, 2, 5);
        TestSupport.drawPattern(patternView, 0, 3, 6, 7);
        assertEquals(app.getString(R.string.pattern_set_mismatch), text(root, R.id.pattern_set_tip));
        // the next drawing is a first one again
        TestSupport.drawPattern(patternView, 0, 1, 2, 5);
        assertEquals(app.getString(R.string.pattern_set_confirm), text(root, R.id.pattern_set_tip));
        // A mismatch stores nothing, and the pattern password reads back empty.
        assertEquals("", AppLockSettings.getInstance(app).getPatternPassword());
    }

    @Test
    public void appListHeaderCounts_rowTapLocksAndUnlocksInTable() {
        LockedAppsDb.getInstance(app).setLocked("com.example.notes", true);
        // With the lock off, the header counts 0 although Notes is in the table.
        AppLockSettings.getInstance(app).setOpen(false);
        ViewGroup list = listOf(Robolectric.setupActivity(AppListActivity.class));
        // The header plus the three apps.
        assertEquals(4, list.getChildCount());
        assertEquals(app.getString(R.string.installed_format, 3), text(list.getChildAt(0), R.id.installed_tv));
        assertEquals("0", text(list.getChildAt(0), R.id.protect_number_tv));

        AppLockSettings.getInstance(app).setOpen(true);
        // refresh reads the lock switch and the table again into the shown list.
        LaunchViewManager.getInstance(app).refresh();
        idle();
        assertEquals("1", text(list.getChildAt(0), R.id.protect_number_tv));
        assertEquals(R.drawable.app_lock, mark(list.getChildAt(2), R.id.app_lock_icon));

        // Tapping WhatsApp's row, child 3, writes the lock to the table and adds one to the header
        // count; a second tap undoes both.
        list.getChildAt(3).findViewById(R.id.root_view).performClick();
        idle();
        assertTrue(LockedAppsDb.getInstance(app).isLocked("com.whatsapp"));
        assertEquals(R.drawable.app_lock, mark(list.getChildAt(3), R.id.app_lock_icon));
        assertEquals("2", text(list.getChildAt(0), R.id.protect_number_tv));
        list.getChildAt(3).findViewById(R.id.root_view).performClick();
        idle();
        assertFalse(LockedAppsDb.getInstance(app).isLocked("com.whatsapp"));
        assertEquals(R.drawable.app_unlock, mark(list.getChildAt(3), R.id.app_lock_icon));
        assertEquals("1", text(list.getChildAt(0), R.id.protect_number_tv));
    }

    @Test
    public void appListScrollsByDragToTheLastApp_dragsTapNoRow_tapLocksIt() {
        for (int i = 10; i < 40; i++) {
            // The labels "Zapp 10" to "Zapp 39" sort after the three set-up apps, so "Zapp 39"
            // becomes the last row.
            TestSupport.installLaunchableApp("com.example.app" + i, "Zapp " + i);
        }
        RecyclerView list = (RecyclerView) listOf(Robolectric.setupActivity(AppListActivity.class));
        float x = list.getWidth() / 2f;
        // Drags from near the bottom to near the top until the list cannot scroll further, with at
        // most 30 drags.
        for (int i = 0; i < 30 && list.canScrollVertically(1); i++) {
            drag(list, x, list.getHeight() - 10, x, 10);
        }
        assertFalse(list.canScrollVertically(1));
        // None of the drags counts as a tap on a row.
        for (int i = 10; i < 40; i++) {
            assertFalse(LockedAppsDb.getInstance(app).isLocked("com.example.app" + i));
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals("Zapp 39", text(last, R.id.app_name));
        float lastY = last.getTop() + last.getHeight() / 2f;
        // A drag whose start and end are the same point is a tap, and it locks the last app.
        drag(list, x, lastY, x, lastY);
        assertTrue(LockedAppsDb.getInstance(app).isLocked("com.example.app39"));
    }

    @Test
    public void fingerprintSwitch_turnsSettingOnAndOff_orOffersEnrolmentWithoutFinger() {
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        // The hardware is present, but no finger is enrolled yet.
        fingerprints.setIsHardwareDetected(true);
        ViewGroup list = listOf(Robolectric.setupActivity(AppListActivity.class));
        // Child 0 is the list's header, which holds the fingerprint switch.
        list.getChildAt(0).findViewById(R.id.finger_switch).performClick();
        // Without an enrolled finger, the switch leaves the setting off and offers enrolment in a
        // dialog.
        assertFalse(AppLockSettings.getInstance(app).isFingerprintEnabled());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.setting_dialog_notify_add_finger_title),
                shadowOf(dialog).getTitle().toString());
        dialog.dismiss();

        // With one enrolled finger, the switch turns the setting and its checked state on, and a
        // second click turns both off.
        fingerprints.setDefaultFingerprints(1);
        list.getChildAt(0).findViewById(R.id.finger_switch).performClick();
        assertTrue(AppLockSettings.getInstance(app).isFingerprintEnabled());
        assertTrue(((android.widget.CompoundButton) list.getChildAt(0).findViewById(R.id.finger_switch)).isChecked());
        list.getChildAt(0).findViewById(R.id.finger_switch).performClick();
        assertFalse(AppLockSettings.getInstance(app).isFingerprintEnabled());
        assertFalse(((android.widget.CompoundButton) list.getChildAt(0).findViewById(R.id.finger_switch)).isChecked());
    }

    @Test
    public void withoutUsageAccess_headerOffersAccessButtonOpeningUsageAccessScreen() {
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        Activity listScreen = Robolectric.setupActivity(AppListActivity.class);
        View header = listOf(listScreen).getChildAt(0);
        // With access refused, the header carries the access button, which opens the system's
        // usage access screen.
        assertNotNull(header.findViewById(R.id.give_access_btn));
        header.findViewById(R.id.give_access_btn).performClick();
        Intent intent = shadowOf(listScreen).getNextStartedActivity();
        assertEquals("com.android.settings.Settings$UsageAccessSettingsActivity", intent.getComponent().getClassName());
    }

    @Test
    public void refreshReloadsEntriesAndCountsIntoShownList() {
        ViewGroup list = listOf(Robolectric.setupActivity(AppListActivity.class));
        // The app is installed and locked after the list is shown, then picked up by refresh.
        TestSupport.installLaunchableApp("com.example.camera", "Camera");
        LockedAppsDb.getInstance(app).setLocked("com.example.camera", true);
        LaunchViewManager.getInstance(app).refresh();
        idle();
        assertEquals(5, list.getChildCount());
        // "Camera" sorts first, so it becomes child 1, and the header counts four apps with one
        // locked.
        assertEquals("Camera", text(list.getChildAt(1), R.id.app_name));
        assertEquals(R.drawable.app_lock, mark(list.getChildAt(1), R.id.app_lock_icon));
        assertEquals(app.getString(R.string.installed_format, 4), text(list.getChildAt(0), R.id.installed_tv));
        assertEquals("1", text(list.getChildAt(0), R.id.protect_number_tv));
    }

    private void setUsageAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private static ViewGroup listOf(Activity appList) {
        return (ViewGroup) appList.findViewById(R.id.app_list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int mark(View row, int id) {
        // Reads the drawable resource a view's background was created from, which tells the lock
        // and checkbox images apart.
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Touches the view from one point to another (the same point: a tap), in its own coordinates. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Five MOVE events split the way evenly, 10 ms apart, and the UP comes at 60 ms. For
        // example, going from 0.8 to 0.2 of a width, each step moves 0.12 of it.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 5; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 5, fromY + (toY - fromY) * step / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    private static void idle() {
        // Unlike AppStartTest's idle, this also runs tasks delayed by up to a second.
        TestSupport.settle();
    }
}
