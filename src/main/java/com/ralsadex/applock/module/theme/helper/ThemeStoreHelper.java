package com.ralsadex.applock.module.theme.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsadex.applock.module.theme.store.bean.RequestThemeInfo;
import com.ralsadex.applock.module.theme.store.bean.RequestThemesInfo;
import com.ralsadex.applock.settings.AppLockSettings;

import java.util.HashSet;
import java.util.Set;

/**
 * Whether the store holds themes the user has not seen yet: the ids of the cached theme list
 * against the ids noted when the store was last opened.
 */
public class ThemeStoreHelper {
    private static final String PREFS_NAME = "theme_store";
    private static final String KEY_SEEN_IDS = "seen_theme_ids";

    public static boolean hasNewTheme(Context context) {
        Set<String> seen = prefs(context).getStringSet(KEY_SEEN_IDS, new HashSet<String>());
        return !seen.containsAll(cachedThemeIds(context));
    }

    /** Notes every cached theme as seen. */
    public static void clearNewTheme(Context context) {
        prefs(context).edit().putStringSet(KEY_SEEN_IDS, cachedThemeIds(context)).apply();
    }

    private static Set<String> cachedThemeIds(Context context) {
        Set<String> ids = new HashSet<String>();
        RequestThemesInfo cached = AppLockSettings.getInstance(context).getCachedThemes();
        if (cached != null && cached.getThemes() != null) {
            for (RequestThemeInfo theme : cached.getThemes()) {
                ids.add(theme.getId());
            }
        }
        return ids;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
