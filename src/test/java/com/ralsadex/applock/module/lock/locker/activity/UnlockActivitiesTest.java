/*
 * Robolectric tests for the pattern and PIN unlock screens, run on a fixed 360 by 720 dp screen.
 * Each test clears singleton state, stores a password or fingerprint setup through the shared
 * singletons, builds a fully resumed activity and drives it through TestSupport input helpers, the
 * fingerprint shadow or menu clicks. The tests then check whether the screen finishes, which views
 * are shown and which settings were written. Settings persist in the singletons across activity
 * instances, so several tests build a second screen to prove a toggle survives into the next
 * start. Timed behaviour is checked by advancing the paused main looper clock.
 */
package com.ralsadex.applock.module.lock.locker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.TestSupport;
import com.ralsadex.applock.module.lock.locker.view.LockPatternView;
import com.ralsadex.applock.module.lock.locker.view.numberPwd.NumberKeyboard;
import com.ralsadex.applock.module.view.BackViewDefaultRightWrapper;
import com.ralsadex.applock.settings.AppLockSettings;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.PasswordManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The size qualifier gives the activities a real screen, so layout produces measured views; the
 * width check on the pattern view depends on this.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class UnlockActivitiesTest {
    /**
     * Application context passed to the PasswordManager and AppLockSettings singletons and used
     * for resource lookups.
     */
    private Context context;

    @Before
    public void setUp() {
        // Clears singleton state so a password, setting or fingerprint state written by one test
        // cannot carry into the next.
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void rightPatternFinishesAndWrongOneShowsErrorAndMenuThenClears() {
        // The stored pattern is a string of cell indices; drawing 0, 1, 2, 5, 8 below matches it,
        // while 0, 1, 2 is only a prefix and must be rejected.
        PasswordManager.getInstance(context).setPatternPwd("01258");
        PatternUnlockActivity activity = Robolectric.buildActivity(PatternUnlockActivity.class).setup().get();
        LockPatternView patternView = (LockPatternView) activity.findViewById(R.id.window_pattern_lock_default);
        // The drawing steps below touch cells by position, which means nothing on an unmeasured
        // view.
        assertTrue("pattern view laid out", patternView.getWidth() > 0);
        int error = context.getResources().getColor(R.color.lock_pattern_view_error_color);

        // A wrong pattern must keep the screen open, draw in the error colour and reveal the
        // menu's second item.
        TestSupport.drawPattern(patternView, 0, 1, 2);
        assertFalse(activity.isFinishing());
        assertTrue(drawnColors(patternView).contains(error));
        assertTrue("menu shown", rightWrapper(activity).getSecondItemView().isShown());

        // Idling 500 ms and then 100 ms brackets the clear delay: the error colour must still be
        // drawn at 500 ms and gone by 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(drawnColors(patternView).contains(error));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse("cleared after 600 ms", drawnColors(patternView).contains(error));

        // After the error clears, the full stored pattern unlocks and finishes the activity.
        TestSupport.drawPattern(patternView, 0, 1, 2, 5, 8);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rightPinFinishesAndWrongOneShakesClearsAndShowsError() {
        PasswordManager.getInstance(context).setPinPwd("1234");
        PinUnlockActivity activity = Robolectric.buildActivity(PinUnlockActivity.class).setup().get();
        NumberKeyboard keyboard = (NumberKeyboard) activity.findViewById(R.id.number_keyboard);
        ViewGroup processor = (ViewGroup) activity.findViewById(R.id.number_keyboard_processor);
        // The first child of the keyboard processor holds one indicator view per typed digit.
        ViewGroup indicators = (ViewGroup) processor.getChildAt(0);

        TestSupport.typePin(keyboard, "9999");
        assertFalse(activity.isFinishing());
        // Exactly one animation must have been started on the processor for a single wrong PIN.
        assertEquals("shakes", 1, shadowOf(processor).getAnimations().size());
        assertTrue("menu shown", rightWrapper(activity).getSecondItemView().isShown());
        // the shake has ended (typePin idles): indicators and keyboard are cleared
        for (int i = 0; i < indicators.getChildCount(); i++) {
            assertFalse(indicators.getChildAt(i).isSelected());
            assertTrue(indicators.getChildAt(i).isEnabled());
        }

        // After a wrong attempt the same screen still accepts the correct PIN.
        TestSupport.typePin(keyboard, "1234");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fingerprintSuccessFinishesAndErrorsShowTheirTipStates() {
        enableFingerprint();
        PatternUnlockActivity activity = Robolectric.buildActivity(PatternUnlockActivity.class).setup().get();
        View tipWrapper = activity.findViewById(R.id.finger_print_tip_wrapper);
        TextView tip = (TextView) activity.findViewById(R.id.finger_print_tip);
        // With hardware detected, fingerprints enrolled and the setting on, the pattern screen
        // shows the fingerprint tip.
        assertEquals(View.VISIBLE, tipWrapper.getVisibility());

        // One failed touch turns the tip red and starts an animation on it.
        fingerprintManager().authenticationFails();
        assertEquals(context.getResources().getColor(R.color.red1), tip.getCurrentTextColor());
        assertNotNull("shakes", tip.getAnimation());

        // A cancel error must hide the tip as INVISIBLE rather than show error text; the shadow
        // has no call for errors, so the stored callback is invoked directly.
        pendingFingerprintCallback().onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "cancelled");
        assertEquals(View.INVISIBLE, tip.getVisibility());

        // Four more failures make five in total with the one above; this must show the no-attempt
        // text in gray while the activity stays open.
        for (int i = 0; i < 4; i++) {
            fingerprintManager().authenticationFails();
        }
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(context.getString(R.string.finger_print_no_available_attempt), tip.getText().toString());
        assertEquals(context.getResources().getColor(R.color.gray4), tip.getCurrentTextColor());
        assertFalse(activity.isFinishing());

        // After the lockout a new screen offers no fingerprint; once it ends, a finger unlocks.
        PinUnlockActivity locked = Robolectric.buildActivity(PinUnlockActivity.class).setup().get();
        // A screen created during the lockout hides the fingerprint tip entirely.
        assertEquals(View.GONE, locked.findViewById(R.id.finger_print_tip_wrapper).getVisibility());
        // Advancing the looper clock 31 seconds must end the lockout, so the next screen offers
        // the fingerprint again and hides the PIN indicators.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        PinUnlockActivity pin = Robolectric.buildActivity(PinUnlockActivity.class).setup().get();
        assertEquals(View.VISIBLE, pin.findViewById(R.id.finger_print_tip_wrapper).getVisibility());
        assertEquals(View.GONE, pin.findViewById(R.id.number_keyboard_processor).getVisibility());
        // a typed digit swaps the tip for the PIN indicators
        TestSupport.typePin(pin.findViewById(R.id.number_keyboard), "1");
        assertEquals(View.GONE, pin.findViewById(R.id.finger_print_tip_wrapper).getVisibility());
        assertEquals(View.VISIBLE, pin.findViewById(R.id.number_keyboard_processor).getVisibility());
        // A matching finger still unlocks after a digit has been typed.
        fingerprintManager().authenticationSucceeds();
        assertTrue(pin.isFinishing());
    }

    @Test
    public void randomKeyboardToggleChangesKeyboardCheckboxAndSettingAndNextStart() {
        PasswordManager.getInstance(context).setPinPwd("1234");
        PinUnlockActivity activity = Robolectric.buildActivity(PinUnlockActivity.class).setup().get();
        NumberKeyboard keyboard = (NumberKeyboard) activity.findViewById(R.id.number_keyboard);
        // After the reset the keys start in their normal order.
        assertFalse(keyboard.getDisorganizeMode());

        // The second menu item on the PIN screen toggles shuffling, ticks its checkbox and stores
        // the setting.
        rightWrapper(activity).getSecondItemView().performClick();
        assertTrue(keyboard.getDisorganizeMode());
        assertTrue(rightWrapper(activity).getSecondItemCbView().isChecked());
        assertTrue(AppLockSettings.getInstance(context).isRandomKeyboard());

        // A new PIN screen reads the stored setting, so it starts shuffled and checked.
        PinUnlockActivity next = Robolectric.buildActivity(PinUnlockActivity.class).setup().get();
        assertTrue(((NumberKeyboard) next.findViewById(R.id.number_keyboard)).getDisorganizeMode());
        assertTrue(rightWrapper(next).getSecondItemCbView().isChecked());
        // the shuffled keys still type the stored PIN
        TestSupport.typePin(next.findViewById(R.id.number_keyboard), "1234");
        assertTrue(next.isFinishing());
    }

    @Test
    public void invisiblePatternToggleChangesViewCheckboxAndSettingAndNextStart() {
        // The same toggle on the pattern screen switches stealth mode instead of shuffling.
        PasswordManager.getInstance(context).setPatternPwd("01258");
        PatternUnlockActivity activity = Robolectric.buildActivity(PatternUnlockActivity.class).setup().get();
        LockPatternView patternView = (LockPatternView) activity.findViewById(R.id.window_pattern_lock_default);
        assertFalse(patternView.isInStealthMode());
        assertFalse(rightWrapper(activity).getSecondItemCbView().isChecked());

        rightWrapper(activity).getSecondItemView().performClick();
        assertTrue(patternView.isInStealthMode());
        assertTrue(rightWrapper(activity).getSecondItemCbView().isChecked());
        // The stored setting is the inverse of the checkbox: checked means the pattern is not
        // visible.
        assertFalse(AppLockSettings.getInstance(context).isPatternVisible());

        PatternUnlockActivity next = Robolectric.buildActivity(PatternUnlockActivity.class).setup().get();
        assertTrue(((LockPatternView) next.findViewById(R.id.window_pattern_lock_default)).isInStealthMode());
        assertTrue(rightWrapper(next).getSecondItemCbView().isChecked());
    }

    @Test
    public void backFinishesEveryActivityInLockUtilsStack() {
        // Back on either unlock screen must finish every open unlock activity; the two rounds
        // cover both stacking orders.
        PasswordManager.getInstance(context).setPinPwd("1234");
        Activity first = Robolectric.buildActivity(PinUnlockActivity.class).setup().get();
        PatternUnlockActivity pattern = Robolectric.buildActivity(PatternUnlockActivity.class).setup().get();
        pattern.onBackPressed();
        assertTrue(first.isFinishing());
        assertTrue(pattern.isFinishing());

        // Second round reverses the order: pattern screen below, PIN screen on top.
        Activity other = Robolectric.buildActivity(PatternUnlockActivity.class).setup().get();
        PinUnlockActivity pin = Robolectric.buildActivity(PinUnlockActivity.class).setup().get();
        pin.onBackPressed();
        assertTrue(other.isFinishing());
        assertTrue(pin.isFinishing());
    }

    /**
     * The right wrapper holds the menu button and the second item with its checkbox on both unlock
     * screens.
     */
    private static BackViewDefaultRightWrapper rightWrapper(Activity activity) {
        return (BackViewDefaultRightWrapper) activity.findViewById(R.id.right_wrapper);
    }

    /**
     * Sets the setting, hardware and enrolment flags, plus a PIN, so the unlock screens offer
     * fingerprint.
     */
    private void enableFingerprint() {
        PasswordManager.getInstance(context).setPinPwd("1234");
        AppLockSettings.getInstance(context).setFingerprintEnabled(true);
        fingerprintManager().setIsHardwareDetected(true);
        fingerprintManager().setHasEnrolledFingerprints(true);
    }

    private ShadowFingerprintManager fingerprintManager() {
        // Shadow.extract returns the Robolectric shadow behind the system fingerprint service,
        // which the tests use to report touches.
        return Shadow.extract(context.getSystemService(Context.FINGERPRINT_SERVICE));
    }

    /** The framework callback the helper registered, for errors the shadow cannot send. */
    private static FingerprintManager.AuthenticationCallback pendingFingerprintCallback() {
        // Reads the shadow's static pendingCallback field by reflection.
        return ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
    }

    /** Colours of the paths and circles the pattern view draws now. */
    private static List<Integer> drawnColors(View view) {
        // Records the colour of every path and circle drawn; other draw calls are not recorded.
        final List<Integer> colors = new ArrayList<Integer>();
        // Both overrides only record the colour and never draw, so the canvas needs no bitmap.
        view.draw(new Canvas() {
            @Override
            public void drawPath(Path path, Paint paint) {
                colors.add(paint.getColor());
            }

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        return colors;
    }
}
