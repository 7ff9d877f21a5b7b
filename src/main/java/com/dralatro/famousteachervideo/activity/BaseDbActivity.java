/*
 * Base activity that prepares the cache directory and the external directory path, and decides
 * whether the local data.db catalogue has to be replaced. needUpdateDB looks at the database file,
 * then at the version row (current, savePath, upload), then at whether the video table has
 * content. When a copy is needed it starts WaitingActivity with either the bundled asset or the
 * downloaded package and returns NEED_UPDATE. The static closeCursor is shared with BaseActivity.
 */
package com.dralatro.famousteachervideo.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.dralatro.famousteachervideo.api.LogHelper;
import com.dralatro.famousteachervideo.config.Configuration;
import com.dralatro.famousteachervideo.database.VideoDbBean;
import com.dralatro.famousteachervideo.helper.SDHelper;
import com.dralatro.famousteachervideo.helper.SelectedTypeInfo;
import com.dralatro.lee.AppUpdate.Utils;

import java.io.File;
import java.io.IOException;

/**
 * <p>
 * Base Activity added cursor function.
 * </p>
 */
public class BaseDbActivity extends FragmentActivity {
    protected static final String TAG = "BaseActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SDHelper.initCacheDir(this);
        Configuration.EXTER_DIR = SDHelper.getTFExtStoragePathRootFolder(true)+"/";
        
    }

    public static void closeCursor(Cursor cursor) {
        if (!Utils.isNull(cursor) && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Return codes of needUpdateDB: a copy has been started, a query failed or a column is
     * missing, or nothing needs doing.
     */
    public static final int NEED_UPDATE = 0;
    public static final int EXCEPTION_UPDATE = 1;
    public static final int UPDATED = 2;

    /**
     * Checks in order, and the first match wins: no data.db starts an asset copy; no version row
     * counts as up to date; an upload version below ASSET_DB_VERSION starts an asset copy; current
     * below upload with an existing savePath file starts a copy of that file; an empty video table
     * starts an asset copy. For example, with asset 3, upload 5, current 4 and the saved file
     * present, the download is copied as version 5.
     */
    protected int needUpdateDB(Intent intent) throws IOException {
        File file = getDatabasePath("data.db");
        int ret = UPDATED;
        if (Utils.isNull(file) || !file.exists() || !file.isFile()){
            Log.e(TAG, "file not exit, intent = "+intent);
            postToUpdateAssetDb(intent);
            ret = NEED_UPDATE;
            return ret;
        }

        Cursor cursor = null;
        int upload;
        int current;
        try {
            cursor = getContentResolver().query(VideoDbBean.VERSION_URI, new String[]{
                            "current"
                            , "savePath"
                            , "upload"
                    }
                    , null, null, null);
            if (Utils.isNull(cursor) || cursor.getCount() <= 0) {
                ret = UPDATED;
                return ret;
            }

            cursor.moveToFirst();
            try {
                upload = cursor.getInt(cursor.getColumnIndexOrThrow("upload"));
                current = cursor.getInt(cursor.getColumnIndexOrThrow("current"));
                String path = cursor.getString(cursor.getColumnIndexOrThrow("savePath"));
                LogHelper.LOGD(TAG, "path=" + path);

                // A null savePath (no package downloaded yet) counts as no downloaded file.
                File savedFile = path == null ? null : new File(path);
                if (upload < Configuration.ASSET_DB_VERSION) {
                    postToUpdateAssetDb(intent);
                    ret = NEED_UPDATE;
                } else if (current < upload && savedFile != null && savedFile.exists()) {
                    postToUpdateDownloadDb(path, upload, intent);
                    ret = NEED_UPDATE;
                } else {

                    Cursor c = null;
                    try {
                        c = getContentResolver().query(VideoDbBean.VIDEO_URI
                                , new String[]{"source"}
                                , "source" + " != ''  limit 0,10", null, null);
                        if (Utils.isNull(c) || c.getCount() <= 0) {
                            postToUpdateAssetDb(intent);
                            ret = NEED_UPDATE;
                        }
                    } catch (SQLiteException e) {
                        // A failing content query reports an exception instead of starting a copy.
                        ret = EXCEPTION_UPDATE;
                    } finally {
                        closeCursor(c);
                    }
                }
            } catch (IllegalArgumentException e) {
                ret = EXCEPTION_UPDATE;
            }
        } catch (SQLiteDatabaseCorruptException e) {
            Log.e(TAG, "SQLiteDatabaseCorruptException");
            ret = EXCEPTION_UPDATE;
        } catch (SQLiteException e) {
            ret = EXCEPTION_UPDATE;
            Log.e(TAG, "SQLiteDatabaseCorruptException");
        } finally {
            closeCursor(cursor);
        }

        return ret;
    }

    /**
     * Clears the copy-success flag before WaitingActivity starts, then passes the asset name
     * "mydata", the bundled version, the "copyAsset" marker and the caller's intent.
     */
    private void postToUpdateAssetDb(Intent intent) {
        SelectedTypeInfo.getInstance().setCopySuccess(false);
        WaitingActivity.startWaitActivityCopyFile(this, "mydata"
                , String.valueOf(Configuration.ASSET_DB_VERSION), "copyAsset", intent);
    }

    /**
     * Same as the asset path, but passes the downloaded file path with its upload version and a
     * null marker.
     */
    private void postToUpdateDownloadDb(String path, int uploadVer, Intent intent) {
        SelectedTypeInfo.getInstance().setCopySuccess(false);
        WaitingActivity.startWaitActivityCopyFile(this, path
                , String.valueOf(uploadVer), null, intent);
    }
}
