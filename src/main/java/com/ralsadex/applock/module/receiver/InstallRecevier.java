/*
 * Records in the app settings that the app is installed whenever any broadcast reaches it; an
 * exception from the settings call never leaves onReceive.
 */
package com.ralsadex.applock.module.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsadex.applock.settings.AppLockSettings;

public class InstallRecevier extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            AppLockSettings.getInstance(context).setAppInstalled(true);
        }catch (Exception e){

        }
    }
}
