// Stand-in for the ad SDK: no ad server is reached and no ad ever loads; only the members the app calls.
package com.google.android.gms.internal;

/** The SDK's class marker annotation. */
public @interface aqr {
}
