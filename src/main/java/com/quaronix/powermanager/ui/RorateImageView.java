package com.quaronix.powermanager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A quick setting's image; each state of the setting has its own drawable. */
public class RorateImageView extends ImageView {

    public RorateImageView(Context context) {
        super(context);
    }

    public RorateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStateImage(int resId) {
        setImageResource(resId);
    }
}
