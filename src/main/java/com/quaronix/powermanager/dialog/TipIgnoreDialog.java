/*
 * Displays a fixed tip layout in a dialog whose theme the caller chooses; its only wired control
 * is the close image, which dismisses it.
 */
package com.quaronix.powermanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.battery_saver.fast_charging.battery_doctor.R;

public class TipIgnoreDialog extends Dialog {
    private ImageView closeButton;

    /**
     * setContentView runs before initViews because the close image is looked up in the inflated
     * layout.
     */
    public TipIgnoreDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_tip_ignore_app);
        initViews();
        setListeners();
    }

    private void initViews(){
        closeButton = (ImageView) findViewById(R.id.img_close_dialog);
    }

    private void setListeners(){
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
