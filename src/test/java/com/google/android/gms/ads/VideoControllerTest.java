/*
 * Tests that a VideoController links its lifecycle callbacks to its delegate once both are set,
 * whichever comes first, by handing the delegate a wrapper. The fake delegate records each wrapper
 * in linked, so the list's size counts the links made. Firing a recorded wrapper shows which
 * CountingCallbacks it reaches.
 */
package com.google.android.gms.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.android.gms.ads.internal.client.VideoControllerDelegate;
import com.google.android.gms.ads.internal.client.VideoLifecycleCallbacksWrapper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class VideoControllerTest {
    private final List<VideoLifecycleCallbacksWrapper> linked = new ArrayList<>();
    private final VideoControllerDelegate delegate = new VideoControllerDelegate() {
        @Override
        public void setVideoLifecycleCallbacks(VideoLifecycleCallbacksWrapper callbacks) {
            linked.add(callbacks);
        }
    };

    /**
     * Counts onVideoEnd calls, so a test can tell which stored callbacks a wrapper forwards to.
     */
    private static class CountingCallbacks extends VideoController.VideoLifecycleCallbacks {
        int ended;

        @Override
        public void onVideoEnd() {
            ended++;
        }
    }

    @Test
    public void linksWhicheverArrivesSecondAndRefusesNull() {
        CountingCallbacks first = new CountingCallbacks();
        VideoController callbacksFirst = new VideoController();
        callbacksFirst.setVideoLifecycleCallbacks(first);
        // With no delegate yet, setting the callbacks links nothing.
        assertEquals(0, linked.size());
        callbacksFirst.setDelegate(delegate);
        assertEquals(1, linked.size());
        linked.get(0).onVideoEnd();
        assertEquals(1, first.ended);

        VideoController delegateFirst = new VideoController();
        delegateFirst.setDelegate(delegate);
        CountingCallbacks second = new CountingCallbacks();
        delegateFirst.setVideoLifecycleCallbacks(second);
        assertEquals(2, linked.size());

        try {
            delegateFirst.setVideoLifecycleCallbacks(null);
            fail("null callbacks accepted");
        } catch (NullPointerException expected) {
        }
        // The stored callbacks stay: a new delegate is linked to them.
        delegateFirst.setDelegate(delegate);
        // Index 2 is the third link, made by setting the delegate again after the null was
        // refused, so it still forwards to second.
        linked.get(2).onVideoEnd();
        assertEquals(1, second.ended);
    }
}
