/*
 * Robolectric checks of the shared base classes. PasswordManager storing and checking a pattern
 * and a PIN. The unlock type and flags written through AppLockSettings and read back through
 * AppSettings. Then the email validator, the usage-access permission check, and LockUtils' stack
 * of live activities. Singletons are dropped before each test, so each test gets instances bound
 * to its own application.
 */
package com.ralsadex.applock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import com.ralsadex.applock.module.setting.activity.AboutApplockActivity;
import com.ralsadex.applock.settings.AppLockSettings;
import com.ralsadex.applock.utils.PermissionChecker;
import com.ralsadex.applockpubliclibrary.library.module.function.EmailValidator;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.PasswordManager;
import com.ralsadex.applockpubliclibrary.library.prefs.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseClassesTest {
    private Context app;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void storedPatternAndPinAreChecked_passwordAndPermissionChecksFollow() {
        PasswordManager passwords = PasswordManager.getInstance(app);
        assertFalse(passwords.havePwd());
        assertFalse(LockUtils.isPasswordSet(app));
        // With nothing stored, no password counts as set and a pattern check fails.
        assertFalse(passwords.checkPatternPwd(""));

        passwords.setPatternPwd("0367");
        assertTrue(passwords.havePwd());
        assertTrue(LockUtils.isPasswordSet(app));
        assertTrue(passwords.checkPatternPwd("0367"));
        assertFalse(passwords.checkPatternPwd("0368"));
        // Checks are per type: the same digits fail as a PIN while only a pattern is stored.
        assertFalse(passwords.checkPinPwd("0367"));
        assertTrue(AppSettings.getInstance(app).isPatternUnlock());
        // Setting a pattern also marks the unlock type as pattern and a password as set.
        assertTrue(AppSettings.getInstance(app).isPasswordSet());

        passwords.setPinPwd("1234");
        assertTrue(passwords.checkPinPwd("1234"));
        assertFalse(passwords.checkPinPwd("4321"));
        // A PIN set later switches the type to PIN.
        assertTrue(AppSettings.getInstance(app).isPinUnlock());

        // From 5.0 on the lock needs usage access, password or not.
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_DEFAULT);
        // MODE_DEFAULT fails the check, and MODE_ALLOWED below passes it.
        assertFalse(PermissionChecker.hasRequiredPermission(app));
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        assertTrue(PermissionChecker.hasRequiredPermission(app));
    }

    @Test
    public void unlockTypeLockAndFingerprintWrittenByAppLockSettingsReadBackThroughAppSettings() {
        AppSettings settings = AppSettings.getInstance(app);
        AppLockSettings appLockSettings = AppLockSettings.getInstance(app);
        // Unlock type 2 reads back as pattern, and 1 as PIN.
        appLockSettings.setUnlockType(2);
        appLockSettings.setOpen(false);
        appLockSettings.setFingerprintEnabled(true);
        assertTrue(settings.isPatternUnlock());
        assertFalse(settings.isPinUnlock());
        // Turning the lock off is read back through isOpen.
        assertFalse(settings.isOpen());
        assertTrue(settings.isFingerprintEnabled());

        appLockSettings.setUnlockType(1);
        appLockSettings.setFingerprintEnabled(false);
        assertTrue(settings.isPinUnlock());
        assertFalse(settings.isPatternUnlock());
        assertFalse(settings.isFingerprintEnabled());
    }

    @Test
    public void emailValidatorAcceptsAnAddressAndRefusesMalformedOnes() {
        assertTrue(EmailValidator.isValid("me@example.com"));
        assertFalse(EmailValidator.isValid("me@example"));
        assertFalse(EmailValidator.isValid("me.example.com"));
        assertFalse(EmailValidator.isValid(null));
    }

    @Test
    public void baseActivityIsInTheStackWhileItLives() {
        ActivityController<AboutApplockActivity> about = Robolectric.buildActivity(AboutApplockActivity.class).setup();
        // The newest live activity is the last element of the stack.
        assertSame(about.get(), LockUtils.getActivityStack().get(LockUtils.getActivityStack().size() - 1));

        about.pause().stop().destroy();
        // Destroying the screen removes it from the stack.
        assertFalse(LockUtils.getActivityStack().contains(about.get()));
    }
}
