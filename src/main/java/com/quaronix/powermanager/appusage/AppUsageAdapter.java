/*
 * Binds a list of AppUsageItem objects into rows of a list widget, recycling row views through a
 * ViewHolder kept in each view's tag. Each row shows the item's icon, label and progress drawable,
 * plus a megabyte figure once a total memory has been set. Its action button forwards clicks to an
 * optional OnAppClickListener. setTotalMemory and setListener may be called before or after the
 * adapter is attached, since getView and the click handler read those fields when they run.
 */
package com.quaronix.powermanager.appusage;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;

import java.util.ArrayList;

public class AppUsageAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    Resources resources;
    ArrayList<AppUsageItem> items;
    OnAppClickListener listener;
    /**
     * -1 marks an unknown total; while it stays -1, getView writes no megabyte text.
     */
    private long totalMemory = -1;

    public AppUsageAdapter(Context context, ArrayList<AppUsageItem> items) {
        // Keeping the application context rather than the passed one means the adapter does not
        // hold on to a passed activity.
        this.context = context.getApplicationContext();
        inflater = LayoutInflater.from(this.context);
        resources = this.context.getResources();
        this.items = items;
    }

    public void setListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    public void setTotalMemory(long totalMemory) {
        this.totalMemory = totalMemory;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // position indexes straight into items, which is the caller's list assigned by reference,
        // so getCount and the list always agree.
        final AppUsageItem item = items.get(position);
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a fresh row is inflated and
        // its child views are cached in a new holder; otherwise the holder stored in the tag is
        // reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.power_app_usage_list_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.label = (TextView) convertView.findViewById(R.id.label);
            holder.description = (TextView) convertView.findViewById(R.id.desc);
            holder.progressImage = (ImageView) convertView.findViewById(R.id.progress_image);
            holder.progressText = (TextView) convertView.findViewById(R.id.progress);
            holder.actionButton = (TextView) convertView.findViewById(R.id.action);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.icon.setImageDrawable(item.getIcon());
        holder.label.setText(item.getLabel());
        holder.progressImage.setImageDrawable(item.getProgressDrawable());
        if (item.isAvailable()) {
            holder.actionButton.setTextColor(resources.getColor(R.color.monitor_button_text_color));
            if (totalMemory!=-1){
                // The figure is totalMemory scaled by the item's progress fraction and truncated
                // to int; for example 2048 and 0.25 give "512MB".
                holder.description.setText(String.valueOf((int)(totalMemory*item.getProgress()))+"MB");
            }
            holder.actionButton.setEnabled(true);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so one set after the row was bound is
                    // still used; with none set the click does nothing.
                    if (listener != null) {
                        listener.onAppClick(item);
                    }
                }
            });
        } else {
            holder.actionButton.setTextColor(resources.getColor(R.color.usage_color_grey));
            holder.actionButton.setEnabled(false);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView label;
        TextView description;
        ImageView progressImage;
        TextView progressText;
        TextView actionButton;
    }

    public interface OnAppClickListener {
        void onAppClick(AppUsageItem item);
    }
}
