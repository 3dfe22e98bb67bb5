package com.ralsadex.applock.module.lock.service;

import android.content.Context;
import android.content.Intent;

import com.ralsadex.applockpubliclibrary.library.module.lock.service.PrivacyService;

/**
 * Keeps the lock service running: attach starts it (a running service is left as it is).
 */
public class LockServiceHolder {
    private static LockServiceHolder instance;

    public static synchronized LockServiceHolder getInstance(Context context) {
        if (instance == null) {
            instance = new LockServiceHolder();
        }
        return instance;
    }

    private LockServiceHolder() {
    }

    public void attach(Context context) {
        context.startService(new Intent(context, PrivacyService.class));
    }
}
