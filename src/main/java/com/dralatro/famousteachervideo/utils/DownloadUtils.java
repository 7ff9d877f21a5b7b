/*
 * Queues online video items with the shared DownloadPool singleton. A request is refused when
 * arguments are missing, and it is reported as a duplicate when the item's URL, raw or formatted,
 * is already in the pool; otherwise the whole item travels with the request as JSON.
 */
package com.dralatro.famousteachervideo.utils;

import com.zenvivik.helper.download.DownloadPool;
import com.zenvivik.util.URLUtils;
import com.google.gson.Gson;
import com.dralatro.famousteachervideo.bean.OnLineVideoListBean;

public class DownloadUtils {

    static final String TAG = "DownloadUtils";

    /**
     * add file to download list
     *
     * @param task   file
     * @param server server which from server to download
     * @return 1: already in list
     * 0: add success
     * 负数 failed
     */
    public static int addDownload(OnLineVideoListBean task, String... server) {
        // Argument checks run before the duplicate check, so a null task gives -1, never 1. An
        // empty server array also gives -1.
        if (task == null || server == null || server.length == 0) {
            return -1;//参数错误
        } else if (isExistInDownload(task)) {
            return 1;//已经存在
        }

        DownloadPool.DownloadAddEntity entity = new DownloadPool.DownloadAddEntity();
        entity.setServers(server);
        entity.setFileName(task.getFileName());
        entity.setSaveDir(task.getSaveDir());
        entity.setDownloadUrl(task.getDownloadUrl());
        // The full bean is serialised with Gson as the entry's user data, so whoever reads the
        // entry back can rebuild the item from it.
        entity.setUserData(new Gson().toJson(task));
        entity.setWriteToDb(true);
        entity.setDeleteExistFile(true);
        DownloadPool.getInstance().add(entity);

        return 0;
    }

    public static boolean isExistInDownload(OnLineVideoListBean task) {
        if (task != null) {
            // Both the raw URL and the URLUtils-formatted one are looked up, so an item queued
            // under either form counts as present.
            String formatUrl = URLUtils.formatUrl(task.getDownloadUrl());
            return DownloadPool.getInstance().exist(task.getDownloadUrl())
                    || DownloadPool.getInstance().exist(formatUrl);
        } else {
            return false;
        }
    }
}
