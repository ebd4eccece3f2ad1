/*
 * Fills each drawer row with the item text at that position and the icon at the same index,
 * reusing a recycled row when one is given.
 */
package com.normelin.apps.sleepsounds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

/**
 * A drawer row per item, its icon beside its text.
 */
public class MenuAdapter extends ArrayAdapter<String> {

    /**
     * Parallel to the items: icons[i] belongs to item i, so the array needs at least as many
     * entries as there are items.
     */
    private final Integer[] icons;

    public MenuAdapter(Context context, String[] items, Integer[] icons) {
        super(context, R.layout.menu_row, items);
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its text and icon are overwritten.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.menu_row, parent, false);
        ((MyTextView) row.findViewById(R.id.menuText)).setText(getItem(position));
        ((ImageView) row.findViewById(R.id.menuIcon)).setImageResource(icons[position]);
        // Rows share one layout, so a recycled row always has both the text and icon views looked
        // up above.
        return row;
    }
}
