/*
 * Process-wide entry point for the lock library. init must run first: it records the PIN and
 * pattern window classes in AppSettings, keeps the context, resets the visible-activity state,
 * starts PrivacyService and runs StartupInitializer. The exit-time methods then read and write
 * AppSettings through that stored context.
 */
package com.ralsadex.applockpubliclibrary.library;

import android.content.Context;
import android.content.Intent;

import com.ralsadex.applockpubliclibrary.library.module.lock.service.PrivacyService;
import com.ralsadex.applockpubliclibrary.library.module.startup.StartupInitializer;
import com.ralsadex.applockpubliclibrary.library.prefs.AppSettings;

public class LockManager {
    private static LockManager instance;
    private Class pinWindowClass;
    private Class patternWindowClass;
    private Context context;

    private LockManager() {
    }

    /**
     * Creates the single instance lazily; synchronized so that concurrent first calls cannot
     * create two.
     */
    public static synchronized LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager();
        }

        return instance;
    }

    public Class getPatternWindowClass() {
        return patternWindowClass;
    }

    public Class getPinWindowClass() {
        return pinWindowClass;
    }


    public Context getContext() {
        return context;
    }

    /**
     * 初始化各个界面所需要的参数.
     *
     * @param context     Context
     * @param patternWindow 图案锁界面
     * @param pinWindow     PIN锁界面
     */
    public void init(Context context, Class patternWindow, Class pinWindow) {
        AppSettings.getInstance(context).setPatternWindow(patternWindow);
        AppSettings.getInstance(context).setPinWindow(pinWindow);
        // Must come before startService, which builds its Intent from getContext().
        this.context = context;
        AppSettings.getInstance(context).setVisibleActivityState(0);
        //开启服务
        context.startService(new Intent(getContext(), PrivacyService.class));
        StartupInitializer.init(context);
    }

    public void setExitTime(long exitTime) {
        AppSettings.getInstance(context).setExitTime(exitTime);
    }

    public long getExitTime() {
        return AppSettings.getInstance(context).getExitTime();
    }

    public boolean hasNoExitTime() {
        // -1 is the default AppSettings returns when no exit time was ever stored.
        return AppSettings.getInstance(context).getExitTime() == -1;
    }
}
