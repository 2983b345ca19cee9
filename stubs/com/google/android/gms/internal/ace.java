// Stand-in for the ad SDK: no ad server is reached and no ad ever loads; only the members the app calls.
package com.google.android.gms.internal;

import android.os.RemoteException;

/** The video controller. */
public interface ace {
    void a(acz callbacks) throws RemoteException;
}
