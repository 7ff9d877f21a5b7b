// Stand-in for Baidu Mobile Statistics' StatService (an analytics SDK no registry serves):
// the calls the app makes, doing nothing.
package com.baidu.mobstat;

import android.content.Context;

/**
 * Nothing is recorded or sent, unlike Baidu's service, which reports usage.
 */
public class StatService {

    public static void setAppChannel(Context context, String channel, boolean withPreference) {
    }

    public static void setAppKey(String appKey) {
    }

    public static void setSessionTimeOut(int seconds) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
