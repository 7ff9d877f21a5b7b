/*
 * Holds app-wide settings: fixed storage paths, plus a shared-preferences file named by PREF_NAME
 * that stores the asset database version, the download server list and the play address. Each save
 * method writes through commit, which writes synchronously, and each getter falls back to a
 * built-in default when its key is absent or empty. initDownload binds the download pool to its
 * database and sets its limits. DataContentProvider.onCreate calls initDownload, so this setup
 * runs when the provider starts.
 */
package com.dralatro.famousteachervideo.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.zenvivik.helper.download.DownloadDbAccess;
import com.zenvivik.helper.download.DownloadDbHelper;
import com.zenvivik.helper.download.DownloadPool;
import com.dralatro.famousteachervideo.helper.SDHelper;
import com.dralatro.lee.AppUpdate.Utils;

import java.util.ArrayList;

public class Configuration {
	public final static String PREF_NAME = "settings";// 配置文件名称
	public final static String ASSET_DB_VERSION_KEY = "defaultDbVersion";
	public final static String DOWNLOAD_DB_NAME = "mydata";
	/**
	 * Evaluated once when the class loads and not refreshed afterwards.
	 */
	public final static String LOCAL_DIR = Environment
			.getExternalStorageDirectory().toString() + "/";
	/**
	 * Computed at class load without a context, while getExterDir recomputes the same path after
	 * calling SDHelper.initCacheDir.
	 */
	public static String EXTER_DIR = SDHelper.getTFExtStoragePathRootFolder(true) + "/";

	/**
	 * Default that getAssetDbVersion returns when no version has been saved yet.
	 */
	public static int ASSET_DB_VERSION = 14;

	/**
	 * Safe to call repeatedly: the DB helper is created only if none is set, and the pool is
	 * rebound only if it points at another DB access object. The pool is then limited to one
	 * running task with auto-resume off on every call.
	 */
	public static void initDownload(Context context) {
		if (context == null) {
			return;
		}
		if (DownloadDbAccess.getInstance().getDBHelper() == null) {
			DownloadDbAccess.getInstance().setDBHelper(new DownloadDbHelper(context));
		}
		if (DownloadPool.getInstance().getDBHelper() != DownloadDbAccess.getInstance()) {
			DownloadPool.getInstance().setDBHelper(DownloadDbAccess.getInstance());
		}
		DownloadPool.getInstance().setMaxTaskInSameTime(1).setAutoResumePaused(false);
	}

	public static void saveAssetDbVersion(Context context, int version) {
		Context mContext = context.getApplicationContext();
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(ASSET_DB_VERSION_KEY, version);
		editor.commit();//提交修改
	}

	public static int getAssetDbVersion(final Context context) {
		Context mContext = context.getApplicationContext();
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return sharedPreferences.getInt(ASSET_DB_VERSION_KEY, ASSET_DB_VERSION);
	}

	public final static String DOWNLOAD_ADR_KEY = "downloadAdr";
	public final static String PLAY_ADR_KEY = "playAdr";

	/**
	 * A null playAdr, an empty list, or one flagged by Utils.isNull leaves the previously stored
	 * value for that key untouched.
	 */
	public static void saveSharedPref(Context context, ArrayList<String> downloadAdr,
									  String playAdr) {
		Context mContext = context.getApplicationContext();
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The list is joined with a trailing comma, so ["a","b"] is stored as "a,b,".
		// String.split(",") in getDownloadAdr drops the trailing empty piece and returns
		// ["a","b"].
		StringBuilder downloadStr = new StringBuilder();
		if (!Utils.isNull(downloadAdr) && downloadAdr.size() > 0) {
			for (int i = 0; i < downloadAdr.size(); i++) {
				downloadStr.append(downloadAdr.get(i) + ",");
			}
			editor.putString(DOWNLOAD_ADR_KEY, downloadStr.toString());
		}
		if (!Utils.isNullValue(playAdr)) {
			editor.putString(PLAY_ADR_KEY, playAdr);
		}
		editor.commit();//提交修改
	}

	/**
	 * Returns null for a null context. Otherwise it returns at least one entry, because an empty
	 * stored value is replaced by two built-in servers.
	 */
	public static String[] getDownloadAdr(Context context) {
		if (context == null) {
			return null;
		}
		Context mContext = context.getApplicationContext();
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		String defaultJson = sharedPreferences.getString(DOWNLOAD_ADR_KEY, "");
		//default
		if (defaultJson.isEmpty()) {
			defaultJson = "http://download1.example:12680/,http://download2.example:880/";
		}
		return defaultJson.split(",");
	}

	/**
	 * Returns null for a null context, and returns the built-in address when nothing non-empty has
	 * been stored.
	 */
	public static String getPlayAdr(Context context) {
		if (context == null) {
			return null;
		}
		Context mContext = context.getApplicationContext();
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		String defaultJson = sharedPreferences.getString(PLAY_ADR_KEY, "");
		//default
		if (defaultJson.isEmpty()) {
			defaultJson = "http://video-server.example/video/index.php";
		}
		return defaultJson;
	}

	/**
	 * Calls SDHelper.initCacheDir with the context before reading the root folder, and returns a
	 * freshly computed path instead of EXTER_DIR.
	 */
	public static String getExterDir(Context context) {
		if (context == null) {
			return null;
		}
		SDHelper.initCacheDir(context);
		return SDHelper.getTFExtStoragePathRootFolder(true) + "/";
	}
}
