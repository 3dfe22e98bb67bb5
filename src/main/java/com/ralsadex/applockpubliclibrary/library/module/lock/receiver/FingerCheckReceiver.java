/*
 * Routes result broadcasts by their action to two abstract hooks that a subclass implements.
 * Intents with any other action are ignored.
 */
package com.ralsadex.applockpubliclibrary.library.module.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results FingerprintActivity broadcasts: success, or a failure with its message
 * and the attempts left (0 = locked out, -100 = cancelled).
 */
public abstract class FingerCheckReceiver extends BroadcastReceiver {
    /**
     * These action strings must match the actions the sender uses and the IntentFilter the
     * receiver is registered with.
     */
    public static final String ACTION_SUCCESS = "finger_check_success";
    public static final String ACTION_FAILED = "finger_check_failed";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_ATTEMPTS_LEFT = "attempts_left";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_SUCCESS.equals(action)) {
            onCheckSuccess();
        } else if (ACTION_FAILED.equals(action)) {
            // A missing message arrives as null. A missing count falls back to 0, which reads as
            // locked out.
            onCheckFailed(intent.getStringExtra(EXTRA_MESSAGE), intent.getIntExtra(EXTRA_ATTEMPTS_LEFT, 0));
        }
    }

    public abstract void onCheckSuccess();

    public abstract void onCheckFailed(String message, int attemptsLeft);
}
