// Stand-in for the Google Mobile Ads wrapper of VideoController.VideoLifecycleCallbacks, as VideoController calls it (m).
package com.google.android.gms.ads.internal.client;

import com.google.android.gms.ads.VideoController;

public class m {
    private final VideoController.VideoLifecycleCallbacks callbacks;

    public m(VideoController.VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** Passes the video-end event on to the callbacks. */
    public void a() {
        callbacks.a();
    }
}
