/*
 * Checks where ForegroundLinearLayout puts its foreground drawable. The helper builds a 200x100
 * layout with 10 px padding and a 20x10 drawable, lays it out, draws it and returns the drawable's
 * bounds. The test compares those bounds for several gravities with foregroundInsidePadding set to
 * true and to false: with true the drawable sits against the view's outer edges, and with false it
 * sits within the padded area.
 */
package android.support.design.internal;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.view.Gravity;
import android.view.View;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ForegroundLinearLayoutTest extends AppTest {
    /** Lays out a 200x100 layout with 10 px padding and a 20x10 foreground, draws it, and gives its bounds. */
    private Rect placed(boolean insidePadding, int gravity) {
        // The attribute value is passed as the text "true" or "false".
        ForegroundLinearLayout layout = new ForegroundLinearLayout(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.foregroundInsidePadding, String.valueOf(insidePadding)).build());
        ShapeDrawable foreground = new ShapeDrawable();
        foreground.setIntrinsicWidth(20);
        foreground.setIntrinsicHeight(10);
        layout.setForeground(foreground);
        layout.setForegroundGravity(gravity);
        layout.setPadding(10, 10, 10, 10);
        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 200, 100);
        // Bounds are read only after a draw, so they are the ones in use when the foreground is
        // painted.
        layout.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        return layout.getForeground().getBounds();
    }

    @Test
    public void foregroundIsPlacedByItsGravityOverOrInsideThePadding() {
        // Bottom-right against the outer edges: left is 200 - 20 = 180 and top is 100 - 10 = 90.
        assertEquals(new Rect(180, 90, 200, 100), placed(true, Gravity.BOTTOM | Gravity.RIGHT));
        // Within the padding the box is 10..190 by 10..90, so the same corner gives 170..190 by
        // 80..90.
        assertEquals(new Rect(170, 80, 190, 90), placed(false, Gravity.BOTTOM | Gravity.RIGHT));
        // FILL stretches the drawable over the whole padded box and ignores its 20x10 size.
        assertEquals(new Rect(10, 10, 190, 90), placed(false, Gravity.FILL));
        // a side alone goes to the top, a height alone to the start
        assertEquals(new Rect(180, 0, 200, 10), placed(true, Gravity.RIGHT));
        assertEquals(new Rect(10, 80, 30, 90), placed(false, Gravity.BOTTOM));
    }
}
