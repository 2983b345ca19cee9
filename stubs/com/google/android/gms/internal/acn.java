// Stand-in for the ad SDK: no ad server is reached and no ad ever loads; only the members the app calls.
package com.google.android.gms.internal;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.b;

import java.util.Date;

/** The request builder's state; it keeps nothing. */
public final class acn {
    public void a(int i) {
    }

    public void a(Location location) {
    }

    public void a(Class<? extends b> cls, Bundle bundle) {
    }

    public void a(String str) {
    }

    public void a(Date date) {
    }

    public void a(boolean flag) {
    }

    public void b(String str) {
    }

    public void b(boolean flag) {
    }

    public void c(String str) {
    }
}
