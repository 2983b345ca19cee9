// Stand-in for the ad SDK: no ad server is reached and no ad ever loads; only the members the app calls.
package com.google.android.gms.ads;

/** The ad listener (loaded, closed, failed); every callback is empty. */
public class a_2 {
    public void a() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
