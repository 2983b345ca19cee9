/*
 * A BaseDialog with a notify title and a single button, because the right button is hidden
 * entirely.
 */
package com.quaronix.powermanager.dialog;

import android.content.Context;
import android.view.View;

import com.battery_saver.fast_charging.battery_doctor.R;

public class NotifyDialog extends BaseDialog {
    public NotifyDialog(Context context) {
        super(context);
        setRightButtonVisibility(View.GONE);
        setTitle(R.string.dialog_notify_title);

    }

}
