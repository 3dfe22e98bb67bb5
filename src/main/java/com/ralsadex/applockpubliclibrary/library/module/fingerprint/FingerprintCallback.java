package com.ralsadex.applockpubliclibrary.library.module.fingerprint;

/**
 * Results of a fingerprint scan started by FingerprintAuthHelper.
 */
public interface FingerprintCallback {
    void onAuthSucceeded();

    /**
     * @param errString    the reason, for display
     * @param attemptsLeft attempts before the sensor locks; 0 when it is locked out,
     *                     -100 when the scan was cancelled
     */
    void onError(CharSequence errString, int attemptsLeft);
}
