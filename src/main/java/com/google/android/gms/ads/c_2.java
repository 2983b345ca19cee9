/*
 * Builds a request in two steps. The nested builder a forwards each setter to one acn and returns
 * itself, so calls chain. Its a() then hands that acn to the private c_2 constructor, which wraps
 * it in an acm that c_2.a() exposes.
 */
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.mediation.b;
import com.google.android.gms.internal.acm;
import com.google.android.gms.internal.acn;

import java.util.Date;

public final class c_2 {
    private final acm a_4;

    private c_2(a builder) {
        this.a_4 = new acm(builder.a);
    }

    public final acm a() {
        return this.a_4;
    }

    public static final class a {
        private final acn a = new acn();

        public a() {
            // Every new builder first passes this fixed string to acn.b, the same call the public
            // b(String) makes.
            this.a.b("B3EEABB8EE11C2BE770B684D95219ECB");
        }

        public final a a(int i) {
            this.a.a(i);
            return this;
        }

        public final a a(Location location) {
            this.a.a(location);
            return this;
        }

        public final a a(Class<? extends b> cls, Bundle bundle) {
            this.a.a(cls, bundle);
            // The pair is forwarded before this check. Only for AdMobAdapter with a true
            // _emulatorLiveAds flag is the constructor's fixed string also passed to acn.c. With
            // AdMobAdapter and a null bundle, getBoolean throws NullPointerException here.
            if (cls.equals(AdMobAdapter.class) && bundle.getBoolean("_emulatorLiveAds")) {
                this.a.c("B3EEABB8EE11C2BE770B684D95219ECB");
            }
            return this;
        }

        public final a a(String str) {
            this.a.a(str);
            return this;
        }

        public final a a(Date date) {
            this.a.a(date);
            return this;
        }

        public final a a(boolean flag) {
            this.a.a(flag);
            return this;
        }

        /**
         * Can be called repeatedly, and each call wraps the same acn in a new acm.
         */
        public final c_2 a() {
            return new c_2(this);
        }

        public final a b(String str) {
            this.a.b(str);
            return this;
        }

        public final a b(boolean flag) {
            this.a.b(flag);
            return this;
        }
    }
}
