package com.dralatro.famousteachervideo.bean;

/**
 * A video file found on the device, for the local list.
 */
public class LocalVideoListBean {

    /**
     * Both fields stay null until set; nothing here keeps the name matching the path.
     */
    private String fileName;
    private String fileAbsolutePath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileAbsolutePath() {
        return fileAbsolutePath;
    }

    public void setFileAbsolutePath(String fileAbsolutePath) {
        this.fileAbsolutePath = fileAbsolutePath;
    }
}
