/*
 * Keeps key-value settings for one file in memory. The constructor creates the file if needed and
 * loads it as UTF-8 properties. getKey and setKey read and change only the in-memory copy, and
 * save rewrites the whole file from it.
 */
package com.zenvivik.helper;

import com.zenvivik.util.LogUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public final class INIHelper {
    static final String TAG = INIHelper.class.getSimpleName();
    File file = null;
    private Properties ini = new Properties();

    /**
     * Failures are only logged: if the file cannot be created or read, the instance still works
     * with an empty map.
     */
    public INIHelper(String fileName) {
        file = new File(fileName);
        try {
            if (!file.exists())
                file.createNewFile();
        } catch (Exception ex) {
            LogUtils.e(TAG, ex);
        }

        try {
            ini.load(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        } catch (IOException e) {
            LogUtils.e(TAG, e.toString());
        }
    }

    public String getKey(String key) {
        // A missing key gives null rather than an empty string.
        if (!ini.containsKey(key))
            return null;
        return ini.get(key).toString();
    }

    public void setKey(String key, String value) {
        // Nothing reaches disk until save is called.
        ini.put(key, value);
    }

    public void save() {
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            fileWriter = new FileWriter(file);
            bufferedWriter = new BufferedWriter(fileWriter);
            // Lines come out in the Properties key-set order, not in load or insertion order.
            for (Object _key : ini.keySet()) {
                String key = _key.toString();
                bufferedWriter.write(key + "=" + getKey(key));
                bufferedWriter.newLine();
            }
            bufferedWriter.close();
            // Nulling each writer after a successful close leaves the finally block nothing to
            // close; after an exception, only the writers still open are closed there.
            bufferedWriter = null;
            fileWriter.close();
            fileWriter = null;
        } catch (Exception ex) {
            LogUtils.e(TAG, ex);
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
