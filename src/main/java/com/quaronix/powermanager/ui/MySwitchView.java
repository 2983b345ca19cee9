/*
 * A custom-drawn on/off switch with no layout file. The checked flag is its only state. setChecked
 * stores the flag and schedules a redraw, and performClick flips it through setChecked and then
 * calls the listener. onDraw paints the track colour and the knob position from the flag, and
 * onMeasure asks for 48 by 28 dp plus padding.
 */
package com.quaronix.powermanager.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a green track with the knob on the right when on, a grey one with the knob on
 * the left when off. A click toggles it and tells the listener; setChecked does not.
 */
public class MySwitchView extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MySwitchView switchView, boolean isChecked);
    }

    private static final int COLOR_ON = Color.parseColor("#4CAF50");
    private static final int COLOR_OFF = Color.parseColor("#9E9E9E");

    /**
     * Starts false, so a new switch draws as off until setChecked is called.
     */
    private boolean checked;
    private OnCheckedChangeListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();

    public MySwitchView(Context context) {
        this(context, null);
    }

    public MySwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        knobPaint.setColor(Color.WHITE);
        // Lets taps reach performClick, which does the toggling.
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The flag is flipped before the listener runs, so the listener sees the new value.
        setChecked(!checked);
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
        // The superclass call then plays the click sound and fires any OnClickListener, after the
        // checked listener has run.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // At density 2 the wanted width is 96 px plus padding; resolveSize keeps it unless the
        // parent's spec limits it.
        int width = resolveSize((int) (48 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (28 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        trackRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // The corner radius is half the track height, so both track ends are semicircles.
        float radius = trackRect.height() / 2f;
        trackPaint.setColor(checked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);
        // At 80% of the end radius, the knob leaves a strip of track showing all around it.
        float knobRadius = radius * 0.8f;
        // The knob's centre sits on the centre of the left or right rounded end.
        float knobX = checked ? trackRect.right - radius : trackRect.left + radius;
        canvas.drawCircle(knobX, trackRect.centerY(), knobRadius, knobPaint);
    }
}
