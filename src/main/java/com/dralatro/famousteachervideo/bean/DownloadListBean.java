/*
 * Holds one entry of a download list with chained setters that return this. It also lazily builds
 * a shared list of fifty sample entries for testing.
 */
package com.dralatro.famousteachervideo.bean;

import java.util.ArrayList;

public class DownloadListBean {

    private String bookName;

    private boolean downloaded = false;

    private String source;

    private String subject;

    private String publisher;

    private String time;

    private int fileSize;

    private int progress;

    // test
    public static ArrayList<DownloadListBean> testData = null;

    /**
     * Synchronized so that concurrent first calls build the list once; later calls return the same
     * mutable list.
     */
    public static synchronized ArrayList<DownloadListBean> getTestListBean(){
        if(testData == null){
            testData = new ArrayList<>();
            createTestData();
        }

        return testData;
    }

    /**
     * Requires testData to be non-null; getTestListBean creates it just before calling.
     */
    private static void createTestData(){
        // i/2 is 0 only for i = 0 and 1, so those two entries are marked not downloaded and get
        // the second source string; entries 2 to 49 are downloaded and get the first.
        for(int i=0; i<50; i++){
            testData.add(new DownloadListBean()
                    .setBookName("bookName test")
                    .setDownloaded(i/2>0)
                    .setSource(i/2>0 ? "海淀名师" : "黄冈视频")
                    .setSubject("数学")
                    .setPublisher("人民教育出版社")
                    .setTime("11/11/12"));
        }
    }

    /**
     * fileSize and progress stay at their default of 0 in the sample data.
     */
    public DownloadListBean setFileSize(int fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public DownloadListBean setProgress(int progress) {
        this.progress = progress;
        return this;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public DownloadListBean setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
        return this;
    }

    public String getBookName() {
        return bookName;
    }

    public DownloadListBean setBookName(String bookName) {
        this.bookName = bookName;
        return this;
    }

    public String getSource() {
        return source;
    }

    public DownloadListBean setSource(String source) {
        this.source = source;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public DownloadListBean setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getPublisher() {
        return publisher;
    }

    public DownloadListBean setPublisher(String publisher) {
        this.publisher = publisher;
        return this;
    }

    public String getTime() {
        return time;
    }

    public DownloadListBean setTime(String time) {
        this.time = time;
        return this;
    }
}
