/*
 * Contract for a view that receives typed PIN digits, checks them at the expected length, and
 * takes a theme.
 */
package com.ralsadex.applock.module.lock.locker.view.numberPwd;

import com.ralsadex.applock.module.theme.store.bean.PinThemeInfo;

public interface PasswordInputListener {
    public void onPasswordInput(String typedPin, int passwordLength, PasswordHandledListener listener);


    public void setTheme(PinThemeInfo style);
}
