package com.ralsadex.applockpubliclibrary.library.module.unlock.control.helper;

import android.content.Context;
import android.os.Bundle;

import com.ralsadex.applockpubliclibrary.library.module.unlock.control.library.XWindowImpl;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.library.annotation.UnlockWindow;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.library.annotation.WindowType;
import com.ralsadex.applockpubliclibrary.library.prefs.AppSettings;

/**
 * Shows and removes the unlock window over a locked app. The window class is the one of the set
 * unlock type, picked by its {@link UnlockWindow} annotation among the classes LockManager.init
 * stored.
 */
public class WindowLockHelper {
    private static WindowLockHelper instance;

    private final Context appContext;
    private XWindowImpl window;

    /**
     * One helper for the application.
     */
    public static synchronized WindowLockHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WindowLockHelper(context.getApplicationContext());
        }
        return instance;
    }

    private WindowLockHelper(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * @return true while an unlock window is on screen
     */
    public boolean bShow() {
        return window != null && window.isShowing();
    }

    /**
     * Shows the window of the set unlock type for the app. A window already shown is closed first,
     * so each showing starts afresh. Nothing is shown when no stored class has the set type.
     */
    public void show(String packageName, String appName) {
        remove();
        Class windowClass = findWindowClass();
        if (windowClass == null) {
            return;
        }
        try {
            window = (XWindowImpl) windowClass.getConstructor(Context.class, Object.class, Object.class)
                    .newInstance(appContext, this, null);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create unlock window " + windowClass.getName(), e);
        }
        window.performCreate(null);
        Bundle data = new Bundle();
        data.putString("pkgname", packageName);
        data.putString("appName", appName);
        window.show(data);
    }

    public void remove() {
        if (window != null) {
            XWindowImpl shown = window;
            window = null;
            shown.finish();
        }
    }

    private Class findWindowClass() {
        AppSettings settings = AppSettings.getInstance(appContext);
        WindowType wanted;
        if (settings.isPinUnlock()) {
            wanted = WindowType.PinType;
        } else if (settings.isPatternUnlock()) {
            wanted = WindowType.PatternType;
        } else {
            return null;
        }
        Class[] stored = new Class[] {settings.getPatternWindow(), settings.getPinWindow()};
        for (Class windowClass : stored) {
            if (windowClass == null) {
                continue;
            }
            UnlockWindow annotation = (UnlockWindow) windowClass.getAnnotation(UnlockWindow.class);
            if (annotation != null && annotation.type() == wanted) {
                return windowClass;
            }
        }
        return null;
    }
}
