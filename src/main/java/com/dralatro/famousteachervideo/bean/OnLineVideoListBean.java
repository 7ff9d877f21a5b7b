/*
 * Describes one online video resource and finds its file on disk. getLocalFile searches the
 * source-based save directory, then the external directory for the selected type, then the
 * download database, whose stale finished records it deletes in the background. checkFileIsExist
 * sets the downloaded flag from a different pair of paths. Instances travel as a Parcelable, with
 * the constructor reading fields in exactly the order writeToParcel writes them.
 */
package com.dralatro.famousteachervideo.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenvivik.helper.download.DownloadDbAccess;
import com.zenvivik.helper.download.DownloadDbItem;
import com.zenvivik.helper.download.DownloadPool;
import com.zenvivik.util.MiscUtils;
import com.zenvivik.util.StringUtils;
import com.zenvivik.util.URLUtils;
import com.dralatro.famousteachervideo.R;
import com.dralatro.famousteachervideo.config.Configuration;
import com.dralatro.famousteachervideo.helper.SelectedTypeInfo;
import com.dralatro.lee.AppUpdate.Utils;

import java.io.File;

public class OnLineVideoListBean implements Parcelable {

    /**
     * Fifteen column names; several differ from the field names (vUpTime for updateTime, vResPath
     * for resPath), and localGradeId has no field in this class.
     */
    public static final String[] VIDEO_LIST_PROJECT = new String[]{
        "source",  "subject",  "grade",
        "gradeId", "publisher","bookName",
        "fileName","pubInfo", "vUpTime",
        "resInfo", "vResPath",  "vHash",  "vFileSize",
        "localGradeId", "localPath"
    };

    public String source;

    public String subject;

    public String grade;

    public String gradeId;

    public String publisher;

    public String bookName;

    public String fileName;

    public String updateTime;

    public String resInfo;

    public String resPath;

    public String hash;

    public String fileSize;

    /**
     * 1 means downloaded; isDownloaded treats every other value as not downloaded.
     */
    public int downloaded = 0;

    public String localPath;

    public String pubInfo;

    public OnLineVideoListBean(){

    }

    /**
     * Must read in the same order as writeToParcel: source, subject, grade, gradeId, publisher,
     * bookName, fileName, pubInfo, updateTime, resInfo, resPath, hash, fileSize, then the
     * downloaded int and localPath; any mismatch shifts every later field.
     */
    public OnLineVideoListBean(Parcel in){
        source = in.readString();
        subject = in.readString();

        grade = in.readString();
        gradeId = in.readString();

        publisher = in.readString();
        bookName = in.readString();
        fileName = in.readString();

        pubInfo = in.readString();
        updateTime = in.readString();

        resInfo = in.readString();
        resPath = in.readString();
        hash = in.readString();
        fileSize = in.readString();

        downloaded = in.readInt();
        localPath = in.readString();

    }

    /**
     * Returns the absolute path of the first non-empty file found, or null; a zero-length file
     * counts as missing at every step.
     */
    public String getLocalFile(){

        File local = new File(getSaveDir(), getFileName());

        String ret = null;

        if(local.exists() && local.length()!=0){
            ret = local.getAbsolutePath();
        } else {

            // Second place searched: the external directory for the currently selected type, which
            // may hold the file even when the source-based directory does not.
            File ex = new File(Configuration.EXTER_DIR+ SelectedTypeInfo.getInstance().getLocalAddress()
                                + "/" + getFileName());

            if(ex.exists()&& ex.length()!=0){
                ret = ex.getAbsolutePath();
            } else {
                // Download records may be keyed by the formatted or the raw URL, so the formatted
                // one is tried first and the raw one is the fallback.
                DownloadDbItem task =
                        DownloadDbAccess.getInstance().findTask(URLUtils.formatUrl(getDownloadUrl()));

                if(task == null){
                    task = DownloadDbAccess.getInstance().findTask(getDownloadUrl());
                }

                if(task != null){
                    // Only finished tasks are used; a task in any other state leaves ret null.
                    if(task.getStatus() == DownloadPool.STATE_FINISHED){
                        File localTask = new File(task.getSaveDir(), task.getFileName());
                        if(localTask.exists() && localTask.length()!=0){
                            ret = localTask.getAbsolutePath();
                        } else {

                            // finished task whose file is gone: drop the stale download records
                            final String url = URLUtils.formatUrl(getDownloadUrl());

                            // Deletion runs on a shared executor so the caller is not blocked, and
                            // both URL forms are removed; this call still returns null.
                            MiscUtils.getExecutor().execute(
                                    new Runnable() {
                                @Override
                                public void run() {
                                    DownloadPool.getInstance()
                                            .deleteDownTask(url);

                                    DownloadPool.getInstance()
                                            .deleteDownTask(getDownloadUrl());
                                }
                            });
                        }
                    }
                }
            }
        }

        return ret;
    }

    public String getPubInfo(Context context) {
        // Uses the no_pub_info string when Utils.isNullValue reports no value; otherwise each <br>
        // becomes three spaces so the text reads on one line.
        return  Utils.isNullValue(pubInfo) ?
                context.getResources().getString(R.string.no_pub_info)
                : pubInfo.replace("<br>", "   ");
    }

    public OnLineVideoListBean setPubInfo(String pubInfo) {
        this.pubInfo = pubInfo;
        return this;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * This is the directory getLocalFile checks first. It depends on source, unlike the
     * localAddress-based paths in getLocalFile's second step and in checkFileIsExist.
     */
    public String getSaveDir() {
        return StringUtils.combine(Configuration.LOCAL_DIR,
                getSource(), "/")+ "/";
    }

    /**
     * Download URL built from resPath and fileName; it is the key for the download-record lookups
     * and deletions in getLocalFile.
     */
    public String getDownloadUrl(){
        return StringUtils.combine(getResPath(), getFileName(), "/");
    }

    public String getSource() {
        return source;
    }

    public OnLineVideoListBean setSource(String source) {
        this.source = source;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public OnLineVideoListBean setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getGrade() {
        return grade;
    }

    public OnLineVideoListBean setGrade(String grade) {
        this.grade = grade;
        return this;
    }

    public String getPublisher() {
        return publisher;
    }

    public OnLineVideoListBean setPublisher(String publisher) {
        this.publisher = publisher;
        return this;
    }

    public String getBookName() {
        return bookName;
    }

    public OnLineVideoListBean setBookName(String bookName) {
        this.bookName = bookName;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public OnLineVideoListBean setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public OnLineVideoListBean setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
        return this;
    }

    public String getResInfo() {
        return resInfo;
    }

    public OnLineVideoListBean setResInfo(String resInfo) {
        this.resInfo = resInfo;
        return this;
    }

    public String getResPath() {
        return resPath;
    }

    public OnLineVideoListBean setResPath(String resPath) {
        this.resPath = resPath;
        return this;
    }

    public String getHash() {
        return hash;
    }

    public OnLineVideoListBean setHash(String hash) {
        this.hash = hash;
        return this;
    }

    /**
     * Since && binds tighter than ||, this means (local exists and is a file) or (ex exists and is
     * a file); unlike getLocalFile, an empty file still counts.
     */
    public void checkFileIsExist(){

        // LOCAL_DIR is joined with the selected type's address, not with source as in getSaveDir.
        File local = new File(Configuration.LOCAL_DIR
                + SelectedTypeInfo.getInstance().getLocalAddress() + "/" + getFileName());

        File ex = new File(Configuration.EXTER_DIR+
                SelectedTypeInfo.getInstance().getLocalAddress() + "/" + getFileName());

        if(local.exists() && local.isFile()
                || ex.exists() && ex.isFile()){
            setDownloaded(1);
        }else{
            setDownloaded(0);
        }
    }

    public boolean isDownloaded() {
        return downloaded == 1;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * Returns the raw flag, which may hold values other than 0 and 1 if setDownloaded was given
     * them.
     */
    public int getDownlaod(){
        return this.downloaded;
    }

    public String getFileSize() {
        return fileSize;
    }

    public OnLineVideoListBean setFileSize(String fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    /**
     * 0: the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the parcel layout that the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(source);
        dest.writeString(subject);

        dest.writeString(grade);
        dest.writeString(gradeId);

        dest.writeString(publisher);
        dest.writeString(bookName);
        dest.writeString(fileName);

        dest.writeString(pubInfo);
        dest.writeString(updateTime);

        dest.writeString(resInfo);
        dest.writeString(resPath);
        dest.writeString(hash);
        dest.writeString(fileSize);

        dest.writeInt(downloaded);
        dest.writeString(localPath);
    }

    /**
     * Required by Parcelable so the platform can rebuild instances from a parcel and allocate
     * typed arrays.
     */
    public static final Parcelable.Creator<OnLineVideoListBean> CREATOR
            = new Parcelable.Creator<OnLineVideoListBean>() {

        @Override
        public OnLineVideoListBean[] newArray(int size) {
            return new OnLineVideoListBean[size];
        }

        @Override
        public OnLineVideoListBean createFromParcel(Parcel in) {
            return new OnLineVideoListBean(in);
        }
    };

    /**
     * Shows only the file name, which is null if it was never set.
     */
    @Override
    public String toString() {
        return fileName;
    }
}
