/*
 * Holds the server's reply to an update check: whether new data exists, the address and MD5 of the
 * file to fetch, an error code, a data version, and resource and play addresses. CheckData fills
 * it from JSON with Gson. It can cross Android component boundaries as a Parcelable, and
 * getDownloadFile turns the remote file address into a local File.
 */
package com.dralatro.famousteachervideo.checkdb;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralatro.lee.AppUpdate.Utils;

import java.io.File;
import java.util.ArrayList;

public class CheckBean implements Parcelable{

	private boolean updateflag;	//是否有数据更新
	private String file;	//更新数据的地址
	private String msg;	//消息
	private ArrayList<String> downloadResAdd;	//下载资源地址
	private String md5;	
	private int errorcode;
	private String dataversion;
	private String playAdd;
	
	
	public ArrayList<String> getDownloadResAdd() {
		return downloadResAdd;
	}
	public void setDownloadResAdd(ArrayList<String> downloadResAdd) {
		this.downloadResAdd = downloadResAdd;
	}
	public boolean isUpdateflag() {
		return updateflag;
	}
	public void setUpdateflag(boolean updateflag) {
		this.updateflag = updateflag;
	}
	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public int getErrorcode() {
		return errorcode;
	}
	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}
	
	
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, with the flag passed through a
	 * one-element boolean array. Changing the order on one side only would shift every later
	 * field.
	 */
	public CheckBean(Parcel in) {
		boolean data[] = new boolean[1];
		in.readBooleanArray(data);
		updateflag = data[0];
		file = in.readString();
		msg = in.readString();
		downloadResAdd = new ArrayList<String>();
		in.readStringList(downloadResAdd);
		md5 = in.readString();
		errorcode = in.readInt();
		dataversion = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		boolean data[] = new boolean[1];
		data[0] = updateflag;
		dest.writeBooleanArray(data);
		dest.writeString(file);
		dest.writeString(msg);
		dest.writeStringList(downloadResAdd);
		dest.writeString(md5);
		dest.writeInt(errorcode);
		dest.writeString(dataversion);
	}
	
	/**
	 * Android uses this to rebuild a CheckBean from a Parcel through the Parcel constructor.
	 */
	public static final Creator<CheckBean> CREATOR = new Creator<CheckBean>() {

		@Override
		public CheckBean[] newArray(int size) {
			return new CheckBean[size];
		}

		@Override
		public CheckBean createFromParcel(Parcel source) {
			return new CheckBean(source);
		}
	};
	public String getDataversion() {
		return dataversion;
	}
	public void setDataversion(String dataversion) {
		this.dataversion = dataversion;
	}
	
	/**
	 * Returns null when Utils.isNullValue rejects the file address. Otherwise it returns a File
	 * under filePath, named by Utils.getFileNameFromUrl from the address and fileName, which is
	 * the same naming CheckData uses for its MD5 check.
	 */
	public File getDownloadFile(String filePath, String fileName){
		File downloadFile = null;
		if (!Utils.isNullValue(getFile())) {
			downloadFile = new File(filePath, Utils.getFileNameFromUrl(getFile(), fileName));
		}
		return downloadFile;
	}
	public String getPlayAdd() {
		return playAdd;
	}
	public void setPlayAdd(String playAdd) {
		this.playAdd = playAdd;
	}
}
