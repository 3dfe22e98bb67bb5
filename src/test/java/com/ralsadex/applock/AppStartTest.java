/*
 * Robolectric tests that drive the app's screens through their lifecycles and check which screen
 * starts next and what gets stored. Each test drops the singletons, fetches PasswordManager anew
 * and grants usage access, then sets a password or settings before building activities.
 * nextStarted runs the main looper and takes one started intent at a time, so a test can count
 * unlock screens. open moves from one screen to the one it asked for, in the order the system
 * would.
 */
package com.ralsadex.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.module.launch.activity.AppListActivity;
import com.ralsadex.applock.module.launch.activity.LaunchActivity;
import com.ralsadex.applock.module.launch.activity.RecommendGuideActivity;
import com.ralsadex.applock.module.lock.locker.activity.PatternUnlockActivity;
import com.ralsadex.applock.module.lock.locker.activity.PinUnlockActivity;
import com.ralsadex.applock.module.setting.activity.AboutApplockActivity;
import com.ralsadex.applock.module.setting.activity.ManageSpaceActivity;
import com.ralsadex.applock.module.setting.activity.PasswordSettingActivity;
import com.ralsadex.applock.module.setting.activity.PrivacyPolicyActivity;
import com.ralsadex.applock.module.setting.activity.ResetPatternLockActivity;
import com.ralsadex.applock.module.setting.activity.SettingsActivity;
import com.ralsadex.applock.module.view.BackViewDefaultRightWrapper;
import com.ralsadex.applock.settings.AppLockSettings;
import com.ralsadex.applockpubliclibrary.library.LockManager;
import com.ralsadex.applockpubliclibrary.library.module.function.db.LockedAppsDb;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.PasswordManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Scanner;

/** The app from its launcher: lock at start, relock, settings, manage space, receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class AppStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PasswordManager passwords;

    @Before
    public void setUp() {
        // Must come before getInstance, so that the getInstance below builds a password manager
        // bound to this test's application.
        TestSupport.resetSingletons();
        passwords = PasswordManager.getInstance(app);
        // Usage access is granted by default; tests that need it refused set another mode after
        // this.
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void noPassword_launcherOpensGuide() {
        // Only create runs, and that is already enough for the launcher with no password to start
        // the guide and finish itself.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).create().get();
        assertEquals(RecommendGuideActivity.class.getName(), nextStarted());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void pattern_launcherShowsIt_wrongShowsError_rightOpensAppList() {
        // A pattern is stored as its cells in drawing order, each numbered row * 3 + column, so
        // "01258" is the top row and then down the right column.
        passwords.setPatternPwd("01258");
        // With the guide marked done and usage access granted, the right pattern leads to the app
        // list, not to the guide as in the PIN test.
        AppLockSettings.getInstance(app).setGuideCompleted(true);
        LaunchActivity launch = Robolectric.setupActivity(LaunchActivity.class);
        // Lets the pattern view lay out, since drawPattern places its touches from the view's
        // width and height.
        idle();
        View pattern = launch.findViewById(R.id.window_pattern_lock_default);
        assertEquals(View.GONE, launch.findViewById(R.id.window_pin_lock_icon_view).getVisibility());
        // The first three cells of the stored pattern still make a wrong pattern, and no screen
        // starts.
        TestSupport.drawPattern(pattern, 0, 1, 2);
        assertTrue("error menu", errorShown(launch));
        assertNull(nextStarted());
        TestSupport.drawPattern(pattern, 0, 1, 2, 5, 8);
        assertEquals(AppListActivity.class.getName(), nextStarted());
    }

    @Test
    public void pin_wrongShowsError_rightOpensGuideWhenNotCompletedWithoutUsageAccess() {
        passwords.setPinPwd("1234");
        // Refused after setUp; with the guide also not marked done, the right PIN then starts the
        // guide.
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        LaunchActivity launch = Robolectric.setupActivity(LaunchActivity.class);
        View keyboard = launch.findViewById(R.id.window_pin_lock_icon_view);
        assertEquals(View.GONE, launch.findViewById(R.id.window_pattern_lock_default).getVisibility());
        TestSupport.typePin(keyboard, "9999");
        assertTrue("error menu", errorShown(launch));
        TestSupport.typePin(keyboard, "1234");
        assertEquals(RecommendGuideActivity.class.getName(), nextStarted());
    }

    @Test
    public void fingerprintSuccessOpensAppList() {
        passwords.setPinPwd("1234");
        // The fingerprint path needs the setting on, hardware detected and a finger enrolled, and
        // all three are set before the screen starts.
        AppLockSettings.getInstance(app).setFingerprintEnabled(true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setHasEnrolledFingerprints(true);
        Robolectric.setupActivity(LaunchActivity.class);
        // Delivers a success to the authentication the screen started during setup.
        fingerprints.authenticationSucceeds();
        assertEquals(AppListActivity.class.getName(), nextStarted());
    }

    @Test
    public void relock_onComingToForeground_notBetweenOwnScreens() {
        passwords.setPinPwd("1234");
        // With a PIN set, opening the list starts the PIN unlock screen at once.
        ActivityController<AppListActivity> list = Robolectric.buildActivity(AppListActivity.class).setup();
        assertEquals(PinUnlockActivity.class.getName(), nextStarted());
        list.get().findViewById(R.id.settings_btn).performClick();
        ActivityController<SettingsActivity> settings = open(list, SettingsActivity.class);
        // This is the system's order when going back: the top screen pauses, the list restarts and
        // resumes, then the top screen stops. One of the app's screens stays started throughout,
        // so no unlock screen follows.
        settings.pause();
        list.restart().resume();
        settings.stop().destroy();
        assertNull("own screens", nextStarted());

        // Stopping the list with no other screen of the app left started, then restarting it,
        // counts as coming back to the foreground.
        list.pause().stop();
        list.restart();
        assertEquals(PinUnlockActivity.class.getName(), nextStarted());
    }

    @Test
    public void relock_afterTripsToUsageAccessSettings_oneReturnOneUnlockScreen_evenWhileAnotherScreenCounts() {
        passwords.setPatternPwd("01258");
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        ActivityController<AppListActivity> list = Robolectric.buildActivity(AppListActivity.class).setup();
        // Takes the unlock screen the list started on setup, so the counts below begin from
        // nothing queued.
        nextStarted();
        // Makes two trips to the usage access settings screen, each through the access button on
        // the list's first row.
        for (int tap = 0; tap < 2; tap++) {
            ((ViewGroup) list.get().findViewById(R.id.app_list)).getChildAt(0).findViewById(R.id.give_access_btn).performClick();
            assertEquals("com.android.settings.Settings$UsageAccessSettingsActivity", nextStarted());
        }
        list.pause().stop();
        // Granting access while away brings the list back, and the two taps still give a single
        // return.
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        assertEquals("brought back", AppListActivity.class.getName(), nextStarted());
        assertNull("by one watcher", nextStarted());
        list.restart();
        assertEquals(PatternUnlockActivity.class.getName(), nextStarted());
        // One restart after the trips gives exactly one unlock screen.
        assertNull("only one", nextStarted());

        // Neither this extra started screen nor the jump-to-setting flag stops the relock after
        // the list is stopped and restarted.
        Robolectric.buildActivity(SettingsActivity.class).setup(); // still counts as started
        AppLockSettings.getInstance(app).setJumpToSetting(true);
        list.pause().stop();
        list.restart();
        assertEquals(PatternUnlockActivity.class.getName(), nextStarted());
    }

    @Test
    public void settingsLockOff_appListShowsNoProtectedAppsAndUnlockedIcons() {
        TestSupport.installLaunchableApp("com.example.notes", "Notes");
        // One app is locked in the table, so the header counts 1 while the lock is on.
        LockedAppsDb.getInstance(app).setLocked("com.example.notes", true);
        ActivityController<AppListActivity> list = Robolectric.buildActivity(AppListActivity.class).setup();
        ViewGroup rows = (ViewGroup) list.get().findViewById(R.id.app_list);
        assertEquals("1", text(rows.getChildAt(0), R.id.protect_number_tv));
        list.get().findViewById(R.id.settings_btn).performClick();
        ActivityController<SettingsActivity> settings = open(list, SettingsActivity.class);
        // Turns the app lock off from the settings screen before going back to the list.
        settings.get().findViewById(R.id.switch_app_lock).performClick();
        settings.pause();
        list.restart().resume();
        // Lets the list lay out its changed rows before they are read.
        TestSupport.settle();
        assertEquals("0", text(rows.getChildAt(0), R.id.protect_number_tv));
        // Child 0 is the header, so child 1 is the first app row, and with the lock off it shows
        // the unlocked icon.
        assertEquals(R.drawable.app_unlock,
                shadowOf(rows.getChildAt(1).findViewById(R.id.app_lock_icon).getBackground()).getCreatedFromResId());
    }

    @Test
    public void relockTimingChosenIsStoredAsItsTime() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.rl_relock).performClick();
        // Item 2 of the relock list is stored as 60000 ms, one minute. The label at the same index
        // of lock_screen_mode_value is shown.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(60000L, LockManager.getInstance().getExitTime());
        assertEquals(app.getResources().getStringArray(R.array.lock_screen_mode_value)[2],
                text(settings.getWindow().getDecorView(), R.id.tv_relock_time));
    }

    @Test
    public void passwordSettingsShowType_resetPatternStoresItAndClosesWithToast() {
        passwords.setPinPwd("1234");
        ActivityController<PasswordSettingActivity> screen = Robolectric.buildActivity(PasswordSettingActivity.class).setup();
        // With a PIN set, the PIN line is shown and the pattern line is hidden.
        assertTypeShown(screen.get(), R.id.tv_pinMode, R.id.tv_patternMode);
        // Taken here so that the next intent open reads is the reset screen's, not the unlock
        // screen's.
        nextStarted(); // the unlock screen
        screen.get().findViewById(R.id.rl_pattern).performClick();
        Activity reset = open(screen, ResetPatternLockActivity.class).get();
        idle();
        // Drawn twice, the pattern 0, 3, 6, 7 (down the left column, then one step right) is
        // stored as "0367"; the second drawing confirms the first.
        TestSupport.drawPattern(reset.findViewById(R.id.pattern_set_view), 0, 3, 6, 7);
        TestSupport.drawPattern(reset.findViewById(R.id.pattern_set_view), 0, 3, 6, 7);
        assertEquals("0367", AppLockSettings.getInstance(app).getPatternPassword());
        assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());
        // Coming back to the settings screen shows the new type, pattern, and hides PIN.
        screen.restart().resume();
        assertTypeShown(screen.get(), R.id.tv_patternMode, R.id.tv_pinMode);
    }

    @Test
    public void emailDialogKeepsEmptyOrMalformedWithError_storesValidOne() {
        // A stored backup address is pre-filled in the dialog, so confirming it unchanged stores
        // it as the email.
        AppLockSettings.getInstance(app).setBackupEmail("me@gmail.com");
        PasswordSettingActivity screen = Robolectric.setupActivity(PasswordSettingActivity.class);
        screen.findViewById(R.id.rl_email).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("the pre-filled address, confirmed", "me@gmail.com", AppLockSettings.getInstance(app).getEmail());
        screen.findViewById(R.id.rl_email).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText field = (EditText) dialog.findViewById(R.id.edit_text);
        assertFalse(dialog.findViewById(R.id.error_text).isShown());
        for (String address : new String[] {"", "me@example", "me@example.com"}) {
            field.setText(address);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(address, address.endsWith(".com"), !dialog.isShowing());
            assertEquals(address, !address.endsWith(".com"), dialog.findViewById(R.id.error_text).isShown());
        }
        assertEquals("me@example.com", AppLockSettings.getInstance(app).getEmail());
    }

    @Test
    public void aboutShowsVersion_linksOpenPolicyWithAssetTextAndOneWorkingBar() throws Exception {
        // The version name is set in the package info before the screen reads it at start.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.7";
        AboutApplockActivity about = Robolectric.setupActivity(AboutApplockActivity.class);
        assertEquals(app.getString(R.string.setting_about_version, "3.7"),
                text(about.getWindow().getDecorView(), R.id.tv_aboutAppVersion));
        int[] links = {R.id.tv_aboutEULA, R.id.tv_aboutPrivacyPolicy};
        String[] assets = {"EULA.txt", "Privacy_Policy.txt"};
        for (int i = 0; i < 2; i++) {
            about.findViewById(links[i]).performClick();
            // The policy screen is built from the intent the tapped link started, so the asset it
            // shows depends on which link was tapped.
            Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            // The \A delimiter matches only the start of input, so next returns the whole asset as
            // one token.
            assertEquals(new Scanner(app.getAssets().open(assets[i]), "UTF-8").useDelimiter("\\A").next(),
                    text(policy.getWindow().getDecorView(), R.id.tv_content));
            // The screen has no action bar; its title_bar view takes that place, and tapping that
            // view's first child finishes the screen.
            assertNull("its TitleBar is the one bar", policy.getActionBar());
            ((ViewGroup) policy.findViewById(R.id.title_bar)).getChildAt(0).performClick();
            assertTrue("back arrow", policy.isFinishing());
        }
    }

    @Test
    public void manageSpace_unlockWithFrom_backLeaves_passingClearsData() {
        passwords.setPatternPwd("01258");
        ActivityManager activityManager = app.getSystemService(ActivityManager.class);
        ActivityController<ManageSpaceActivity> manage = Robolectric.buildActivity(ManageSpaceActivity.class).setup();
        // The manage-space screen asks for the pattern unlock screen at once and puts its own name
        // in the from extra.
        PatternUnlockActivity unlock = open(manage, PatternUnlockActivity.class).get();
        assertEquals("ManageSpaceActivity", unlock.getIntent().getStringExtra("from"));
        // Backing out of the unlock leaves the manage screen finishing and the app's data kept.
        unlock.onBackPressed();
        assertTrue(manage.get().isFinishing());
        assertFalse(shadowOf(activityManager).isApplicationUserDataCleared());
        // The first controller is destroyed before a second manage screen is built for the passing
        // case.
        manage.destroy();

        manage = Robolectric.buildActivity(ManageSpaceActivity.class).setup();
        unlock = open(manage, PatternUnlockActivity.class).get();
        idle();
        // The right pattern (top row, then right column) clears the app's user data and finishes
        // the manage screen.
        TestSupport.drawPattern(unlock.findViewById(R.id.window_pattern_lock_default), 0, 1, 2, 5, 8);
        assertTrue(shadowOf(activityManager).isApplicationUserDataCleared());
        assertTrue(manage.get().isFinishing());
    }

    @Test
    public void packageAddedBroadcastSetsInstalledFlag() {
        // Robolectric registers a manifest receiver with its actions only (not the manifest's
        // package: scheme), so the broadcast goes without the package data a device adds.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED));
        // The broadcast is delivered on the main looper, so the looper must run before the flag is
        // read.
        idle();
        assertTrue(AppLockSettings.getInstance(app).isAppInstalled());
    }

    /** Opens the screen from asked for over it, in the order the system runs their lifecycles. */
    private <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so a later nextStarted does not
        // see it again.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The caller pauses, the new screen runs through resume, and only then does the caller
        // stop. Stopping the caller first would leave no started screen for a moment, the state in
        // which the relock tests see an unlock screen start.
        from.pause();
        ActivityController<T> to = Robolectric.buildActivity(cls, intent).setup();
        from.stop();
        return to;
    }

    /** Class name of the next activity the app started, or null. */
    private String nextStarted() {
        // Runs posted work first, so that starts posted to the looper are recorded before reading.
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Returns null when nothing is queued; each call takes one intent, so repeated calls walk
        // the starts in order.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private void setUsageAccess(int mode) {
        // Sets the usage stats op for this app's uid and package, the mode that the app's
        // permission check reads.
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private static boolean errorShown(Activity activity) {
        // The error shows as the second item of the title bar's right wrapper.
        return ((BackViewDefaultRightWrapper) activity.findViewById(R.id.right_wrapper)).getSecondItemView().isShown();
    }

    private static void assertTypeShown(Activity screen, int shown, int hidden) {
        assertEquals(View.VISIBLE, screen.findViewById(shown).getVisibility());
        assertEquals(View.GONE, screen.findViewById(hidden).getVisibility());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the tasks due now on the main looper; delayed ones wait, unlike in
        // TestSupport.settle.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
