/*
 * Static helpers for the app-update flow. They cover null and empty checks, deriving a download
 * file name from a url, a hex MD5 of a downloaded file, the installed version code, a network
 * check, starting the package installer on an apk, and free space at a path.
 */
package com.dralatro.lee.AppUpdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Utils {

    public static boolean isNull(Object obj) {
        return obj == null;
    }

    /** null or empty */
    public static boolean isNullValue(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * The given file name when it is not empty, else the url's last path segment without its query.
     */
    public static String getFileNameFromUrl(String url, String fileName) {
        // Example: url "/files/app.apk?v=2#top" with no name loses "?v=2#top" and then everything
        // up to the last '/', giving "app.apk".
        if (!isNullValue(fileName)) {
            return fileName;
        }
        if (url == null) {
            return null;
        }
        String name = url;
        // The query is cut before the fragment, so in "a#b?c" the '?' cut gives "a#b" and the '#'
        // cut then gives "a".
        int end = name.indexOf('?');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        end = name.indexOf('#');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        // With no '/', lastIndexOf gives -1 and the whole string is returned. A url ending in '/'
        // gives an empty name.
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /** Lower-case hex MD5 of the file, null when it can't be read. */
    public static String MD5Hex(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff treats each byte as unsigned so negative bytes still give two
                // hex digits, 32 characters in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static int getAPKVersion(Context context) {
        return getAPKVersion(context, context.getPackageName());
    }

    /** versionCode of the installed package, 0 when it is not installed. */
    public static int getAPKVersion(Context context, String pkg) {
        try {
            // Reads versionCode for the given package name from the PackageManager.
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Whether the device has a connected network. */
    public static boolean getNetWorkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void install(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Needed to start an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Free bytes available at the given path. */
    public static long getAvailaleSize(File path) {
        // Bytes this app may use on the file system holding the path.
        return path.getUsableSpace();
    }
}
