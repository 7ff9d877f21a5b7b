/*
 * Lists video rows from the video content provider that match the shared SelectedTypeInfo
 * selection and are not yet saved on the device, in pages of NUM_PER. A change of selection
 * arrives through update, which starts page 0 on the load manager under the current address index.
 * doBackgroundQueryListInfo builds each page with scanDbVideo, and loading puts it into the
 * adapter, replacing on page 0 and appending after. Paging is paced by wait(requestId) after each
 * non-empty page and notify when the list is scrolled to its end, until a null page or loadFinish
 * clears the loading flag. Tapping a row opens PlayerActivity, and the network is needed only when
 * the row has no local file.
 */
package com.dralatro.famousteachervideo.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.zenvivik.util.StringUtils;
import com.dralatro.famousteachervideo.R;
import com.dralatro.famousteachervideo.activity.BaseDbActivity;
import com.dralatro.famousteachervideo.activity.PlayerActivity;
import com.dralatro.famousteachervideo.adapter.BaseVideoListAdapter;
import com.dralatro.famousteachervideo.adapter.OnLineVideoListAdapter;
import com.dralatro.famousteachervideo.api.LogHelper;
import com.dralatro.famousteachervideo.bean.OnLineVideoListBean;
import com.dralatro.famousteachervideo.config.Configuration;
import com.dralatro.famousteachervideo.database.VideoDbBean;
import com.dralatro.famousteachervideo.helper.AppHelper;
import com.dralatro.famousteachervideo.helper.SelectedTypeInfo;
import com.dralatro.lee.AppUpdate.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

public class OnLineVideoListFragment extends BaseVideoListFragment {

    private final static String TAG = "OnLineVideoListFragment";
    /**
     * Rows per page: page n reads from offset n * 30, so page 2 asks for rows 60 to 89.
     */
    private final static int NUM_PER = 30;
    /**
     * While true, each non-empty page makes loading ask the load manager to wait until the user
     * scrolls to the end of the list.
     */
    private boolean scrollLock = true;
    /**
     * True until a page comes back null (no rows left, or no query); from then on scrolling to the
     * end stops requesting more.
     */
    private boolean loading = true;
    private OnLineVideoListAdapter mAdapter;
    private ArrayList<Object> savedList;

    public OnLineVideoListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so that getAdapter can hand it to loading and to the click handler
        // once rows start arriving.
        mAdapter = new OnLineVideoListAdapter(getActivity());
        LogHelper.LOGD(TAG, "onCreate");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogHelper.LOGD(TAG, "onActivityCreated" + SelectedTypeInfo.getInstance().toString());
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True once the last visible row is the last item; e.g. rows 20 to 29 visible out
                // of 30 gives 20 + 10 >= 30.
                if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    LogHelper.LOGD(TAG, "is end");
                    // totalItemCount > 0 keeps the empty list, before page 0 has arrived, from
                    // asking for more; the request is keyed by the address index, the same id
                    // passed to execution and wait.
                    if (loading && totalItemCount > 0) {
                        getLoadManager().notify(SelectedTypeInfo.getInstance().getAddressIndex());
                    }
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // layout progress bottom
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getProgress().getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        getProgress().setLayoutParams(layoutParams);
        getProgress().setOrientation(LinearLayout.HORIZONTAL);
        getProgress().setBackgroundColor(getResources().getColor(R.color.loading_bottom_bg));
        getProgress().setMessage(getResources().getString(R.string.loading_more));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-start here and page-end in onPause use the same page name, so the statistics
        // service can pair the two events.
        StatService.onPageStart(getActivity(), "online");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), "online");
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // isClickAble drops taps that come within 180 ms of the last accepted one, so a double tap
        // opens only one player.
        if (AppHelper.getInstance().isClickAble()) {
            boolean exist = false;
            OnLineVideoListBean bean = (OnLineVideoListBean) mAdapter.getItem(position);
            // A row with a non-empty local file name is played without checking the network.
            if (bean != null) {
                String fileName = bean.getLocalFile();
                if (!StringUtils.isNullOrEmpty(fileName)) {
                    exist = true;
                }
            }
            if (!exist) {
                // Otherwise the network is checked now, with the failure toast shown when it is
                // down, and the fresh flag decides whether the player opens.
                AppHelper.checkNetAndToast(getActivity());
                exist = AppHelper.getInstance().netAvailable();
            }
            if (exist) {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                // The player gets the adapter's play list for this position and, as its start
                // index, the position as converted by convertPosition.
                intent.putExtra("online list", mAdapter.getPlayList(position));
                intent.putExtra("current index", OnLineVideoListAdapter.convertPosition(position));
                getActivity().startActivity(intent);
            }
        }
    }

    @Override
    ArrayList<Object> doBackgroundQueryListInfo(Object object, int page) {
        ArrayList<Object> list = null;
        LogHelper.LOGE(TAG, "doBackgroundQueryListInfo");
        // Returns null, which loading treats as the end of paging, unless the argument is a
        // SelectedTypeInfo for which everyoneIsNull is false and the fragment is still attached;
        // scanDbVideo needs the activity for its content resolver and resources.
        if (!Utils.isNull(object) && (object instanceof SelectedTypeInfo)
                && getActivity() != null && !((SelectedTypeInfo) object).everyoneIsNull()) {
            SelectedTypeInfo info = (SelectedTypeInfo) object;
            list = scanDbVideo(info, page);
        }
        return list;
    }

    @Override
    void loadFinish(int requestId) {
        LogHelper.LOGD(TAG, "load finish count" + getAdapter().getCount());
        // Clearing the flag stops the scroll listener from sending any more notify calls for this
        // selection.
        loading = false;
    }

    @Override
    boolean loading(int requestId, ArrayList<Object> objects, int page) {
        // Results whose request id no longer matches the current address index come from an
        // earlier selection, so they are dropped and the method returns false.
        if (requestId == SelectedTypeInfo.getInstance().getAddressIndex()) {
            if (!Utils.isNull(getAdapter())) {
                // Page 0 replaces the adapter contents and scrolls to the top; later pages append.
                if (page == 0) {
                    LogHelper.LOGD(TAG, "swapItems= num= clear all first");
                    getAdapter().swapItems(objects);
                    getListView().setSelection(0);
                } else {
                    LogHelper.LOGD(TAG, "loading= num= add items");
                    getAdapter().addItems(objects);
                }
            }
            // A null page ends paging for this selection; an empty one (all its rows downloaded)
            // goes straight on to the next page.
            loading = !Utils.isNull(objects);
            // Only a page that holds rows pauses the load manager until the next end-of-list
            // scroll; the null test folded into loading guards the objects.size() call.
            if (loading && scrollLock && objects.size() > 0) {
                getLoadManager().wait(requestId);
            }
            LogHelper.LOGD(TAG, "loading end");
            return loading;
        }
        return false;
    }

    @Override
    BaseVideoListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    void fileDownloadSuccess(String fileName) {
        // Only downloads whose path contains the current local address redraw the list; any other
        // download is ignored.
        if (!Utils.isNullValue(fileName) && fileName.contains(SelectedTypeInfo.getInstance().getLocalAddress())) {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        LogHelper.LOGD(TAG, "setAddress update" + SelectedTypeInfo.getInstance().toString());
        // Reloads from page 0 for the new selection only once isCopySuccess reports true;
        // otherwise the old rows stay on screen.
        if (SelectedTypeInfo.getInstance().isCopySuccess()) {
            getLoadManager().execution(SelectedTypeInfo.getInstance().getAddressIndex(), observable, 0);
        }
    }

    /**
     * Builds a parameterised selection from the filters, reads one page from the provider and
     * keeps only the rows whose file is in neither the internal nor the external local folder.
     */
    private ArrayList<Object> scanDbVideo(SelectedTypeInfo info, int page) {
        LogHelper.LOGE(TAG, "online refresh");
        ArrayList<Object> list = null;
        String sel = "source = ?";
        // Selection arguments are gathered comma-joined and split at the query; e.g. address A,
        // grade id 3, subject Math and all publishers give "source = ? AND localGradeId = ? AND
        // subject = ?" with [A, 3, Math].
        StringBuilder builder = new StringBuilder(info.getAddress());
        // grade if is all, do not location in db
        if (info.getGradeBean().getGradeId() != 0) {
            sel += " AND localGradeId = ?";
            builder.append("," + info.getGradeBean().getGradeId());
        }
        // subject
        if (!info.getSubject().equals(getResources().getString(R.string.all_subject))) {
            sel += " AND subject = ?";
            builder.append("," + info.getSubject());
        }
        // publisher
        if (!info.getPublisher().equals(getResources().getString(R.string.all_publisher))) {
            sel += " AND publisher = ?";
            builder.append("," + info.getPublisher());
        }
        Cursor cursor = null;
        long beginTime = SystemClock.elapsedRealtime();
        try {
            // The page bounds go into the selection text as a limit clause, so page 1 gives "limit
            // 30,30". A corrupt database leaves cursor null, the method returns null, and paging
            // ends.
            cursor = getActivity().getContentResolver().query(VideoDbBean.VIDEO_URI,
                    OnLineVideoListBean.VIDEO_LIST_PROJECT, sel + " limit " + page * NUM_PER + "," + NUM_PER, builder.toString().split(","), null);
        } catch (SQLiteDatabaseCorruptException e) {
        }
        if (!Utils.isNull(cursor)) {
            // No rows at all gives null, the end of the data; a page whose rows are all downloaded
            // gives an empty list.
            list = cursor.getCount() > 0 ? new ArrayList<Object>() : null;
            while (cursor.moveToNext()) {
                OnLineVideoListBean bean = new OnLineVideoListBean();
                try {
                    // getColumnIndexOrThrow throws IllegalArgumentException for a missing column,
                    // and the catch below turns that into a stop that keeps the rows already read.
                    bean.setSource(cursor.getString(cursor.getColumnIndexOrThrow("source")))
                            .setSubject(cursor.getString(cursor.getColumnIndexOrThrow("subject")))
                            .setGrade(cursor.getString(cursor.getColumnIndexOrThrow("grade")))
                            .setPublisher(cursor.getString(cursor.getColumnIndexOrThrow("publisher")))
                            .setBookName(cursor.getString(cursor.getColumnIndexOrThrow("bookName")))
                            .setFileName(cursor.getString(cursor.getColumnIndexOrThrow("fileName")))
                            .setUpdateTime(cursor.getString(cursor.getColumnIndexOrThrow("vUpTime")))
                            .setResInfo(cursor.getString(cursor.getColumnIndexOrThrow("resInfo")))
                            .setPubInfo(cursor.getString(cursor.getColumnIndexOrThrow("pubInfo")))
                            .setResPath(cursor.getString(cursor.getColumnIndexOrThrow("vResPath")))
                            .setHash(cursor.getString(cursor.getColumnIndexOrThrow("vHash")))
                            .setFileSize(cursor.getString(cursor.getColumnIndexOrThrow("vFileSize")))
                            .setLocalPath(cursor.getString(cursor.getColumnIndexOrThrow("localPath")));
                    // A row counts as downloaded when its file exists as a regular file under the
                    // internal or the external directory for the current local address.
                    String fileName = Configuration.LOCAL_DIR + info.getLocalAddress() + "/" + bean.getFileName();
                    String externFileName = Configuration.EXTER_DIR + info.getLocalAddress() + "/" + bean.getFileName();
                    File file = new File(fileName);
                    File extern = new File(externFileName);
                    if (file.exists() && file.isFile() || extern.exists() && extern.isFile()) {
                        bean.setDownloaded(1);
                    } else {
                        bean.setDownloaded(0);
                        // list is non-null here because moveToNext succeeds only when the cursor
                        // has rows; downloaded rows are skipped, so a page can hold fewer than 30
                        // entries.
                        list.add(bean);
                    }
                } catch (IllegalArgumentException e) {
                    LogHelper.LOGE(TAG, "read data error");
                    break;
                }
            }
            BaseDbActivity.closeCursor(cursor);
        }
        LogHelper.LOGD(TAG, "time end =" + (SystemClock.elapsedRealtime() - beginTime));
        return list;
    }
}
