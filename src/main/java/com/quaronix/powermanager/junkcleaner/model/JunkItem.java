/*
 * Models one junk entry, such as a file, an app's cache or a running app, with its size, icon,
 * path and package name. Its children list forms a second level. The visible, nested and checked
 * flags drive which layout JunkListAdapter inflates and how toggles cascade. Items order by size,
 * except that an item whose name equals the system-cache string ranks above every other.
 */
package com.quaronix.powermanager.junkcleaner.model;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.BatterySaverApplication;

import java.util.ArrayList;

/**
 * Raw Comparable: compareTo casts its argument, so comparing against anything other than a
 * JunkItem throws ClassCastException.
 */
public class JunkItem implements Comparable {
    private String name;
    private long size;
    private int iconRes = 0;
    /**
     * Set by the storage scan for .apk files; it makes the adapter load the icon stored in the
     * archive.
     */
    public boolean apk = false;
    private String path;
    private String packageName;//应用的包名
    /**
     * The no-argument constructor yields an item that is invisible, nested and checked, with this
     * empty list.
     */
    private ArrayList<JunkItem> children = new ArrayList<>();
    private boolean visible = false;
    private boolean nested = true;
    private boolean checked = true;

    public JunkItem() {

    }

    public JunkItem(String name, long size, String path, boolean visible, boolean nested) {
        this.name = name;
        this.size = size;
        this.path = path;
        this.visible = visible;
        this.nested = nested;
    }

    @Override
    public int compareTo(Object another) {
        return this.compareBySize((JunkItem) another);
    }

    /**
     * 根据文件大小比较大小，系统缓存始终靠前
     */
    public int compareBySize(JunkItem another) {
        // The label is read from the application's resources on every comparison, so the
        // application instance must exist while sorting.
        String sysCacheName = BatterySaverApplication.getInstance().getString(R.string.system_cache);
        if (name != null && name.equals(sysCacheName)) {
            return 1;
        } else if (another.name != null && another.name.equals(sysCacheName)) {
            return -1;
        } else {
            // A three-way comparison rather than a subtraction, so large long sizes cannot
            // overflow an int result. For example, sizes 5 and 9 give -1. After callers reverse an
            // ascending sort, 9 comes before 5, and a system-cache entry comes before both.
            return (this.size > another.size) ? 1 : ((this.size == another.size) ? 0 : -1);
        }
    }

    public boolean getChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getIconRes() {
        return this.iconRes;
    }

    public void setIconRes(int icon) {
        this.iconRes = icon;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPath() {
        return this.path;
    }

    public ArrayList<JunkItem> getChildren() {
        return this.children;
    }

    public void setChildren(ArrayList<JunkItem> children) {
        this.children = children;
    }

    public boolean getVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getNested() {
        return this.nested;
    }

    public void setNested(boolean nested) {
        this.nested = nested;
    }

}
