/*
 * Plays a list of lesson videos, using a local file when one exists and otherwise asking a URL
 * fetcher for a stream address. onCreate wires the video view and media controller, then
 * playByIntent reads the launching intent through loadParas into mVideos and mPlayIndex and calls
 * play. play either sets a local path at once or queues a delayed MSG_CALL_PLAY_ONLINE on
 * InnerHandler, which asks UrlFetcher for the address; the answer comes back in onUrlGot, which
 * posts it to the view through the same handler. Errors, toasts and download-button visibility all
 * pass through InnerHandler, and finishing returns the time watched as the activity result.
 */
package com.dralatro.famousteachervideo.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zenvivik.util.MiscUtils;
import com.google.gson.Gson;
import com.dralatro.famousteachervideo.R;
import com.dralatro.famousteachervideo.bean.OnLineVideoListBean;
import com.dralatro.famousteachervideo.config.Configuration;
import com.dralatro.famousteachervideo.database.VideoDbBean;
import com.dralatro.famousteachervideo.helper.AppHelper;
import com.dralatro.famousteachervideo.play.OnUrlGotListener;
import com.dralatro.famousteachervideo.play.UrlFetcher;
import com.dralatro.famousteachervideo.utils.DownloadUtils;
import com.dralatro.famousteachervideo.view.MediaController;
import com.dralatro.famousteachervideo.view.PlayNextDialog;
import com.dralatro.hlsplayer.CompositedVideoView;
import com.dralatro.hlsplayer.IMediaPlayer;
import com.dralatro.lee.AppUpdate.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PlayerActivity extends BaseDbActivity implements OnUrlGotListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener {

    /**
     * When this extra comes with the online action, a fetcher is built with its value and one
     * video named by "fdb_name" is resolved; a non-null mFrom also changes onUrlGot and the
     * prev/next rule.
     */
    public static final String FROM = "from";

    public static final String BEAN_AND_NAME = "info_name";

    /**
     * Seek position handed to setVideoPath for streamed videos; defaults to 0 when absent.
     */
    public static final String SEEK_TIME = "info_time";

    public static final String ONLINE_LIST = "online list";

    /**
     * Starting position in the playlist, read for every kind of launch; defaults to 0.
     */
    public static final String CURRENT_INDEX = "current index";

    /**
     * When the online action names this package, playOnlyOnLine is set and local copies are
     * ignored.
     */
    public static final String MSFDBPackageName = "com.dream.tutorsplan";

    /**
     * arg1 carries a View visibility constant for the controller's download button.
     */
    private static final int MSG_DOWNLOAD_VISIBILITY = 0x401;

    /**
     * arg1 == 1 marks a player error and makes updateErrorAlert check the network; any other value
     * marks a failed URL fetch.
     */
    private static final int MSG_PLAY_ERROR = 0x402;

    /**
     * obj carries the bean whose stream address should be fetched; play sends it 200 ms late.
     */
    private static final int MSG_CALL_PLAY_ONLINE = 0x403;

    /**
     * arg1 carries a string resource id, so toasts can be requested from any thread.
     */
    private static final int MSG_SHOW_TOAST = 0x404;

    /**
     * Source tag from the FROM extra; stays null for playlist launches.
     */
    private String mFrom;

    private AlertDialog mErrorDialog;

    private UrlFetcher mUrlFetcher;

    private CompositedVideoView mVideoView;

    /**
     * Created with the activity, so it runs on the thread that builds the activity and every UI
     * change routed through it happens there.
     */
    private InnerHandler mHandler = new InnerHandler();

    private MediaController mController;

    /**
     * Playlist; loadParas clears it only when a new non-empty list arrives, so an intent that
     * brings none keeps the old entries.
     */
    private ArrayList<OnLineVideoListBean> mVideos = new ArrayList<>();

    /**
     * Position in mVideos of the item playing now; prev and next wrap around both ends.
     */
    private int mPlayIndex;

    private int mSeekTime;
    private String packageName;

    private PlayNextDialog playNextDialog;

    /**
     * Set once the online action launches the player and kept across recreation; with mFrom null
     * or "fdb" it blocks prev/next.
     */
    private boolean outsidePlay = false;

    /**
     * Reset by every incoming intent before loadParas decides it again.
     */
    private boolean playOnlyOnLine = false;

    private static final String KEY_OUTSIDE_PLAY = "outsidePlay";

    HomeKeyEventBroadCastReceiver receiverHome;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the home-key receiver that onDestroy unregisters; a home press finishes the
        // player.
        catchHome();
        setContentView(R.layout.activity_player);

        if (savedInstanceState != null) {
            // Only outsidePlay survives recreation; the playlist itself is rebuilt from the intent
            // below.
            outsidePlay = savedInstanceState.getBoolean(KEY_OUTSIDE_PLAY, outsidePlay);
        }

        mVideoView = (CompositedVideoView) findViewById(R.id.video_view);
        mVideoView.setShutterViewBackground(R.drawable.video_loading_oneshot);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);

        mController = new MediaController(this);

        mVideoView.setMediaController(mController);
        // The first listener moves forward and the second moves back, each through the same
        // wrapping rules.
        mController.setPrevNextListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPre();
            }
        });

        // The first header button queues a download of the bean tagged on the controller; the
        // second closes the player.
        mController.setHeadButtonListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mController.setPlayListListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The view is reset before play, which releases it again before setting the new
                // source.
                mVideoView.releaseAndPrepare();
                if (mVideos != null && mVideos.size() > 0) {
                    mPlayIndex = position;
                    play(mPlayIndex);
                }
            }
        });

        // Default fetcher with no source; its listener must be set before any getUrl call, and
        // loadParas may swap it for a FROM launch.
        mUrlFetcher = new UrlFetcher(this, null);
        mUrlFetcher.setOnUrlGotListener(this);
        playByIntent(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is re-enabled before start so playback resumes after onPause disabled it.
        mVideoView.setEnabled(true);
        mVideoView.start();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        Log.d("pause--", "home");
        super.onPause();
        mVideoView.pause();
        mVideoView.setEnabled(false);
        // Dismissing the error dialog runs its dismiss listener, which calls finish, so leaving
        // the app while an error shows also closes the player.
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }
        StatService.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending handler work is cleared before the view is released, so a queued
        // MSG_CALL_PLAY_ONLINE cannot start a fetch afterwards.
        exitHandle();
        mVideoView.release();
        if (receiverHome != null) {
            unregisterReceiver(receiverHome);
        }
        if ((playNextDialog != null) && (playNextDialog.isShowing())) {
            playNextDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        // The result has to be set before finish() hands it back, so every way out (the back key,
        // the error dialog, the header button) reports the time viewed.
        setResultBack();
        super.finish();
    }

    private void playByIntent(Intent intent) {
        playOnlyOnLine = false;
        // loadParas returns true when it has already called finish or handed the video to another
        // player; then nothing is played here.
        if (!loadParas(intent)) {
            mController.setPlayList(mVideos);
            // Sends a pause command to a music service so its audio does not overlap the video.
            stopRBMusic();
            play(mPlayIndex);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A running player switches to the new intent's videos; index and seek time are read
        // again.
        playByIntent(intent);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    private boolean loadParas(Intent intent) {
        boolean ret = false;
        mPlayIndex = intent.getIntExtra(CURRENT_INDEX, 0);
        mSeekTime = intent.getIntExtra(SEEK_TIME, 0);
        // Launch by the online action: videos are chosen by id or by name, and local copies may be
        // preferred.
        if ("com.dralatro.intent.action.ONLINE_VIDEO".equals(intent.getAction())) {
            // Both key spellings are accepted; "package_name" wins when it is not empty.
            packageName = intent.getStringExtra("package_name");
            if (TextUtils.isEmpty(packageName)) {
                packageName = intent.getStringExtra("packageName");
            }
            if (MSFDBPackageName.equals(packageName)) {
                playOnlyOnLine = true;
            }
            outsidePlay = true;
            try {
                // NEED_UPDATE from needUpdateDB, or an IOException, ends the activity without
                // playing.
                if (needUpdateDB(intent) == NEED_UPDATE) {
                    finish();
                    return true;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                finish();
                return true;
            }
            // Each id is looked up in the content provider; unknown ids and rows without a file
            // name are dropped.
            if (intent.hasExtra("id_list")) {
                String[] ids = intent.getStringArrayExtra("id_list");
                if (ids == null || ids.length < 1) {
                    finish();
                    return true;
                }

                mVideos.clear();
                for (String id : ids) {
                    OnLineVideoListBean bean = getBeanById(id);
                    if (bean != null && bean.fileName != null) {
                        // When local files are allowed and a copy exists in any known directory,
                        // it goes to the local player and this activity finishes; otherwise the
                        // bean is kept for streaming.
                        if (!playOnlyOnLine) {
                        if (checkAllFileIsExists(bean.getFileName())) {
                            ArrayList<String> arrayList = new ArrayList<>();
                            arrayList.add(bean.getLocalFile());
                            if (!AppHelper.startLocalVideoPlay(this, arrayList, 0)) {
                                showToast(R.string.start_video_play_fail);
                                finish();
                                ret = true;
                            } else {
                                finish();
                                ret = true;
                            }
                        } else {
                            mVideos.add(bean);
                        }
                        } else {
                            mVideos.add(bean);
                        }
                    }
                }
                // Nothing left to stream, so the player closes instead of showing an empty list.
                if (mVideos.size() < 1) {
                    finish();
                    ret = true;
                }
            } else if (intent.hasExtra(FROM)) {
                // A single named video has no list, so the list button is hidden; the address
                // arrives in onUrlGot's mFrom branch while mVideos is left as it is.
                mController.hideListBtn();
                mFrom = intent.getStringExtra(FROM);
                String fdbName = intent.getStringExtra("fdb_name");
                mUrlFetcher = new UrlFetcher(this, mFrom);
                mUrlFetcher.setOnUrlGotListener(this);
                mUrlFetcher.getUrl(fdbName);
            } else {
                finish();
                ret = true;
            }
            System.out.println("--->pkg" + packageName);
            Log.d("PlayerActivity", "packageName = " + packageName);
        } else if (intent.hasExtra(ONLINE_LIST)) {
            // Null entries are skipped; a missing or empty array leaves mVideos unchanged.
            Parcelable[] onlineVideos = intent.getParcelableArrayExtra(ONLINE_LIST);
            if (onlineVideos != null && onlineVideos.length != 0) {
                mVideos.clear();
                for (Parcelable onlineVideo : onlineVideos) {
                    if (onlineVideo != null) {
                        mVideos.add((OnLineVideoListBean) onlineVideo);
                    }
                }
            }
        } else if (intent.hasExtra(BEAN_AND_NAME)) {
            String url = intent.getStringExtra(BEAN_AND_NAME).split(" \\*/")[0];
            OnLineVideoListBean bean = new Gson().fromJson(url, OnLineVideoListBean.class);
            if (bean != null) {
                mVideos.clear();
                mVideos.add(bean);
            }
        } else {
            // No known extra at all: the exception leaves onCreate or onNewIntent unhandled.
            throw new IllegalArgumentException("necessary information is missing.");
        }
        return ret;
    }

    /**
     * Reads the first row whose bookId equals id and copies its columns into a new bean. Returns
     * null when the cursor is null, has no rows, or lacks a column, since getColumnIndexOrThrow
     * then throws IllegalArgumentException; the cursor is closed in every case.
     */
    private OnLineVideoListBean getBeanById(String id) {
        OnLineVideoListBean bean = null;
        Cursor cursor = getContentResolver()
                .query(VideoDbBean.VIDEO_URI,
                        OnLineVideoListBean.VIDEO_LIST_PROJECT, "bookId = ?",
                        new String[]{id}, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    bean = new OnLineVideoListBean();
                    bean.setSource(cursor
                            .getString(cursor.getColumnIndexOrThrow("source")))
                            .setSubject(
                                    cursor.getString(cursor.getColumnIndexOrThrow("subject")))
                            .setGrade(
                                    cursor.getString(cursor.getColumnIndexOrThrow("grade")))
                            .setPublisher(
                                    cursor.getString(cursor.getColumnIndexOrThrow("publisher")))
                            .setBookName(
                                    cursor.getString(cursor.getColumnIndexOrThrow("bookName")))
                            .setFileName(
                                    cursor.getString(cursor.getColumnIndexOrThrow("fileName")))
                            .setUpdateTime(
                                    cursor.getString(cursor.getColumnIndexOrThrow("vUpTime")))
                            .setResInfo(
                                    cursor.getString(cursor.getColumnIndexOrThrow("resInfo")))
                            .setPubInfo(
                                    cursor.getString(cursor.getColumnIndexOrThrow("pubInfo")))
                            .setResPath(
                                    cursor.getString(cursor.getColumnIndexOrThrow("vResPath")))
                            .setHash(
                                    cursor.getString(cursor.getColumnIndexOrThrow("vHash")))
                            .setFileSize(
                                    cursor.getString(cursor.getColumnIndexOrThrow("vFileSize")))
                            .setLocalPath(cursor.getString(cursor.getColumnIndexOrThrow("localPath")));
                }
            } catch (IllegalArgumentException ex) {
                bean = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bean;
    }

    @Override
    public void onUrlGot(boolean success, final String url) {
        // Named launches ignore success and need only a non-null url; the download button stays
        // hidden unless a bean was tagged by MSG_CALL_PLAY_ONLINE.
        if (mFrom != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null && url != null) {
                        mVideoView.setVideoPath(url, mSeekTime);
                        Object obj = mController.getTag(R.id.download_btn);
                        if (obj == null || !(obj instanceof OnLineVideoListBean)) {
                            mController.setDownloadButtonVisibility(View.GONE);
                        }
                    }
                }
            });
        } else if (mVideos != null && mVideos.size() > mPlayIndex) {
            final OnLineVideoListBean bean = mVideos.get(mPlayIndex);
            if (bean != null) {
                if (success && !TextUtils.isEmpty(url)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mVideoView != null) {
                                mVideoView.setVideoPath(url, mSeekTime);
                                // Videos whose source matches the file_zk string, and any video in
                                // online-only mode, get no download button.
                                if (bean != null && bean.getSource().equals(getString(R.string.file_zk))) {
                                    mController.setDownloadButtonVisibility(View.GONE);
                                }
                                if (playOnlyOnLine) {
                                    mController.setDownloadButtonVisibility(View.GONE);
                                }
                            }
                        }
                    });
                } else {
                    // A failed fetch raises the error dialog with arg1 0, which shows the
                    // connection-failed text.
                    mHandler.sendEmptyMessage(MSG_PLAY_ERROR);
                }
            }
        }
    }

    @Override
    public void onError(IMediaPlayer mp, final Exception e) {
        // arg1 = 1 tells updateErrorAlert to test the network before picking its message.
        mHandler.obtainMessage(MSG_PLAY_ERROR, 1, 0).sendToTarget();
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // Finishing a video starts the next, wrapping from last to first, unless prev/next is
        // blocked.
        playNext();
    }

    private void playPre() {
        // Launches from outside with no source or "fdb" have no usable list, so only a toast is
        // shown.
        if (outsidePlay && (mFrom == null || mFrom.equals("fdb"))) {
            showToast(R.string.no_prev_next);
        } else {
            mVideoView.releaseAndPrepare();
            if (mVideos != null && mVideos.size() > 0) {
                // Going back from index 0 in a list of 3 wraps to index 2.
                if (mPlayIndex > 0) {
                    mPlayIndex -= 1;
                } else {
                    mPlayIndex = mVideos.size() - 1;
                }
                play(mPlayIndex);
            }
        }
    }

    private void playNext() {
        if (outsidePlay && (mFrom == null || mFrom.equals("fdb"))) {
            showToast(R.string.no_prev_next);
        } else {
            mVideoView.releaseAndPrepare();
            if (mVideos != null && mVideos.size() > 0) {
                // For example, index 2 in a list of 3 becomes (2 + 1) % 3 = 0.
                mPlayIndex = (mPlayIndex + 1) % mVideos.size();
                play(mPlayIndex);
            }
        }
    }

    private void play(int playIndex) {
        // The previous source is released before a new one is set; an out-of-range index then
        // plays nothing.
        mVideoView.release();
        if (mVideos != null && mVideos.size() > playIndex) {
            Log.d("playindex", playIndex + "---" + mVideos);
            // The download button stays hidden until MSG_CALL_PLAY_ONLINE decides whether this
            // item can be downloaded.
            mHandler.obtainMessage(MSG_DOWNLOAD_VISIBILITY, View.GONE, 0).sendToTarget();
            OnLineVideoListBean bean = mVideos.get(playIndex);
            String path = "";
            // In online-only mode the local lookup is skipped, so path stays empty and the video
            // is streamed.
            if (!playOnlyOnLine) {
                bean.checkFileIsExist();
                path = bean.getLocalFile();
                Log.e("BaseActivity", "playActivity path=" + path);
            }
            if (!TextUtils.isEmpty(path)) {
                mVideoView.setVideoPath(path);
                mController.setFileName(bean.getBookName());
            } else {
                // Removing the earlier pending request means quick skipping through the list
                // fetches only the last chosen item, 200 ms after the last skip.
                mHandler.removeMessages(MSG_CALL_PLAY_ONLINE);
                Message msg = mHandler.obtainMessage(MSG_CALL_PLAY_ONLINE, bean);
                mHandler.sendMessageDelayed(msg, 200);
            }
            // Marks the item in the controller's list whether it plays locally or streams.
            mController.checkListItem(playIndex);
        }
    }

    private void download() {
        // Only streamed items are tagged with a bean, by MSG_CALL_PLAY_ONLINE, so local playback
        // never queues a download.
        final Object obj = mController.getTag(R.id.download_btn);
        if (obj != null && obj instanceof OnLineVideoListBean) {
            MiscUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on a worker thread; a negative result means failure, 0 means added,
                    // positive means already present, and both non-negative cases hide the button.
                    int result = DownloadUtils.addDownload((OnLineVideoListBean) obj,
                            Configuration.getDownloadAdr(PlayerActivity.this));
                    if (result < 0) {
                        showToast(R.string.video_add_download_fail);
                    } else if (result == 0) {
                        mHandler.obtainMessage(MSG_DOWNLOAD_VISIBILITY, View.GONE, 0).sendToTarget();
                        showToast(R.string.video_add_download_success);
                    } else if (result > 0) {
                        mHandler.obtainMessage(MSG_DOWNLOAD_VISIBILITY, View.GONE, 0).sendToTarget();
                        showToast(R.string.video_add_download_exist);
                    }
                }
            });
        }
    }

    private void showToast(int res) {
        // Only queues a message, so the download worker can call it; the toast is shown on the
        // handler's thread.
        mHandler.obtainMessage(MSG_SHOW_TOAST, res, 0).sendToTarget();
    }

    private void updateErrorAlert(Message msg) {
        String alertInfo;
        if (msg.arg1 == 1) {
            // Refreshes the shared network flag first, so the message tells a closed network apart
            // from a play failure on a working one.
            AppHelper.getInstance().setNetAvailable(Utils.getNetWorkStatus(this));
            if (!AppHelper.getInstance().netAvailable()) {
                alertInfo = getString(R.string.video_error_netClosed);
            } else {
                alertInfo = getString(R.string.video_error_playNet);
            }
        } else {
            alertInfo = getString(R.string.video_error_netConnectFail);
        }
        try {
            // One dialog is reused; its buttons, listener and message are set again on each error.
            if (mErrorDialog == null) {
                mErrorDialog = new AlertDialog.Builder(this).create();
            }
            mErrorDialog.setTitle(R.string.app_name);
            mErrorDialog.setCancelable(true);
            mErrorDialog.setCanceledOnTouchOutside(true);
            mErrorDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Every way the dialog closes, including the OK button, a touch outside or onPause,
            // ends the player.
            mErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            mErrorDialog.setMessage(alertInfo);
            mErrorDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopRBMusic() {
        // RBMusic pause;
        Intent intent = new Intent("com.android.music.musicservicecommand").putExtra("command", "pause");
        sendBroadcast(intent);
    }

    /**
     * Drops every pending message and callback so that no delayed play or dialog fires after
     * destroy. The fetcher is cancelled as well. The handler itself stays, because the download
     * worker or a late player error may still send to it.
     */
    private void exitHandle() {
        mHandler.removeCallbacksAndMessages(null);
        if (mUrlFetcher != null) {
            mUrlFetcher.cancel();
        }
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }

    }

    // catch home key action;
    public void catchHome() {

        receiverHome = new HomeKeyEventBroadCastReceiver();
        // The system sends this broadcast with a "reason" extra, which the receiver uses to spot
        // the home key.
        registerReceiver(receiverHome, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Only the home-key reason acts, finishing the player through the handler; the recent-apps
     * reason does nothing.
     */
    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey";
        static final String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null) {
                    if (reason.equals(SYSTEM_HOME_KEY)) {
                        // callback when click HOME key on the phone;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });

                    } else if (reason.equals(SYSTEM_RECENT_APPS)) {
                        // callback when long click "recent app" key on the phone;
                    }
                }
            }
        }
    }

    /**
     * Runs every UI change requested from callbacks, workers and delayed play requests, one
     * message at a time.
     */
    private class InnerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_VISIBILITY:
                    if (mController != null) {
                        mController.setDownloadButtonVisibility(msg.arg1);
                    }
                    break;
                case MSG_PLAY_ERROR:
                    updateErrorAlert(msg);
                    break;
                case MSG_SHOW_TOAST:
                    Toast.makeText(getApplicationContext(), msg.arg1, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_CALL_PLAY_ONLINE:
                    // A message without a bean is dropped without a fetch.
                    if (msg.obj == null || !(msg.obj instanceof OnLineVideoListBean)) {
                        return;
                    }
                    OnLineVideoListBean bean = (OnLineVideoListBean) msg.obj;
                    if (mUrlFetcher != null) {
                        // Asks for the stream address by file name; the answer comes back through
                        // onUrlGot.
                        mUrlFetcher.getUrl(bean.fileName);
                    }
                    mController.setFileName(bean.getBookName());
                    // The tag is what download() and onUrlGot's named branch read to find the
                    // current bean.
                    mController.setTag(R.id.download_btn, bean);
                    int visibility = View.VISIBLE;
                    if (DownloadUtils.isExistInDownload(bean)) {
                        visibility = View.GONE;
                    }
                    // The visibility is applied by a later message, after any hide already in the
                    // queue.
                    mHandler.obtainMessage(MSG_DOWNLOAD_VISIBILITY, visibility, 0).sendToTarget();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Builds twelve candidate paths, six subdirectory names under each of the two roots, and
     * returns true as soon as any one is an existing regular file; an empty s yields directory
     * paths, for which isFile is false.
     */
    public boolean checkAllFileIsExists(String s) {
        boolean ret = false;
        File local_file_hg = new File(Configuration.LOCAL_DIR + getString(R.string.file_hg) + "/" + s);
        File local_file_hd = new File(Configuration.LOCAL_DIR + getString(R.string.file_hd) + "/" + s);
        File local_file_qd = new File(Configuration.LOCAL_DIR + getString(R.string.file_qd) + "/" + s);
        File local_file_sjz = new File(Configuration.LOCAL_DIR + getString(R.string.file_sjz) + "/" + s);
        File local_file_zk = new File(Configuration.LOCAL_DIR + getString(R.string.file_zk) + "/" + s);
        File local_file_gk = new File(Configuration.LOCAL_DIR + getString(R.string.file_gk) + "/" + s);
        File ex_file_hg = new File(Configuration.EXTER_DIR + getString(R.string.file_hg) + "/" + s);
        File ex_file_hd = new File(Configuration.EXTER_DIR + getString(R.string.file_hd) + "/" + s);
        File ex_file_qd = new File(Configuration.EXTER_DIR + getString(R.string.file_qd) + "/" + s);
        File ex_file_sjz = new File(Configuration.EXTER_DIR + getString(R.string.file_sjz) + "/" + s);
        File ex_file_zk = new File(Configuration.EXTER_DIR + getString(R.string.file_zk) + "/" + s);
        File ex_file_gk = new File(Configuration.EXTER_DIR + getString(R.string.file_gk) + "/" + s);

        if ((local_file_hg != null && local_file_hg.exists() && local_file_hg.isFile())
                || (local_file_hd != null && local_file_hd.exists() && local_file_hd.isFile())
                || (local_file_qd != null && local_file_qd.exists() && local_file_qd.isFile())
                || (local_file_sjz != null && local_file_sjz.exists() && local_file_sjz.isFile())
                || (local_file_zk != null && local_file_zk.exists() && local_file_zk.isFile())
                || (local_file_gk != null && local_file_gk.exists() && local_file_gk.isFile())
                || (ex_file_hg != null && ex_file_hg.exists() && ex_file_hg.isFile())
                || (ex_file_hd != null && ex_file_hd.exists() && ex_file_hd.isFile())
                || (ex_file_qd != null && ex_file_qd.exists() && ex_file_qd.isFile())
                || (ex_file_sjz != null && ex_file_sjz.exists() && ex_file_sjz.isFile())
                || (ex_file_zk != null && ex_file_zk.exists() && ex_file_zk.isFile())
                || (ex_file_gk != null && ex_file_gk.exists() && ex_file_gk.isFile())){
            ret = true;
        }

        return ret;
    }

    /**
     * Reports how long the video was watched with result code 564. It runs in finish(), which
     * every way out of the player calls.
     */
    private void setResultBack() {
        Intent intent = new Intent();
        intent.putExtra("time_viewed", mVideoView.getTimeViewed());
        setResult(564, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The playlist is not saved, since onCreate reads it from the intent again.
        outState.putBoolean(KEY_OUTSIDE_PLAY, outsidePlay);
    }
}
