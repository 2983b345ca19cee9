/*
 * Forwards every call to an acq built from the given Context. It adds only a null check on the
 * context and a second registration for listeners that also implement aab.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.b;
import com.google.android.gms.common.internal.aa;
import com.google.android.gms.internal.aab;
import com.google.android.gms.internal.acq;

public final class g {
    private final acq a;

    public g(Context context) {
        this.a = new acq(context);
        // The check runs after acq is built, so a null context reaches the acq constructor before
        // this message can be thrown.
        aa.a(context, "Context cannot be null");
    }

    public final void a(a_2 listener) {
        this.a.a(listener);
        // A listener that also implements aab is registered a second time through the aab
        // overload. Null goes to both overloads, so clearing resets each one. A non-null listener
        // that is not an aab leaves the aab registration as it was.
        if (listener != null && (listener instanceof aab)) {
            this.a.a((aab) listener);
        } else if (listener == null) {
            this.a.a((aab) null);
        }
    }

    public final void a(c_2 request) {
        this.a.a(request.a());
    }

    public final void a(b rewardListener) {
        this.a.a(rewardListener);
    }

    public final void a(String str) {
        this.a.a(str);
    }

    public final void a(boolean flag) {
        this.a.a(flag);
    }

    public final boolean a() {
        return this.a.a();
    }

    public final void b() {
        this.a.b();
    }

    public final void b(boolean flag) {
        this.a.b(flag);
    }
}
