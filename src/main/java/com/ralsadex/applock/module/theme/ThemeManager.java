package com.ralsadex.applock.module.theme;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ralsadex.applock.module.theme.store.bean.ThemeInfo;
import com.ralsadex.applock.module.theme.store.bean.local.WindowLocalThemeInfo;
import com.ralsadex.applockpubliclibrary.library.prefs.AppSettings;

/**
 * The unlock windows' view of the themes: the applied one, or the bundled default. The shared
 * instance keeps the applied theme (as Gson JSON under AppSettings' apply-theme key) and the one it
 * replaced last (the history theme, kept while the process lives).
 */
public class ThemeManager {
    private static ThemeManager instance;
    private final Context context;
    private ThemeInfo historyTheme;

    public ThemeManager(Context context) {
        this.context = context;
    }

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager(null);
        }
        return instance;
    }

    /** The applied theme, or null when none was applied. */
    public ThemeInfo getCurrentTheme() {
        return getCurrentTheme(context);
    }

    public ThemeInfo getDefaultTheme() {
        return new WindowLocalThemeInfo();
    }

    /**
     * Makes theme current from now on; a different theme applied before becomes the history
     * theme, ended now.
     */
    public synchronized void applyTheme(Context context, ThemeInfo theme) {
        long now = System.currentTimeMillis();
        ThemeInfo previous = getCurrentTheme(context);
        if (previous != null && !previous.getId().equals(theme.getId())) {
            previous.setEndTimeStamp(now);
            historyTheme = previous;
        }
        theme.setBeginTimeStamp(now);
        theme.setEndTimeStamp(0);
        AppSettings.getInstance(context).setApplyTheme(new Gson().toJson(theme, ThemeInfo.class));
    }

    /** The applied theme, or null when none was applied (or it can't be read). */
    public ThemeInfo getCurrentTheme(Context context) {
        String json = AppSettings.getInstance(context).getApplyTheme();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, ThemeInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /** The theme in use before the current one, or null. */
    public ThemeInfo getHistoryTheme() {
        return historyTheme;
    }
}
