package com.ralsadex.applockpubliclibrary.library.module.unlock.control.library.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an unlock window class with the unlock type it draws. Read at run time by
 * WindowLockHelper to pick the window of the set unlock type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UnlockWindow {
    WindowType type();
}
