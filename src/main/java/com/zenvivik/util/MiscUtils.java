package com.zenvivik.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MiscUtils {

    // Cached, so a long-running job does not hold up the others.
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    /** 1024-based size with two decimals, e.g. 1572864 gives "1.50MB". */
    public static String getSizeText(long size) {
        // A negative size takes the first branch. String.format uses the default locale, so the
        // decimal mark may be a comma, as in "1,50MB".
        if (size < 1024) {
            return String.format("%d字节", size);
        } else if (size < 1024 * 1024) {
            return String.format("%.2fKB", (float) size / 1024);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format("%.2fMB", (float) size / (1024 * 1024));
        } else {
            return String.format("%.2fGB", (float) size / (1024 * 1024 * 1024));
        }
    }
}
