package com.ralsadex.applock.module.lock.locker.view.numberPwd;

/**
 * Told each time a key changes the typed PIN.
 */
public interface NumberChangedListener {
    /**
     * @param text     the digits typed so far
     * @param isAppend true when a digit was added, false when the back key removed one
     */
    void onNumberChanged(String text, boolean isAppend);
}
