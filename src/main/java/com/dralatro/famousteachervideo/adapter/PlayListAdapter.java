package com.dralatro.famousteachervideo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dralatro.famousteachervideo.bean.OnLineVideoListBean;

import java.util.ArrayList;

/**
 * Rows of the player's play list; the row layout's root is a TextView showing the book name.
 */
public class PlayListAdapter extends ArrayAdapter<OnLineVideoListBean> {

    public PlayListAdapter(Context context, int layout, ArrayList<OnLineVideoListBean> beans) {
        super(context, layout, beans);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs the row layout's root to be a TextView; any other root throws
        // ClassCastException here.
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Replaces the item's toString() text that ArrayAdapter put there with the book name.
        view.setText(getItem(position).getBookName());
        return view;
    }
}
