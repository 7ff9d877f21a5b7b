/*
 * Shows download records as rows. Each row's text comes from the record's user data, parsed as
 * JSON into an OnLineVideoListBean, and the record's status decides whether the size text and
 * download button appear. Every row's delete and download buttons share one click listener. Each
 * button carries the record's download path in its tag, so the listener knows which task to act
 * on, and deletion is handed to DownloadPool on a background executor.
 */
package com.dralatro.famousteachervideo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvivik.helper.download.DownloadDbItem;
import com.zenvivik.helper.download.DownloadPool;
import com.zenvivik.util.MiscUtils;
import com.zenvivik.util.adapter.BaseAdapterEx;
import com.google.gson.Gson;
import com.dralatro.famousteachervideo.R;
import com.dralatro.famousteachervideo.bean.OnLineVideoListBean;
import com.dralatro.lee.AppUpdate.Utils;

public class DownloadListAdapter extends BaseAdapterEx<DownloadDbItem> {

    Context mContext;

    public DownloadListAdapter(Context ctx) {
        mContext = ctx;
    }

    @Override
    protected void analysisData() {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.adapter_download_list_item, null);
            viewHolder = new ViewHolder(convertView);
            // The listener is attached once, when the row is inflated; recycled rows keep it, and
            // only the tags are refreshed for each position.
            viewHolder.downloadBtn.setOnClickListener(listener);
            viewHolder.downloadDel.setOnClickListener(listener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DownloadDbItem item = getItem(position);
        if (!Utils.isNull(item)) {
            // Tags are set only when a record exists at this position.
            viewHolder.downloadBtn.setTag(item.getDownPath());
            viewHolder.downloadDel.setTag(item.getDownPath());

            // A finished download gets image level 0 and hides the size text and download button;
            // any other status gets level 1 and shows both.
            boolean downloaded = (item.getStatus() == DownloadPool.STATE_FINISHED);
            // Parsed afresh on every bind; the text fields below read from the resulting bean.
            OnLineVideoListBean bean = new Gson().fromJson(item.getUserData(), OnLineVideoListBean.class);

            viewHolder.icon.setImageLevel(downloaded ? 0 : 1);
            viewHolder.name.setText(bean.getBookName());
            viewHolder.subject.setText(bean.getSubject());
            viewHolder.source.setText(bean.getSource());
            viewHolder.publisher.setText(bean.getPublisher());
            viewHolder.publishTime.setText(bean.getUpdateTime());
            viewHolder.progressInfo.setVisibility(downloaded ? View.GONE : View.VISIBLE);
            // Shows the recorded file size formatted by MiscUtils, not a share of progress.
            viewHolder.progressInfo.setText(MiscUtils.getSizeText(item.getFileSize()));
            viewHolder.downloadBtn.setVisibility(downloaded ? View.GONE : View.VISIBLE);
        }
        return convertView;
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons on rows bound to no record carry no tag and are skipped here.
            if (v.getTag() == null) {
                return;
            }
            final String url = v.getTag().toString();
            // Only the delete button has an action; a click on the download button reaches the
            // default branch and does nothing.
            switch (v.getId()) {
                case R.id.download_del:
                    // The deletion runs on MiscUtils' executor, off the UI thread. The url is a
                    // final local, so the runnable can still use it after onClick returns.
                    MiscUtils.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            DownloadPool.getInstance().deleteDownTask(url, true);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    class ViewHolder {

        ImageView icon;
        TextView name;
        TextView subject;
        TextView source;
        TextView publisher;
        TextView publishTime;
        TextView progressInfo;
        ProgressBar progressBar;
        View downloadBtn;
        View downloadDel;

        public ViewHolder(View v) {
            icon = (ImageView) v.findViewById(R.id.icon);
            name = (TextView) v.findViewById(R.id.name);
            subject = (TextView) v.findViewById(R.id.subject);
            source = (TextView) v.findViewById(R.id.source);
            publisher = (TextView) v.findViewById(R.id.publisher);
            publishTime = (TextView) v.findViewById(R.id.publishTime);
            progressInfo = (TextView) v.findViewById(R.id.progressInfo);
            progressBar = (ProgressBar) v.findViewById(R.id.loadingLayout);
            downloadBtn = v.findViewById(R.id.download_btn);
            downloadDel = v.findViewById(R.id.download_del);
        }
    }
}
