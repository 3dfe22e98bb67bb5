/*
 * Sends an onboarding event only while its bit is unset in one integer kept in AppSettings. Each
 * key in flags owns one bit, and the bit is set only after a successful send, so failed sends are
 * retried on the next call.
 */
package com.ralsadex.applockpubliclibrary.library.module.analytics;

import android.content.Context;

import com.ralsadex.applockpubliclibrary.library.prefs.AppSettings;

import java.util.HashMap;
import java.util.Map;

public class OnboardingFlags {

    private static final HashMap<String, Integer> flags;

    public OnboardingFlags() {
    }

    public static boolean recordFirstShowWithParams(Context context, String key, Map<String, String> params) {
        // key must be in flags; an unknown key gives null, and unboxing that null throws
        // NullPointerException.
        int flag = flags.get(key);
        int stored = AppSettings.getInstance(context).getOneTimeEventFlag();
        if ((stored & flag) == flag) {
            return false;
        } else {
            Analytics.EventBuilder builder = Analytics.newEvent(key);
            if (params != null) {
                for(Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addParam(entry.getKey(), entry.getValue());
                }
            }

            if (builder.send()) {
                // Example: stored 5 (bits 1 and 4) and key first_permission_dialog_show (2) give 5
                // & 2 = 0, so the event is sent and 7 is stored.
                AppSettings.getInstance(context).setOneTimeEventFlag(stored | flag);
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean recordFirstShow(Context context, String key) {
        return recordFirstShowWithParams(context, key, null);
    }

    static {
        flags = new HashMap();
        flags.put("guide_recommend_show", 1);
        flags.put("first_permission_dialog_show", 2);
        flags.put("first_permission_guide_show", 4);
        flags.put("password_firstset_show", 8);
        flags.put("first_applock_list_show", 16);
        flags.put("first_password_unlock", 32);
        flags.put("unlock_theme_click", 64);
        flags.put("guide_protect_click", 128);
    }
}
