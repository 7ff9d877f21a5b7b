/*
 * Process-wide helper that holds a cached network-availability flag and a click debounce time,
 * plus static utilities. checkNetAndToast and checkNetNotToast refresh the flag from
 * Utils.getNetWorkStatus, and the first also shows an image-only failure toast through MyToast.
 * netAvailable only reads the last stored value, so callers check first, as the list fragment's
 * item click does. Other statics list a path with a shell command and hand a local play list to an
 * external player, first by action and then by an explicit component chosen from the device model.
 */
package com.dralatro.famousteachervideo.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.dralatro.famousteachervideo.R;
import com.dralatro.lee.AppUpdate.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AppHelper {
    public static final String KEY_LOCAL = "isLocal";
    public static final String TYPE = "type";

    /**
     * Minimum gap in milliseconds between two taps that isClickAble accepts.
     */
    private static int CLICK_DELAY_TIME = 180;
    public static String BASE_NET_ADDR = "http://video-update.example/msvideo/updateData.php";

    private static AppHelper instance;

    /**
     * Result of the last network check; netAvailable returns it without checking again, so it can
     * be stale until checkNetAndToast or checkNetNotToast runs.
     */
    private boolean netAvailable = false;

    private long mLastClickTime;

    public static synchronized AppHelper getInstance() {
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }

    public boolean netAvailable() {
        return netAvailable;
    }

    public void setNetAvailable(boolean netAvailable) {
        this.netAvailable = netAvailable;
    }

    /**
     * Accepts a tap when at least 180 ms of elapsed realtime have passed since the last accepted
     * one, and records the new time; a rejected tap leaves the time alone. E.g. taps at 1000, 1100
     * and 1200 ms: the first and third pass, since 100 < 180 and 200 >= 180.
     */
    public boolean isClickAble() {
        if (SystemClock.elapsedRealtime() - mLastClickTime >= CLICK_DELAY_TIME) {
            mLastClickTime = SystemClock.elapsedRealtime();
            return true;
        }
        return false;
    }

    public static void checkNetAndToast(Context context) {
        getInstance().setNetAvailable(Utils.getNetWorkStatus(context));
        if (!getInstance().netAvailable()) {
            showNetConnectFailToast(context);
        }
    }

    public static void checkNetNotToast(Context context) {
        getInstance().setNetAvailable(Utils.getNetWorkStatus(context));
    }

    private static void showNetConnectFailToast(Context context) {
        MyToast.makeText(context, context.getResources().getDrawable(R.drawable.net_conntect_fail), Toast.LENGTH_LONG).show();
    }

    /**
     * Runs ls -l on the given path and returns the first line of its output, or null when there is
     * no output or the command fails with an IOException.
     */
    public static String checkSystemDir(String dirName) {
        String cur = null;
        BufferedReader stdin = null;//获取命令行输入
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"ls", "-l", dirName});
            stdin = new BufferedReader(new InputStreamReader(process.getInputStream()));
            cur = stdin.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (stdin != null) {
                    stdin.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Ends the process and closes its other streams once the first line is read.
            if (process != null) {
                process.destroy();
            }
        }
        return cur;
    }

    /**
     * Tries the player by its action first and, if no activity handles that, by an explicit
     * component; returns true only when one of the two starts.
     */
    public static boolean startLocalVideoPlay(Context context, ArrayList<String> local, int index) {
        boolean res = false;
        try {
            Intent intent = new Intent("dream.dreamplayer.MEDIAPLAYER");
            intent.putStringArrayListExtra("medialist", local);
            intent.putExtra("index", index);
            context.startActivity(intent);
            res = true;
            Log.d("--->player", "from action");
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent();
                // The component's package depends on substrings of the upper-cased model: "G30A"
                // takes the first package, while "G300" fails the G30 test and matches no other,
                // so it takes the second.
                if ((Build.MODEL.toUpperCase().contains("G30") && !Build.MODEL.toUpperCase().contains("G300"))
                        || (Build.MODEL.toUpperCase().contains("G50") && !Build.MODEL.toUpperCase().contains("G500"))
                        || (Build.MODEL.toUpperCase().contains("G35") && !Build.MODEL.toUpperCase().contains("G35S"))
                        || Build.MODEL.toUpperCase().contains("G100")
                        || Build.MODEL.toUpperCase().contains("G20")
                        || Build.MODEL.toUpperCase().contains("G18")
                        || Build.MODEL.toUpperCase().contains("G12")
                        || Build.MODEL.toUpperCase().contains("T100")
                        || Build.MODEL.toUpperCase().contains("T200")
                        || Build.MODEL.toUpperCase().contains("P100")) {
                    intent.setClassName("com.dralatro.movie", "com.dralatro.movie.MovieActivity");
                } else {
                    intent.setClassName("com.dralatro.mediaplayer", "com.dralatro.movie.MovieActivity");
                }
                intent.putStringArrayListExtra("medialist", local);
                intent.putExtra("index", index);
                context.startActivity(intent);
                res = true;
            } catch (ActivityNotFoundException e1) {
            }
        }
        return res;
    }
}
