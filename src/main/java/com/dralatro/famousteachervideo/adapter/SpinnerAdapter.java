/*
 * Feeds a spinner from a list of Strings or GradeBean objects, showing each as the text of the
 * platform's simple dropdown row. indexItem finds where a given object sits so a caller can select
 * it.
 */
package com.dralatro.famousteachervideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralatro.famousteachervideo.bean.GradeBean;
import com.dralatro.lee.AppUpdate.Utils;

import java.util.ArrayList;

public class SpinnerAdapter extends BaseAdapter {

    private Context context;
    protected ArrayList<Object> list;

    public SpinnerAdapter(Context context, ArrayList<Object> list) {
        super();
        this.context = context;
        this.list = list;
    }

    /**
     * Empties the previous list in place before taking the new one, so anyone still holding the
     * old list sees it cleared.
     */
    public void updateList(ArrayList<Object> list) {
        if (!Utils.isNull(this.list)) {
            this.list.clear();
        }
        this.list = list;
        notifyDataSetChanged();
    }

    public int indexItem(Object object) {
        int index = 0;
        // Returns 0, the first entry, when the object is null or not in the list.
        if (!Utils.isNull(object) && list.contains(object)) {
            index = list.indexOf(object);
        }
        return index;
    }

    @Override
    public int getCount() {
        return Utils.isNull(list) ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return !Utils.isNull(list) && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View dropView;
        if (null == convertView) {
            // The context is cast to Activity for its layout inflater, so this adapter needs an
            // Activity context.
            dropView = ((Activity) context).getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        } else {
            dropView = convertView;
        }
        if (dropView instanceof TextView) {
            Object object = getItem(position);
            // Any other item type leaves the row's current text unchanged.
            if (object instanceof String) {
                ((TextView) dropView).setText((String) object);
            } else if (object instanceof GradeBean) {
                ((TextView) dropView).setText(((GradeBean) object).getGradeName());
            }
        }
        return dropView;
    }


}
