// Stand-in for Google Play services' precondition checks, as VideoController calls it (c).
package com.google.android.gms.common.internal;

public final class c {
    private c() {
    }

    /** Null check: the reference, or NullPointerException with the message. */
    public static <T> T a(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
