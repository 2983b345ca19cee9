/*
 * Shows a dialog with two buttons: one opens this app's store listing through a market URI, and
 * the other closes both the dialog and its activity. The context passed in must be an Activity,
 * since quitting casts it to one.
 */
package com.quaronix.powermanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.battery_saver.fast_charging.battery_doctor.R;

/**
 * Asks for a store review. Quitting closes the dialog and finishes the host activity.
 */
public class ReviewDialog extends Dialog {

    private Context context;
    private Button reviewButton;
    private Button quitButton;
    public ReviewDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        this.context = context;
        setContentView(R.layout.dialog_review);
        initViews();
    }

    private void initViews(){
        reviewButton = (Button)findViewById(R.id.dialog_review_bt_review);
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=com.battery_saver.fast_charging.battery_doctor"));
                // Any failure to start the store activity, such as no app handling the market
                // scheme, is caught and printed, so the click does nothing visible and the dialog
                // stays open.
                try
                {
                    context.startActivity(goToMarket);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
        quitButton = (Button)findViewById(R.id.dialog_review_bt_quit);
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                ((Activity)context).finish();
            }
        });
    }
}
