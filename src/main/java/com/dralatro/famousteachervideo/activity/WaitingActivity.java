/*
 * Shows a loading screen while a database file is copied into the app's data.db and its version is
 * recorded, then opens the intent it was given or the main screen. The two static starters pack
 * the file path, the version, an optional copy flag and the original intent as extras. onCreate
 * and onNewIntent pass these to DbLoadManager.execution. Its doInBackground copies the file and
 * writes the version, and onLoadFinished starts the next screen and finishes this one. Back is
 * ignored, so the screen closes only through that finish or through a null intent.
 */
package com.dralatro.famousteachervideo.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dralatro.famousteachervideo.R;
import com.dralatro.famousteachervideo.api.LoadManager;
import com.dralatro.famousteachervideo.api.LogHelper;
import com.dralatro.famousteachervideo.config.Appen;
import com.dralatro.famousteachervideo.config.Configuration;
import com.dralatro.famousteachervideo.database.VideoDbBean;
import com.dralatro.lee.AppUpdate.Utils;

import java.util.ArrayList;

public class WaitingActivity extends Activity {
    private static final String TAG = "WaitingActivity";
    DbLoadManager dbLoadManager;
    public static final String KEY = "filePath";
    public static final String KEY_DB ="dbVersion";
    /**
     * A non-empty value turns on the copy flag passed to copyFileToDatabase and makes the version
     * be read from the copied file instead of taken from KEY_DB.
     */
    public static final String KEY_COPY ="copyAsset";
    /**
     * The screen to open once loading ends; when it is null, MainActivity is opened instead.
     */
    private Intent originIntent;

    /**
     * Same as startWaitActivity plus the copy extra; it takes any Context, which is why
     * FLAG_ACTIVITY_NEW_TASK is set.
     */
    public static void startWaitActivityCopyFile(Context context,String filePath,String version,String copyAsset,Intent intent){
        Intent waitIntent = new Intent(context, WaitingActivity.class);
        waitIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        waitIntent.putExtra(KEY,filePath);
        waitIntent.putExtra(KEY_DB,version);
        waitIntent.putExtra(KEY_COPY,copyAsset);
        Log.d(TAG, "originIntent = "+intent);
        waitIntent.putExtra("intent",intent);
        context.startActivity(waitIntent);

    }

    public static void startWaitActivity(Activity activity,String filePath, String version, Intent intent){
        Intent waitIntent = new Intent(activity, WaitingActivity.class);
        waitIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        waitIntent.putExtra(KEY, filePath);
        waitIntent.putExtra(KEY_DB, version);
        Log.d(TAG, "originIntent = "+intent);
        waitIntent.putExtra("intent", intent);
        activity.startActivity(waitIntent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        TextView textView = (TextView) findViewById(android.R.id.message);
        textView.setText(getResources().getString(R.string.loading_db));
        dbLoadManager = new DbLoadManager(TAG);
        executionLoad(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        executionLoad(intent);
    }

    private void executionLoad(Intent intent) {
        // With no intent there is nothing to load, so the screen just closes.
        if (!Utils.isNull(intent)) {
            originIntent = (Intent) intent.getParcelableExtra("intent");
            // Array order is path, version, copy flag; doInBackground reads by these indexes and
            // may overwrite index 1.
            dbLoadManager.execution(0, new String[]{intent.getStringExtra(KEY),
                    intent.getStringExtra(KEY_DB),
                    intent.getStringExtra(KEY_COPY)}
            );
        }else{
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dbLoadManager != null) {
            dbLoadManager.destroyLoadManager(TAG);
        }
    }

    @Override
    public void onBackPressed() {
        // disable back action
    }
    
    private void updateDownload(){
    }    

    /**********
     * 写入版本信息
     * @param extras filePath=绝对路径;dbVersion=版本号
     */
    private void writeVersionInfo(String[] extras){
        ContentValues cv = new ContentValues();
        // "current" and "upload" both get the version string from index 1.
        cv.put("current", extras[1]);
        cv.put("savePath", extras[0]);
        cv.put("upload", extras[1]);
        Cursor cursor = getContentResolver().query(VideoDbBean.VERSION_URI,null,null,null,null);
        try{
            // If any row exists, only the row with _id 1 is updated; an empty table gets a fresh
            // insert.
            if(cursor!=null && cursor.getCount() > 0){
                LogHelper.LOGD(TAG, "cursor.getCount()=" + cursor.getCount());
                getContentResolver().update(VideoDbBean.VERSION_URI,cv,"_id = 1" ,null);
            }else{
                LogHelper.LOGD(TAG,"insert= version"+cv);
                getContentResolver().insert(VideoDbBean.VERSION_URI,cv);
            }
        }finally {
            MainActivity.closeCursor(cursor);
        }
    }
    /**
     * Reads gradeMap from the given database, refills the cached grade map, and replaces every row
     * behind GRADE_URI. If the query throws IllegalArgumentException, the cursor stays null: the
     * cache is still emptied but the provider rows are left alone.
     */
    private void writeGradeMap(SQLiteDatabase database){
        Cursor cursor = null;
        try {
            database.beginTransaction();
            cursor = database.rawQuery("select * from gradeMap",null);
            database.endTransaction();
        } catch (IllegalArgumentException e) {

        }
        Appen.getGreadMap().clear();
        ArrayList<ContentValues> list;
        if(cursor!=null){
            list = new ArrayList<ContentValues>();
            while (cursor.moveToNext()){
                ContentValues cv = new ContentValues();
                try{
                    // A row missing either column is skipped and logged, so neither the cache nor
                    // the inserted list gets it.
                    cv.put("localGradeId",cursor.getInt(cursor.getColumnIndexOrThrow("localGradeId")));
                    cv.put("gradeName",cursor.getString(cursor.getColumnIndexOrThrow("gradeName")));
                    list.add(cv);
                    Appen.getGreadMap().put(cv.getAsInteger("localGradeId"),
                            cv.getAsString("gradeName"));
                }catch (IllegalArgumentException e){
                    try {
                        Log.e(TAG, "writeGradeMap ");
                    }catch (IllegalArgumentException logExe){
                        Log.e(TAG,"writeGradeMap log fail");
                    }
                }
            }
            // Every grade row is deleted before the bulk insert, so the provider holds exactly the
            // rows read above.
            getContentResolver().delete(VideoDbBean.GRADE_URI,"1 = 1",null);
            getContentResolver().bulkInsert(VideoDbBean.GRADE_URI,
                    list.toArray(new ContentValues[list.size()]));
        }
        BaseDbActivity.closeCursor(cursor);
    }

    class DbLoadManager extends LoadManager<Boolean> {

        public DbLoadManager(String tag) {
            super(tag);
        }

        @Override
        protected void onCreateLoad(int requestFlag) {
        }

        @Override
        protected boolean onLoading(int requestFlag, Boolean o, int responseCode) {
            return false;
        }

        @Override
        protected void onLoadFinished(int requestFlag, Boolean updateDbSuccess) {
            LogHelper.LOGD(TAG,"set Result ok");
            // A stored original intent wins over returning to MainActivity, and then the
            // updateDbSuccess result is not passed on.
            if (originIntent != null) {
                startActivity(originIntent);
            } else {
                MainActivity.startMainActivityByUpdateDb(WaitingActivity.this, updateDbSuccess);
            }
            finish();
        }

        @Override
        public Boolean doInBackground(Object object, int requestFlag) {
            String[] extras = (String[]) object;
            boolean success = false;
            SQLiteDatabase sqLiteDatabase = null;
            long start = SystemClock.elapsedRealtime();
            // The file at index 0 is copied over data.db; if the copy fails, nothing is opened or
            // recorded and the result stays false.
            if (BaseActivity.copyFileToDatabase(WaitingActivity.this,
                    extras[0], getDatabasePath("data.db").getAbsolutePath(), !
                            Utils.isNullValue(extras[2])
            )) {
                LogHelper.LOGD(TAG, "copy success" + extras[0]);
                try {
                    sqLiteDatabase = SQLiteDatabase.openDatabase(
                            getDatabasePath("data.db").getAbsolutePath(), null,
                            SQLiteDatabase.OPEN_READWRITE);
                    sqLiteDatabase.execSQL(VideoDbBean.CREATE_VERSION_TABLE_SQL);
                    // In copy mode the version stored in the copied file replaces index 1 and is
                    // saved in Configuration; any failure while reading it keeps the version that
                    // was passed in.
                    if (!Utils.isNullValue(extras[2])) {
                        Cursor cursor = null;
                        try{
                            cursor = sqLiteDatabase.rawQuery("select version from dataversion", null);
                            if (cursor != null) {
                                // The return value is not checked: on an empty dataversion table
                                // the getInt below throws, and the catch keeps the passed version.
                                cursor.moveToFirst();
                                LogHelper.LOGE(TAG, "cursor != null");
                                int newVersion = cursor.getInt(cursor.getColumnIndexOrThrow("version"));
                                Configuration.ASSET_DB_VERSION = newVersion;
                                extras[1] = String.valueOf(newVersion);
                                Configuration.saveAssetDbVersion(WaitingActivity.this,newVersion);
                            }
                        }catch (Exception e){
                            LogHelper.LOGE(TAG,"dataversion exception");
                        }finally {
                            if(cursor != null && !cursor.isClosed()){
                                cursor.close();
                            }
                        }
                    }
                    // This runs after index 1 may have been replaced, so the recorded version is
                    // the copied file's own in copy mode.
                    writeVersionInfo(extras);
                    BaseActivity.reInitGradeMapAtCache(WaitingActivity.this);
                    // Reached only when every step above succeeded; a SQLException leaves the
                    // result false, but the file stays copied.
                    success = true;
                } catch (SQLException sqlException) {

                } finally {
                    if (!Utils.isNull(sqLiteDatabase)) {
                        if (sqLiteDatabase.isOpen()) {
                            sqLiteDatabase.close();
                        }
                    }
                }
            }
            LogHelper.LOGE(TAG, "read time =" + (SystemClock.elapsedRealtime() - start));
            return success;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
