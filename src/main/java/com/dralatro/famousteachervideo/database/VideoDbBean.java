/*
 * Names shared by the provider and helper: database file and version, table names, matcher codes
 * and paths, content Uris, MIME types, column names and the CREATE statements built from them. A
 * column renamed here changes the schema and every query that uses the constant. Existing installs
 * only see a changed data table after DB_VERSION rises, because onUpgrade rebuilds only that
 * table.
 */
package com.dralatro.famousteachervideo.database;

import android.net.Uri;

public class VideoDbBean {

	/**
	 * Raising this makes SQLiteOpenHelper call DatabaseHelper.onUpgrade, which rebuilds the data
	 * table empty.
	 */
	public static final int DB_VERSION = 14;
	public static final String DB_NAME = "data.db";
	public static final String TABLE_DATA = "data";
	public static final String TABLE_VERSION = "version";
	public static final String TABLE_GRADE_MAP = "gradeMap";
	/**
	 * Codes returned by UriMatcher.match. They must differ from each other and from NO_MATCH,
	 * which is -1.
	 */
	public static final int DB_DATA_ID = 597;
	public static final int DB_VERSION_ID = 598;
	public static final int DB_GRADE_MAP_ID = 599;
	/**
	 * Path segments appended after the authority. The gradeMap path uses the same string as its
	 * table name.
	 */
	public static final String VIDEO_TAG = "video";
	public static final String DB_VERSION_TAG = "dataVersion";
	public static final String DB_GRADE_MAP = "gradeMap";

	static final String AUTHORITY = "com.dralatro.lee.video";
	public static final Uri VIDEO_URI = Uri.parse("content://" + AUTHORITY + "/" + VIDEO_TAG);
	public static final Uri VERSION_URI = Uri
			.parse("content://" + AUTHORITY + "/" + DB_VERSION_TAG);
	public static final Uri GRADE_URI = Uri.parse("content://" + AUTHORITY + "/" + DB_GRADE_MAP);
	/**
	 * getType returns these; the version and gradeMap types derive from this one, e.g.
	 * "com.dralatro/video.version".
	 */
	public static final String MIME_TYPE = "com.dralatro/" + VIDEO_TAG;
	public static final String MIME_TYPE_VERSION = MIME_TYPE + "." + "version";
	public static final String MIME_GRADE_MAP = MIME_TYPE + "." + "gradeMap";

	public static final String _id = "_id";//本地id
	public static final String SOURCE = "source";
	public static final String SUBJECT = "subject";//科目
	public static final String GRADE = "grade";//年级
	public static final String PUBLISHER = "publisher";//出版商
	public static final String LAYER5 = "Layer5";
	public static final String LAYER6 = "Layer6";
	public static final String LAYER7 = "Layer7";
	public static final String LAYER8 = "Layer8";
	public static final String BOOK_NAME = "bookName";//书名
	public static final String GRADE_ID = "gradeId";//年级ID
	public static final String SUBJECT1 = "subject1";
	public static final String FILE_NAME = "fileName";//文件名
	public static final String PUB_INFO = "pubInfo";
	public static final String BAR_CODE = "barCode";//条码
	public static final String V_UP_TIME = "vUpTime";//上传时间
	public static final String PUB_COMPANY = "pubCompany";//出版社
	public static final String PICTURE = "picture";//图片
	public static final String TEACHER = "teacher";//老师
	public static final String V_DEVICES = "vDevices";
	public static final String V_RES_PATH = "vResPath";
	public static final String RES_INFO = "resInfo";
	public static final String V_HASH = "vHash";
	public static final String V_FILE_SIZE = "vFileSize";//文件大小
	public static final String LOCAL_PATH = "localPath";//本地保存路径
	public static final String MAC_DIR_STYLE = "macDirStyle";
	public static final String BOOK_ID = "bookId";//图书ID
	public static final String COVER_IMG = "coverImg";//封面
	public static final String BACK_COVER_IMG = "backCoverImg";
	public static final String IN_PAGE_IMG = "inPageImg";
	/**
	 * Used in both the data table and the gradeMap table.
	 */
	public static final String LOCAL_GRADE_ID = "localGradeId";//本地的年级ID数字
	public static final String INDEX_RATIO_ID = "indexRatio";
	/**
	 * Columns of the version table, and the name strings differ from the constant names:
	 * DOWNLOAD_VERSION is "upload" and DOWNLOAD_PATH is "savePath".
	 */
	public static final String CURRENT_VERSION = "current";
	public static final String DOWNLOAD_VERSION = "upload";
	public static final String DOWNLOAD_PATH = "savePath";//下载路径

	/**
	 * The not-null columns are source, subject, grade, bookName, fileName, vUpTime, vResPath,
	 * resInfo and vHash, so an insert lacking any of them is rejected. Because of "if not exists",
	 * an existing table keeps its old columns until onUpgrade drops it.
	 */
	public static String CREATE_TABLE_SQL = "create table if not exists "
			+ TABLE_DATA
			+ "("
			+ _id
			+ " integer primary key autoincrement,"
			+ SOURCE + " text not null," + SUBJECT
			+ " text not null," + GRADE + " text not null," + PUBLISHER + " text ,"
			+ LAYER5 + " text ," + LAYER6 + " text ," + LAYER7
			+ " text ," + LAYER8 + " text ," + BOOK_NAME
			+ " text not null," + GRADE_ID + " integer," + SUBJECT1 + " text,"
			+ FILE_NAME + " text not null," + PUB_INFO + " text ," + BAR_CODE + " text ,"
			+ V_UP_TIME + " text not null," + PUB_COMPANY + " text ," + PICTURE + " text ," + TEACHER
			+ " text ," + V_DEVICES + " text ," + V_RES_PATH + " text not null," + RES_INFO
			+ " text not null," + V_HASH + " text not null," + V_FILE_SIZE + " integer,"
			+ LOCAL_PATH + " text ," + MAC_DIR_STYLE + " text ," + COVER_IMG + " text ,"
			+ BACK_COVER_IMG + " text ," + IN_PAGE_IMG + " text ," + LOCAL_GRADE_ID
			+ " integer," + INDEX_RATIO_ID + " integer);";
	public static String CREATE_VERSION_TABLE_SQL = "create table if not exists "
			+ TABLE_VERSION
			+ "("
			+ _id
			+ " integer primary key autoincrement,"
			+ CURRENT_VERSION + " integer,"
			+ DOWNLOAD_PATH + " text ," + DOWNLOAD_VERSION + " integer);";
	/**
	 * GRADE_NAME is declared below, but as a compile-time constant it is inlined, so this
	 * statement gets "gradeName" rather than null.
	 */
	public static String CREATE_GRADE_MAP_SQL = "create table if not exists "
			+ TABLE_GRADE_MAP
			+ "("
			+ _id
			+ " integer primary key autoincrement," + LOCAL_GRADE_ID + " integer,"
			+ VideoDbBean.GRADE_NAME + " text not null);";
	public static final String GRADE_NAME = "gradeName";
}
