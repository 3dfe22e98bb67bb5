package com.ralsadex.applock.module.theme.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.ralsadex.applock.module.theme.store.bean.RequestThemeInfo;
import com.ralsadex.applock.module.theme.store.bean.RequestThemesInfo;
import com.ralsadex.applock.module.theme.store.bean.local.WindowLocalRequestThemeInfo;
import com.ralsadex.applock.module.theme.store.remote.ThemeRequester;
import com.ralsadex.applock.settings.AppLockSettings;

import java.util.HashSet;
import java.util.Set;

/**
 * Whether the server's list holds themes the store has not shown yet: the ids of the cached theme
 * list against the ids noted each time the store showed the list.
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

    /**
     * Refreshes the cached list from the server in the background, as the store does, then shows
     * the unlock window's dot if the list holds a theme that the store has not shown.
     */
    public static void refreshNewTheme(final Context context, final View redPoint) {
        new ThemeRequester().fetchThemes(context, new ThemeRequester.ThemeConfigCallback() {
            @Override
            public void onSuccess(RequestThemesInfo info) {
                if (info.getThemes() != null) {
                    // Kept as the store keeps it: the built-in theme first, the server's copy out.
                    info.getThemes().remove(new RequestThemeInfo("starry"));
                    info.getThemes().add(0, new WindowLocalRequestThemeInfo());
                }
                AppLockSettings.getInstance(context).setCachedThemes(info);
                redPoint.post(new Runnable() {
                    @Override
                    public void run() {
                        redPoint.setVisibility(hasNewTheme(context) ? View.VISIBLE : View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(int error, String errorMsg) {
                // Nothing learnt: the dot stays as the cached list set it.
            }
        });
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
