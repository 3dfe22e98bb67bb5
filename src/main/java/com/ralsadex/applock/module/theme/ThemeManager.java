package com.ralsadex.applock.module.theme;

import android.content.Context;

import com.ralsadex.applock.module.theme.store.bean.ThemeInfo;
import com.ralsadex.applock.module.theme.store.bean.local.WindowLocalThemeInfo;

/**
 * The unlock windows' view of the themes: the applied one, or the bundled default.
 */
public class ThemeManager {
    private final Context context;

    public ThemeManager(Context context) {
        this.context = context;
    }

    /** The applied theme, or null when none was applied. */
    public ThemeInfo getCurrentTheme() {
        return ThemeManager2.getInstance().getCurrentTheme(context);
    }

    public ThemeInfo getDefaultTheme() {
        return new WindowLocalThemeInfo();
    }
}
