/*
 * Turns ListItem objects into Spinner rows. Each row is inflated from the layout given to the
 * constructor, or a recycled row is reused, then filled with the item's name and icon. The
 * drop-down list uses the same rows.
 */
package com.main.spinner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.main.registrator2.R;

import java.util.ArrayList;

/**
 * Shows each ListItem as its icon and name, in the spinner and in its drop-down alike.
 */
public class MyAdapter extends ArrayAdapter<ListItem> {
    private final int layoutId;

    public MyAdapter(Context context, int layoutId, ArrayList<ListItem> list) {
        super(context, layoutId, list);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout must hold views with ids R.id.name and R.id.icon, or the setText and
        // setImageResource calls below fail on null.
        View row = convertView != null ? convertView : View.inflate(getContext(), layoutId, null);
        ListItem item = getItem(position);
        ((TextView) row.findViewById(R.id.name)).setText(item.name);
        ((ImageView) row.findViewById(R.id.icon)).setImageResource(item.logo);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
