/*
 * Adapts a map of junk groups, keyed by list position, to a two-level expandable list. Each group
 * row shows a title, a total size, an icon, an expand arrow and a toggle, and each child row shows
 * one item's name, size and icon. Toggling a group copies the new state to its children. Toggling
 * a child copies it to that child's own children only when the child is not nested. After either
 * toggle, ChangeListener.onDataChanged runs and then notifyDataSetChanged, so the owner hears of
 * the change before the rows redraw.
 */
package com.quaronix.powermanager.junkcleaner.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.junkcleaner.model.JunkGroup;
import com.quaronix.powermanager.junkcleaner.model.JunkItem;
import com.quaronix.powermanager.junkcleaner.util.SizeFormatter;
import com.quaronix.powermanager.junkcleaner.ui.JunkCleanActivity;

import java.util.HashMap;

public class JunkListAdapter extends BaseExpandableListAdapter {
    private boolean selectable = true;
    /**
     * Keyed by position: every lookup is groups.get(position), so the map must hold each key from
     * 0 to size-1. The caller's map is stored as given, and changes to it show up after
     * notifyDataSetChanged.
     */
    private HashMap<Integer, JunkGroup> groups = null;
    private Context context;
    private ChangeListener listener;
    /**
     * Fetched once here and reused by every child bind for installed-app icon lookups.
     */
    private PackageManager packageManager;

    /**
     * The listener must not be null, because both click handlers call it without a check.
     */
    public JunkListAdapter(HashMap<Integer, JunkGroup> groups, Context context, ChangeListener listener) {
        this.groups = groups;
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose children list is null reports zero children instead of throwing.
        return groups.get(groupPosition).getChildren() != null ? groups.get(groupPosition).getChildren().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount, this assumes the group's children list is not null.
        return groups.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Groups and children all share id 0. hasStableIds returns false, so the list view does
        // not rely on these ids.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows reuse convertView. The holder stored as the view's tag lets later binds skip
        // findViewById.
        View groupView = convertView;
        final JunkGroup group = groups.get(groupPosition);
        GroupViewHolder viewHolder;
        if (groupView == null) {
            groupView = LayoutInflater.from(context).inflate(R.layout.junk_group_list, null);
            viewHolder = new GroupViewHolder(groupView);
            groupView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) groupView.getTag();
        }

        viewHolder.checkBox.setChecked(group.getSelected());
        viewHolder.nameText.setText(group.getTitle());
        viewHolder.sizeText.setText(SizeFormatter.formatSize(context, group.getTotalSize()));
        viewHolder.groupIcon.setImageResource(group.getIconRes());

        // Groups with no children leave the status icon as it is.
        if (group.getChildren() != null && group.getChildren().size() > 0) {
            if (isExpanded)
                viewHolder.statusIcon.setImageResource(R.drawable.junk_group_arrow_up);
            else
                viewHolder.statusIcon.setImageResource(R.drawable.junk_group_arrow_down);
        }

        // Once the group is done, swap the loading indicator for the checkbox
        if (group.pinned || JunkCleanActivity.canExit) {
            viewHolder.loadingBar.setVisibility(View.INVISIBLE);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        }

        // Copied into a final local so the anonymous listener below can read the toggle.
        final GroupViewHolder finalViewHolder = viewHolder;
        // Each bind installs a new listener, so a recycled row always acts on the group it
        // currently shows.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ToggleButton flips its own state before onClick runs, so this already reads
                // the new value.
                boolean isChecked = finalViewHolder.checkBox.isChecked();
                group.setSelected(isChecked);
                if (group.getChildren() != null) {
                    for (JunkItem i : group.getChildren()) {
                        i.setChecked(isChecked);
                    }
                }
                // The listener runs before the redraw, so any totals it updates are in place when
                // the rows rebind.
                listener.onDataChanged();
                notifyDataSetChanged();
            }
        });
        return groupView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Each bind inflates one of three layouts, chosen by visibility and nesting, so
        // convertView is never reused for children.
        View childView = convertView;
        final JunkItem item = groups.get(groupPosition).getChildren().get(childPosition);
        if (item.getVisible()) {
            final ChildViewHolder viewHolder;
            // Nested items use the level-2 layout and the rest use level-1, which gives the two
            // indentation levels.
            if (item.getNested()) {
                childView = LayoutInflater.from(context).inflate(R.layout.junk_level2_item_list, null);
                viewHolder = new ChildViewHolder(childView);
            } else {
                childView = LayoutInflater.from(context).inflate(R.layout.junk_level1_item_list, null);
                viewHolder = new ChildViewHolder(childView);
            }

            viewHolder.checkBox.setChecked(item.getChecked());
            viewHolder.typeText.setText(item.getName());
            viewHolder.sizeText.setText(SizeFormatter.formatSize(context, item.getSize()));
            // An icon resource of 0 means none, so the layout's default image stays.
            if (item.getIconRes() != 0) {
                viewHolder.iconView.setImageResource(item.getIconRes());
            }
            // For an APK file, show the icon stored in the archive
            if (item.apk) {
                String apkFilePath = item.getPath();
                PackageManager pm = context.getPackageManager();
                // Reads the package info straight from the archive file, which need not be
                // installed.
                PackageInfo pi = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
                if (pi != null) {
                    ApplicationInfo appInfo = pi.applicationInfo;
                    // Pointing both source paths at the archive lets loadIcon read the icon from
                    // that file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        appInfo.sourceDir = apkFilePath;
                        appInfo.publicSourceDir = apkFilePath;
                    }
                    Drawable img = appInfo.loadIcon(context.getPackageManager());
                    // A BitmapDrawable is unwrapped to its bitmap; any other drawable is set as it
                    // is.
                    if (img instanceof BitmapDrawable) {
                        Bitmap bm = ((BitmapDrawable) img).getBitmap();
                        viewHolder.iconView.setImageBitmap(bm);
                    } else {
                        viewHolder.iconView.setImageDrawable(img);
                    }
                }
            }
            // When the item's package name belongs to an installed app, that app's icon replaces
            // any resource or archive icon set above. If the lookup fails, the stack trace is
            // printed and the earlier icon stays.
            ApplicationInfo ai;
            try {
                ai = packageManager.getApplicationInfo(item.getPackageName(), 0);
                Drawable icon = packageManager.getApplicationIcon(ai);
                viewHolder.iconView.setImageDrawable(icon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = viewHolder.checkBox.isChecked();
                    item.setChecked(isChecked);
                    // Only non-nested items cascade. An example is SystemCacheScanTask's combined
                    // entry, whose children are the per-app caches.
                    if (!item.getNested()) {
                        if (item.getChildren() != null) {
                            for (JunkItem i : item.getChildren()) {
                                i.setChecked(isChecked);
                            }
                        }
                    }
                    listener.onDataChanged();
                    notifyDataSetChanged();
                }
            });
        } else {
            childView = LayoutInflater.from(context).inflate(R.layout.junk_item_null, null);
        }
        return childView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row accepts selection.
        return true;
    }

    /**
     * Caches the views of one inflated group row so rebinding skips lookups.
     */
    public static class GroupViewHolder {
        public ImageView statusIcon;
        public TextView nameText;
        public TextView sizeText;
        public ProgressBar loadingBar;
        public ToggleButton checkBox;
        public ImageView groupIcon;

        public GroupViewHolder(View view) {
            statusIcon = (ImageView) view.findViewById(R.id.junk_group_icon_status);
            nameText = (TextView) view.findViewById(R.id.junk_group_name);
            sizeText = (TextView) view.findViewById(R.id.junk_group_size);
            loadingBar = (ProgressBar) view.findViewById(R.id.group_loading);
            checkBox = (ToggleButton) view.findViewById(R.id.tg_check);
            groupIcon = (ImageView) view.findViewById(R.id.junk_group_icon);
        }
    }

    /**
     * Built anew on every child bind, since child views are not recycled.
     */
    public static class ChildViewHolder {
        public TextView typeText;
        public TextView sizeText;
        public ImageView iconView;
        public ToggleButton checkBox;

        public ChildViewHolder(View view) {
            typeText = (TextView) view.findViewById(R.id.junk_type);
            sizeText = (TextView) view.findViewById(R.id.junk_size);
            iconView = (ImageView) view.findViewById(R.id.junk_item_icon);
            checkBox = (ToggleButton) view.findViewById(R.id.tg_check);
        }
    }

    /**
     * Called on the UI thread after a toggle changes the selection, just before the adapter
     * refreshes.
     */
    public interface ChangeListener {
        void onDataChanged();
    }
}
