/*
 * Shows the apps already on the ignore list, each with a toggle, so the user can pick apps to take
 * off the list. Each pick updates the app's selected flag and the host IgnoredListActivity's
 * selected list, then asks the activity to update its remove button. setApps swaps in a new
 * backing list.
 */
package com.quaronix.powermanager.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.data.IgnoredApp;
import com.quaronix.powermanager.util.AppUtils;
import com.quaronix.powermanager.ignorelist.IgnoredListActivity;

import java.util.ArrayList;

public class IgnoredListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<IgnoredApp> ignoredApps;
    private PackageManager packageManager;
    /**
     * The context cast to its activity class; any other context makes the constructor throw
     * ClassCastException.
     */
    private IgnoredListActivity activity;

    public IgnoredListAdapter(Context context, ArrayList<IgnoredApp> ignoredApps) {
        this.context = context;
        this.packageManager = this.context.getPackageManager();
        this.activity = (IgnoredListActivity) this.context;
        this.ignoredApps = ignoredApps;
    }

    public void setApps(ArrayList<IgnoredApp> apps) {
        // Replaces only the reference; the list view shows the new data after
        // notifyDataSetChanged.
        this.ignoredApps = apps;
    }

    @Override
    public int getCount() {
        return ignoredApps.size();
    }

    @Override
    public Object getItem(int position) {
        return ignoredApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // New rows inflate and cache their views; recycled rows reuse the holder stored as their
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ignore_app, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.tv_app_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_icon_app);
            holder.toggle = (ToggleButton) convertView.findViewById(R.id.tg_add_app);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // If the package is gone, the row shows its package name and the default icon.
        final IgnoredApp app = ignoredApps.get(position);
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(app.getPackageName(), 0);
            Drawable icon = packageManager.getApplicationIcon(appInfo);
            String label = packageManager.getApplicationLabel(appInfo).toString();
            holder.title.setText(label);
            holder.icon.setImageDrawable(icon);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            holder.title.setText(app.getPackageName());
            holder.icon.setImageDrawable(packageManager.getDefaultActivityIcon());
        }

        // Set from the model on every bind, so a recycled row does not keep the previous app's
        // state.
        holder.toggle.setChecked(app.isSelected());
        final ViewHolder finalHolder = holder;

        holder.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ToggleButton has already flipped when onClick runs, so this is the new
                // state.
                boolean isChecked = finalHolder.toggle.isChecked();
                AppUtils.logDebug("isChecked : " + isChecked);
                app.setSelected(isChecked);

                if (isChecked) {
                    activity.getSelectedApps().add(app);
                } else {
                    activity.getSelectedApps().remove(app);
                }

                // Runs after every change, so the activity can refresh its remove button from the
                // updated selection.
                activity.updateRemoveButton();
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap leaves the toggle as it was, so the old state is read and both the
                // flag and the toggle are inverted.
                boolean isChecked = finalHolder.toggle.isChecked();
                app.setSelected(!isChecked);
                finalHolder.toggle.setChecked(!isChecked);

                if (isChecked) {
                    activity.getSelectedApps().remove(app);
                } else {
                    activity.getSelectedApps().add(app);
                }
                activity.updateRemoveButton();
            }
        });

        // The animation plays on every getView call, recycled rows scrolled back into view
        // included.
        convertView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.listview_in));

        return convertView;
    }

    private class ViewHolder {
        TextView title;
        ImageView icon;
        ToggleButton toggle;
    }
}
