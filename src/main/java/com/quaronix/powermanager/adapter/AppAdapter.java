/*
 * RecyclerView adapter that shows one row per UsageRecord, with the app's label and icon looked up
 * in the package manager at bind time. Tapping a row reports its current adapter position to an
 * ItemClickListener. Tapping the uninstall icon asks the system to uninstall that package.
 */
package com.quaronix.powermanager.adapter;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.BatterySaverApplication;
import com.quaronix.powermanager.data.UsageRecord;

import java.util.ArrayList;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {

    /**
     * Taken from the application instance, so BatterySaverApplication.onCreate must have run
     * before an adapter is built.
     */
    private PackageManager packageManager;
    /**
     * This is the caller's list, kept by reference, so changes to it appear once the caller
     * notifies the adapter.
     */
    private ArrayList<UsageRecord> apps;
    private ItemClickListener listener;

    public AppAdapter(ArrayList<UsageRecord> apps, ItemClickListener listener) {
        this.apps = apps;
        this.listener = listener;
        packageManager = BatterySaverApplication.getInstance().getPackageManager();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        bindAppView(holder, position);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public AppViewHolder createAppView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manager_app, parent,
                false);
        return new AppViewHolder(view);// item_manager_app chua text_view_name,
        // view_icon & button uninstall
    }

    //binding item_manager_view
    public void bindAppView(final AppViewHolder holder, int position) {
        final UsageRecord record = apps.get(position);

        // If the package is no longer installed, the row shows the record's label, which starts
        // as the package name, and the default icon.
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(
                    record.getPackageName(), 0);
            Drawable icon = packageManager.getApplicationIcon(info);//icon app
            String label = packageManager.getApplicationLabel(info).toString();//ten app
            // The label is written back into the record, so later reads of getLabel return the
            // display name.
            record.setLabel(label);
            holder.nameText.setText(label);//set ten va icon app
            holder.iconView.setImageDrawable(icon);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            holder.nameText.setText(record.getLabel());
            holder.iconView.setImageDrawable(packageManager.getDefaultActivityIcon());
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, so it stays right after rows above
                // have been inserted or removed. It can be RecyclerView.NO_POSITION while the row
                // is being removed.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });

        holder.uninstallButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_UNINSTALL_PACKAGE reads the target app from a package: URI.
                Uri packageUri = Uri.parse("package:"
                        + record.getPackageName());
                Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
                //uninstall app
                uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The application context is not an activity, which is why the intent carries
                // FLAG_ACTIVITY_NEW_TASK.
                BatterySaverApplication.getInstance().startActivity(
                        uninstallIntent);
            }
        });
    }

    /**
     * Receives the adapter position of the row at the moment it is tapped.
     */
    public static interface ItemClickListener {
        public void onItemClick(int position);
    }

    /**
     * Finds the four views of item_manager_app once per inflated row, so binding does not search
     * the view tree again.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView nameText;
        public ImageView uninstallButton;
        public LinearLayout layout;

        public AppViewHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.item_manager_app_layout);
            nameText = (TextView) view.findViewById(R.id.item_manager_app_name);
            iconView = (ImageView) view.findViewById(R.id.item_manager_app_icon);
            uninstallButton = (ImageView) view.findViewById(R.id.item_manager_app_uninstall);


        }
    }
}
