// Stand-in for the ad SDK: no ad server is reached and no ad ever loads; only the members the app calls.
package com.google.android.gms.internal;

import com.google.android.gms.ads.h;

/** Wraps the video lifecycle callbacks for the controller. */
public final class acz {
    public acz(h.a callbacks) {
    }
}
