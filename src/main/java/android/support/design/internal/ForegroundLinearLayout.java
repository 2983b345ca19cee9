/*
 * Draws a drawable on top of a LinearLayoutCompat, after its children, as a foreground overlay.
 * The drawable and its gravity come from XML attributes in the constructor or from the setters.
 * setForeground hooks the drawable into the view's callback, state and hotspot handling so it can
 * animate and react to presses. onLayout and onSizeChanged only raise foregroundBoundsChanged, and
 * draw recomputes the drawable's bounds from that flag, using either the whole view or the area
 * inside the padding. selfBounds and overlayBounds are reused on every recompute, so draw
 * allocates nothing.
 */
package android.support.design.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.R;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;

public class ForegroundLinearLayout extends LinearLayoutCompat {
    /**
     * Raised when the size or layout changes and cleared in draw once the bounds are recomputed,
     * so the bounds are computed once per change rather than on every frame.
     */
    boolean foregroundBoundsChanged;
    /**
     * True lets the foreground cover the whole view, padding included; false keeps it inside the
     * padding. Only draw reads it.
     */
    protected boolean mForegroundInPadding;
    private int foregroundGravity;
    private Drawable foreground;
    /**
     * Output rectangle of Gravity.apply, handed to the drawable as its bounds.
     */
    private final Rect overlayBounds;
    /**
     * Container rectangle for Gravity.apply: either the full view or the padded area.
     */
    private final Rect selfBounds;

    public ForegroundLinearLayout(Context context) {
        this(context, null);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.selfBounds = new Rect();
        this.overlayBounds = new Rect();
        // The defaults are set before the attributes are read, so values from XML replace them.
        this.foregroundGravity = Gravity.FILL;
        this.mForegroundInPadding = true;
        this.foregroundBoundsChanged = false;
        // The fourth argument 0 means no default style resource is used.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ForegroundLinearLayout, defStyleAttr, 0);
        // The XML value goes straight into the field, so the START and TOP filling done in
        // setForegroundGravity does not apply to it.
        this.foregroundGravity = a.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, this.foregroundGravity);
        Drawable drawable = a.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
        if (drawable != null) {
            // Runs while mForegroundInPadding still holds its default of true; the attribute read
            // on the next line replaces it afterwards.
            setForeground(drawable);
        }
        this.mForegroundInPadding = a.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
        // Recycled after the last read; the TypedArray must not be used again.
        a.recycle();
    }

    public int getForegroundGravity() {
        return this.foregroundGravity;
    }

    public void setForegroundGravity(int gravity) {
        // An unchanged gravity returns at once without requesting a layout.
        if (this.foregroundGravity != gravity) {
            // When no horizontal gravity is set, START is OR'd in, so Gravity.apply always gets a
            // value in that group.
            if ((Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK & gravity) == 0) {
                gravity = Gravity.START | gravity;
            }
            // Same rule for the vertical group: with no vertical gravity, TOP is added.
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }
            this.foregroundGravity = gravity;
            if ((this.foregroundGravity == Gravity.FILL) && (this.foreground != null)) {
                Rect padding = new Rect();
                this.foreground.getPadding(padding);
            }
            requestLayout();
        }
    }

    /**
     * Claiming the foreground lets its invalidations and scheduled animation frames reach this
     * view; without it, those callbacks would be ignored.
     */
    protected boolean verifyDrawable(Drawable drawable) {
        return (super.verifyDrawable(drawable)) || (drawable == this.foreground);
    }

    /**
     * Makes the foreground skip its state transition animations too, for example when the view is
     * restored and should show its final state at once.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (this.foreground != null) {
            this.foreground.jumpToCurrentState();
        }
    }

    /**
     * Copies the view's pressed, focused and other states to the foreground, so a stateful
     * selector changes along with the view.
     */
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if ((this.foreground != null) && (this.foreground.isStateful())) {
            this.foreground.setState(getDrawableState());
        }
    }

    public void setForeground(Drawable drawable) {
        // Setting the same drawable again does nothing.
        if (this.foreground != drawable) {
            if (this.foreground != null) {
                // The old drawable is detached so it can no longer invalidate this view or
                // schedule work on it.
                this.foreground.setCallback(null);
                unscheduleDrawable(this.foreground);
            }
            this.foreground = drawable;
            if (drawable != null) {
                // Turns drawing on so that draw runs and paints the foreground; with a null
                // drawable the flag is set back to not drawing.
                setWillNotDraw(false);
                drawable.setCallback(this);
                // The state is copied once here so a selector shows the right look at once instead
                // of waiting for the next state change.
                if (drawable.isStateful()) {
                    drawable.setState(getDrawableState());
                }
                if (this.foregroundGravity == Gravity.FILL) {
                    Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            } else {
                setWillNotDraw(true);
            }
            requestLayout();
            invalidate();
        }
    }

    public Drawable getForeground() {
        return this.foreground;
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The OR keeps a true value left by onSizeChanged, so a later layout pass with changed
        // false cannot clear it before draw uses it.
        this.foregroundBoundsChanged = changed | this.foregroundBoundsChanged;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.foregroundBoundsChanged = true;
    }

    public void draw(Canvas canvas) {
        // The layout's own content is drawn first, so the foreground lands on top of the
        // background and the children.
        super.draw(canvas);
        if (this.foreground != null) {
            Drawable drawable = this.foreground;
            if (this.foregroundBoundsChanged) {
                this.foregroundBoundsChanged = false;
                // Width and height come from the frame edges, so the bounds are in the view's own
                // coordinates starting at 0,0.
                int width = getRight() - getLeft();
                int height = getBottom() - getTop();
                if (this.mForegroundInPadding) {
                    this.selfBounds.set(0, 0, width, height);
                } else {
                    // Example: width 200, height 100 and padding 10 on every side give selfBounds
                    // of (10, 10, 190, 90).
                    this.selfBounds.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
                }
                // FILL stretches the overlay over all of selfBounds; other gravities place the
                // intrinsic size. For example, a 40 by 40 drawable with CENTER in (0, 0, 200, 100)
                // gets (80, 30, 120, 70).
                Gravity.apply(this.foregroundGravity, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), this.selfBounds, this.overlayBounds);
                drawable.setBounds(this.overlayBounds);
            }
            drawable.draw(canvas);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (this.foreground != null) {
            this.foreground.setHotspot(x, y);
        }
    }
}
