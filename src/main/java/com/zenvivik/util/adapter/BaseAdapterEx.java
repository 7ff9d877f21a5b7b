package com.zenvivik.util.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter over a list of items. Subclasses supply the rows (getView) and may prepare the data in
 * analysisData(), which runs each time a new data source is set.
 *
 * @param <T>
 */
public class BaseAdapterEx<T> extends BaseAdapter {

    protected List<T> dataItems;

    public void setDataSource(Collection<T> data) {
        // The collection is copied, so later changes to the caller's collection are not seen until
        // setDataSource runs again. A null source leaves no items.
        dataItems = (data == null) ? null : new ArrayList<T>(data);
        // This runs before notifyDataSetChanged, so the view reads data that is already prepared.
        analysisData();
        notifyDataSetChanged();
    }

    protected void analysisData() {
    }

    @Override
    public int getCount() {
        return dataItems == null ? 0 : dataItems.size();
    }

    /** null past the end of the items (a padded count may ask for it). */
    @Override
    public T getItem(int position) {
        if (dataItems == null || position < 0 || position >= dataItems.size()) {
            return null;
        }
        return dataItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when it moves.
        return position;
    }

    /** Subclasses give the row; this returns the recycled view as it is. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
