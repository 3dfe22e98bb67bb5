// Stand-in for the Google Mobile Ads wrapper of VideoController.VideoLifecycleCallbacks, as VideoController calls it.
package com.google.android.gms.ads.internal.client;

import com.google.android.gms.ads.VideoController;

public class VideoLifecycleCallbacksWrapper {
    private final VideoController.VideoLifecycleCallbacks callbacks;

    public VideoLifecycleCallbacksWrapper(VideoController.VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** Passes the video-end event on to the callbacks. */
    public void onVideoEnd() {
        callbacks.onVideoEnd();
    }
}
