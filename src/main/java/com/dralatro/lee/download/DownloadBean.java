/*
 * Holds one download request (source URL, target directory, optional file name, optional MD5 and
 * whether an existing target file is deleted first) and carries it between components as a
 * Parcelable. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them: url, filePath, md5, deleteLast, fileName. If the two orders drift apart, values land in
 * the wrong fields without any error.
 */
package com.dralatro.lee.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName: DownloadBean
 * @Description: 下载文件信息对象
 */
public class DownloadBean implements Parcelable {
    private String url;
    private String filePath;
    private String fileName;
    private String md5;
    /**
     * Kept as an int so it can be written to a Parcel; both boolean constructors store true as 1
     * and false as 0, and DownloadRunnable.createFile treats any value above 0 as "delete".
     */
    private int deleteLast = 1;

    /**
     * Reads in the same order writeToParcel writes; fileName comes last, after the int.
     */
    public DownloadBean(Parcel in) {
        this.url = in.readString();
        this.filePath = in.readString();
        this.md5 = in.readString();
        this.deleteLast = in.readInt();
        this.fileName = in.readString();
    }

    /**
     * 需要下载的文件信息。
     * @param url 下载地址
     * @param filePath 下载到目标目录
     * @param md5 文件md5，用于检验，为null时不检验
     */
    public DownloadBean(String url, String filePath, String md5,
                        boolean deleteLast/*是否删除之前已经存在的目标文件。true:删除，false:不删除*/) {
        // This constructor leaves fileName null, so callers of getFileName must handle null.
        this.url = url;
        this.filePath = filePath;
        this.md5 = md5;
        this.deleteLast = deleteLast ? 1 : 0;
    }
    public DownloadBean(String url, String filePath, String md5,
                        boolean deleteLast/*是否删除之前已经存在的目标文件。true:删除，false:不删除*/,
                        String fileName) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.md5 = md5;
        this.deleteLast = deleteLast ? 1 : 0;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(url);
        parcel.writeString(filePath);
        parcel.writeString(md5);
        parcel.writeInt(deleteLast);
        parcel.writeString(fileName);
    }
    /**
     * Required by Parcelable to rebuild instances; createFromParcel delegates to the Parcel
     * constructor, so both depend on the same field order.
     */
    public static final Parcelable.Creator<DownloadBean> CREATOR
            = new Parcelable.Creator<DownloadBean>() {
        public DownloadBean[] newArray(int size) {
            return new DownloadBean[size];
        }

        public DownloadBean createFromParcel(Parcel in) {
            return new DownloadBean(in);
        }
    };
    /**
     * Returns the stored int rather than a boolean: 1 or 0 from the constructors, but
     * setDeleteLast accepts any int.
     */
    public int isDeleteLast() {
        return deleteLast;
    }

    public void setDeleteLast(int deleteLast) {
        this.deleteLast = deleteLast;
    }
}
