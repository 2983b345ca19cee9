/*
 * Copies two flags from a zzlx at construction, zzBJ into a and zzBK into b, and returns each
 * unchanged.
 */
package com.google.android.gms.ads;

import com.google.android.gms.internal.aqr;
import com.google.android.gms.internal.zzlx;

@aqr
public final class i {
    private final boolean a;
    private final boolean b;

    public i(zzlx config) {
        this.a = config.zzBJ;
        this.b = config.zzBK;
    }

    public final boolean a() {
        return this.a;
    }

    public final boolean b() {
        return this.b;
    }
}
