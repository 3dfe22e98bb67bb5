package com.google.android.gms.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.android.gms.ads.internal.client.c;
import com.google.android.gms.ads.internal.client.m;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class VideoControllerTest {
    private final List<m> linked = new ArrayList<>();
    private final c delegate = new c() {
        @Override
        public void a(m callbacks) {
            linked.add(callbacks);
        }
    };

    private static class CountingCallbacks extends VideoController.VideoLifecycleCallbacks {
        int ended;

        @Override
        public void a() {
            ended++;
        }
    }

    @Test
    public void linksWhicheverArrivesSecondAndRefusesNull() {
        CountingCallbacks first = new CountingCallbacks();
        VideoController callbacksFirst = new VideoController();
        callbacksFirst.a(first);
        assertEquals(0, linked.size());
        callbacksFirst.a(delegate);
        assertEquals(1, linked.size());
        linked.get(0).a();
        assertEquals(1, first.ended);

        VideoController delegateFirst = new VideoController();
        delegateFirst.a(delegate);
        CountingCallbacks second = new CountingCallbacks();
        delegateFirst.a(second);
        assertEquals(2, linked.size());

        try {
            delegateFirst.a((VideoController.VideoLifecycleCallbacks) null);
            fail("null callbacks accepted");
        } catch (NullPointerException expected) {
        }
        // The stored callbacks stay: a new delegate is linked to them.
        delegateFirst.a(delegate);
        linked.get(2).a();
        assertEquals(1, second.ended);
    }
}
