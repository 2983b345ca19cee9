// Stand-in for the ad SDK: no ad server is reached and no ad ever loads; only the members the app calls.
package com.google.android.gms.internal;

/** The ad click listener role of a listener. */
public interface aab {
}
