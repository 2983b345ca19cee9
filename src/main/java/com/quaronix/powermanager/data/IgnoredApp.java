/*
 * Holds one app's package name, fixed at construction, plus a selection flag that starts false and
 * changes only through the setter.
 */
package com.quaronix.powermanager.data;

public class IgnoredApp {
    public IgnoredApp(String packageName) {
        this.packageName = packageName;
    }

    private String packageName;

    private boolean selected;

    public String getPackageName() {
        return packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
