/*
 * Binds the monitor singleton to this service's lifetime. The monitor starts on create and on
 * every start command, and stops on destroy. A screen-off receiver is registered for the same span
 * and forwards each event to the monitor.
 */
package com.ralsadex.applockpubliclibrary.library.module.lock.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.ralsadex.applockpubliclibrary.library.module.lock.service.monitor.MonitorImpl;

/**
 * Runs the foreground-app monitor, and tells it when the screen goes off (the relock rule for
 * exit time -1).
 */
public class PrivacyService extends Service {

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MonitorImpl.getIns().onScreenOff();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // ACTION_SCREEN_OFF is delivered only to receivers registered in code, so it is registered
        // here and released in onDestroy.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        MonitorImpl.getIns().start(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This repeats harmlessly, because MonitorImpl.start does nothing more while it is already
        // running.
        MonitorImpl.getIns().start(this);
        // START_STICKY asks the system to recreate the service after killing it. The intent may
        // then be null, and it is unused here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        MonitorImpl.getIns().stop();
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
