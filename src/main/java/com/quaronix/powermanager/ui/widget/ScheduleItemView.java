/*
 * One list row built from an inflated layout. The constructor sets orientation, vertical centring
 * and 12 dp padding on the row, finds the five child views and starts in the unselected look. Each
 * setter then changes one child. setSelectedIconChange is the one place that ties the icon image
 * to the view's selected state, so callers read isSelected() for the row's on/off.
 */
package com.quaronix.powermanager.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;

/**
 * A row of the mode and schedule lists: an on/off icon, title, summary, type text and an edit
 * arrow (hidden until setArrowVisible).
 */
public class ScheduleItemView extends LinearLayout {
    private ImageView icon;
    private TextView titleText;
    private TextView summaryText;
    private TextView typeText;
    private ImageView arrow;

    public ScheduleItemView(Context context) {
        this(context, null);
    }

    public ScheduleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 12 dp to pixels for setPadding, so density 2 gives 24 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        LayoutInflater.from(context).inflate(R.layout.widget_schedule_item, this, true);
        icon = (ImageView) findViewById(R.id.widget_item_icon);
        titleText = (TextView) findViewById(R.id.widget_item_title);
        summaryText = (TextView) findViewById(R.id.widget_item_summary);
        typeText = (TextView) findViewById(R.id.widget_item_type);
        arrow = (ImageView) findViewById(R.id.widget_item_arrow);
        // Depends on the icon found just above, so it must stay after the findViewById calls.
        setSelectedIconChange(false);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /** An empty summary hides its line. */
    public void setSummary(String summary) {
        summaryText.setText(summary);
        // TextUtils.isEmpty also treats null as empty, so a null summary hides the line too.
        summaryText.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
    }

    public void setTypeText(String type) {
        typeText.setText(type);
        // Follows the same rule as setSummary: null or empty hides the type text.
        typeText.setVisibility(TextUtils.isEmpty(type) ? View.GONE : View.VISIBLE);
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setIconVisible(int visibility) {
        icon.setVisibility(visibility);
    }

    public void setArrowVisible(int visibility) {
        arrow.setVisibility(visibility);
    }

    public void setArrowOnClickListen(View.OnClickListener listener) {
        // Only the arrow gets this listener, so a tap elsewhere on the row does not trigger it.
        arrow.setOnClickListener(listener);
    }

    /** Shows the on or off image and sets the selected state that isSelected() reads. */
    public void setSelectedIconChange(boolean selected) {
        icon.setImageResource(selected ? R.drawable.mode_on : R.drawable.mode_off);
        // setSelected also passes the state down to the child views, so selectors in the layout
        // can follow it.
        setSelected(selected);
    }
}
