/*
 * Draws a circular fill gauge entirely in onDraw. The setters only store a value or a paint colour
 * and call invalidate. Each draw recomputes the geometry from the current size and padding, then
 * paints a sine-edged water shape clipped to a circle, a border ring and the title. Nothing is
 * animated; the wave changes only when a setter triggers a redraw.
 */
package com.quaronix.powermanager.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle filled up to the progress value (0-100) with a sine wave on top, a border ring around
 * it and the centre title drawn over it.
 */
public class WaveLoadingView extends View {
    /**
     * May be set outside 0 to 100; onDraw clamps it before use.
     */
    private int progressValue = 0;
    private String centerTitle;
    /**
     * The default of 10 makes the wave span 10% of the diameter from trough to crest.
     */
    private int amplitudeRatio = 10;
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circlePath = new Path();
    private final Path wavePath = new Path();

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(Color.parseColor("#4CAF50"));
        borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke width is also subtracted from the radius in onDraw, so the ring stays inside
        // the view.
        borderPaint.setStrokeWidth(3 * density);
        borderPaint.setColor(Color.parseColor("#2E7D32"));
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setFakeBoldText(true);
        // The dark shadow keeps the white title readable over the water colour.
        titlePaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = progressValue;
        invalidate();
    }

    public void setCenterTitle(String centerTitle) {
        this.centerTitle = centerTitle;
        invalidate();
    }

    /** Wave height, in percent of the circle's diameter. */
    public void setAmplitudeRatio(int amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Nothing is drawn before layout gives a positive size, or when padding takes up all the
        // space.
        if (size <= 0) return;
        // Centred in the padded area, which may be wider than it is tall; the circle uses the
        // smaller side.
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // For example, a 200 px square at density 2 has a 6 px stroke, which gives a radius of 94.
        float radius = size / 2f - borderPaint.getStrokeWidth();
        float left = cx - radius;
        float right = cx + radius;
        float top = cy - radius;
        float bottom = cy + radius;

        circlePath.reset();
        circlePath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        // Clipping keeps the square bottom corners of the water shape inside the circle.
        canvas.clipPath(circlePath);
        int progress = Math.max(0, Math.min(100, progressValue));
        // With radius 94 and progress 50, the level is bottom minus 94, which is the circle's
        // centre.
        float waterLevel = bottom - 2 * radius * progress / 100f;
        // Works out to radius times ratio over 100, so 9.4 px at radius 94 and ratio 10.
        float amplitude = 2 * radius * amplitudeRatio / 100f / 2f;
        wavePath.reset();
        wavePath.moveTo(left, bottom);
        // Samples every 2 px, so the last point may fall up to 2 px short of right; lineTo(right,
        // bottom) then closes the shape.
        for (float x = left; x <= right; x += 2) {
            // one and a half wave lengths across the circle
            double angle = (x - left) / (2 * radius) * 3 * Math.PI;
            wavePath.lineTo(x, waterLevel + (float) (amplitude * Math.sin(angle)));
        }
        wavePath.lineTo(right, bottom);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();

        // Drawn after restore so the clip does not cut away the outer half of the ring.
        canvas.drawCircle(cx, cy, radius, borderPaint);

        if (centerTitle != null) {
            // Text size follows the circle, so radius 94 gives about 37.6 px.
            titlePaint.setTextSize(radius / 2.5f);
            // Moves the baseline by half the ascent and descent sum, so the middle of the text
            // lands on cy.
            float textY = cy - (titlePaint.descent() + titlePaint.ascent()) / 2f;
            canvas.drawText(centerTitle, cx, textY, titlePaint);
        }
    }
}
