/*
 * Shows a dialog for one UsageRecord, with a title from the record's label and four text fields
 * filled through SizeFormatter. One button closes the dialog and another launches the system
 * uninstall screen for the record's package. The constructor must set the content view before
 * initViews, since the view lookups need the inflated layout, and bindData needs the views that
 * initViews found.
 */
package com.quaronix.powermanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.BatterySaverApplication;
import com.quaronix.powermanager.data.UsageRecord;
import com.quaronix.powermanager.junkcleaner.util.SizeFormatter;

public class AppDetailDialog extends Dialog {

    private UsageRecord appItem;
    private Context context;

    private TextView titleView;
    private TextView totalSizeView;
    private TextView appSizeView;
    private TextView dataSizeView;
    private TextView cacheSizeView;

    private Button quitButton;
    private Button uninstallButton;
    public AppDetailDialog(Context context, UsageRecord item) {
        super(context);
        appItem = item;
        this.context = context;
        setContentView(R.layout.dialog_app_detail);
        initViews();
        bindData(item);
    }

    private void initViews(){
        titleView = (TextView)findViewById(R.id.dialog_app_info_title);
        totalSizeView = (TextView)findViewById(R.id.dialog_app_info_field_total_size);
        appSizeView = (TextView)findViewById(R.id.dialog_app_info_field_app_size);
        dataSizeView = (TextView)findViewById(R.id.dialog_app_info_field_data_size);
        cacheSizeView = (TextView)findViewById(R.id.dialog_app_info_field_cache_size);
        quitButton = (Button) findViewById(R.id.dialog_app_info_quit);
        uninstallButton = (Button) findViewById(R.id.dialog_app_info_uninstall);
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "package:" URI form names the package that ACTION_UNINSTALL_PACKAGE should
                // remove.
                final Uri packageURI = Uri.parse("package:"+appItem.getPackageName());
                final Intent uninstallIntent =
                        new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
                // The activity is started from the application object rather than from an
                // activity, and Android requires FLAG_ACTIVITY_NEW_TASK for that; the dialog
                // itself stays open.
                uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BatterySaverApplication.getInstance().startActivity(uninstallIntent);
            }
        });
    }

    /**
     * Each field shows one record value passed through SizeFormatter.formatSize with the dialog's
     * context.
     */
    private void bindData(UsageRecord record){
        titleView.setText(record.getLabel());
        totalSizeView.setText(SizeFormatter.formatSize(context,record.getStartTime()));
        appSizeView.setText(SizeFormatter.formatSize(context,record.getEndTime()));
        dataSizeView.setText(SizeFormatter.formatSize(context,record.getUsedTime()));
        cacheSizeView.setText(SizeFormatter.formatSize(context,record.getTotalTime()));
    }
}
