package com.dralatro.lee.download;

/**
 * 下载错误码及其它辅助说明
 */

public class DownloadErrorHelper {

    /**
     * 下载开始
     */
    public static final int DOWNLOAD_START = 596;
    /**
     * 下载成功
     */
    public static final int DOWNLOAD_SUCCESS = 597;
    /**
     * 下载中
     */
    public static final int DOWNLOADING = 598;
    /**
     * 手动取消下载
     */
    public static final int DOWNLOAD_CANCEL = 599;
    /**
     * 文件校验错误
     */
    public static final int DOWNLOAD_FILE_EXCEPTION = 600;
    /**
     * 文件创建失败
     */
    public static final int DOWNLOAD_FILE_CREATE_FAILE = 0x10000;
    /**
     * 错误起始标志
     */
    public static final int DOWNLOAD_ERROR_MASK = 0xfff0;
    /**
     * 未知错误
     */
    public static final int DOWNLOAD_ERROR_UNKNOWN = DOWNLOAD_ERROR_MASK + 2;
    /**
     * 写入文件异常
     */
    public static final int DOWNLOAD_ERROR_WRITE_FILE = DOWNLOAD_ERROR_MASK + 1;
    /**
     * 网络错误
     */
    public static final int DOWNLOAD_ERROR_NET = DOWNLOAD_ERROR_MASK + 4;
    /**
     * 空间不足
     */
    public static final int DOWNLOAD_OUT_OF_SPACE = DOWNLOAD_ERROR_MASK + 8;
}
