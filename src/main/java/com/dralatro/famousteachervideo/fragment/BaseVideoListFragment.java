/*
 * Base for the video list pages. newInstance picks the local or online subclass from the isLocal
 * argument. The shared code inflates the list layout and connects a MyLoadManager to abstract
 * hooks that the subclasses implement. A load runs doBackgroundQueryListInfo in the background.
 * The results then go to loading() through onLoading, and completion goes to loadFinish() through
 * onLoadFinished; on each, the progress view is hidden and the empty view is attached. The
 * fragment also observes SelectedTypeInfo and DownloadPool. A finished download is posted to the
 * UI thread, replayed as an "address" update and handed to fileDownloadSuccess. The load manager
 * is keyed by a tag that includes isLocal and is destroyed in onDestroy.
 */
package com.dralatro.famousteachervideo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.zenvivik.helper.download.DownloadPool;
import com.zenvivik.helper.download.SimpleDownloadListener;
import com.dralatro.famousteachervideo.R;
import com.dralatro.famousteachervideo.adapter.BaseVideoListAdapter;
import com.dralatro.famousteachervideo.api.LoadManager;
import com.dralatro.famousteachervideo.api.LoadManagerImpl;
import com.dralatro.famousteachervideo.config.Configuration;
import com.dralatro.famousteachervideo.helper.SDHelper;
import com.dralatro.famousteachervideo.helper.SelectedTypeInfo;
import com.dralatro.famousteachervideo.view.LoadingLayout;
import com.dralatro.lee.AppUpdate.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public abstract class BaseVideoListFragment extends BaseFragment.SimpleSdcardCheckFragment implements AdapterView.OnItemClickListener, Observer {
    /**
     * Request id the subclasses pass to the load manager when they start a list load.
     */
    public static final int LOAD_ID = 1;
    private static final String ARG_IS_LOCAL = "isLocal";
    private AbsListView mListView;// 内容
    private LoadingLayout mProgress;
    private View emptyView;
    private String isLocal;
    private LoadManagerImpl loadManager;
    private boolean isLock = true;
    /**
     * Prefix for the load manager's tag; initOnCreate appends isLocal, so a value "local" gives
     * "VideoListFragment_local" and local and online lists keep separate tags.
     */
    private String LOAD_TAG = "VideoListFragment_";

    SimpleDownloadListener downloadListener = new SimpleDownloadListener() {

        @Override
        public void onTaskFinish(final String url, final String saveDir, final String fileName,
                                 final String userData, final String userData2, final List<String> servers) {

            // Download callbacks arrive off the UI thread, so list and observer updates are posted
            // to it; nothing is done if the fragment detached first.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been destroyed, with its load manager, since the post.
                    if (getActivity() == null) {
                        return;
                    }
                    // Calls update with the singleton and "address", so a subclass reacts as if
                    // the selected address had changed.
                    BaseVideoListFragment.this.update(SelectedTypeInfo.getInstance(), "address");
                    BaseVideoListFragment.this.getAdapter().notifyDataSetChanged();
                    BaseVideoListFragment.this.fileDownloadSuccess(saveDir);
                }
            });

        }
    };

    public static BaseVideoListFragment newInstance(String isLocal) {
        BaseVideoListFragment fragment;
        // A value that SelectedTypeInfo classifies as local gives a LocalVideoListFragment; every
        // other value gives an OnLineVideoListFragment.
        if (SelectedTypeInfo.isLocal(isLocal)){
            fragment = new LocalVideoListFragment();
        }else {
            fragment = new OnLineVideoListFragment();
        }
        Bundle args = new Bundle();
        // Stored in the arguments so it survives fragment recreation; onCreate reads it back.
        args.putString(ARG_IS_LOCAL, isLocal);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDHelper.initCacheDir(getActivity());
        // Set before any subclass scan runs; the trailing "/" lets a folder name be appended
        // directly, as LocalVideoListFragment does.
        Configuration.EXTER_DIR = SDHelper.getTFExtStoragePathRootFolder(true) + "/";
        if (getArguments() != null) {
            isLocal = getArguments().getString(ARG_IS_LOCAL);
        }
        if (SelectedTypeInfo.isLocal(isLocal)){
            addSdcardCheck(getActivity());
        }

        // Must come after isLocal is read, because the load tag is built from it.
        initOnCreate();
        // Registered here and removed in onDestroy, so updates reach the fragment only while it
        // exists.
        SelectedTypeInfo.getInstance().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_viedolist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated has found mListView, and after the subclass's onCreate has
        // built its adapter.
        mListView.setAdapter(getAdapter());
    }

    @Override
    public void onResume() {
        super.onResume();

        if (SelectedTypeInfo.getInstance().isCopySuccess()) {
            SelectedTypeInfo.getInstance().notifyOnResume();
        }
        StatService.onPageStart(getActivity(),"baseF");
    }

    @Override
    public void onPause()  {
        super.onPause();
        StatService.onPageEnd(getActivity(),"baseF");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is added on attach and removed on detach; a callback that is already queued
        // still checks getActivity() before touching the list.
        DownloadPool.getInstance().addDownloadListener(downloadListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DownloadPool.getInstance().removeDownloadListener(downloadListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops observing before the load manager is torn down, so no update can start a load on a
        // destroyed manager.
        SelectedTypeInfo.getInstance().deleteObserver(this);
        if (!Utils.isNull(loadManager)) {
            loadManager.destroyLoadManager(LOAD_TAG);
        }
        if (SelectedTypeInfo.isLocal(isLocal)){
            addSdcardCheck(getActivity());
        }
    }

    protected void initView(View view) {
        // The layout must provide android.R.id.list and android.R.id.empty; AbsListView accepts
        // either a ListView or a GridView there.
        mListView = (AbsListView) view.findViewById(android.R.id.list);
        mProgress = (LoadingLayout) view.findViewById(R.id.loadingLayout);
        mProgress.setOrientation(LinearLayout.VERTICAL);
        emptyView = view.findViewById(android.R.id.empty);

        mListView.setOnItemClickListener(this);
    }


    private void initOnCreate() {

        LOAD_TAG = LOAD_TAG + isLocal;

        // Creates at most one manager per fragment instance, under the tag built just above.
        if (Utils.isNull(loadManager)) {
            loadManager = new MyLoadManager(LOAD_TAG);
        }
    }

    private void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }

    private void dismissProgress() {
        mProgress.setVisibility(View.GONE);
    }

    public LoadingLayout getProgress(){
        return mProgress;
    }

    public AbsListView getListView(){
        return mListView;
    }

    protected LoadManagerImpl getLoadManager(){
        return loadManager;
    }

    abstract ArrayList<Object> doBackgroundQueryListInfo(Object data, int num);

    abstract void loadFinish(int requestId);

    abstract boolean loading(int requestId, ArrayList<Object> object, int num);

    abstract void fileDownloadSuccess(String saveDir);

    abstract BaseVideoListAdapter getAdapter();

    class MyLoadManager extends LoadManager<ArrayList<Object>> {
        public MyLoadManager(String tag) {
            super(tag);
        }

        @Override
        protected void onCreateLoad(int requestId) {

            // Progress is shown at the start of a load only when the loading layout sits centred
            // in a FrameLayout; in any other layout it is left as it is.
            if (getProgress().getLayoutParams() instanceof FrameLayout.LayoutParams && ((FrameLayout.LayoutParams) getProgress().getLayoutParams()).gravity == Gravity.CENTER) {
                showProgress();
            }
        }

        @Override
        protected void onLoadFinished(int requestId, ArrayList<Object> objects) {
            dismissProgress();
            // The empty view is attached only once the first result arrives, so the list does not
            // show as empty while the first load is still running.
            if (mListView.getEmptyView() == null) {
                mListView.setEmptyView(emptyView);
            }
            loadFinish(requestId);
        }

        @Override
        protected boolean onLoading(int requestId, ArrayList<Object> object, int num) {

            dismissProgress();

            if (mListView.getEmptyView() == null) {
                mListView.setEmptyView(emptyView);
            }
            return loading(requestId, object, num);
        }

        @Override
        public ArrayList<Object> doInBackground(Object o, int pages) {
            return doBackgroundQueryListInfo(o, pages);
        }

        @Override
        public void notify(int requestId) {
            super.notify(requestId);

            // After the base notify, progress is shown when there is no adapter or it already has
            // items; for example, 5 items shows it and 0 items leaves it alone.
            if (Utils.isNull(getAdapter()) || getAdapter().getCount() > 0) {
                showProgress();
            }
        }
    }
}
