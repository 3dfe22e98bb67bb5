/*
 * Robolectric tests for the forgotten-password screen opened from the unlock menu. Each test
 * starts a stub HTTP server on a free port with a temporary outbox file and points the app at it
 * through the applock.server system property; tearDown clears the property and stops the server.
 * The outbox receives a tab-separated line naming the recipient and code, which the tests compare
 * with the code stored in settings. Sending finishes on a background thread, so waitUntil polls
 * while idling the paused main looper. The tests cover the mailed code, a Google account, network
 * or server failure, and the backup email.
 */
package com.ralsadex.applock.module.setting.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.TestSupport;
import com.ralsadex.applock.module.launch.activity.SplashSetProtectInfoActivity;
import com.ralsadex.applock.module.lock.locker.activity.PatternUnlockActivity;
import com.ralsadex.applock.module.lock.locker.activity.PinUnlockActivity;
import com.ralsadex.applock.settings.AppLockSettings;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.PasswordManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.AppLockServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
    /**
     * A fresh folder per test, so an existing outbox file proves a send happened in this test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Context context;
    private HttpServer server;
    private File outbox;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        outbox = new File(temp.getRoot(), "outbox.txt");
        // Port 0 lets the system pick a free port; the real one is read back from the server's
        // address.
        server = AppLockServer.start(0, temp.newFolder("themes"), outbox);
        // The outbox checks below pass only if the code is sent to this address.
        System.setProperty("applock.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // Clearing the property keeps later tests from reaching a stopped server.
        System.clearProperty("applock.server");
        AppLockServer.stop(server);
    }

    @Test
    public void mailedCodeOpensSetPasswordAndClosesUnlockScreensWrongOrEmptyCodeShowsError() throws Exception {
        // With an email stored and no Google account, the screen shows the email view and no
        // account view.
        AppLockSettings.getInstance(context).setEmail("me@example.com");
        PasswordManager.getInstance(context).setPatternPwd("01258");
        PatternUnlockActivity unlock = Robolectric.buildActivity(PatternUnlockActivity.class).setup().get();
        ForgetPassWordActivity forget = openFromUnlockMenu(unlock);
        assertNull(forget.findViewById(R.id.google_account_view));
        assertEquals("me@example.com", text(forget, R.id.email_address));
        View error = forget.findViewById(R.id.error_text);

        // Next with an empty code field must show the error text.
        forget.findViewById(R.id.bt_next).performClick();
        assertEquals("empty code", View.VISIBLE, error.getVisibility());

        final Button send = (Button) forget.findViewById(R.id.bt_send);
        send.performClick();
        // Waits for both the outbox file and the toast, since the send result arrives from another
        // thread.
        waitUntil(() -> outbox.exists() && ShadowToast.getLatestToast() != null);
        String code = AppLockSettings.getInstance(context).getVerificationCode();
        // The stored code must be six digits, and the outbox line reads to=address, a tab,
        // code=code and a newline.
        assertTrue(code.matches("\\d{6}"));
        assertEquals("to=me@example.com\tcode=" + code + "\n",
                new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8));
        assertEquals(context.getString(R.string.send_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, forget.findViewById(R.id.loading_view).getVisibility());
        // After a send the button shows a countdown such as 45s; ten seconds of looper time must
        // turn N into N minus 10.
        int before = seconds(send);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("counts down", before - 10, seconds(send));

        // Hiding the error first proves the wrong code below shows it again.
        error.setVisibility(View.INVISIBLE);
        // Appending a digit gives a seven-digit code, which must be rejected without closing
        // either screen.
        type(forget, code + "1");
        assertEquals("wrong code", View.VISIBLE, error.getVisibility());
        assertFalse(forget.isFinishing());
        assertFalse(unlock.isFinishing());

        // The right code starts the set-password screen, finishes both this screen and the unlock
        // screen, and clears the stored code to an empty string.
        type(forget, code);
        assertNextActivity(forget, SplashSetProtectInfoActivity.class);
        assertTrue(forget.isFinishing());
        assertTrue("AppLockEvent(2) closes the unlock screen", unlock.isFinishing());
        assertEquals("", AppLockSettings.getInstance(context).getVerificationCode());
    }

    @Test
    public void noNetworkOrServerDownShowsFailureAndSendComesBack() throws Exception {
        AppLockSettings.getInstance(context).setEmail("me@example.com");
        PasswordManager.getInstance(context).setPinPwd("1234");
        ForgetPassWordActivity forget = openFromUnlockMenu(
                Robolectric.buildActivity(PinUnlockActivity.class).setup().get());
        Button send = (Button) forget.findViewById(R.id.bt_send);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the send fails at once with the network error toast, so no
        // waiting is needed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send.performClick();
        assertEquals(context.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, forget.findViewById(R.id.loading_view).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Network restored but server stopped; resetting toasts lets waitUntil see only the new
        // toast.
        AppLockServer.stop(server);
        ShadowToast.reset();
        send.performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(R.string.send_failed), ShadowToast.getTextOfLatestToast());
        // After a failure the button shows its send label again instead of a countdown.
        assertEquals(context.getString(R.string.send), send.getText().toString());
        assertEquals(View.GONE, forget.findViewById(R.id.loading_view).getVisibility());
        assertFalse(outbox.exists());

        // the button is back: with the server up again, it sends
        server = AppLockServer.start(0, temp.getRoot(), outbox);
        System.setProperty("applock.server", "http://127.0.0.1:" + server.getAddress().getPort());
        send.performClick();
        waitUntil(() -> outbox.exists());
    }

    @Test
    public void googleAccountConfirmedOpensSetPasswordAndClosesUnlockScreens() throws Exception {
        AccountManager accounts = AccountManager.get(context);
        // A registered Google account makes the screen show the account view and drop the email
        // view.
        shadowOf(accounts).addAuthenticator("com.google");
        shadowOf(accounts).addAccount(new Account("me@gmail.com", "com.google"));
        PasswordManager.getInstance(context).setPinPwd("1234");
        PinUnlockActivity unlock = Robolectric.buildActivity(PinUnlockActivity.class).setup().get();
        final ForgetPassWordActivity forget = openFromUnlockMenu(unlock);
        assertNotNull(forget.findViewById(R.id.google_account_view));
        assertNull(forget.findViewById(R.id.email_view));

        forget.findViewById(R.id.bt_next).performClick();
        // Confirming the account closes the unlock screen from another thread, so the test waits
        // for it.
        waitUntil(() -> unlock.isFinishing());
        assertTrue(forget.isFinishing());
        assertNextActivity(forget, SplashSetProtectInfoActivity.class);
    }

    @Test
    public void onlyBackupEmailLeftIsWhereTheCodeGoes() throws Exception {
        // With only a backup email stored, that address is shown and receives the code.
        AppLockSettings.getInstance(context).setBackupEmail("old@gmail.com");
        PasswordManager.getInstance(context).setPinPwd("1234");
        ForgetPassWordActivity forget = openFromUnlockMenu(
                Robolectric.buildActivity(PinUnlockActivity.class).setup().get());
        assertEquals("old@gmail.com", text(forget, R.id.email_address));

        forget.findViewById(R.id.bt_send).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(R.string.send_successful), ShadowToast.getTextOfLatestToast());
        assertEquals("to=old@gmail.com\tcode=" + AppLockSettings.getInstance(context).getVerificationCode() + "\n",
                new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8));
    }

    /** Opens the unlock screen's menu, taps its first item and builds the screen it starts. */
    private static ForgetPassWordActivity openFromUnlockMenu(Activity unlock) {
        unlock.findViewById(R.id.right_wrapper).findViewById(R.id.right_wrapper_menu_btn).performClick();
        // The unlock menu is a popup window, so its item is found in the latest popup's content.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_forget_password).performClick();
        Intent intent = assertNextActivity(unlock, ForgetPassWordActivity.class);
        // Building from the started intent passes on whatever extras the unlock screen put in it.
        return Robolectric.buildActivity(ForgetPassWordActivity.class, intent).setup().get();
    }

    private static Intent assertNextActivity(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent from the queue, so each call checks the next
        // start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Sets the code field and presses Next, as a user entering a code would.
     */
    private static void type(Activity forget, String code) {
        ((TextView) forget.findViewById(R.id.edit_text)).setText(code);
        forget.findViewById(R.id.bt_next).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Parses the countdown label, for example 45s gives 45; fails the test if the button shows
     * anything else.
     */
    private static int seconds(Button send) {
        String text = send.getText().toString();
        assertTrue(text, text.matches("\\d+s"));
        return Integer.parseInt(text.substring(0, text.length() - 1));
    }

    /** Lets background threads finish: their posts reach the paused main looper. */
    private static void waitUntil(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of 20 ms, about ten seconds; each round runs any posts waiting on the
        // main looper.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // A final check reports a timeout as a failed assertion.
        assertTrue(done.call());
    }
}
