package com.ralsadex.applock.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device is online, and over what kind of network.
 */
public class NetworkChecker {
    private final Context context;

    /**
     * A checker over the given context's application; it keeps no state, so each call makes one.
     */
    public static NetworkChecker getInstance(Context context) {
        return new NetworkChecker(context.getApplicationContext());
    }

    private NetworkChecker(Context context) {
        this.context = context;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * The active network's type name ("WIFI", "MOBILE", ...), or "NONE" when offline.
     */
    public String getNetworkType() {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
