// Stand-in for the ad SDK: no ad server is reached and no ad ever loads; only the members the app calls.
package com.google.android.gms.common.internal;

/** The SDK's precondition check. */
public final class aa {
    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
