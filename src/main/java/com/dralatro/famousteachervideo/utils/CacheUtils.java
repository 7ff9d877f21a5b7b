/*
 * Resolves the app's external cache directory. On API level 8 and above it asks the platform;
 * below that it builds the conventional path under external storage by hand.
 */
package com.dralatro.famousteachervideo.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class CacheUtils {

    /**
     * 获取App SD卡缓存目录
     *
     * @return 获取App SD卡缓存目录, 当SD卡不可用时则返回null
     */
    public static File getExternalCacheDir(Context context) {
        File cacheDir = null;
        if (hasExternalCacheDir()) {
            cacheDir = context.getExternalCacheDir();
        } else {
            // For a package named a.b this gives <external storage>/Android/data/a.b/cache/. The
            // File is only built here, so the directory is not created.
            String path = ("/Android/data/" + context.getPackageName() + "/cache/");
            cacheDir = new File(Environment.getExternalStorageDirectory().getPath() + path);
        }
        return cacheDir;
    }

    /**
     * 当前版本是否支持Context.getExternalCacheDir方法
     */
    public static boolean hasExternalCacheDir() {
        return Build.VERSION.SDK_INT >= 8;
    }
}
