/*
 * Checks the shared library's analytics events, daily and one-time event tracking, persisted
 * settings, resource ids, asset reading and RSA encryption under Robolectric. Each test starts
 * from reset singletons and an empty FlurryAgent.events list, and counts and inspects the events
 * recorded there.
 */
package com.ralsadex.applockpubliclibrary.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import com.flurry.android.FlurryAgent;
import com.ralsadex.applock.TestSupport;
import com.ralsadex.applock.utils.AssetReader;
import com.ralsadex.applock.utils.RsaCipher;
import com.ralsadex.applockpubliclibrary.library.module.analytics.Analytics;
import com.ralsadex.applockpubliclibrary.library.module.analytics.EventTypes;
import com.ralsadex.applockpubliclibrary.library.module.analytics.OnboardingFlags;
import com.ralsadex.applockpubliclibrary.library.prefs.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LibraryBaseTest {
    private Context context;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        FlurryAgent.events.clear();
    }

    @Test
    public void eventWithParamsReachesFlurryAndEleventhParamIsRefused() {
        // Eleven params, k0 to k10, are added; sending still succeeds, but only the first ten
        // reach the event and k10 is dropped.
        Analytics.EventBuilder builder = Analytics.newEvent("password_unlock");
        for (int i = 0; i < 11; i++) {
            builder.addParam("k" + i, "v" + i);
        }
        assertTrue(builder.send());
        assertEquals(1, FlurryAgent.events.size());
        assertEquals("password_unlock", FlurryAgent.events.get(0).name);
        assertEquals(10, FlurryAgent.events.get(0).params.size());
        assertFalse(FlurryAgent.events.get(0).params.containsKey("k10"));
    }

    @Test
    public void dailyEventIsSentOncePerDay() {
        // shouldReport waits an hour of uptime between reports.
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + TimeUnit.HOURS.toMillis(2));
        // The first report of the day is sent; two hours later the same type is refused because it
        // was already reported that day.
        assertTrue(Analytics.trackDailyEvent(context, EventTypes.EventType.App_Locked_Num));
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + TimeUnit.HOURS.toMillis(2));
        assertFalse(Analytics.trackDailyEvent(context, EventTypes.EventType.App_Locked_Num));
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + TimeUnit.HOURS.toMillis(24));
        // Twenty-four hours on, shouldReport allows the type again; it sends nothing itself, so
        // still one event.
        assertTrue("a day on", EventTypes.EventType.App_Locked_Num.shouldReport());
        assertEquals(1, FlurryAgent.events.size());
        assertEquals("app_locked_num", FlurryAgent.events.get(0).name);
    }

    @Test
    public void firstShowIsRecordedOnceAndKeepsItsBit() {
        // Seeds the flags with bit 1; recording the first show adds bit 16, giving 17, and keeps
        // the existing bit.
        AppSettings.getInstance(context).setOneTimeEventFlag(1);
        assertTrue(OnboardingFlags.recordFirstShow(context, "first_applock_list_show"));
        // A second call for the same event returns false and sends no second event.
        assertFalse(OnboardingFlags.recordFirstShow(context, "first_applock_list_show"));
        assertEquals(17, AppSettings.getInstance(context).getOneTimeEventFlag());
        assertEquals(1, FlurryAgent.events.size());
    }

    @Test
    public void settingsSurviveANewInstance() throws Exception {
        AppSettings.getInstance(context).setPinPassword("1234");
        AppSettings.getInstance(context).setPatternWindow(LibraryBaseTest.class);
        // The constructor is made accessible by reflection so a second instance can show the
        // values come back from storage, not from the singleton's fields.
        Constructor<AppSettings> constructor = AppSettings.class.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        AppSettings fresh = constructor.newInstance(context);
        assertEquals("1234", fresh.getPinPassword());
        assertEquals(LibraryBaseTest.class, fresh.getPatternWindow());
        // A window class that was never set reads back as null.
        assertEquals(null, fresh.getPinWindow());
    }

    @Test
    public void resourcesAssetsAndCipherWork() {
        assertEquals(R.string.app_name, ResourceIds.StringIds.app_name);
        assertEquals("App Lock", context.getString(ResourceIds.StringIds.app_name));
        assertTrue(AssetReader.readAssetText(context, "EULA.txt").startsWith("End user licence agreement\n"));
        // A missing asset gives an empty string instead of an exception.
        assertEquals("", AssetReader.readAssetText(context, "missing.txt"));
        String encrypted = RsaCipher.encryptToBase64("secret");
        assertNotEquals("", encrypted);
        // 256 decoded bytes is the ciphertext size of a 2048-bit RSA key.
        assertEquals(256, android.util.Base64.decode(encrypted, android.util.Base64.DEFAULT).length);
        // A 300-character plaintext is too long for one RSA block of that key, and the cipher
        // returns an empty string rather than throwing.
        assertEquals("", RsaCipher.encryptToBase64(new String(new char[300]).replace('\0', 'x')));
    }
}
