/*
 * Pages through four charging tips in one dialog. step selects the title, the message and which
 * arrows show, and each arrow moves step by one and repaints through updateStep. The previous
 * arrow is hidden on page 1 and the next arrow on page 4, so a dialog started within 1..4 stays
 * within that range.
 */
package com.quaronix.powermanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;

public class ChargeProcessDialog extends Dialog {
    private ImageView nextButton;
    private ImageView prevButton;
    private TextView messageView;
    private TextView titleView;
    /**
     * The current page, changed only by the arrow listeners after construction.
     */
    private int step;
    private Context context;

    /**
     * step is the starting page. Any value outside 1..4 leaves the title, message and arrows as the
     * layout defines them.
     */
    public ChargeProcessDialog(Context context, int step) {
        super(context, R.style.Theme_Dialog);
        setContentView(R.layout.home_dialog_charge_process);

        this.context = context;
        this.step = step;
        // initViews calls updateStep, so the starting page is drawn before any click; setListeners
        // then attaches handlers to the arrows that initViews found.
        initViews();
        setListeners();
    }

    private void initViews(){
        nextButton = (ImageView) findViewById(R.id.home_dialog_charge_process_next);
        prevButton = (ImageView)findViewById(R.id.home_dialog_charge_process_prev);
        messageView = (TextView)findViewById(R.id.home_dialog_charge_process_message);
        titleView = (TextView) findViewById(R.id.home_dialog_charge_tips_title);
        updateStep();
    }

    /**
     * Every branch sets both arrows, so a page never inherits visibility from the one before; for
     * example, moving from page 1 to page 2 makes the previous arrow visible again.
     */
    private void updateStep(){
        if(step == 1){
            // INVISIBLE rather than GONE keeps the arrow's space, so the layout does not shift
            // between pages.
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            titleView.setText(context.getString(R.string.home_dialog_charge_tip_title));
            messageView.setText(context.getString(R.string.home_dialog_charge_tip));
        } else if(step == 2){
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            titleView.setText(context.getString(R.string.home_dialog_fast_charge_tip_title));
            messageView.setText(context.getString(R.string.home_dialog_charge_tip_fast_charge));
        } else if (step == 3){
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            titleView.setText(context.getString(R.string.home_dialog_full_charge_tip_title));
            messageView.setText(context.getString(R.string.home_dialog_charge_tip_full_charge));
        } else if (step == 4){
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            titleView.setText(context.getString(R.string.home_dialog_trickle_charge_tip_title));
            messageView.setText(context.getString(R.string.home_dialog_charge_tip_trickle_charge));
        }
    }

    private void setListeners(){
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                step++;
                updateStep();
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                step--;
                updateStep();
            }
        });
    }
}
