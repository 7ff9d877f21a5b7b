/*
 * Carries the server's answer to an update check. Gson fills it from the JSON keys named in the
 * annotations, and it can travel between components as a Parcelable. CheckHelper reads the
 * download URL, MD5, version name, detail text, title and the update and enforce flags to decide
 * what to show and what to download.
 */
package com.dralatro.lee.AppUpdate;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 更新应用信息。
 *@param versionName 版本名
 *@param detail 更新内容
 *@param downloadUrl 文件apk下载地址, 下载文件路径的文件名
 *@param md5 文件apk的MD5码
 */
public class ApUpdateInfoBean implements Parcelable{
	//更新内容
	@SerializedName("detail")
	private String detail;
	//版本名称
	@SerializedName("vname")
	private String versionName;
	
	//下载地址
	@SerializedName("file")
	private String downloadUrl;
	//MD5码
	@SerializedName("md5")
	private String md5;
	
	/**
	 * Decides whether CheckHelper reports CHECK_NEED_UPDATE or CHECK_ISLASTEST to its listener.
	 */
	@SerializedName("updateflag")
	private boolean updateflag;
	
	/**
	 * When true, CheckHelper makes the dialog non-cancelable, and its buttons finish the Activity.
	 */
	@SerializedName("enforceflag")
	private boolean enforceflag;
	
	@SerializedName("errorcode")
	private int errorcode;
	
	/**
	 * Passed to UpdateHelper as the title of a foreground download.
	 */
	@SerializedName("updatetitle")
	private String updatetitle;
	
	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	
	/**
	 * Reads in the order writeToParcel writes, which differs from the field declaration order.
	 * Both flags come back from one boolean array whose length of 2 must match the written array.
	 */
	public ApUpdateInfoBean(Parcel in) {
		versionName = in.readString();
		detail = in.readString();
		downloadUrl = in.readString();
		md5 = in.readString();
		boolean[] flags = new boolean[2];
		in.readBooleanArray(flags);
		updateflag = flags[0];
		enforceflag = flags[1];
		errorcode = in.readInt();
		updatetitle = in.readString();
	}
	
	// 以下为Pracelable接口实现方法
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(versionName);
		parcel.writeString(detail);
		parcel.writeString(downloadUrl);
		parcel.writeString(md5);
		// Both flags are packed into one array, with updateflag first and enforceflag second.
		parcel.writeBooleanArray(new boolean[]{updateflag, enforceflag});
		parcel.writeInt(errorcode);
		parcel.writeString(updatetitle);
	}

	public static final Parcelable.Creator<ApUpdateInfoBean> CREATOR = new Parcelable.Creator<ApUpdateInfoBean>() {
		public ApUpdateInfoBean[] newArray(int size) {
			return new ApUpdateInfoBean[size];
		}

		public ApUpdateInfoBean createFromParcel(Parcel in) {
			return new ApUpdateInfoBean(in);
		}
	};
	
	public boolean isUpdateflag() {
		return updateflag;
	}

	public void setUpdateflag(boolean updateflag) {
		this.updateflag = updateflag;
	}

	public boolean isEnforceflag() {
		return enforceflag;
	}

	public void setEnforceflag(boolean enforceflag) {
		this.enforceflag = enforceflag;
	}

	public int getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}

	public String getUpdatetitle() {
		return updatetitle;
	}

	public void setUpdatetitle(String updatetitle) {
		this.updatetitle = updatetitle;
	}
}
