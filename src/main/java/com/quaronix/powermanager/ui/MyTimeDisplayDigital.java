/*
 * A horizontal pair of texts, inflated from its own layout, that shows an hour count and a
 * two-digit minute count.
 */
package com.quaronix.powermanager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;

import java.util.Locale;

/** Shows a time span as, for example, "3 h 05 min". */
public class MyTimeDisplayDigital extends LinearLayout {
    private TextView hoursText;
    private TextView minutesText;

    public MyTimeDisplayDigital(Context context) {
        this(context, null);
    }

    public MyTimeDisplayDigital(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.widget_time_display, this, true);
        hoursText = (TextView) findViewById(R.id.widget_time_hours);
        minutesText = (TextView) findViewById(R.id.widget_time_minutes);
    }

    public void setTime(int hours, int minutes) {
        // Hours are written as given, with no padding or bound, so 27 stays 27.
        hoursText.setText(String.valueOf(hours));
        // Minutes are zero-padded to two digits, so 5 becomes 05; Locale.US keeps the digits
        // ASCII.
        minutesText.setText(String.format(Locale.US, "%02d", minutes));
    }
}
