// Stand-in for the Google Mobile Ads video controller delegate, as VideoController calls it (c).
package com.google.android.gms.ads.internal.client;

import android.os.RemoteException;

public interface c {
    /** Hands over the wrapped video lifecycle callbacks. */
    void a(m callbacks) throws RemoteException;
}
