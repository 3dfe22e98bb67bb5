/*
 * Sends analytics events to Flurry and, optionally, to a BI logger. initWithKey sets up each
 * backend and turns on its flag. newEvent returns an EventBuilder that collects up to ten
 * parameters and sends to whichever enabled backends the caller selects. trackDailyEvent adds a
 * once-per-calendar-day gate, kept in AppSettings, on top of the event type's own hourly throttle.
 */
package com.ralsadex.applockpubliclibrary.library.module.analytics;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import bilog.sdk.api.BiLogger;

import com.flurry.android.FlurryAgent;
import com.ralsadex.applockpubliclibrary.library.prefs.AppSettings;

import java.util.Calendar;
import java.util.HashMap;

public class Analytics {

    /**
     * Starts true, so Flurry sends are attempted even if init was never called; BI stays off until
     * initWithKey is called with enableBi set.
     */
    private static boolean flurryEnabled = true;
    private static boolean biEnabled = false;

    public static void init(Context context) throws IllegalArgumentException {
        initWithKey(context, "YOUR_FLURRY_API_KEY", false);
    }

    public static void initWithKey(Context context, String flurryKey, boolean enableBi) throws IllegalArgumentException {
        // An empty key skips Flurry setup without clearing flurryEnabled, so initFlurry's
        // empty-key exception is never reached from here.
        if (!TextUtils.isEmpty(flurryKey)) {
            initFlurry(context, flurryKey);
            flurryEnabled = true;
        }

        if (enableBi) {
            initBi(context);
            biEnabled = true;
        }

    }

    private static void initBi(Context context) {
        BiLogger.init(context);
    }

    private static void initFlurry(Context context, String flurryKey) {
        if (TextUtils.isEmpty(flurryKey)) {
            throw new IllegalArgumentException("the flurry key should not be empty");
        } else {
            (new FlurryAgent.Builder()).withLogEnabled(false).withLogEnabled(true).build(context, flurryKey);
            // The Flurry user id is the device's ANDROID_ID, or an empty string when the setting
            // returns null.
            FlurryAgent.setUserId(getAndroidId(context));
        }
    }

    public static EventBuilder newEvent(String eventName) {
        return (new EventBuilder()).setEventName(eventName);
    }

    public static void endTimedEvent(String eventName) {
        if (!TextUtils.isEmpty(eventName)) {
            FlurryAgent.endTimedEvent(eventName);
        }

    }

    public static void trackPageView() {
        FlurryAgent.onPageView();
    }

    /**
     * Returns true whenever a send was attempted, even if it failed. The day is marked only when
     * sendIfAvailable succeeds, so a failed day can be retried once the hourly throttle lets it
     * through. Any exception yields false.
     */
    public static boolean trackDailyEvent(Context context, EventTypes.EventType eventType) {
        try {
            if (eventType.shouldReport()) {
                int year = Calendar.getInstance().get(Calendar.YEAR);
                int month = Calendar.getInstance().get(Calendar.MONTH);
                int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                // Calendar.MONTH is zero-based, so the stored key uses months 0 to 11.
                if (!AppSettings.getInstance(context).isShownOn(eventType.getEventKey(), year, month, date)) {
                    FlurryAgent.onStartSession(context);
                    if (eventType.sendIfAvailable(context)) {
                        AppSettings.getInstance(context).setShownOn(eventType.getEventKey(), year, month, date, true);
                    }

                    FlurryAgent.onEndSession(context);
                    return true;
                }
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    private static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }

        return androidId;
    }

    public static class EventBuilder {
        private static final String tag = EventBuilder.class.getSimpleName();
        private String eventName;
        private HashMap<String, String> params;

        public EventBuilder() {
        }

        public EventBuilder setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public EventBuilder addParam(String key, String value) {
            this.ensureParams();
            // The size is checked before put, so once ten keys exist, even replacing an existing
            // key is refused.
            if (this.params.keySet().size() < 10) {
                this.params.put(key, value);
            } else {
                Log.w(tag, "add fail : the params of the event is exceed 10");
            }

            return this;
        }

        /**
         * BI goes first. The result is true if either enabled backend reports success, and false
         * when neither is both selected and enabled.
         */
        public boolean sendEvent(boolean toFlurry, boolean toBi) {
            boolean sent = false;
            boolean flurrySent = false;

            if (biEnabled && toBi) {
                sent = BiLogger.sendEvent(this.eventName, this.params);
                if (!sent) {
                    Log.w(tag, "bi event send failed");
                }
            }

            if (flurryEnabled && toFlurry) {
                flurrySent = this.sendToFlurry(false);
                sent = sent || flurrySent;
                if (!flurrySent) {
                    Log.w(tag, "flurry event send failed");
                }
            }

            return sent;
        }

        public boolean send() {
            return this.sendEvent(true, true);
        }

        /**
         * Success here only means the event name was non-empty and logEvent was called; Flurry's
         * own outcome is not checked.
         */
        private boolean sendToFlurry(boolean timed) {
            if (TextUtils.isEmpty(this.eventName)) {
                Log.w(tag, "the event is null");
                return false;
            } else {
                if (this.params != null) {
                    FlurryAgent.logEvent(this.eventName, this.params, timed);
                } else {
                    FlurryAgent.logEvent(this.eventName, timed);
                }

                this.reset();
                return true;
            }
        }

        private void ensureParams() {
            if (this.params == null) {
                this.params = new HashMap();
            }

        }

        private void reset() {
        }
    }
}
