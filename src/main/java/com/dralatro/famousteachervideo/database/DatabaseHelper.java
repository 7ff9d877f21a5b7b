/*
 * Creates and upgrades the SQLite file behind DataContentProvider. Tables and indexes are built
 * only when the helper's name equals VideoDbBean.DB_NAME, so a helper opened under another name
 * through the second constructor gets a database in which this class creates nothing.
 */
package com.dralatro.famousteachervideo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dralatro.famousteachervideo.api.LogHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private String dbName;

	public DatabaseHelper(Context context) {
		super(context, VideoDbBean.DB_NAME, null, VideoDbBean.DB_VERSION);
		this.dbName = VideoDbBean.DB_NAME;
	}

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, VideoDbBean.DB_VERSION);
		this.dbName = name;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (VideoDbBean.DB_NAME.equals(dbName)) {
			db.execSQL(VideoDbBean.CREATE_TABLE_SQL);
			db.execSQL(VideoDbBean.CREATE_VERSION_TABLE_SQL);
			// Plain CREATE INDEX is safe on upgrade because dropping the data table in onUpgrade
			// also drops its indexes.
			db.execSQL("CREATE INDEX subject_index ON " + VideoDbBean.TABLE_DATA + "(" + VideoDbBean.SUBJECT
					+ ")");
			db.execSQL("CREATE INDEX source_index ON " + VideoDbBean.TABLE_DATA + "(" + VideoDbBean.SOURCE
					+ ")");
			db.execSQL(VideoDbBean.CREATE_GRADE_MAP_SQL);
			LogHelper.LOGD("DatabaseHelper", "onCreate");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the data table is dropped. The version and gradeMap tables keep their rows, because
		// their create statements use "if not exists".
		if (VideoDbBean.DB_NAME.equals(dbName)) {
			db.execSQL("DROP TABLE IF EXISTS " + VideoDbBean.TABLE_DATA);
			onCreate(db);
		}
	}
}
