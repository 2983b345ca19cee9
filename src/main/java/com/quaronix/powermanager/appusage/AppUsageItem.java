/*
 * Holds the display data for one app row: package name, label, icon, progress fraction and a
 * progress-bar drawable. The label and icon are resolved from a PackageInfo through the
 * PackageManager. One constructor records an order and index and leaves progress at 0 with no
 * drawable. The other records index and progress and builds a ProgressBarDrawable from two
 * drawable resources; that drawable paints a background across its bounds and a fill whose width
 * follows the progress ratio.
 */
package com.quaronix.powermanager.appusage;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.battery_saver.fast_charging.battery_doctor.R;

public class AppUsageItem {
    public int order =0;

    public float getProgress() {
        return progress;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Drawable getProgressDrawable() {
        return progressDrawable;
    }

    public boolean isAvailable(){
        return true;
    }


    public float progress = 0;
    public int index = -1;
    public Drawable icon;
    public String label;
    public String packageName;
    public Drawable progressDrawable;

    public int getOrder() {
        return order;
    }

    public AppUsageItem(PackageManager packageManager, PackageInfo packageInfo, int order, int index) {
        icon = packageInfo.applicationInfo.loadIcon(packageManager);
        label = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        packageName = packageInfo.packageName;
        this.order = order;
        this.index = index;
    }

    public AppUsageItem(PackageManager packageManager, Resources resources, PackageInfo packageInfo, int index, float progress) {
        this.progress = progress;
        this.index = index;
        packageName = packageInfo.packageName;
        icon = packageInfo.applicationInfo.loadIcon(packageManager);
        label = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        // progress becomes the drawable's ratio, so it is read as a fraction where 1 means a full
        // bar; larger values are capped in the drawable.
        progressDrawable = new ProgressBarDrawable(resources.getDrawable(R.drawable.list_item_progress_bar),resources.getDrawable(R.drawable.list_item_progress_bkg),progress);
    }

    public class ProgressBarDrawable extends Drawable {

        int cachedWidth = -1;
        Drawable progressBackground;
        Drawable progressFill;
        double ratio;

        public ProgressBarDrawable(Drawable progressDrawable, Drawable background, double ratio) {
            this.progressFill = progressDrawable;
            this.progressBackground = background;
            // Only the upper end is capped, so ratios at or above 1 become 1. Negative values pass
            // through, and computeWidth then falls back to the fill's intrinsic width.
            this.ratio = (ratio >= 1) ? 1 : ratio;
        }

        @Override
        public void draw(Canvas canvas) {
            progressBackground.setBounds(getBounds());
            progressBackground.draw(canvas);
            // fill width is computed once, on the first draw
            if(cachedWidth == -1){
                // Because the width is cached, later bounds changes do not resize the fill, and
                // the fill is placed at 0,0 rather than at the bounds' origin.
                cachedWidth = computeWidth();
                progressFill.setBounds(0, 0, cachedWidth, progressFill.getIntrinsicHeight());
            }
            progressFill.draw(canvas);
        }

        @Override
        public void setAlpha(int i) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public int getIntrinsicHeight() {
            return progressFill.getIntrinsicHeight();
        }

        private int computeWidth(){
            // The fill is never narrower than its own intrinsic width. With bounds 200 wide and
            // ratio 0.3 the scaled width is 60, so a fill with intrinsic width 80 draws at 80.
            return Math.max((int)(getBounds().width() * ratio), progressFill.getIntrinsicWidth());
        }

    }
}
