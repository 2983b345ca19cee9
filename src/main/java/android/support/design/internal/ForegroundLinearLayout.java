package android.support.design.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.design.R;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Layout that draws an optional foreground drawable over its content, placed by a gravity and
 * resized only after size or layout changes.
 */
public class ForegroundLinearLayout extends LinearLayoutCompat {
    /**
     * Set by onSizeChanged or a changed layout and cleared in draw, so the foreground bounds are
     * recomputed only when the view geometry may have moved.
     */
    boolean b;
    protected boolean a_5;
    private int f_4;
    private Drawable c;
    private final Rect e_4;
    private final Rect d_4;

    public ForegroundLinearLayout(Context context) {
        this(context, null);
    }

    public ForegroundLinearLayout(Context context, AttributeSet paramAttributeSet) {
        this(context, paramAttributeSet, 0);
    }

    public ForegroundLinearLayout(Context context, AttributeSet paramAttributeSet, int paramInt) {
        super(context, paramAttributeSet, paramInt);
        this.d_4 = new Rect();
        this.e_4 = new Rect();
        // Defaults are assigned before the attributes are read, so every missing attribute falls
        // back to these values.
        this.f_4 = 119;
        this.a_5 = true;
        this.b = false;
        TypedArray a = context.obtainStyledAttributes(paramAttributeSet, R.styleable.ForegroundLinearLayout, paramInt, 0);
        this.f_4 = a.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, this.f_4);
        Drawable localDrawable = a.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
        if (localDrawable != null) {
            // The gravity is read first because setForeground checks it.
            setForeground(localDrawable);
        }
        // Only read in draw, so reading it after setForeground is harmless.
        this.a_5 = a.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
        // The TypedArray must be recycled and not used after this line.
        a.recycle();
    }

    public int getForegroundGravity() {
        return this.f_4;
    }

    public void setForegroundGravity(int paramInt) {
        if (this.f_4 != paramInt) {
            // When none of the bits in 0x800007 are set, 0x800003 is OR'd in, so Gravity.apply
            // always gets a value in that group.
            if ((0x800007 & paramInt) == 0) {
                paramInt = 0x800003 | paramInt;
            }
            // Same rule for the 0x70 group: with no bits there, 0x30 is added.
            if ((paramInt & 0x70) == 0) {
                paramInt |= 0x30;
            }
            this.f_4 = paramInt;
            if ((this.f_4 == 119) && (this.c != null)) {
                Rect localRect = new Rect();
                this.c.getPadding(localRect);
            }
            // The stored gravity takes effect on the next layout pass and bounds update, not
            // immediately.
            requestLayout();
        }
    }

    protected boolean verifyDrawable(Drawable paramDrawable) {
        // Without accepting the foreground here, its invalidations and scheduled animation frames
        // would be ignored by this view.
        return (super.verifyDrawable(paramDrawable)) || (paramDrawable == this.c);
    }

    @TargetApi(11)
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (this.c != null) {
            this.c.jumpToCurrentState();
        }
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only stateful drawables get the new state; others keep their single appearance.
        if ((this.c != null) && (this.c.isStateful())) {
            this.c.setState(getDrawableState());
        }
    }

    public void setForeground(Drawable paramDrawable) {
        if (this.c != paramDrawable) {
            // The old drawable is detached and unscheduled so it can no longer invalidate or post
            // frames to this view.
            if (this.c != null) {
                this.c.setCallback(null);
                unscheduleDrawable(this.c);
            }
            this.c = paramDrawable;
            if (paramDrawable != null) {
                // Needed so draw() runs for a layout that would otherwise skip drawing.
                setWillNotDraw(false);
                paramDrawable.setCallback(this);
                if (paramDrawable.isStateful()) {
                    paramDrawable.setState(getDrawableState());
                }
                if (this.f_4 == 119) {
                    Rect localRect = new Rect();
                    paramDrawable.getPadding(localRect);
                }
            } else {
                // With no foreground this view stops drawing itself again.
                setWillNotDraw(true);
            }
            requestLayout();
            invalidate();
        }
    }

    public Drawable getForeground() {
        return this.c;
    }

    protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
        // OR'd rather than assigned so a pending true is not cleared by a later unchanged layout
        // before draw consumes it.
        this.b = ((paramBoolean) | (this.b));
    }

    protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
        this.b = true;
    }

    public void draw(Canvas paramCanvas) {
        super.draw(paramCanvas);
        if (this.c != null) {
            Drawable localDrawable = this.c;
            // Bounds are recomputed at most once per change; later frames reuse the last bounds.
            if (this.b) {
                this.b = false;
                Rect localRect1 = this.d_4;
                Rect localRect2 = this.e_4;
                int i = getRight() - getLeft();
                int j = getBottom() - getTop();
                // When true the foreground area is the whole view; otherwise padding is excluded.
                // Example: 200x100 view with 10 px padding on each side gives (10, 10, 190, 90).
                if (this.a_5) {
                    localRect1.set(0, 0, i, j);
                } else {
                    localRect1.set(getPaddingLeft(), getPaddingTop(), i - getPaddingRight(), j - getPaddingBottom());
                }
                // The drawable's intrinsic size is placed inside the area by the stored gravity,
                // and the result becomes its bounds.
                Gravity.apply(this.f_4, localDrawable.getIntrinsicWidth(), localDrawable.getIntrinsicHeight(), localRect1, localRect2);
                localDrawable.setBounds(localRect2);
            }
            localDrawable.draw(paramCanvas);
        }
    }

    /**
     * Hotspot forwarding exists only from API 21, hence the target annotation.
     */
    @TargetApi(21)
    public void drawableHotspotChanged(float paramFloat1, float paramFloat2) {
        super.drawableHotspotChanged(paramFloat1, paramFloat2);
        if (this.c != null) {
            this.c.setHotspot(paramFloat1, paramFloat2);
        }
    }
}
