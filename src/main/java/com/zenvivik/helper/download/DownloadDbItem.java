/*
 * Holds one download task as stored in its database row. DownloadPool builds one through the
 * package-private fields when a task is added, and the Cursor constructor rebuilds one from a
 * query row. The server list is stored as a single comma-joined string, and parseServersToStr and
 * parseServers convert between that string and a list, trimming entries and dropping blank ones.
 */
package com.zenvivik.helper.download;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * One download task as stored in the database.
 */
public class DownloadDbItem {

    String url;
    List<String> servers;
    String fileName;
    String saveDir;
    long fileSize;
    long downloaded;
    String userData;
    /**
     * Holds a DownloadPool STATE_* or ERROR_* code; DownloadPool changes it in place, so a
     * listener always reads the latest value.
     */
    int status;

    /**
     * Used by DownloadPool.add, which sets the fields itself; until then servers stays null and
     * the numbers stay 0.
     */
    DownloadDbItem() {
    }

    /** Reads a row of DownloadDbAccess.COLUMNS. */
    DownloadDbItem(Cursor c) {
        // Columns are read by position, so this must follow the query's column order: 0
        // downloaded, 2 file name, 3 url, 4 state, 5 size, 6 servers, 8 user data, 11 save dir.
        // Positions 1, 7, 9 and 10 are not read.
        downloaded = c.getLong(0);
        fileName = c.getString(2);
        url = c.getString(3);
        status = c.getInt(4);
        fileSize = c.getLong(5);
        // Never null after this line, because parseServers returns an empty list for a null
        // column.
        servers = parseServers(c.getString(6));
        userData = c.getString(8);
        saveDir = c.getString(11);
    }

    public int getStatus() {
        return status;
    }

    /** The download url of the task. */
    public String getDownPath() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public String getUserData() {
        return userData;
    }

    /** The stored form of a server list: the servers joined with ','. */
    public static String parseServersToStr(List<String> servers) {
        // For example, [" a ", null, "  ", "b"] gives "a,b". A null or all-blank list gives "".
        StringBuilder sb = new StringBuilder();
        if (servers != null) {
            for (String server : servers) {
                if (server != null && server.trim().length() > 0) {
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    sb.append(server.trim());
                }
            }
        }
        return sb.toString();
    }

    static List<String> parseServers(String str) {
        // Reverses parseServersToStr: "a,,b " gives [a, b]. A null string gives an empty list,
        // never null.
        List<String> list = new ArrayList<>();
        if (str != null) {
            for (String server : str.split(",")) {
                if (server.trim().length() > 0) {
                    list.add(server.trim());
                }
            }
        }
        return list;
    }
}
