/*
 * A process-wide singleton over the download-task table. setDBHelper must be called before any
 * query or write, because every method opens the database through the helper. All reads go through
 * queryDownloading, which selects COLUMNS from the table aliased "s". The find methods turn each
 * row into a DownloadingProgress or DownloadDbItem and close the cursor. Every write matches rows
 * by their url column.
 */
package com.zenvivik.helper.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the download tasks. Selections and orders are SQL over the table alias "s",
 * e.g. "s8!=4" or "s11 asc, s.s6 asc".
 */
public class DownloadDbAccess {

    /**
     * The columns of every query, by position: 0 downloaded, 1 _id, 2 file name, 3 url, 4 state,
     * 5 size, 6 servers, 7 added time, 8 user data, 9 failures, 10 last change, 11 save dir.
     */
    static final String[] COLUMNS = {"s." + DownloadDbHelper.DOWNLOADED, "s._id", "s." + DownloadDbHelper.FILE_NAME,
            "s." + DownloadDbHelper.URL, "s." + DownloadDbHelper.STATE, "s." + DownloadDbHelper.TOTAL,
            "s." + DownloadDbHelper.SERVERS, "s." + DownloadDbHelper.ADDED, "s." + DownloadDbHelper.USER_DATA,
            "s." + DownloadDbHelper.FAILURES, "s." + DownloadDbHelper.CHANGED, "s." + DownloadDbHelper.SAVE_DIR};

    /**
     * Created lazily inside the synchronized getInstance, so threads that race still share one
     * instance.
     */
    private static DownloadDbAccess instance;

    /**
     * volatile so a helper set on one thread is seen by the others.
     */
    private volatile DownloadDbHelper helper;

    public static synchronized DownloadDbAccess getInstance() {
        if (instance == null) {
            instance = new DownloadDbAccess();
        }
        return instance;
    }

    public DownloadDbHelper getDBHelper() {
        return helper;
    }

    public void setDBHelper(DownloadDbHelper helper) {
        this.helper = helper;
    }

    /** Rows of COLUMNS; limit 0 means no limit. */
    public Cursor queryDownloading(String selection, String groupBy, String orderBy, int limit,
                                   String[] selectionArgs) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // This alias is what lets selections and orders use the "s." prefix.
        builder.setTables(DownloadDbHelper.TABLE + " s");
        // A limit of 0 or less becomes a null LIMIT, meaning all rows. HAVING is always null.
        return builder.query(helper.getReadableDatabase(), COLUMNS, selection, selectionArgs, groupBy, null,
                orderBy, limit > 0 ? String.valueOf(limit) : null);
    }

    public List<DownloadingProgress> findDownloading(String selection, String orderBy, String groupBy, int limit,
                                                     String[] selectionArgs) {
        List<DownloadingProgress> list = new ArrayList<>();
        // The find methods take orderBy before groupBy, while queryDownloading takes groupBy
        // first, so the arguments are swapped here.
        Cursor c = queryDownloading(selection, groupBy, orderBy, limit, selectionArgs);
        try {
            while (c.moveToNext()) {
                list.add(new DownloadingProgress(c));
            }
        } finally {
            // Closed even if building an item from a row throws.
            c.close();
        }
        return list;
    }

    public List<DownloadDbItem> findDownload(String selection, String orderBy, String groupBy, int limit,
                                             String[] selectionArgs) {
        List<DownloadDbItem> list = new ArrayList<>();
        Cursor c = queryDownloading(selection, groupBy, orderBy, limit, selectionArgs);
        try {
            while (c.moveToNext()) {
                list.add(new DownloadDbItem(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The task with exactly this url, or null. */
    public DownloadDbItem findTask(String url) {
        // The limit of 1 returns a single row even if several tasks share the url.
        List<DownloadDbItem> list = findDownload("s." + DownloadDbHelper.URL + "=?", null, null, 1, new String[]{url});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Sets the state; an error state (0xffNN) also counts one more failure. */
    public void updateTaskState(String url, int state) {
        // Also stamps the change time. Example: state 0xff02 & 0xff00 = 0xff00 adds 1 to failures,
        // while 0x0102 & 0xff00 = 0x0100 adds 0.
        db().execSQL("UPDATE " + DownloadDbHelper.TABLE + " SET " + DownloadDbHelper.STATE + "=?, "
                        + DownloadDbHelper.CHANGED + "=?, " + DownloadDbHelper.FAILURES + "="
                        + DownloadDbHelper.FAILURES + "+? WHERE " + DownloadDbHelper.URL + "=?",
                new Object[]{state, System.currentTimeMillis(), (state & 0xff00) == 0xff00 ? 1 : 0, url});
    }

    /** Sets the given columns (keys are column names such as "s1") of the task. */
    public void updateDBKey(String url, Map<String, Object> values) {
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            // null is stored as SQL NULL, and Integer and Long stay numeric. Any other type is
            // stored as its toString text.
            if (v == null) {
                cv.putNull(e.getKey());
            } else if (v instanceof Integer) {
                cv.put(e.getKey(), (Integer) v);
            } else if (v instanceof Long) {
                cv.put(e.getKey(), (Long) v);
            } else {
                cv.put(e.getKey(), v.toString());
            }
        }
        // When no row has this url, nothing changes.
        update(url, cv);
    }

    void insert(DownloadDbItem item) {
        long now = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        cv.put(DownloadDbHelper.URL, item.url);
        // The server list is stored as one string produced by parseServersToStr.
        cv.put(DownloadDbHelper.SERVERS, DownloadDbItem.parseServersToStr(item.servers));
        cv.put(DownloadDbHelper.FILE_NAME, item.fileName);
        cv.put(DownloadDbHelper.SAVE_DIR, item.saveDir);
        cv.put(DownloadDbHelper.USER_DATA, item.userData);
        cv.put(DownloadDbHelper.STATE, item.status);
        // A new task gets the same time for added and last change.
        cv.put(DownloadDbHelper.ADDED, now);
        cv.put(DownloadDbHelper.CHANGED, now);
        db().insert(DownloadDbHelper.TABLE, null, cv);
    }

    void updateProgress(String url, long downloaded, long total, int state) {
        ContentValues cv = new ContentValues();
        // Unlike updateTaskState, this leaves the change time and failure count as they are.
        cv.put(DownloadDbHelper.DOWNLOADED, downloaded);
        cv.put(DownloadDbHelper.TOTAL, total);
        cv.put(DownloadDbHelper.STATE, state);
        update(url, cv);
    }

    void delete(String url) {
        db().delete(DownloadDbHelper.TABLE, DownloadDbHelper.URL + "=?", new String[]{url});
    }

    private void update(String url, ContentValues cv) {
        db().update(DownloadDbHelper.TABLE, cv, DownloadDbHelper.URL + "=?", new String[]{url});
    }

    private SQLiteDatabase db() {
        // Every write asks the helper for a writable database.
        return helper.getWritableDatabase();
    }
}
