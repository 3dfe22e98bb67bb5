package com.ralsadex.applockpubliclibrary.library.module.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.SystemClock;

import com.ralsadex.applockpubliclibrary.library.R;

/**
 * Runs fingerprint scans on the framework FingerprintManager and reports them to a
 * FingerprintCallback. Five unrecognised fingers in a row lock the sensor for 30 seconds, as the
 * system does; the count and the lock are kept in a preferences file so every screen sees them.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthHelper {
    private static final int ERROR_CANCELLED = -100;
    private static final int MAX_ATTEMPTS = 5;
    private static final long LOCKOUT_MS = 30 * 1000L;
    private static final String PREFS_NAME = "fingerprint_auth";
    private static final String KEY_FAILED_ATTEMPTS = "failed_attempts";
    private static final String KEY_LOCKED_UNTIL = "locked_until";

    private final Context context;
    private final FingerprintManager fingerprintManager;
    private final FingerprintCallback callback;
    private CancellationSignal cancellationSignal;

    private FingerprintAuthHelper(Context context, FingerprintManager fingerprintManager,
                                  FingerprintCallback callback) {
        this.context = context;
        this.fingerprintManager = fingerprintManager;
        this.callback = callback;
    }

    /**
     * @return the helper, or null below Android 6.0 or without a fingerprint service
     */
    public static FingerprintAuthHelper create(Context context, FingerprintCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (manager == null) {
            return null;
        }
        return new FingerprintAuthHelper(context.getApplicationContext(), manager, callback);
    }

    /** True while the sensor is locked after too many unrecognised fingers. */
    public static boolean isLockedOut(Context context) {
        long lockedUntil = prefs(context).getLong(KEY_LOCKED_UNTIL, 0L);
        long remaining = lockedUntil - SystemClock.elapsedRealtime();
        // More than a full lockout left means the clock restarted (a reboot), which ends the lock.
        return remaining > 0 && remaining <= LOCKOUT_MS;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Starts a scan; the screen's context gives the message when the sensor is locked out.
     */
    public void startListening(Context screenContext) {
        stopListening();
        if (isLockedOut(screenContext)) {
            callback.onError(screenContext.getString(R.string.finger_print_no_available_attempt), 0);
            return;
        }
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        fingerprintManager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (signal.isCanceled()) {
                    return;
                }
                prefs(context).edit().putInt(KEY_FAILED_ATTEMPTS, 0).putLong(KEY_LOCKED_UNTIL, 0L).apply();
                callback.onAuthSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                if (signal.isCanceled()) {
                    return;
                }
                int failed = prefs(context).getInt(KEY_FAILED_ATTEMPTS, 0) + 1;
                if (failed >= MAX_ATTEMPTS) {
                    lockOut();
                    signal.cancel();
                    callback.onError(context.getString(R.string.finger_print_no_available_attempt), 0);
                } else {
                    prefs(context).edit().putInt(KEY_FAILED_ATTEMPTS, failed).apply();
                    callback.onError(context.getString(R.string.finger_print_not_recognized), MAX_ATTEMPTS - failed);
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Errors after stopListening are the answer to our own cancel.
                if (signal.isCanceled()) {
                    return;
                }
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                    lockOut();
                    callback.onError(errString, 0);
                } else if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {
                    callback.onError(errString, ERROR_CANCELLED);
                } else {
                    int failed = prefs(context).getInt(KEY_FAILED_ATTEMPTS, 0);
                    callback.onError(errString, MAX_ATTEMPTS - failed);
                }
            }
        }, null);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    private void lockOut() {
        prefs(context).edit()
                .putInt(KEY_FAILED_ATTEMPTS, 0)
                .putLong(KEY_LOCKED_UNTIL, SystemClock.elapsedRealtime() + LOCKOUT_MS)
                .apply();
    }
}
