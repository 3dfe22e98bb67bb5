package com.ralsadex.applockpubliclibrary.library.module.fingerprint;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ralsadex.applockpubliclibrary.library.module.lock.receiver.FingerCheckReceiver;

/**
 * An invisible activity started by the unlock windows: the fingerprint sensor only answers an
 * app in front, so this activity listens for the finger while the window is shown. It tells the
 * window the result by broadcast and closes on "close_finger_print_activity".
 */
public class FingerprintActivity extends Activity {
    public static final String ACTION_CLOSE = "close_finger_print_activity";

    private FingerprintAuthHelper authHelper;

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(closeReceiver, new IntentFilter(ACTION_CLOSE));
        authHelper = FingerprintAuthHelper.create(getApplicationContext(), new FingerprintCallback() {
            @Override
            public void onAuthSucceeded() {
                sendBroadcast(new Intent(FingerCheckReceiver.ACTION_SUCCESS));
                finish();
            }

            @Override
            public void onError(CharSequence errString, int attemptsLeft) {
                Intent intent = new Intent(FingerCheckReceiver.ACTION_FAILED);
                intent.putExtra(FingerCheckReceiver.EXTRA_MESSAGE, errString == null ? null : errString.toString());
                intent.putExtra(FingerCheckReceiver.EXTRA_ATTEMPTS_LEFT, attemptsLeft);
                sendBroadcast(intent);
                // Locked out: the sensor answers no more, so there is nothing left to listen for.
                if (attemptsLeft == 0) {
                    finish();
                }
            }
        });
        // No fingerprint service on this device: nothing to listen with.
        if (authHelper == null) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (authHelper != null) {
            authHelper.startListening(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (authHelper != null) {
            authHelper.stopListening();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }
}
