// Stand-in for the ad SDK: no ad server is reached and no ad ever loads; only the members the app calls.
package com.google.android.gms.ads.mediation;

/** A mediation adapter. */
public interface b {
}
