/*
 * Generic BaseAdapter over a replaceable List. getView reuses a recycled row when one is offered,
 * or else asks the subclass for a new one, and always lets the subclass fill it from the item at
 * that position.
 */
package com.galvolix.mp3cutter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of objects: subclasses make a row view and fill it from one object.
 * A null list shows no rows.
 */
public abstract class ObjectListAdapter<T> extends BaseAdapter {
    private final Context context;
    private List<T> items;

    public ObjectListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public abstract View newView(Context context, int position, ViewGroup parent);

    public abstract void bindView(View view, Context context, T object);

    public void setItems(List<T> items) {
        this.items = items;
        // Makes the list re-query getCount and redraw its rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow its item after setItems reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view from another position is filled again, so bindView has to set every part
        // of the row.
        View view = convertView != null ? convertView : newView(context, position, parent);
        bindView(view, context, getItem(position));
        return view;
    }
}
