// Stand-in for the ad SDK: no ad server is reached and no ad ever loads; only the members the app calls.
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.b;

/** The network's own mediation adapter. */
public final class AdMobAdapter implements b {
}
