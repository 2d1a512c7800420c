/*
 * Adapts a List to ListView rows using Android's simple_list_item_2 layout. getView inflates or
 * reuses a row and passes its text1 and text2 views, with the item, to the subclass's bind.
 */
package com.taltazo.manager.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A list whose rows are Android's two-line item: each subclass writes an item's name and detail.
 */
public abstract class TwoLineListAdapter<T> extends BaseAdapter {
    private final Context context;
    /**
     * Subclass setters replace this list; the view refreshes only after notifyDataSetChanged.
     */
    protected List<T> items;

    public TwoLineListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    protected abstract void bind(T item, TextView name, TextView detail);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not follow its item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // A reused row keeps its old texts, so bind must set both views every time.
        bind(items.get(position), convertView.findViewById(android.R.id.text1), convertView.findViewById(android.R.id.text2));
        return convertView;
    }
}
