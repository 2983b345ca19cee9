// Stand-in for the ad SDK: no ad server is reached and no ad ever loads; only the members the app calls.
package com.google.android.gms.internal;

import android.util.Log;

/** The SDK's logger. */
public final class jm {
    public static void b(String message, Throwable t) {
        Log.w("Ads", message, t);
    }
}
