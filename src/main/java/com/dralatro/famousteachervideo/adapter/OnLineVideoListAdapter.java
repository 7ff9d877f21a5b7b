/*
 * Fills video rows from OnLineVideoListBean items and builds play lists of up to 30 neighbouring
 * items around a chosen position.
 */
package com.dralatro.famousteachervideo.adapter;

import android.content.Context;

import com.dralatro.famousteachervideo.bean.OnLineVideoListBean;

import java.util.ArrayList;

public class OnLineVideoListAdapter extends BaseVideoListAdapter {

    private static final int MAX_COUNT_PLAY = 30;

    public OnLineVideoListAdapter(Context context) {
        super(context);
    }

    @Override
    void getData(ViewHolder viewHolder, int pos) {
        OnLineVideoListBean bean = (OnLineVideoListBean) getItem(pos);
        if (bean == null) {
            throw new NullPointerException("data unSync adapter");
        }
        // Runs on every bind, before the icon level is read from the bean.
        bean.checkFileIsExist();
        viewHolder.videoIcon.setImageLevel(bean.getDownlaod());
        viewHolder.videoName.setText(bean.getBookName());
        viewHolder.videoPublish.setText(bean.getPublisher());
        viewHolder.videoSubject.setText(bean.getSubject());
        viewHolder.publishInfo.setText(bean.getPubInfo(context));
    }

    public OnLineVideoListBean[] getPlayList(int pos) {
        // Takes up to 15 items before pos and fills out to 30. For example, pos 20 of 25 items
        // gives start 5 and end 25, which is 20 beans.
        int start = pos > (MAX_COUNT_PLAY / 2) ? pos - (MAX_COUNT_PLAY / 2) : 0;
        int total = getCount();
        int end = start + MAX_COUNT_PLAY;
        if (end > total) {
            end = total;
        }
        ArrayList<Object> list = getItems();
        return list.subList(start, end).toArray(new OnLineVideoListBean[end - start]);
    }

    public static int convertPosition(int pos) {
        // Gives pos's index within getPlayList's result: 15 once pos is 15 or more. For example,
        // pos 16 starts the window at 1, so the index is 15.
        return pos >= 15 ? 15 : pos;
    }
}
