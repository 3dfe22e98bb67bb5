package com.ralsadex.applock;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * What many tests share. Robolectric keeps static fields between tests, so each test starts by
 * dropping the app's singletons, which would otherwise hold the previous test's context.
 */
public class TestSupport {
    private static final String[] SINGLETONS = {
            "com.ralsadex.applockpubliclibrary.library.prefs.AppSettings",
            "com.ralsadex.applock.settings.AppLockSettings",
            "com.ralsadex.applockpubliclibrary.library.LockManager",
            "com.ralsadex.applockpubliclibrary.library.module.unlock.control.PasswordManager",
    };

    public static void resetSingletons() {
        for (String name : SINGLETONS) {
            Class<?> cls;
            try {
                cls = Class.forName(name);
            } catch (ClassNotFoundException notInTheBuildYet) {
                continue;
            }
            try {
                for (Field field : cls.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
