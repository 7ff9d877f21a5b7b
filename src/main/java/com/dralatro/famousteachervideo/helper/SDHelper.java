/*
 * Finds the root paths of storage volumes. initCacheDir must run first: it asks StorageManager for
 * its volume paths through reflection and appends them to a static list. The TF and USB lookups
 * then scan that list for a secondary volume whose path contains "sd" or "usb", and return null
 * when no path matches. The internal lookup ignores the list and returns the primary external
 * storage path only while it is mounted.
 */
package com.dralatro.famousteachervideo.helper;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class SDHelper {
    /**
     * Only appended to and never cleared, so each initCacheDir call adds the paths again.
     */
    private static ArrayList<String> StorageDevicesList = new ArrayList<String>();

    public static void initCacheDir(Context context) {
        StorageManager sm = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumePaths is looked up by name at run time; if it is not found, the exception
            // is printed and the list gets no new paths.
            Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
            getVolumePaths.setAccessible(true);
            String[] result = (String[]) getVolumePaths.invoke(sm);
            for (int i = 0; i < result.length; i++) {
                StorageDevicesList.add(result[i]);
                System.out.println(result[i]);
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips the primary external storage path and returns the first other path containing "sd".
     * File.getTotalSpace gives 0 for a path that is not a partition, so such a path is returned
     * only when isForce is true.
     */
    public static String getTFExtStoragePathRootFolder(boolean isForce) {
        for (int iExtId = 0; iExtId < StorageDevicesList.size(); iExtId++) {
            if (!StorageDevicesList.get(iExtId).equals(
                    Environment.getExternalStorageDirectory().getPath())) {
                if (StorageDevicesList.get(iExtId).contains("sd")) {
                    String root = StorageDevicesList.get(iExtId);
                    File rootFile = new File(root);
                    if (rootFile.getTotalSpace() > 0 || isForce) {
                        return root;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same scan as the TF lookup, matching "usb" instead of "sd".
     */
    public static String getUsbExtStoragePathRootFolder(boolean isForce) {
        for (int iExtId = 0; iExtId < StorageDevicesList.size(); iExtId++) {
            if (!StorageDevicesList.get(iExtId).equals(
                    Environment.getExternalStorageDirectory().getPath())) {
                if (StorageDevicesList.get(iExtId).contains("usb")) {
                    String root = StorageDevicesList.get(iExtId);
                    File rootFile = new File(root);
                    if (rootFile.getTotalSpace() > 0 || isForce) {
                        return root;
                    }
                }
            }
        }
        return null;
    }

    public static String getInterStoragePathRootFolder() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {//内建存储器挂载成功
            File sdDir = Environment.getExternalStorageDirectory();//获取根目录
            return sdDir.getAbsolutePath();
        }
        return null;
    }
}
