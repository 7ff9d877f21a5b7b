package com.zenvivik.helper.download;

import java.util.List;

/**
 * Listener of the download pool; override what you need. Called on the thread that changed the
 * state (a download thread, or the caller of add/pause/resume).
 */
public class SimpleDownloadListener {

    /** Every state change: see the STATE_* and ERROR_* codes of {@link DownloadPool}. */
    public void onStateChanged(String url, List<String> servers, String userData, String userData2, int status) {
    }

    /** A task finished and its file is at saveDir/fileName. */
    public void onTaskFinish(String url, String saveDir, String fileName, String userData, String userData2,
                             List<String> servers) {
    }
}
