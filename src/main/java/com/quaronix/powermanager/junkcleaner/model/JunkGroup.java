/*
 * Holds one list section: a title, an icon resource, its child items and a total size. The caller
 * sets the total size; it is not computed from the children. A new group starts selected, with an
 * empty children list. JunkListAdapter reads pinned to swap the group's loading bar for its
 * checkbox.
 */
package com.quaronix.powermanager.junkcleaner.model;

import java.util.ArrayList;

public class JunkGroup {
    private String title;
    private int iconRes;
    private ArrayList<JunkItem> children;
    private long totalSize;
    private boolean selected = true;
    public boolean pinned = false;

    public JunkGroup(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
        children = new ArrayList<>();
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Stored as given and never summed from the children, so callers must keep it in step with
     * them.
     */
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getIconRes() {
        return this.iconRes;
    }

    public ArrayList<JunkItem> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<JunkItem> children) {
        this.children = children;
    }
}
