/*
 * Runs the data update check in the background and installs what it fetches. startActionCheckData
 * packs the check URL, local path and optional file name into an Intent. onHandleIntent runs a
 * CheckData on them whose hook posts the parsed reply to the handler to store the data version and
 * addresses. needUpdate starts a download, while fileExist skips straight to downloadSuccess.
 * downloadSuccess unzips zip files on a new thread, then records the version and save path through
 * the content provider. dbVersion is shared between the handler's two cases, so the reply must be
 * saved before the version row is written.
 */
package com.dralatro.famousteachervideo.checkdb;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.util.Log;

import com.zenvivik.helper.Decompression;
import com.dralatro.famousteachervideo.activity.BaseDbActivity;
import com.dralatro.famousteachervideo.api.LogHelper;
import com.dralatro.famousteachervideo.config.Configuration;
import com.dralatro.famousteachervideo.database.VideoDbBean;
import com.dralatro.lee.AppUpdate.BaseCheck;
import com.dralatro.lee.AppUpdate.RefreshHandler;
import com.dralatro.lee.AppUpdate.Utils;
import com.dralatro.lee.download.DownloadBean;
import com.dralatro.lee.download.DownloadService;

import java.io.File;

/**
 * 主要完成对应于get服务器更新接口的文件更新
 */
public class DataDownloadService extends DownloadService {
    private static final String TAG = "MyDownloadService";

    /**
     * Default written as the "upload" column until a check reply replaces it with its data
     * version.
     */
    private String dbVersion = "1";

    private static final int MSG_SAVE_NET_INFO = 0x100;
    private static final int MSG_NOTIFY_NEED_UPDATE = 0x101;
    private static final int MSG_UNZIP_FAIL = 0x102;
    /**
     * dbVersion and the version table are changed only inside this handler's handleMessage,
     * whichever thread sent the message.
     */
    RefreshHandler handler = new RefreshHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SAVE_NET_INFO:
                    LogHelper.LOGD(TAG,"save net info");
                    if (msg.obj instanceof CheckBean) {
                        CheckBean checkBean = (CheckBean) msg.obj;
                        // Takes the reply's data version as is, so a reply without one leaves
                        // dbVersion null for the next version write.
                        dbVersion = checkBean.getDataversion();
                        LogHelper.LOGD(TAG,"save address");
                        Configuration.saveSharedPref(DataDownloadService.this, checkBean.getDownloadResAdd(), checkBean.getPlayAdd());
                    }
                    break;
                case MSG_NOTIFY_NEED_UPDATE:
                    if (msg.obj instanceof String) {
                        String dbPath = (String) msg.obj;

                        Cursor cursor = getContentResolver().query(VideoDbBean.VERSION_URI,
                                null, null, null, null);

                        ContentValues values = new ContentValues();

                        values.put("upload", dbVersion);
                        values.put("savePath", dbPath);
                        // If the version table has any rows, it updates those whose current column
                        // is not empty; otherwise it inserts one row. For example, with an empty
                        // table and no reply saved yet, it inserts upload "1" and savePath set to
                        // the given path.
                        if (cursor != null && cursor.getCount() > 0) {
                            LogHelper.LOGD(TAG,"cursor.getCount()=" + cursor.getCount());
                            getContentResolver().update(VideoDbBean.VERSION_URI, values,
                                    "current != ''", null);
                        } else {
                            LogHelper.LOGD(TAG,"insert=" + (cursor == null ? 0 : cursor.getCount()));
                            getContentResolver().insert(VideoDbBean.VERSION_URI, values);
                        }
                       // The cursor is used only for its row count and is closed after either
                       // branch.
                       BaseDbActivity.closeCursor(cursor);
                    }
                    break;
                case MSG_UNZIP_FAIL:
                    Log.e(TAG, "download fail is not zip file");
                    break;
                default:
                    break;
            }
        }
    };

    // APP_DATA
    private static final String ACTION_APP_DATA = "com.dralatro.lee.download.action.APPDATA";
    private static final String PARAM_URL = "com.dralatro.lee.download.action.URL";
    private static final String PARAM_PATH = "com.dralatro.lee.download.action.VIDEO_TAG";
    private static final String PARAM_FILE_NAME = "com.dralatro.lee.download.action.fileName";

    /**
     * This overload sets no file name extra, so onHandleIntent reads null and CheckData gets a
     * null fileName. The tag is stored under the PARAM3 key, which onHandleIntent does not read.
     */
    public static void startActionCheckData(Context context, String url, String localPath, String tag) {
        Intent intent = new Intent(context, DataDownloadService.class);
        intent.setAction(ACTION_APP_DATA);
        intent.putExtra(PARAM_URL, url);
        intent.putExtra(PARAM_PATH, localPath);
        intent.putExtra("com.dralatro.lee.download.extra.PARAM3", tag);
        context.startService(intent);
        Log.d(TAG, "recheck startActionCheckData");
    }

    public static void startActionCheckData(Context context, String url, String localPath, String fileName, String tag) {
        Intent intent = new Intent(context, DataDownloadService.class);
        intent.setAction(ACTION_APP_DATA);
        intent.putExtra(PARAM_URL, url);
        intent.putExtra(PARAM_PATH, localPath);
        intent.putExtra(PARAM_FILE_NAME, fileName);
        intent.putExtra("com.dralatro.lee.download.extra.PARAM3", tag);
        context.startService(intent);
        Log.d(TAG, "recheck startActionCheckData");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "recheck onHandleIntent");
        if (intent != null) {
            final String action = intent.getAction();
            // Any other action is ignored, because this override does not call
            // super.onHandleIntent.
            if (ACTION_APP_DATA.equals(action)) {
                final String url = intent.getStringExtra(PARAM_URL);
                final String path = intent.getStringExtra(PARAM_PATH);
                final String fileName = intent.getStringExtra(PARAM_FILE_NAME);
                handlerActionCheckData(url, path, fileName);
            }
        }
    }


    private void handlerActionCheckData(String url, String path) {
        handlerActionCheckData(url, path, null);
    }

    private void handlerActionCheckData(String url, final String path, final String fileName) {
        Log.d(TAG, "recheck handlerActionCheckData");
        // A check with an empty URL or path does nothing, with no log of the reason.
        if (Utils.isNullValue(url) || Utils.isNullValue(path)) {
            return;
        }

        // Overrides the hook so that the reply's addresses and version are posted before the
        // update decision is made, ahead of any later version write.
        CheckData data = new CheckData(url, path, fileName) {
            @Override
            public void convertedCheckBean(CheckBean checkBean) {
               handler.sendSyncMessageAndObj(MSG_SAVE_NET_INFO, checkBean);
            }
        };
        data.setOnCheckListener(new BaseCheck.CheckListener() {

            @Override
            public void needUpdate(Object object) {
                Log.d(TAG, "recheck needUpdate");
                CheckBean checkBean = (CheckBean) object;
                // Builds the download from the reply's file address and MD5 plus the path and file
                // name given to the check.
                DownloadBean bean = new DownloadBean(checkBean.getFile(), path, checkBean.getMd5(), true, fileName);
                handleActionDownload(bean);
            }

            @Override
            public void fileExist(Object file) {
                // A local file whose MD5 already matches goes through the same post-processing as
                // a fresh download.
                downloadSuccess((File) file);
            }

            @Override
            public void onError(int error) {
                // Errors, including ERROR_NET and the server's error code, are only logged, with
                // no retry.
                Log.d(TAG, "recheck onError" + error);
            }
        });
        // run is called directly, so the check and its listener callbacks run on the thread
        // handling the intent.
        data.run();
    }

    @Override
    public void downloadSuccess(final File file) {
        super.downloadSuccess(file);
        // The test is on the end of the whole path, so "/sd/data/v2.zip" takes this branch and
        // "/sd/data/v2.db" takes the next. A path ending in neither triggers nothing beyond
        // super.downloadSuccess.
        if (file.getAbsolutePath().endsWith("zip")) {
            //如果是.zip结尾的说明是具体数据的压缩包，会走这里
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // For "/sd/data/v2.zip" the archive is extracted into "/sd/data/mydata".
                    String dir = file.getParent() + "/mydata";

                    // On success the extraction directory, not the zip path, is stored as
                    // savePath. On failure only MSG_UNZIP_FAIL is logged and the version table is
                    // left unchanged.
                    if (Decompression.unZipFirst(
                            file.getAbsolutePath(), dir)) {
                        //拆包成功，更新数据库
                        handler.sendSyncMessageAndObj(MSG_NOTIFY_NEED_UPDATE, dir);
                    } else {
                        //拆包失败提示
                        handler.sendSyncMessage(MSG_UNZIP_FAIL);
                    }
                }
            }.start();

        } else if (file.getAbsolutePath().endsWith("db")) {
            //不是就是单纯的db，该db作为db版本控制记录使用
            handler.sendSyncMessageAndObj(MSG_NOTIFY_NEED_UPDATE, file.getAbsolutePath());
        }
    }


}
