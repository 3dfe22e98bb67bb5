/*
 * A broadcast receiver whose onReceive accepts any intent and takes no action.
 */
package com.ralsadex.applock.module.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ChangeLanguageReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
