/*
 * Joins an ace controller with video lifecycle callbacks under one lock, and they may arrive in
 * either order. Whichever arrives second causes the callbacks, wrapped in acz, to be set on the
 * controller. The controller returned by a() is read under the same lock, and the nested class a
 * supplies empty callbacks for subclasses.
 */
package com.google.android.gms.ads;

import android.os.RemoteException;

import com.google.android.gms.common.internal.aa;
import com.google.android.gms.internal.ace;
import com.google.android.gms.internal.acz;
import com.google.android.gms.internal.aqr;
import com.google.android.gms.internal.jm;

@aqr
public final class h {
    /**
     * Lock for b and c; every read and write of either field goes through it.
     */
    private final Object a = new Object();
    private ace b;
    private a c;

    /**
     * Every method is an empty no-op, so a subclass overrides only the events it needs.
     */
    public static class a {
        public void a() {
        }

        public void a(boolean flag) {
        }

        public void b() {
        }

        public void c() {
        }

        public void d() {
        }
    }

    public final ace a() {
        ace controller;
        synchronized (this.a) {
            controller = this.b;
        }
        return controller;
    }

    public final void a(a callbacks) {
        // Null callbacks are rejected before c is touched.
        aa.a(callbacks, "VideoLifecycleCallbacks may not be null.");
        synchronized (this.a) {
            this.c = callbacks;
            if (this.b != null) {
                try {
                    this.b.a(new acz(callbacks));
                } catch (RemoteException e) {
                    jm.b("Unable to call setVideoLifecycleCallbacks on video controller.", e);
                }
            }
        }
    }

    public final void a(ace controller) {
        synchronized (this.a) {
            this.b = controller;
            if (this.c != null) {
                // Java monitors are reentrant, so this call can take the lock again on the same
                // thread and push the stored callbacks to the new controller. A null controller
                // skips that push inside a(a).
                a(this.c);
            }
        }
    }
}
