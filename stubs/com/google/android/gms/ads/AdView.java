// Stand-in for the ad SDK: no ad server is reached and no ad ever loads; only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The banner view: an empty frame; loading never completes, so its listener is never called. */
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(a_2 listener) {
    }

    public void loadAd(c_2 request) {
    }
}
