// Stand-in for the ad SDK: no ad server is reached and no ad ever loads; only the members the app calls.
package com.google.android.gms.internal;

import android.content.Context;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.reward.b;

/** The interstitial behind ads.g: a load never completes, so it is never loaded and never shows. */
public final class acq {
    public acq(Context context) {
    }

    public void a(a_2 listener) {
    }

    public void a(aab listener) {
    }

    public void a(acm request) {
    }

    public void a(b rewardListener) {
    }

    public void a(String adUnitId) {
    }

    public void a(boolean flag) {
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }

    public void b(boolean flag) {
    }
}
