package com.norletia.picqas.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A BaseAdapter over an in-memory list. Subclasses only write getView, using mInflater and
 * getItem. Each change notifies the list.
 */
public abstract class AkBaseAdapter<T> extends BaseAdapter {

    protected LayoutInflater mInflater;
    private final List<T> mItems = new ArrayList<T>();

    public AkBaseAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItem(T item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    /** Appends the items after the current ones; null is ignored. */
    public void addItemList(Collection<? extends T> items) {
        if (items != null) {
            mItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        mItems.clear();
        notifyDataSetChanged();
    }
}
