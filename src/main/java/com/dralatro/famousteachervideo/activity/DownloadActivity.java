/*
 * Shows the download list: unfinished tasks from the download database first, then finished
 * downloads whose file is still on disk, reloaded about once a second while the activity is
 * resumed. A load runs on MiscUtils' executor and posts its list to internalHandler, which gives
 * it to DownloadAdapter on the main thread. Each row's buttons carry the URL, status, file name
 * and folder as view tags. downloadManagerListener reads those tags to pause, resume or delete a
 * task, asking first or showing a progress dialog while the work runs off the main thread. Polling
 * waits while either dialog is up. The activity also holds one file's name, folder and resource
 * path and can look for its local copy.
 */
package com.dralatro.famousteachervideo.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zenvivik.helper.download.DownloadDbAccess;
import com.zenvivik.helper.download.DownloadDbItem;
import com.zenvivik.helper.download.DownloadPool;
import com.zenvivik.helper.download.DownloadingProgress;
import com.zenvivik.helper.download.SimpleDownloadListener;
import com.zenvivik.util.MiscUtils;
import com.zenvivik.util.StringUtils;
import com.zenvivik.util.URLUtils;
import com.zenvivik.util.adapter.BaseAdapterEx;
import com.google.gson.Gson;
import com.dralatro.famousteachervideo.R;
import com.dralatro.famousteachervideo.bean.OnLineVideoListBean;
import com.dralatro.famousteachervideo.config.Configuration;
import com.dralatro.famousteachervideo.helper.SelectedTypeInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DownloadActivity extends ListActivity {

    /**
     * Created with the activity on the main thread, so every message is handled there; background
     * loads reach the UI only through it.
     */
    internalHandler mHandler = new internalHandler(this);

    /**
     * Message codes for internalHandler: MSG_LOAD_DATA starts a background load, the two
     * DATA_LOADED codes deliver results, and the PRG codes change or close the progress dialog.
     */
    static final int MSG_LOAD_DATA = 0x21;
    static final int MSG_CURSOR_DATA_LOADED = 0x23;
    static final int MSG_UPDATE_PRG_MSG = 0x24;
    static final int MSG_DISMISS_PRG = 0x25;
    static final int MSG_ARRAY_DATA_LOADED = 0x26;

    /**
     * Cached ORDER BY clause, filled in lazily by getOderBy; being static, it is shared by every
     * instance.
     */
    static String orderBy = null;

    DownloadCursorAdapter mCursorAdapter;
    DownloadAdapter mAdapter;
    View.OnClickListener listener = new downloadManagerListener();
    ProgressDialog prg;
    AlertDialog dlgAlert;

    /**
     * Builds the clause on first use, or again if it is null or empty, and returns the cached
     * string after that; the column names are used as the database layer defines them.
     */
    static String getOderBy() {
        if (StringUtils.isNullOrEmpty(orderBy)) {
            orderBy =
                    "s11" + " asc,"
                            + "s" + "." + "s12" + " desc, "
                            + "s" + "." + "s6" + " asc, "
                            + "s" + "." + "_id" + " asc "
            ;
        }
        return orderBy;
    }

    /**
     * True while the delete confirmation or the progress dialog is up; MSG_LOAD_DATA checks it so
     * that reloads wait until the dialog closes.
     */
    boolean hasWorkingDlgShow() {
        return (dlgAlert != null && dlgAlert.isShowing())
                || (prg != null && prg.isShowing());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        // With the empty view set, the list shows android.R.id.empty whenever the adapter has no
        // rows, as before the first load arrives.
        getListView().setEmptyView(findViewById(android.R.id.empty));

        // mCursorAdapter gets data only through MSG_CURSOR_DATA_LOADED; the visible list is backed
        // by mAdapter.
        mCursorAdapter = new DownloadCursorAdapter(this, null);
        mAdapter = new DownloadAdapter(this);
        getListView().setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Removing first keeps a single polling chain alive when onResume runs again before the
        // earlier message was handled. The message carries the chain number that onPause moved on.
        mHandler.removeMessages(MSG_LOAD_DATA);
        mHandler.obtainMessage(MSG_LOAD_DATA, loadChain, 0).sendToTarget();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeMessages(MSG_LOAD_DATA);
        // A load still running now sends its next MSG_LOAD_DATA later with the old number, and
        // the handler drops it.
        loadChain++;
        StatService.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Finish events during the stop were not heard, because the listener is removed in onStop,
        // so the finished list is reread on the next load.
        needReloadFinishTask = true;
        // Paired with the removal in onStop, so the pool calls this listener only between onStart
        // and onStop.
        DownloadPool.getInstance().addDownloadListener(downloadListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DownloadPool.getInstance().removeDownloadListener(downloadListener);
        // Drops pending loads and loaded data. MSG_DISMISS_PRG stays, so a progress dialog whose
        // work ends while the activity is stopped still closes; one still showing is closed in
        // onDestroy.
        mHandler.removeMessages(MSG_LOAD_DATA);
        mHandler.removeMessages(MSG_ARRAY_DATA_LOADED);
    }

    @Override
    protected void onDestroy() {
        // Dialogs still showing are closed here, because a dialog left open past onDestroy would
        // outlive its activity's window.
        if (prg != null && prg.isShowing()) {
            prg.dismiss();
        }
        if (dlgAlert != null && dlgAlert.isShowing()) {
            dlgAlert.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Runs one load on MiscUtils' executor; the result returns as MSG_ARRAY_DATA_LOADED, and the
     * chain number is passed on so the next MSG_LOAD_DATA can be matched against loadChain.
     */
    void loadDownload(final int chain) {
        MiscUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loadArrayDataSync();
                // Each load schedules the next one a second later, so the list keeps polling while
                // the activity is resumed. onPause and onStop remove pending MSG_LOAD_DATA, and
                // the handler drops one of an earlier chain, which ends the cycle.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LOAD_DATA, chain, 0), 1000);
            }
        });
    }

    /**
     * Finished downloads read from the database, kept between loads and reread only when
     * needReloadFinishTask is set; each load removes entries whose file is gone.
     */
    List<DownloadDbItem> items = new ArrayList<>();

    /**
     * Set by onStart, by the download listener and by DeleteRunnable on the executor, and cleared
     * by the loading thread; volatile makes each set visible to the next load.
     */
    volatile boolean needReloadFinishTask = true;

    /** Numbers the polling chains; only read and changed on the main thread. */
    int loadChain;

    // Synchronized: the last load of a chain ended by onPause may still run when the next chain's
    // first load starts, and both change `items`.
    private synchronized void loadArrayDataSync() {
        //正在下载的任务
        List<Object> datas = new ArrayList<>(32);

        // Unfinished tasks come from findDownloading, filtered to rows whose s8 is not 4 and
        // ordered by getOderBy.
        List<DownloadingProgress> prgs
                = DownloadDbAccess.getInstance().findDownloading("s8!=4", getOderBy(), null, 0, null);
        // 把正在下载的任务移到前面
        int start = 0;
        // Swaps each downloading entry into slot start, so downloading tasks lead in their own
        // order while the others may be reordered. Example with [paused, downloading, waiting,
        // downloading]: i=1 swaps with 0 to give [downloading, paused, waiting, downloading] and
        // start=1; i=3 swaps with 1 to give [downloading, downloading, waiting, paused].
        for (int i = 0; i < prgs.size(); i++) {
            if (prgs.get(i).getStatus() == DownloadPool.STATE_DOWNLOADING) {
                DownloadingProgress obj = prgs.get(start);
                prgs.set(start, prgs.get(i));
                prgs.set(i, obj);
                start++;
            }
        }
        datas.addAll(prgs);

        // The finished rows are read only when the flag is set; other loads reuse items, so the
        // once-a-second poll does not reread every finished row.
        if (needReloadFinishTask) {
            needReloadFinishTask = false;
            items.clear();
            // Rows whose s8 equals 4, with no order or limit arguments.
            items.addAll(DownloadDbAccess.getInstance().findDownload("s8=4", null, null, 0, null));
        }

        // Each finished entry is looked up by file name in six subfolders named by string
        // resources, under both LOCAL_DIR and EXTER_DIR, twelve paths in all; one existing regular
        // file keeps it in the list.
        for (int i = 0; i < items.size(); i++) {
            String s=items.get(i).getFileName();
            //验证本地或者外置SD卡
            File local_file_hg=new File(Configuration.LOCAL_DIR+getString(R.string.file_hg)+"/"+s);
            File local_file_hd=new File(Configuration.LOCAL_DIR+getString(R.string.file_hd)+"/"+s);
            File local_file_qd=new File(Configuration.LOCAL_DIR+getString(R.string.file_qd)+"/"+s);
            File local_file_sjz=new File(Configuration.LOCAL_DIR+getString(R.string.file_sjz)+"/"+s);
            File local_file_zk=new File(Configuration.LOCAL_DIR+getString(R.string.file_zk)+"/"+s);
            File local_file_gk=new File(Configuration.LOCAL_DIR+getString(R.string.file_gk)+"/"+s);

            File ex_file_hg=new File(Configuration.EXTER_DIR+getString(R.string.file_hg)+"/"+s);
            File ex_file_hd=new File(Configuration.EXTER_DIR+getString(R.string.file_hd)+"/"+s);
            File ex_file_qd=new File(Configuration.EXTER_DIR+getString(R.string.file_qd)+"/"+s);
            File ex_file_sjz=new File(Configuration.EXTER_DIR+getString(R.string.file_sjz)+"/"+s);
            File ex_file_zk=new File(Configuration.EXTER_DIR+getString(R.string.file_zk)+"/"+s);
            File ex_file_gk=new File(Configuration.EXTER_DIR+getString(R.string.file_gk)+"/"+s);

            //若存在则设置为已下载
            if((local_file_hg.exists()&&local_file_hg.isFile())||
                    (local_file_hd.exists()&&local_file_hd.isFile())||
                    (local_file_qd.exists()&&local_file_qd.isFile())||
                    (local_file_sjz.exists()&&local_file_sjz.isFile())||
                    (local_file_zk.exists()&&local_file_zk.isFile())||
                    (local_file_gk.exists()&&local_file_gk.isFile())||

                    (ex_file_hg.exists()&&ex_file_hg.isFile())||
                    (ex_file_hd.exists()&&ex_file_hd.isFile())||
                    (ex_file_qd.exists()&&ex_file_qd.isFile())||
                    (ex_file_sjz.exists()&&ex_file_sjz.isFile())||
                    (ex_file_zk.exists()&&ex_file_zk.isFile())||
                    (ex_file_gk.exists()&&ex_file_gk.isFile())){
                // setDownloaded writes the activity's single downLoaded field, so after the loop
                // it holds the result for the last entry checked.
                setDownloaded(1);
            }else {
                setDownloaded(0);
                //若不存在则从列表中移除
                items.remove(i);
                // Stepping i back makes the loop check the element that moved into slot i after
                // the removal; without it that element would be skipped.
                i--;
            }
        }

        // Finished entries follow the unfinished ones, so rows run downloading, other unfinished,
        // then finished.
        datas.addAll(items);

        // A new list is built on every load and this thread does not touch it after posting it.
        mHandler.obtainMessage(MSG_ARRAY_DATA_LOADED, datas).sendToTarget();
    }

    /**
     * Reads every task ordered by s8 in one pass and arranges the rows as downloading, waiting or
     * resumed, error, all other states, then finished; null entries are skipped.
     */
    private void loadArrayDataSync2() {
        List<DownloadingProgress> prgs
                = DownloadDbAccess.getInstance().findDownloading(null, "s8", null, 0, null);
        List<Object> datas = new ArrayList<>(prgs.size());

        //排序
        List<Object> downloading = new ArrayList<>(2);
        List<Object> pedding = new ArrayList<>(datas.size());
        List<Object> error = new ArrayList<>(datas.size());
        List<Object> finished = new ArrayList<>(datas.size());
        for (int i = 0; i < prgs.size(); i++) {
            DownloadingProgress prg = prgs.get(i);
            if (prg == null) {
                continue;
            }
            if (prg.getStatus() == DownloadPool.STATE_FINISHED) {
                finished.add(prg);
            } else if (prg.getStatus() == DownloadPool.STATE_DOWNLOADING) {
                downloading.add(prg);
            } else if (prg.getStatus() == DownloadPool.STATE_WAITING
                    || prg.getStatus() == DownloadPool.STATE_RESUMED) {
                pedding.add(prg);
            } else if ((prg.getStatus() & 0xff00) == 0xff00) {
                error.add(prg);
            } else {
                datas.add(prg);
            }
        }

        // Each insert offset puts a group right after the previous one and ahead of the
        // unclassified entries already in datas. With 1 downloading, 2 pending and 1 error entry,
        // the unclassified entries start at index 4 and the finished ones are appended last.
        datas.addAll(0, downloading);
        datas.addAll(downloading.size(), pedding);
        datas.addAll(downloading.size() + pedding.size(), error);
        datas.addAll(finished);

        mHandler.obtainMessage(MSG_ARRAY_DATA_LOADED, datas).sendToTarget();
    }

    /**
     * Queries the tasks as a Cursor ordered by s._id and posts it; the handler passes it to
     * mCursorAdapter.changeCursor, which closes the previous cursor.
     */
    void loadCursorDataSync() {
        //排序
        Cursor cursor = DownloadDbAccess.getInstance().queryDownloading(null, null, "s._id", 0, null);

        mHandler.obtainMessage(MSG_CURSOR_DATA_LOADED, cursor).sendToTarget();
    }

    /**
     * The dialog is built once and reused; the user can't cancel it, so only MSG_DISMISS_PRG or
     * onDestroy closes it.
     */
    void showWaitingDlg() {
        if (prg == null) {
            prg = new ProgressDialog(this);
            prg.setIndeterminate(true);
            prg.setTitle(getString(R.string.app_name));
            prg.setCanceledOnTouchOutside(false);
            prg.setCancelable(false);
        }
        prg.show();
    }

    /**
     * Does nothing when runnable is null. Called on the main thread, as by the click handlers
     * here, the text message is handled only after this method returns, so it reaches the dialog
     * that showWaitingDlg creates on the first call.
     */
    protected void waitHandling(String alertInfo, final Runnable runnable) {
        if (runnable != null) {
            mHandler.obtainMessage(MSG_UPDATE_PRG_MSG, alertInfo).sendToTarget();
            MiscUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    long tmp = System.currentTimeMillis();
                    runnable.run();
                    // 1000 / 5 * 3 is 600 in integer arithmetic, so the dialog stays up about 600
                    // ms in all: a task taking 150 ms gets a 450 ms delay, and a longer one gives
                    // a negative delay, which Handler treats as zero.
                    tmp = (1000 / 5 * 3) - (System.currentTimeMillis() - tmp);
                    mHandler.sendEmptyMessageDelayed(MSG_DISMISS_PRG, tmp);
                }
            });
            showWaitingDlg();
        }
    }

    /**
     * The dialog is built on the first call only, so its OK button keeps the runnable given then,
     * and later calls change just the message. The only caller passes the shared deleteRunnable,
     * whose fields are set before each call.
     */
    void showAlertDlg(String msg, final Runnable runnable) {
        if (dlgAlert == null) {
            dlgAlert = new AlertDialog.Builder(this).setCancelable(true)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.app_name)
                    .create();
            dlgAlert.setCanceledOnTouchOutside(true);
            dlgAlert.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // OK passes the runnable to waitHandling, so the delete runs on the
                            // executor behind the progress dialog.
                            waitHandling(getResources().getString(R.string.download_delete_working), runnable);
                        }
                    });
            dlgAlert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        dlgAlert.setMessage(msg);
        dlgAlert.show();
    }

    /**
     * Binds rows straight from a Cursor, with the same layout, tags and ViewHolder as
     * DownloadAdapter.
     */
    class DownloadCursorAdapter extends CursorAdapter {

        public DownloadCursorAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = vi.inflate(R.layout.adapter_download_list_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.downloadBtn.setOnClickListener(listener);
            viewHolder.downloadDel.setOnClickListener(listener);
            view.setTag(viewHolder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();

            long downloadSize = 0;
            String fileName = "";
            String downUrl = "";
            int status = 0;
            long fileSize = 0;
            String userData = "";
            String saveDir = "";

            // Columns are read by position, so this depends on the column order of the query
            // behind the cursor; null size columns count as 0.
            if (cursor.isNull(0)) {
                downloadSize = 0;
            } else {
                downloadSize = cursor.getLong(0);
            }

            fileName = cursor.getString(2);
            downUrl = cursor.getString(3);
            status = cursor.getInt(4);
            if (cursor.isNull(5)) {
                fileSize = 0;
            } else {
                fileSize = cursor.getLong(5);
            }

            userData = cursor.getString(8);
            saveDir = cursor.getString(11);

            // These tags are what onClick reads: the plain tag holds the URL, and keyed tags hold
            // the status, file name and save folder. Keys belong to each view, so
            // R.id.download_btn means the status on the button but the file name on the delete
            // view.
            viewHolder.downloadBtn.setTag(downUrl);
            viewHolder.downloadBtn.setTag(R.id.download_btn, status);
            viewHolder.downloadDel.setTag(downUrl);
            viewHolder.downloadDel.setTag(R.id.downloadManager, status);
            viewHolder.downloadDel.setTag(R.id.download_btn, fileName);
            viewHolder.downloadDel.setTag(R.id.download_del, saveDir);

            viewHolder.updateStatus(status);
            viewHolder.updateProgressUI(downloadSize, fileSize, status == DownloadPool.STATE_FINISHED);
            // Gson returns null for a null or empty userData string, and updateBean then returns
            // without touching the texts.
            viewHolder.updateBean(new Gson().fromJson(userData, OnLineVideoListBean.class));
        }
    }

    /**
     * Backs the visible list; its items are DownloadingProgress and DownloadDbItem objects in the
     * order the load built them.
     */
    class DownloadAdapter extends BaseAdapterEx<Object> {
        Context context;

        DownloadAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            //将item布局缓存，达到复用
            View view;
            // A recycled row already has its ViewHolder and click listeners, so only new rows
            // inflate the layout and set them.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.adapter_download_list_item, parent, false);
                viewHolder = new ViewHolder(view);
                viewHolder.downloadBtn.setOnClickListener(listener);
                viewHolder.downloadDel.setOnClickListener(listener);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            long downloadSize = 0;
            String fileName = "";
            String downUrl = "";
            int status = 0;
            long fileSize = 0;
            String userData = "";
            String saveDir = "";

            Object obj = getItem(position);

            // A DownloadDbItem stands for a finished download: status is set to STATE_FINISHED and
            // the downloaded size to the file size.
            if (obj instanceof DownloadDbItem) {
                DownloadDbItem item = (DownloadDbItem) obj;
                downloadSize = item.getFileSize();
                fileName = item.getFileName();
                downUrl = item.getDownPath();
                status = DownloadPool.STATE_FINISHED;
                fileSize = item.getFileSize();
                userData = item.getUserData();
                saveDir = item.getSaveDir();
            } else {
                DownloadingProgress prg = (DownloadingProgress) obj;
                // A null entry keeps the empty defaults set above.
                if (prg != null) {
                    downloadSize = prg.getDownloaded();
                    fileName = prg.getFileName();
                    downUrl = prg.getSource();
                    status = prg.getStatus();
                    fileSize = prg.getTotal();
                    userData = prg.getUserData();
                    saveDir = prg.getSaveDir();
                }
            }

            // Same tag scheme as in DownloadCursorAdapter.bindView, read back by
            // downloadManagerListener.onClick.
            viewHolder.downloadBtn.setTag(downUrl);
            viewHolder.downloadBtn.setTag(R.id.download_btn, status);
            viewHolder.downloadDel.setTag(downUrl);
            viewHolder.downloadDel.setTag(R.id.downloadManager, status);
            viewHolder.downloadDel.setTag(R.id.download_btn, fileName);
            viewHolder.downloadDel.setTag(R.id.download_del, saveDir);

            viewHolder.updateStatus(status);
            viewHolder.updateProgressUI(downloadSize, fileSize, status == DownloadPool.STATE_FINISHED);
            viewHolder.updateBean(new Gson().fromJson(userData, OnLineVideoListBean.class));

            return view;
        }
    }

    /**
     * Only the finish event is handled: it flags the finished list to be reread on the next poll.
     */
    final SimpleDownloadListener downloadListener = new SimpleDownloadListener() {
        @Override
        public void onTaskFinish(String url, String saveDir, String fileName, String group, String tag, List<String> urls) {
            super.onTaskFinish(url, saveDir, fileName, group, tag, urls);
            needReloadFinishTask = true;
        }
    };

    /**
     * Holds the activity weakly so queued or delayed messages don't keep it reachable; once it has
     * been collected, messages are ignored.
     */
    class internalHandler extends Handler {
        WeakReference<DownloadActivity> mReference;

        internalHandler(DownloadActivity activity) {
            mReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadActivity mTarget = mReference.get();
            if (mTarget == null) {
                return;
            }

            switch (msg.what) {
                case MSG_DISMISS_PRG:
                    if (prg != null) {
                        prg.dismiss();
                    }
                    break;
                case MSG_UPDATE_PRG_MSG:
                    if (prg != null) {
                        prg.setMessage(msg.obj == null ? "" : msg.obj.toString());
                    }
                    break;
                case MSG_CURSOR_DATA_LOADED:
                    // Anything but a Cursor is ignored.
                    if (msg.obj == null || !(msg.obj instanceof Cursor)) {
                        break;
                    }

                    if (mCursorAdapter != null) {
                        mCursorAdapter.changeCursor((Cursor) msg.obj);
                    }
                    break;
                case MSG_LOAD_DATA:
                    // A message of a chain that ended at onPause is dropped.
                    if (msg.arg1 != loadChain) {
                        break;
                    }
                    // While a dialog is up, the same chain retries every 300 ms instead of
                    // loading, so polling resumes once both dialogs are closed.
                    if (hasWorkingDlgShow()) {
                        sendMessageDelayed(obtainMessage(MSG_LOAD_DATA, msg.arg1, 0), 300);
                        break;
                    }
                    loadDownload(msg.arg1);
                    break;
                case MSG_ARRAY_DATA_LOADED:
                    // The list goes to the adapter through setDataSource; only the load methods
                    // post this code, always with a List<Object>.
                    if (msg.obj != null && mAdapter != null) {
                        mAdapter.setDataSource((Collection<Object>) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles both row buttons, reading the tags that getView and bindView set.
     */
    class downloadManagerListener implements View.OnClickListener {

        /**
         * One instance serves every delete click; setParas overwrites its fields before the
         * confirmation is shown, so it runs with the values from the latest click.
         */
        class DeleteRunnable implements Runnable {
            String url;
            File fi;

            void setParas(String url, File fi) {
                this.url = url;
                this.fi = fi;
            }

            @Override
            public void run() {
                // Deletes the task through DownloadPool, then the local file if one was given; the
                // flag makes the next load reread the finished list so the deleted entry drops
                // out.
                DownloadPool.getInstance().deleteDownTask(url, true);
                if (fi != null) {
                    fi.delete();
                }
                needReloadFinishTask = true;
            }
        }

        DeleteRunnable deleteRunnable = new DeleteRunnable();

        @Override
        public void onClick(View v) {
            // Rows set the URL as the plain tag; a view without it is ignored.
            if (v.getTag() == null) {
                return;
            }
            String url = v.getTag().toString();
            switch (v.getId()) {
                case R.id.download_btn:
                    Object obj = v.getTag(R.id.download_btn);
                    try {
                        int status = -1;
                        // A null or non-numeric status tag throws here and is only logged, so the
                        // click does nothing.
                        status = Integer.parseInt(obj.toString());
                        downloadEventHandle(status, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.download_del:
                    Object objStatus = v.getTag(R.id.downloadManager);
                    Object objFileName = v.getTag(R.id.download_btn);
                    Object objDir = v.getTag(R.id.download_del);
                    // All three keyed tags are needed; a row missing any of them is not offered
                    // for deletion.
                    if (objFileName == null || objDir == null || objStatus == null) {
                        break;
                    }

                    int status = -1;
                    try {
                        status = Integer.parseInt(objStatus.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If the status does not parse it stays -1, so no file is passed and only the
                    // task is deleted.
                    File fi = null;
                    String msg = getString(R.string.download_delete_alert);
                    // Only a finished download has a file at saveDir/fileName to remove; for other
                    // states just the task goes.
                    if (status == DownloadPool.STATE_FINISHED) {
                        fi = new File(objDir.toString(), objFileName.toString());
                    }
                    deleteRunnable.setParas(url, fi);
                    showAlertDlg(msg, deleteRunnable);
                    break;
                default:
                    break;
            }
        }

        /**
         * Maps the row's status to an action: downloading pauses, paused resumes, and
         * ERROR_NO_SPACE pauses with an empty dialog message. Any other status leaves runnable
         * null, and waitHandling then does nothing.
         */
        private void downloadEventHandle(int status, final String url) {
            String msg = "";
            Runnable runnable = null;
            switch (status) {
                case DownloadPool.STATE_DOWNLOADING:
                    msg = getString(R.string.video_pauseDownload_alert);
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            DownloadPool.getInstance().pause(url);
                        }
                    };
                    break;
                case DownloadPool.STATE_PAUSED:
                    msg = getString(R.string.video_resumeDownload_alert);
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            DownloadPool.getInstance().resume(url);
                            // The database state is set right after resume, so the next load reads
                            // the task as STATE_RESUMED and updateStatus shows its button disabled
                            // at level 2.
                            DownloadDbAccess.getInstance().updateTaskState(url, DownloadPool.STATE_RESUMED);
                        }
                    };
                    break;
                case DownloadPool.ERROR_NO_SPACE:
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            DownloadPool.getInstance().pause(url);
                        }
                    };
                    break;
                default:
                    break;
            }

            waitHandling(msg, runnable);
        }
    }

    /**
     * Caches a row's child views so getView and bindView don't search the layout on every bind.
     */
    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView subject;
        TextView source;
        TextView publisher;
        TextView publishTime;
        TextView progressInfo;
        ProgressBar progressBar;
        ImageView downloadBtn;
        View downloadDel;

        public ViewHolder(View group) {
            icon = (ImageView) group.findViewById(R.id.icon);
            name = (TextView) group.findViewById(R.id.name);
            subject = (TextView) group.findViewById(R.id.subject);
            source = (TextView) group.findViewById(R.id.source);
            publisher = (TextView) group.findViewById(R.id.publisher);
            publishTime = (TextView) group.findViewById(R.id.publishTime);
            progressInfo = (TextView) group.findViewById(R.id.progressInfo);
            progressBar = (ProgressBar) group.findViewById(R.id.loadingLayout);
            downloadBtn = (ImageView) group.findViewById(R.id.download_btn);
            downloadDel = group.findViewById(R.id.download_del);
        }

        void updateBean(OnLineVideoListBean bean) {
            if (bean == null) {
                return;
            }
            subject.setText(bean.getSubject());
            name.setText(bean.getBookName());
            source.setText(bean.getSource());
            publisher.setText(bean.getPublisher());

            publishTime.setText("   " + bean.getPubInfo(DownloadActivity.this));
        }

        /**
         * Finished rows show only the total size; a zero size or zero progress hides both bar and
         * text; other rows show progress in thousandths. Example: 250 MB of 1000 MB gives 250 *
         * 1.0f / 1000 * 1000 = 250 on a bar whose max is 1000.
         */
        void updateProgressUI(long downloadSize, long fileSize, boolean finished) {
            if (finished) {
                progressBar.setVisibility(View.INVISIBLE);
                progressInfo.setVisibility(View.VISIBLE);
                progressInfo.setText(MiscUtils.getSizeText(fileSize));
            } else if (fileSize == 0 || downloadSize == 0) {
                progressBar.setVisibility(View.GONE);
                progressInfo.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressInfo.setVisibility(View.VISIBLE);
                progressBar.setMax(1000);
                int pos = (int) (downloadSize * 1.0f / fileSize * 1000);
                progressBar.setProgress(pos);
                progressInfo.setText(MiscUtils.getSizeText(downloadSize) + "/" + MiscUtils.getSizeText(fileSize));
            }
        }

        void updateStatus(int status) {
            // Icon level 1 marks a finished row and 0 any other; the switch below picks button
            // level 0, 1 or 2.
            icon.setImageLevel(status == DownloadPool.STATE_FINISHED ? 1 : 0);

            // Enabled and visible are reset first because a recycled row keeps the state of the
            // row it showed before.
            downloadBtn.setEnabled(true);
            downloadBtn.setVisibility(View.VISIBLE);
            switch (status) {
                // Waiting and resumed rows get a disabled button, so they can't be toggled until
                // the pool changes their state.
                case DownloadPool.STATE_WAITING:
                case DownloadPool.STATE_RESUMED:
                    downloadBtn.setImageLevel(2);
                    downloadBtn.setEnabled(false);
                    break;
                case DownloadPool.STATE_DOWNLOADING:
                    downloadBtn.setImageLevel(0);
                    break;
                case DownloadPool.STATE_PAUSED:
                    downloadBtn.setImageLevel(1);
                    break;
                case DownloadPool.STATE_FINISHED:
                    downloadBtn.setEnabled(false);
                    downloadBtn.setVisibility(View.GONE);
                    break;
                default:
                    downloadBtn.setImageLevel(2);
                    break;
            }
        }
    }
    /**
     * State for one file's local lookup, apart from the download list: checkFileIsExist and the
     * loop in loadArrayDataSync set downLoaded, and getLocalFile uses fileName, saveDir and
     * resPath.
     */
    private String fileName;
    private String saveDir;
    private String resPath;
    private int downLoaded;
    private String downloadUrl;

    /**
     * Sets downLoaded to 1 when fileName exists as a regular file in the folder chosen by
     * SelectedTypeInfo under LOCAL_DIR or EXTER_DIR, and to 0 otherwise.
     */
    public void checkFileIsExist(String fileName){
        File local_file=new File(Configuration.LOCAL_DIR+SelectedTypeInfo.getInstance().getLocalAddress()+"/"+fileName);
        File ex_file=new File(Configuration.EXTER_DIR+SelectedTypeInfo.getInstance().getLocalAddress()+"/"+fileName);
        //若存在则设置为已下载
        if((local_file.exists()&&local_file.isFile())||(ex_file.exists()&&ex_file.isFile())){
            setDownloaded(1);
        }else {
            setDownloaded(0);
        }
    }
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    /**
     * Built from resPath and fileName by StringUtils.combine with "/" as the separator argument;
     * getLocalFile looks tasks up by this value.
     */
    public String getDownloadUrl() {
        return StringUtils.combine(getResPath(), getFileName(), "/");
    }

    public String getResPath() {
        return resPath;
    }

    public void setResPath(String resPath) {
        this.resPath = resPath;
    }
    public void setDownloaded(int downLoaded) {
        this.downLoaded=downLoaded;
    }
    public int getDownloaded() {
        return downLoaded;
    }
    /**
     * True only when the last check set downLoaded to 1.
     */
    public boolean isDownLoad() {
        return getDownloaded()==1;
    }
    /**
     * Search order: saveDir, then the external dir, then the saved task for the formatted URL or
     * else the raw URL. A file of length zero counts as missing, and null is returned if nothing
     * is found.
     */
    public String getLocalFile() {
        String path = null;
        File fi = new File(getSaveDir(), getFileName());
        if (fi.exists() && fi.length() != 0) {
            path = fi.getAbsolutePath();
        } else {
            // The external check uses the folder chosen by SelectedTypeInfo, not saveDir.
            File externalFile = new File(Configuration.EXTER_DIR+SelectedTypeInfo.getInstance().getLocalAddress()+"/" +getFileName());
            if (externalFile.exists() && externalFile.length() != 0) {
                path = externalFile.getAbsolutePath();
            } else {
                DownloadDbItem item;
                // The formatted URL is tried first, and the raw one only when no task matches it.
                item = DownloadDbAccess.getInstance().findTask(URLUtils.formatUrl(getDownloadUrl()));
                if (item == null) {
                    item = DownloadDbAccess.getInstance().findTask(getDownloadUrl());
                }
                // Only a finished task's file is used; for other states null is returned.
                if (item != null && item.getStatus() == DownloadPool.STATE_FINISHED) {
                    File itemFile = new File(item.getSaveDir(), item.getFileName());
                    if (itemFile.exists() && itemFile.length() != 0) {
                        path = itemFile.getAbsolutePath();
                    } else {
                        // A finished task whose file is missing or empty has the tasks for both
                        // URL forms deleted on the executor, and this call returns null.
                        final String url = URLUtils.formatUrl(getDownloadUrl());
                        MiscUtils.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                DownloadPool.getInstance().deleteDownTask(url);
                                DownloadPool.getInstance().deleteDownTask(getDownloadUrl());
                            }
                        });
                    }
                }
            }
        }
        return path;
    }
}
