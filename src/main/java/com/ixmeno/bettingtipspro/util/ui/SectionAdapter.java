/*
 * BaseAdapter that maps ListView's flat positions onto section and row indices. Subclasses supply
 * counts, items and views per section and row. Every position lookup goes through locate, which
 * walks the sections from the start on each call.
 */
package com.ixmeno.bettingtipspro.util.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * A list of sections. The flat list holds, per section, its header (when hasSectionHeaderView)
 * then its rows. Headers use their own view types, rows the single type after them.
 */
public abstract class SectionAdapter extends BaseAdapter {

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract Object getRowItem(int section, int row);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public boolean hasSectionHeaderView(int section) {
        return false;
    }

    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        return null;
    }

    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    /**
     * Must return less than getSectionHeaderViewTypeCount, or headers share the row type.
     */
    public int getSectionHeaderItemViewType(int section) {
        return 0;
    }

    public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
    }

    /**
     * Section 0 with a header and 2 rows plus section 1 without a header and 3 rows gives 1 + 2 +
     * 3 = 6.
     */
    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < numberOfSections(); section++) {
            if (hasSectionHeaderView(section)) count++;
            count += numberOfRows(section);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int section = getSection(position);
        int row = getRowInSection(position);
        return row == -1 ? null : getRowItem(section, row);
    }

    /**
     * The flat position serves as id, so ids shift when sections or rows change.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return getSectionHeaderViewTypeCount() + 1;
    }

    /**
     * With the defaults, headers are type 0 and rows type 1, out of 2 types.
     */
    @Override
    public int getItemViewType(int position) {
        if (isSectionHeader(position)) return getSectionHeaderItemViewType(getSection(position));
        return getSectionHeaderViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSection(position);
        int row = getRowInSection(position);
        if (row == -1) return getSectionHeaderView(section, convertView, parent);
        return getRowView(section, row, convertView, parent);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Headers report disabled, so ListView doesn't select or click them.
     */
    @Override
    public boolean isEnabled(int position) {
        return !isSectionHeader(position);
    }

    public boolean isSectionHeader(int position) {
        return getRowInSection(position) == -1;
    }

    public int getSection(int position) {
        return locate(position)[0];
    }

    /**
     * The row of the flat position inside its section, -1 for a section header.
     */
    public int getRowInSection(int position) {
        return locate(position)[1];
    }

    /**
     * Tracing position 3 in the getCount example: section 0 uses its header (3 to 2) and its 2
     * rows (2 to 0); section 1 has no header and 0 < 3, so the result is {1, 0}. Position 0 gives
     * {0, -1}, and 6 or more throws.
     */
    private int[] locate(int position) {
        int remaining = position;
        for (int section = 0; section < numberOfSections(); section++) {
            if (hasSectionHeaderView(section)) {
                if (remaining == 0) return new int[]{section, -1};
                remaining--;
            }
            int rows = numberOfRows(section);
            if (remaining < rows) return new int[]{section, remaining};
            remaining -= rows;
        }
        throw new IndexOutOfBoundsException("position " + position + " of " + getCount());
    }
}
