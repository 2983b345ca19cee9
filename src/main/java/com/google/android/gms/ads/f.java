/*
 * Holds one aau value and returns it from a().
 */
package com.google.android.gms.ads;

import com.google.android.gms.internal.aau;
import com.google.android.gms.internal.aqr;

@aqr
public final class f {
    private aau a;

    public final aau a() {
        return this.a;
    }
}
