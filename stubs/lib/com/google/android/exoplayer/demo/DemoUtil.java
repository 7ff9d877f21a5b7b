// Stand-in for ExoPlayer 1.x's demo DemoUtil.
package com.google.android.exoplayer.demo;

import android.content.Context;
import android.os.Build;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class DemoUtil {

    public static String getUserAgent(Context context) {
        // Unlike the real one, omits the app and library versions.
        return "ExoPlayerDemo (Linux;Android " + Build.VERSION.RELEASE + ")";
    }

    public static void setDefaultCookieManager() {
        if (!(CookieHandler.getDefault() instanceof CookieManager)) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
        }
    }
}
