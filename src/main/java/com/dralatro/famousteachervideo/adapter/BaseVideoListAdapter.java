/*
 * Backs a list view of video rows. It holds one item list, which swapItems, addItem and addItems
 * replace or extend, each followed by notifyDataSetChanged. getView inflates or reuses a row, then
 * passes its ViewHolder and position to the subclass's getData to fill it. The list may be null,
 * and count and lookups treat that as empty.
 */
package com.dralatro.famousteachervideo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.famousteachervideo.R;
import com.dralatro.lee.AppUpdate.Utils;

import java.util.ArrayList;

public abstract class BaseVideoListAdapter extends BaseAdapter implements VideoListAdapterImpl {

    /**
     * May be null until the first swap or add; when set through swapItems or addItems it is the
     * caller's own list object.
     */
    private ArrayList<Object> items;
    protected Context context;

    public BaseVideoListAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void swapItems(ArrayList<Object> list) {
        // The old list is cleared before the new one is taken, unless the caller passes that same
        // list back, e.g. the one it got from getItems().
        if (!Utils.isNull(items) && items != list) {
            items.clear();
            items = null;
        }
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public void addItem(Object item) {
        // Creates the list lazily, so the first single add works without an earlier swap.
        if (Utils.isNull(items)) {
            items = new ArrayList<>();
        }
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public void addItems(ArrayList<Object> list) {
        // When there is no list yet, the given list itself is adopted; later add calls then modify
        // the caller's list.
        if (Utils.isNull(items)) {
            items = list;
            notifyDataSetChanged();
        } else {
            if (!Utils.isNull(list)) {
                items.addAll(list);
                notifyDataSetChanged();
            }
        }
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the view shows nothing rather than failing.
        return Utils.isNull(items) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null, and both subclasses turn that null into an
        // exception in getData.
        return !Utils.isNull(items) && items.size() > position ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in its tag, so each inflated row looks up
        // its child views only once.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.adapter_video_list_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        getData(viewHolder, position);
        return convertView;
    }

    abstract void getData(ViewHolder viewHolder, int pos);

    class ViewHolder {

        ImageView videoIcon;
        TextView videoName;
        TextView videoSubject;
        TextView videoPublish;
        TextView publishInfo;

        public ViewHolder(View v) {
            videoIcon = (ImageView) v.findViewById(R.id.videoIcon);
            videoName = (TextView) v.findViewById(R.id.videoName);
            videoSubject = (TextView) v.findViewById(R.id.videoSubject);
            videoPublish = (TextView) v.findViewById(R.id.videoPublish);
            publishInfo = (TextView) v.findViewById(R.id.publishInfo);
        }
    }
}
