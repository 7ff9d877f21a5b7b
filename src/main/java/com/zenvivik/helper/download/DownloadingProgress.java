/*
 * Holds a read-only snapshot of one task's progress, taken from a query row. It reads the same
 * column positions as DownloadDbItem's Cursor constructor, so any change to the column order must
 * be made in both.
 */
package com.zenvivik.helper.download;

import android.database.Cursor;

/**
 * Progress of a download task, read from the database.
 */
public class DownloadingProgress {

    private final int status;
    private final long downloaded;
    private final long total;
    private final String fileName;
    private final String source;
    private final String userData;
    private final String saveDir;

    /** Reads a row of DownloadDbAccess.COLUMNS. */
    DownloadingProgress(Cursor c) {
        downloaded = c.getLong(0);
        fileName = c.getString(2);
        source = c.getString(3);
        status = c.getInt(4);
        // A total of 0 means the size is not known yet, so compute a fraction from downloaded only
        // when total is above 0.
        total = c.getLong(5);
        userData = c.getString(8);
        saveDir = c.getString(11);
    }

    public int getStatus() {
        return status;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public long getTotal() {
        return total;
    }

    public String getFileName() {
        return fileName;
    }

    /** The download url of the task. */
    public String getSource() {
        return source;
    }

    public String getUserData() {
        return userData;
    }

    public String getSaveDir() {
        return saveDir;
    }
}
