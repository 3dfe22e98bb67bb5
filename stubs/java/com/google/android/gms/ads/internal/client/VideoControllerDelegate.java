// Stand-in for the Google Mobile Ads video controller delegate, as VideoController calls it.
package com.google.android.gms.ads.internal.client;

import android.os.RemoteException;

public interface VideoControllerDelegate {
    /** Hands over the wrapped video lifecycle callbacks. */
    void setVideoLifecycleCallbacks(VideoLifecycleCallbacksWrapper callbacks) throws RemoteException;
}
