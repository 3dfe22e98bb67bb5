package com.google.android.gms.ads;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.m;
import com.google.android.gms.internal.ie;

@ie
public final class VideoController {
    private com.google.android.gms.ads.internal.client.c b;
    private VideoLifecycleCallbacks c;
    private final Object a;

    public static abstract class VideoLifecycleCallbacks {
        public void a() {
        }
    }

    public VideoController() {
        this.a = new Object();
    }

    /**
     * Whichever of delegate and callbacks arrives second links them, so the two setters work in
     * either order; both run under the same lock.
     */
    public void a(com.google.android.gms.ads.internal.client.c delegate) {
        synchronized (this.a) {
            this.b = delegate;
            if (this.c != null) {
                a(this.c);
            }
        }
    }

    public void a(VideoLifecycleCallbacks videoLifecycleCallbacks) {
        // Checked before locking, so a null never replaces stored callbacks.
        com.google.android.gms.common.internal.c.a(videoLifecycleCallbacks, "VideoLifecycleCallbacks may not be null.");
        synchronized (this.a) {
            this.c = videoLifecycleCallbacks;
            if (this.b != null) {
                try {
                    this.b.a(new m(videoLifecycleCallbacks));
                } catch (RemoteException e) {
                    com.google.android.gms.ads.internal.util.client.b_2.b("Unable to call setVideoLifecycleCallbacks on video controller.", e);
                }
            }
        }
    }
}
