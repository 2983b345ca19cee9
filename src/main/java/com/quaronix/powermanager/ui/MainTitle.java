/*
 * A title bar view that inflates its own layout into itself and exposes one setter for the centred
 * text.
 */
package com.quaronix.powermanager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;

/** A title bar with its text in the middle. */
public class MainTitle extends FrameLayout {
    private TextView titleMid;

    public MainTitle(Context context) {
        // Delegates to the two-argument constructor, so bars built in code and bars inflated from
        // XML share one setup.
        this(context, null);
    }

    public MainTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_main_title, this, true);
        // Looked up once after inflation; setTitleTextMid depends on this id being present in the
        // layout.
        titleMid = (TextView) findViewById(R.id.widget_title_mid);
    }

    public void setTitleTextMid(int resId) {
        titleMid.setText(resId);
    }
}
