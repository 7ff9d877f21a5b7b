/*
 * Exposes the app's SQLite database through a content provider with three tables: data, version
 * and gradeMap. Each table is reached by one path under the authority in VideoDbBean. Every
 * operation maps the Uri through MATCHER to a table and runs the matching SQLiteDatabase call on
 * DatabaseHelper, and an unmatched Uri throws. Insert, bulkInsert and update notify observers of
 * the Uri, while delete does not. onCreate also configures logging and the download pool and
 * registers a DownloadListener, so download handling is set up whenever the provider's process
 * starts.
 */
package com.dralatro.famousteachervideo.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import com.zenvivik.helper.download.DownloadPool;
import com.zenvivik.util.LogUtils;
import com.dralatro.famousteachervideo.config.Configuration;
import com.dralatro.famousteachervideo.notify.DownloadListener;

public class DataContentProvider extends ContentProvider {
	/**
	 * Only the bare paths are registered, with no "/#" id form, so a Uri with an appended id such
	 * as the one insert returns does not match and makes these methods throw.
	 */
	private final static UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(VideoDbBean.AUTHORITY, VideoDbBean.VIDEO_TAG, VideoDbBean.DB_DATA_ID);
		MATCHER.addURI(VideoDbBean.AUTHORITY, VideoDbBean.DB_VERSION_TAG, VideoDbBean.DB_VERSION_ID);
		MATCHER.addURI(VideoDbBean.AUTHORITY, VideoDbBean.DB_GRADE_MAP, VideoDbBean.DB_GRADE_MAP_ID);
	}

	/**
	 * Created in onCreate, and the database itself opens lazily on the first getReadableDatabase
	 * or getWritableDatabase call.
	 */
	DatabaseHelper dbHelper;
	/**
	 * Kept in a field so the listener registered with the singleton pool stays referenced for the
	 * provider's lifetime.
	 */
	DownloadListener listener;

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		LogUtils.configLogger(getContext(), "mnt/sdcard/microlog.properties", true);
		LogUtils.isDebug = false;
		// Providers are created before other app components run, so the download pool is
		// configured before anything queries or inserts.
		Configuration.initDownload(getContext());
		listener = new DownloadListener(getContext());
		DownloadPool.getInstance().addDownloadListener(listener);
		return false;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Returns the number of deleted rows, and a null selection deletes every row of the
		// matched table.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int ret = 0;
		switch (MATCHER.match(uri)) {
			case VideoDbBean.DB_DATA_ID :
				ret = db.delete(VideoDbBean.TABLE_DATA, selection, selectionArgs);
				break;
			case VideoDbBean.DB_VERSION_ID :
				ret = db.delete(VideoDbBean.TABLE_VERSION, selection, selectionArgs);
				break;
			case VideoDbBean.DB_GRADE_MAP_ID :
				ret = db.delete(VideoDbBean.TABLE_GRADE_MAP, selection, selectionArgs);
				break;
			default :
				throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		Log.e("mssp", "delete" + ret);
		return ret;
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
			case VideoDbBean.DB_DATA_ID :
				return VideoDbBean.MIME_TYPE;
			case VideoDbBean.DB_VERSION_ID :
				return VideoDbBean.MIME_TYPE_VERSION;
			case VideoDbBean.DB_GRADE_MAP_ID :
				return VideoDbBean.MIME_GRADE_MAP;
			default :
				throw new UnsupportedOperationException("Unknown url=" + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 when the row is rejected, and that -1 is appended as
		// is, giving a Uri ending in /-1.
		long id = -1;
		Uri returnUri;
		switch (MATCHER.match(uri)) {
			case VideoDbBean.DB_DATA_ID :
				id = db.insert(VideoDbBean.TABLE_DATA, null, values);
				returnUri = ContentUris.withAppendedId(uri, id);
				break;
			case VideoDbBean.DB_VERSION_ID :
				id = db.insert(VideoDbBean.TABLE_VERSION, null, values);
				returnUri = ContentUris.withAppendedId(uri, id);
				break;
			case VideoDbBean.DB_GRADE_MAP_ID :
				id = db.insert(VideoDbBean.TABLE_GRADE_MAP, null, values);
				returnUri = ContentUris.withAppendedId(uri, id);
				break;
			default :
				throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		if (getContext() != null) {
			ContentResolver resolver = getContext().getContentResolver();
			if (resolver != null) {
				resolver.notifyChange(uri, null);
			}
		}
		Log.e("mssp", "insert" + id);
		return returnUri;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int ret = 0;
		// All inserts share one transaction, so an exception, including the unknown-Uri exception
		// thrown inside this try, ends it without setTransactionSuccessful and rolls back every
		// row.
		db.beginTransaction();
		try {
			ContentValues cv = null;
			// The count is taken from the input, not from successful inserts. insert returns -1
			// instead of throwing on a constraint failure, so with 3 values where one lacks a
			// not-null column, 3 is returned and 2 rows are stored.
			ret = values.length;
			String table = null;
			switch (MATCHER.match(uri)) {
				case VideoDbBean.DB_DATA_ID :
					table = VideoDbBean.TABLE_DATA;
					break;
				case VideoDbBean.DB_VERSION_ID :
					table = VideoDbBean.TABLE_VERSION;
					break;
				case VideoDbBean.DB_GRADE_MAP_ID :
					table = VideoDbBean.TABLE_GRADE_MAP;
					break;
				default :
					throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
			}
			for (ContentValues contentValues : values) {
				cv = contentValues;
				db.insert(table, null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		if (getContext() != null) {
			ContentResolver resolver = getContext().getContentResolver();
			if (resolver != null) {
				resolver.notifyChange(uri, null);
			}
		}
		Log.e("mssp", "bulkInsert" + ret);
		return ret;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Only SQLiteException is caught, in which case the cursor is null. An unknown Uri still
		// throws IllegalArgumentException to the caller.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			switch (MATCHER.match(uri)) {
				case VideoDbBean.DB_DATA_ID :
					cursor = db.query(VideoDbBean.TABLE_DATA, projection, selection, selectionArgs,
							null, null, sortOrder);
					break;
				case VideoDbBean.DB_VERSION_ID :
					cursor = db.query(VideoDbBean.TABLE_VERSION, projection, selection, selectionArgs,
							null, null, sortOrder);
					break;
				case VideoDbBean.DB_GRADE_MAP_ID :
					cursor = db.query(VideoDbBean.TABLE_GRADE_MAP, projection, selection,
							selectionArgs, null, null, sortOrder);
					break;
				default :
					throw new IllegalArgumentException("unknow uri" + uri.toString());
			}
		} catch (SQLiteException e) {
			LogUtils.e(DataContentProvider.class.getSimpleName(), e.toString());
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Returns the number of rows changed, and observers are notified even when that number is
		// 0.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int ret = 0;
		switch (MATCHER.match(uri)) {
			case VideoDbBean.DB_DATA_ID :
				ret = db.update(VideoDbBean.TABLE_DATA, values, selection, selectionArgs);
				break;
			case VideoDbBean.DB_VERSION_ID :
				ret = db.update(VideoDbBean.TABLE_VERSION, values, selection, selectionArgs);
				break;
			case VideoDbBean.DB_GRADE_MAP_ID :
				ret = db.update(VideoDbBean.TABLE_GRADE_MAP, values, selection, selectionArgs);
				break;
			default :
				throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		if (getContext() != null) {
			ContentResolver resolver = getContext().getContentResolver();
			if (resolver != null) {
				resolver.notifyChange(uri, null);
			}
		}
		Log.e("mssp", "update" + ret);
		return ret;
	}
}
