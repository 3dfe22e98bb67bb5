/*
 * Holds a video lifecycle callback and a delegate, and hands the callback to the delegate once
 * both are present, whichever is set first. Both setters run under one lock so the stored pair
 * stays consistent. The callback is wrapped before it reaches the delegate, and a RemoteException
 * from the delegate is logged, not thrown.
 */
package com.google.android.gms.ads;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.VideoControllerDelegate;
import com.google.android.gms.ads.internal.client.VideoLifecycleCallbacksWrapper;
import com.google.android.gms.ads.internal.util.client.AdsLog;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ie;

@ie
public final class VideoController {
    /**
     * Null until setDelegate is called; callbacks are only forwarded while this is set.
     */
    private VideoControllerDelegate delegate;
    /**
     * Kept so a later setDelegate can pass the same callback on again.
     */
    private VideoLifecycleCallbacks callbacks;
    private final Object lock;

    public static abstract class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }

    public VideoController() {
        this.lock = new Object();
    }

    public void setDelegate(VideoControllerDelegate delegate) {
        synchronized (this.lock) {
            this.delegate = delegate;
            if (this.callbacks != null) {
                // Calling back into the other setter while holding the lock works because Java
                // monitors are reentrant.
                setVideoLifecycleCallbacks(this.callbacks);
            }
        }
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks videoLifecycleCallbacks) {
        // Checked before locking, so the stored callback is never null.
        Preconditions.checkNotNull(videoLifecycleCallbacks, "VideoLifecycleCallbacks may not be null.");
        synchronized (this.lock) {
            this.callbacks = videoLifecycleCallbacks;
            if (this.delegate != null) {
                try {
                    this.delegate.setVideoLifecycleCallbacks(new VideoLifecycleCallbacksWrapper(videoLifecycleCallbacks));
                } catch (RemoteException e) {
                    // The callback stays stored after a failure, so a later setDelegate tries
                    // again.
                    AdsLog.w("Unable to call setVideoLifecycleCallbacks on video controller.", e);
                }
            }
        }
    }
}
