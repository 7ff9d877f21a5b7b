package com.zenvivik.helper.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download tasks, one row per url. Queries alias the table as "s".
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    static final String DB_NAME = "download.db";
    static final String TABLE = "download_task";

    /**
     * The readers take columns by their position in DownloadDbAccess.COLUMNS, not by these names.
     * There are no s9 or s10 columns in this table.
     */
    static final String URL = "s0";         // download url, a path relative to the servers or a network url
    static final String SERVERS = "s1";     // servers, DownloadDbItem.parseServersToStr
    static final String FILE_NAME = "s2";
    static final String SAVE_DIR = "s3";
    static final String TOTAL = "s4";       // file size in bytes, 0 while unknown
    static final String DOWNLOADED = "s5";  // bytes downloaded
    static final String ADDED = "s6";       // time the task was added (ms)
    static final String USER_DATA = "s7";
    static final String STATE = "s8";       // DownloadPool.STATE_* / ERROR_*
    static final String FAILURES = "s11";   // number of times the task ended in an error
    static final String CHANGED = "s12";    // time of the last state change (ms)

    public DownloadDbHelper(Context context) {
        // onCreate runs only for a new database file, so a change to the columns needs this
        // version raised and matching steps in onUpgrade.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE url column allows one row per url, which is why DownloadPool.add checks
        // exist() before it inserts. _id breaks ties between rows with equal ADDED times when
        // tasks are queued again.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + URL + " TEXT NOT NULL UNIQUE, " + SERVERS + " TEXT, " + FILE_NAME + " TEXT, "
                + SAVE_DIR + " TEXT, " + TOTAL + " INTEGER DEFAULT 0, " + DOWNLOADED + " INTEGER DEFAULT 0, "
                + ADDED + " INTEGER DEFAULT 0, " + USER_DATA + " TEXT, " + STATE + " INTEGER DEFAULT 0, "
                + FAILURES + " INTEGER DEFAULT 0, " + CHANGED + " INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
