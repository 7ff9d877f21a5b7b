/*
 * Holds the settings of one update check (target package, installed version, download folder and
 * file, server URL and key, and behaviour flags) and carries them between components as a
 * Parcelable. Callers fill it through chained setters or setDefaultValue, and CheckHelper reads it
 * to build the request and run the update. getUrl lazily derives the request URL from the package
 * name, version code, device model and key string. Writing to and reading from the Parcel must
 * keep the same field order.
 */
package com.dralatro.lee.AppUpdate;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 运用含有参数信息。
 * @packageName		标识运用的包名
 * @versionCode		运用版本号
 * @filePath		APK文件的保存目录
 * 					默认为（SD卡目录）/Android/data/包名/ApUpdate/
 * @fileName  		下载APK的文件名
 * @downloadUrl		更新APK的下载地址，由服务器提供
 * @md5				APK的md5字段
 * @keyString  		服务器校验的keystring
 * @url				设置网址
 * 					未设置时默认生成 ?pkg=%packageName%&v=%versionCode%&mc=%model%
 *
 */
public class ApInfo implements Parcelable {
	private String TAG = "ApInfo";
	private String packageName;
	private int versionCode;
	/**
	 * Reset to the default download folder every time the package name is set, so a custom folder
	 * must be set after setPackageName.
	 */
	private String filePath;
	private String fileName;
	/**是否删除上一次的下载信息，默认为1 删除*/
	private int deleteLast = 1;
	/**是否在后台下载更新，默认为0 不在后台下载*/
	private int doBackground = 0;
	/**是否先弹出对话框提示更新，默认为true；为false时直接开始更新*/
	private boolean enforceCheck = true;
	private String downloadUrl;
	private String md5;
	private String keyString;
	/**
	 * Request URL; if it is left unset, it is built and cached on the first getUrl call.
	 */
	private String url;
	
	public ApInfo() {}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; enforceCheck travels as an int
	 * where only 1 means true.
	 */
	public ApInfo(Parcel in) {
		packageName = in.readString();
		versionCode = in.readInt();
		filePath = in.readString();
		fileName = in.readString();
		downloadUrl = in.readString();
		md5 = in.readString();
		deleteLast = in.readInt();
		doBackground = in.readInt();
		url = in.readString();
		keyString = in.readString();
		enforceCheck = in.readInt() == 1;
	}
	
	/**
	 * 设置默认值 
	 * @param context
	 */
	public void setDefaultValue(Context context) {
		// Uses the running app's own package name, which also sets the default folder, and takes
		// the version from Utils.getAPKVersion.
		setPackageName(context.getApplicationInfo().packageName);
		setVersionCode(Utils.getAPKVersion(context));
	}
	
	private void setDefaultPath() {
		// Example: package a.b gives <external storage>/Android/data/a.b/ApUpdate/, with a
		// trailing slash.
		setFilePath(Environment.getExternalStorageDirectory() + "/Android/data/"
				+ getPackageName() + "/ApUpdate/");
	}
	
	/**
	 * 获得应用包名
	 * @return
	 */
	public String getPackageName() {
		return packageName;
	}

	/**
	 * 设置包名信息
	 * @param packageName
	 */
	public ApInfo setPackageName(String packageName) {
		this.packageName = packageName;
		// Overwrites any folder that was set earlier.
		setDefaultPath();
		return this;
	}

	/**
	 * 获得versionCode信息
	 * @return
	 */
	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * 设置versionCode信息
	 * @param versionCode
	 */
	public ApInfo setVersionCode(int versionCode) {
		this.versionCode = versionCode;
		return this;
	}
	
	/**
	 * 获得apk文件的路径信息
	 * @return path eg：/Android/data/包名/ApUpdate/
	 */
	public String getFilePath() {
		return filePath;
	}
	
	/**
	 * 设置apk文件的路径信息
	 * @param path eg：/Android/data/包名/ApUpdate/
	 * @return
	 */
	public ApInfo setFilePath(String path) {
		this.filePath = path;
		return this;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// The result starts with a comma, e.g. ",packagename=a.b,versionCode=5".
		sb.append(",packagename=").append(getPackageName())
		.append(",versionCode=").append(versionCode);
		return sb.toString();
	}

	// 以下为Pracelable接口实现方法
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// This order is the layout that ApInfo(Parcel) reads back; a new field must be added at
		// the same position in both places.
		parcel.writeString(packageName);
		parcel.writeInt(versionCode);
		parcel.writeString(filePath);
		parcel.writeString(fileName);
		parcel.writeString(downloadUrl);
		parcel.writeString(md5);
		parcel.writeInt(deleteLast);
		parcel.writeInt(doBackground);
		parcel.writeString(url);
		parcel.writeString(keyString);
		parcel.writeInt(enforceCheck ? 1 : 0);
	}

	public static final Parcelable.Creator<ApInfo> CREATOR = new Parcelable.Creator<ApInfo>() {
		public ApInfo[] newArray(int size) {
			return new ApInfo[size];
		}

		public ApInfo createFromParcel(Parcel in) {
			return new ApInfo(in);
		}
	};
	
	public boolean isDeleteLast() {
		// Only the value 1 gives true; 0 or any other int gives false.
		return deleteLast == 1;
	}
	
	public void setDeleteLast(int deleteLast) {
		this.deleteLast = deleteLast;
	}
	
	/**
	 * 是否后台下载更新。
	 * @return <font color="red">yes：</font>通过DownloadService在后台下载更新<br>
	 * 		   <font color="red">no ：</font>在当前界面下载更新<br>
	 */
	public boolean getDoBackground() {
		// Only 1 selects background download; any other value means a foreground download.
		return doBackground == 1;
	}

	/**
	 * 设置是否后台下载更新。
	 * @param doBackground <font color="red">1：</font>通过DownloadService在后台下载更新<br>
	 * 					   <font color="red">0：</font>在当前界面下载更新<br>
	 * @return
	 */
	public ApInfo setDoBackground(int doBackground) {
		this.doBackground = doBackground;
		return this;
	}
	
	/**
	 * 获得APK下载地址信息
	 * @return
	 */
	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * 设置下载地址
	 * @param downloadUrl
	 */
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * 获得md5
	 * @return
	 */
	public String getMd5() {
		return md5;
	}

	/**
	 * 设置APK 的MD5码
	 * @param md5
	 */
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	
	/**
	 * 设置下载APK名
	 * @param fileName
	 * @return
	 */
	public ApInfo setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}

	/**
	 * 获得下载apk名
	 * @return
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * 是否先弹出对话框提示更新
	 * @return <dt><font color="blue">true<font></dt>	弹出对话框提示<br>
	 * 		<dt><font color="blue">false<font></dt>	直接开始更新
	 */
	public boolean enforceCheck() {
		return enforceCheck;
	}

	/**
	 * 设置是否先弹出对话框提示更新
	 * @param enforceCheck
	 */
	public ApInfo setEnforceCheck(boolean enforceCheck) {
		this.enforceCheck = enforceCheck;
		return this;
	}
	
	public String getUrl() {
		// The URL is built once and then cached, so later changes to the package name, version
		// code or key string do not alter it unless setUrl replaces it.
		if (Utils.isNullValue(url)) {
			url = buildApUpdateUrl();
		}
		return url;
	}
	
	public ApInfo setUrl(String url) {
		this.url = url;
		return this;
	}
	
	public String getKeyString() {
		return keyString;
	}
	
	public ApInfo setKeyString(String keyString) {
		this.keyString = keyString;
		return this;
	}
	
	private String buildApUpdateUrl() {
		String modelCode = "";
		try {
			// Example: a model of "Pixel 3" is encoded as Pixel+3. Every Java platform supports
			// UTF-8, so the catch that leaves modelCode empty is not expected to run.
			modelCode = URLEncoder.encode(Build.MODEL, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String url;
		// Without a key string, the keystring parameter is left out. With one, a single hard-coded
		// package name is sent to WENZUOYE_URL and every other package to BASE_URL. Example:
		// package a.b, version 5, key k gives BASE_URL?pkg=a.b&v=5&mc=Pixel+3&keystring=k.
		if (Utils.isNullValue(getKeyString())) {
			url = ReCheckUpdate.BASE_URL + "?pkg=" + packageName + "&v=" + versionCode + "&mc=" + modelCode;
		} else {
			if (getPackageName().equals("com.dralatro.lee.autoanswerproject")) {
				url = ReCheckUpdate.WENZUOYE_URL + "?pkg=" + packageName + "&v=" + versionCode + "&mc=" + modelCode
						+ "&keystring=" + getKeyString();
			} else {
				url = ReCheckUpdate.BASE_URL + "?pkg=" + packageName + "&v=" + versionCode + "&mc=" + modelCode
						+ "&keystring=" + getKeyString();
			}
		}
		return url;
	}
}
