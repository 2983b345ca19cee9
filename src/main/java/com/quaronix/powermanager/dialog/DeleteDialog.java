/*
 * Reuses BaseDialog with a delete title, message and left button label. Callers attach the actual
 * delete action through setButtonCallback; otherwise both buttons only dismiss.
 */
package com.quaronix.powermanager.dialog;

import android.content.Context;
import android.content.res.Resources;

import com.battery_saver.fast_charging.battery_doctor.R;

public class DeleteDialog extends BaseDialog {

    public DeleteDialog(Context context) {
        super(context);
        Resources resources = context.getResources();
        setTitle(resources.getString(R.string.dialog_delete_item_title));
        setLeftButtonText(resources.getString(R.string.dialog_delete));
        setMessageText(resources.getString(R.string.dialog_delete_item_message));
    }

}
