/*
 * Lists installed apps that can still be added to the ignore list, each row with a toggle to pick
 * it. The constructor reads the already ignored apps from the host IgnoreAppActivity and builds
 * the candidate list once. Toggling a row or tapping it updates both the app's selected flag and
 * the activity's selected-apps list, which the activity works from.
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
import com.quaronix.powermanager.ignorelist.IgnoreAppActivity;

import java.util.ArrayList;
import java.util.List;

public class IgnoreAppAdapter extends BaseAdapter {

    private Context context;
    private PackageManager packageManager;
    private ArrayList<IgnoredApp> ignoredApps;
    /**
     * The context cast to its activity class; any other context makes the constructor throw
     * ClassCastException.
     */
    private IgnoreAppActivity activity;
    private ArrayList<IgnoredApp> apps;

    public IgnoreAppAdapter(Context context) {
        this.context = context;
        activity = (IgnoreAppActivity) this.context;
        // Must be read before loadApps, which filters against it.
        ignoredApps = activity.getIgnoredApps();

        this.loadApps();
    }

    /**
     * Rebuilds apps from installed non-system packages, leaving out ones already ignored, compared
     * ignoring case, and this app's own package. For example, three user apps with one ignored
     * give two rows. The list view is not notified here.
     */
    public void loadApps() {
        apps = new ArrayList<>();

        packageManager = context.getPackageManager();

        List<ApplicationInfo> appInfos = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo appInfo : appInfos) {
            if (!isSystemApp(appInfo)) {
                // only apps the user has not ignored yet are listed
                boolean storable = !isIgnored(appInfo.packageName);

                // Except our app
                if (appInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                    storable = false;
                }

                if (storable) {
                    IgnoredApp app = new IgnoredApp(appInfo.packageName);
                    apps.add(app);
                }
            }
        }
    }

    private boolean isSystemApp(ApplicationInfo appInfo) {
        int flags = appInfo.flags;

        // An app counts as a system app when the FLAG_SYSTEM bit is set in its flags.
        return (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Linear scan of the ignored list, run once for each installed app.
     */
    private boolean isIgnored(String packageName) {
        for (IgnoredApp app : ignoredApps) {
            if (packageName.equalsIgnoreCase(app.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return  apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since rows have no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // New rows inflate and cache their child views in a ViewHolder; recycled rows reuse the
        // holder stored as their tag.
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

        final IgnoredApp app = apps.get(position);

        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(app.getPackageName(), 0);
            Drawable icon = packageManager.getApplicationIcon(appInfo);

            String label = packageManager.getApplicationLabel(appInfo).toString();

            holder.title.setText(label);
            holder.icon.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The toggle and both listeners are set on every bind, so a recycled row never keeps the
        // previous app's state or actions.
        holder.toggle.setChecked(app.isSelected());
        final ViewHolder finalHolder = holder;
        holder.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ToggleButton has already flipped itself when onClick runs, so isChecked is
                // the new state.
                boolean isChecked = finalHolder.toggle.isChecked();
                app.setSelected(isChecked);
                if (isChecked) {
                    activity.getSelectedApps().add(app);
                } else {
                    activity.getSelectedApps().remove(app);

                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row does not flip the toggle, so the old state is read and
                // inverted. For example, unchecked before the tap means the app becomes selected
                // and is added.
                boolean isChecked = finalHolder.toggle.isChecked();
                app.setSelected(!isChecked);
                finalHolder.toggle.setChecked(!isChecked);

                if (isChecked) {
                    activity.getSelectedApps().remove(app);
                } else {
                    activity.getSelectedApps().add(app);
                }
            }
        });

        //hieu ung xuat hien listview
        convertView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.listview_in));

        return convertView;
    }

    private class ViewHolder{
        TextView title;
        ImageView  icon;
        ToggleButton toggle;
    }
}
