/*
 * Defines the analytics event kinds, each an enum constant carrying its event key, optional extra
 * parameters and a last-report time. Because enum constants are single shared objects, withParams
 * and the report-time fields keep their values across every use in the process. shouldReport
 * throttles to one attempt per hour, and a successful sendIfAvailable pushes the next allowed
 * report to just past midnight.
 */
package com.ralsadex.applockpubliclibrary.library.module.analytics;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.ralsadex.applockpubliclibrary.library.prefs.AppSettings;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class EventTypes {

    public static enum EventType {

        Theme_Info("theme_info") {
            public Analytics.EventBuilder buildEvent(Context context) {
                return super.buildEvent(context);
            }
        },
        Device_Fingerprint("device_fingerprint") {
            public Analytics.EventBuilder buildEvent(Context context) {
                Analytics.EventBuilder builder = super.buildEvent(context);
                // Adds three yes/no parameters on top of any extras the base buildEvent already
                // added, all counted against the builder's ten-parameter cap.
                builder.addParam("status", this.hasFingerprintHardware(context)?"yes":"no");
                builder.addParam("password", AppSettings.getInstance(context).isPasswordSet()?"yes":"no");
                builder.addParam("enable", AppSettings.getInstance(context).isFingerprintEnabled()?"yes":"no");
                return builder;
            }

            private boolean hasFingerprintHardware(Context context) {
                boolean hasFingerprint = false;

                try {
                    // FingerprintManager exists only from API 23; below that, or if the lookup
                    // throws, the answer is no.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        FingerprintManager fingerprintManager = (FingerprintManager)context.getSystemService(
                                Context.FINGERPRINT_SERVICE);
                        hasFingerprint = fingerprintManager.isHardwareDetected();
                    }
                } catch (Exception ignored) {
                    ;
                }

                return hasFingerprint;
            }
        },
        App_Locked_Num("app_locked_num"),
        Applock_Active("applock_active");

        /**
         * Only ever replaced by a non-null map in withParams, so once set it cannot be cleared
         * back to null.
         */
        private Map<String, String> extras;
        private String eventKey;
        /**
         * Measured on the elapsedRealtime clock. Because it starts at zero, the first shouldReport
         * returns false until the device has been up for more than an hour.
         */
        private long lastReportTime = 0;

        private EventType(String eventKey) {
            this.eventKey = eventKey;
        }

        public String getEventKey() {
            return this.eventKey;
        }

        public Analytics.EventBuilder buildEvent(Context context) {
            return this.extras != null && this.extras.size() != 0?this.buildEventWithParams(this.extras): Analytics.newEvent(this.eventKey);
        }

        private Analytics.EventBuilder buildEventWithParams(Map<String, String> params) {
            Analytics.EventBuilder eventBuilder = Analytics.newEvent(this.eventKey);
            Iterator iterator = params.entrySet().iterator();

            while (iterator.hasNext()) {
                Entry entry = (Entry) iterator.next();
                eventBuilder.addParam((String) entry.getKey(), (String) entry.getValue());
            }

            return eventBuilder;
        }

        public void updateReportTime() {
            Calendar calendar = Calendar.getInstance();
            calendar.get(Calendar.YEAR);
            // Seconds and milliseconds keep their current values. A day less an hour is 23 hours,
            // so the result is 23:00 today, moved onto the elapsedRealtime clock that
            // shouldReport reads.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0);
            // Example: a send at 10:00 sets this to 23:00 today in elapsed time, so shouldReport
            // stays false until just after 00:00 tomorrow.
            this.lastReportTime = calendar.getTimeInMillis() + DateUtils.DAY_IN_MILLIS - DateUtils.HOUR_IN_MILLIS
                    - System.currentTimeMillis() + SystemClock.elapsedRealtime();
        }

        public boolean shouldReport() {
            long now = SystemClock.elapsedRealtime();
            if (now - this.lastReportTime > DateUtils.HOUR_IN_MILLIS) {
                // The slot is taken here, before any send, so a failed send still blocks the next
                // attempt for an hour.
                this.lastReportTime = now;
                return true;
            } else {
                return false;
            }
        }

        public boolean sendIfAvailable(Context context) {
            boolean sent = false;
            if (this.buildEvent(context).send()) {
                // Overwrites the time stored by shouldReport with the later, midnight-based time.
                this.updateReportTime();
                sent = true;
            }

            return sent;
        }

        public EventType withParams(Map<String, String> map) {
            if (map != null) {
                this.extras = map;
            }

            return this;
        }
    }

}
