/*
 * Downloads one DownloadBean's URL over HTTP into a ".temp" file next to the target and resumes
 * from that file's current length with a Range request. It then checks the MD5 and renames the
 * temp file to the final name. run() does the network and file work on whatever thread calls it,
 * but it posts each state change to a DownloadHandler bound to the main looper, so listener
 * callbacks run on the main thread. createFile sets breakPoint and download consumes it, download
 * sets tempFile and run uses it, and cancel() sets the flag that the read loop checks.
 */
package com.dralatro.lee.download;

import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dralatro.lee.AppUpdate.RefreshHandler;
import com.dralatro.lee.AppUpdate.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import static com.dralatro.lee.AppUpdate.Utils.isNull;

public class DownloadRunnable implements Runnable{
    private static final String TAG = "DownloadRunnable";
    private DownloadStateChanged listener;
    private DownloadHandler mHandler;
    /**
     * Set by cancel(); the read loop stops when it is true, and run() then takes the cancel branch
     * instead of checking the MD5 and renaming.
     */
    private boolean cancel = false;
    private DownloadBean bean;
    private int downloadPercent = 0;
    /**
     * Remaining retries for responses other than 200 or 206; it is decremented on each retry and
     * never reset, so one runnable makes at most two extra requests.
     */
    private int RETRY_MAX = 2;
    /**
     * Number of already-downloaded bytes that are requested again and compared on resume; the
     * comparison reads indexes 0 and 1, so this must be at least 2.
     */
    private static final int CHECK_CACHE = 2;
    private static final int PER_FILE_CACHE = 1024 * 4;
    /**
     * 正在下载、尚未重命名为目标文件的临时文件
     */
    private File tempFile = null;
    private static final String TEMP_SUFFIX = ".temp";
    /**
     * 断点续传 需要从哪里向服务器请求数据，这个值相当于tempFile的length
     */
    private int breakPoint = 0;

    /**
     * The handler is bound to the main looper, so callbacks land on the main thread even when
     * run() executes on a worker thread.
     */
    public DownloadRunnable(DownloadBean bean) {
        this.bean = bean;
        mHandler = new DownloadHandler(Looper.getMainLooper());
        if (Utils.isNullValue(bean.getUrl())) {
            throw new NullPointerException("url is null");
        }
    }

    @Override
    public void run() {
        try {
            sendMsg(DownloadErrorHelper.DOWNLOAD_START);
            // download() returns false when the temp file could not be created, space is short,
            // the status stays unsuccessful after retries, or the body stream is null.
            if (!download()) {
                sendMsg(DownloadErrorHelper.DOWNLOAD_ERROR_UNKNOWN);
            } else if (!cancel/*下载完毕，没有被中途取消*/) {
                if (checkMd5()) {/*验证文件*/
                    if (!isNull(mHandler)) {
                        String filePath = tempFile.getAbsolutePath();
                        // Strips the ".temp" suffix to get the final path, e.g.
                        // "/sdcard/dl/a.apk.temp" becomes "/sdcard/dl/a.apk".
                        String needFilePath = filePath.substring(0, filePath.length() - TEMP_SUFFIX.length());
                        File finalFile = new File(needFilePath);
                        // Any old final file is removed first so the rename has no existing target
                        // to collide with.
                        if (finalFile.exists()) {
                            finalFile.delete();
                        }
                        tempFile.renameTo(finalFile);
                        mHandler.sendSyncMessageAndObj(DownloadErrorHelper.DOWNLOAD_SUCCESS, finalFile);
                    }
                }else {
                    // A temp file that fails the check is deleted so the next attempt starts from
                    // byte 0 instead of resuming bad data.
                    tempFile.delete();
                    sendMsg(DownloadErrorHelper.DOWNLOAD_FILE_EXCEPTION);
                }
            } else {// 外部取消下载
                exception(DownloadErrorHelper.DOWNLOAD_CANCEL);
            }
        } catch (ClientProtocolException e) {
            exception(DownloadErrorHelper.DOWNLOAD_ERROR_NET);
        } catch (IOException e) {
            exception(DownloadErrorHelper.DOWNLOAD_ERROR_WRITE_FILE);
        }catch (Exception e) {
            exception(DownloadErrorHelper.DOWNLOAD_ERROR_UNKNOWN);
        }

    }
    private void sendMsg(int msg) {
        if (!isNull(mHandler)) {
            mHandler.sendSyncMessage(msg);
        }
    }

    /**
     * With no expected MD5 the check always passes; otherwise the hex digest from Utils.MD5Hex
     * must equal the bean's value exactly, including letter case.
     */
    private boolean checkMd5() {
        boolean ret = true;
        String md5 = Utils.MD5Hex(tempFile);
        if (bean.getMd5() != null && !bean.getMd5().equals(md5)) {
            ret = false;
        }
        return ret;
    }

    private boolean download() throws IOException {
        boolean ret = false;
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(bean.getUrl());

        tempFile = createFile(bean);
        if (tempFile == null) {
            exception(DownloadErrorHelper.DOWNLOAD_FILE_CREATE_FAILE);/*文件创建失败*/
        } else {
            RandomAccessFile raf = new RandomAccessFile(tempFile, "rws");
            FileChannel fileChannel = raf.getChannel();
            // When the temp file holds more than CHECK_CACHE bytes, the request backs up by that
            // many to overlap. For example, a 1000-byte temp file gives breakPoint 998, the header
            // "bytes=998-", and local bytes 998 and 999 are compared with the first two bytes
            // received. With 2 bytes or fewer there is no overlap.
            int fileCheckLen = (breakPoint > CHECK_CACHE) ? CHECK_CACHE : 0;
            breakPoint -= fileCheckLen;
            httpGet.addHeader("Range", "bytes=" + breakPoint + "-");
            HttpResponse response = client.execute(httpGet);
            Log.d(TAG, "recheck needUpdate" + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
                    || response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
                HttpEntity entity = response.getEntity();
                // A 200 reply means the server ignored the Range header and is sending the whole
                // file, so writing restarts at offset 0.
                breakPoint = response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT ? breakPoint : 0;
                // Total size is the remaining body length plus the resume offset, e.g. 5000 + 998
                // = 5998; free space on the external storage root is checked against this full
                // length.
                long fileLen = entity.getContentLength() + breakPoint;
                if (Utils.getAvailaleSize(Environment.getExternalStorageDirectory()) < fileLen) {
                    exception(DownloadErrorHelper.DOWNLOAD_OUT_OF_SPACE);
                    fileChannel.close();
                    return ret;
                }
                InputStream is = entity.getContent();
                if (!isNull(is)) {
                    try {
                        BufferedInputStream buffer = new BufferedInputStream(is);
                        long count = breakPoint;
                        byte[] bs = new byte[PER_FILE_CACHE];
                        // The channel is positioned where the response body starts, which
                        // overwrites the overlap bytes in place.
                        fileChannel.position(breakPoint > 0 ? breakPoint : 0);

                        // 比对本地临时文件末尾与服务器返回的开头字节，不一致时删除临时文件重新下载
                        if (fileCheckLen > 0) {
                            // Reading the overlap advances both the channel and the stream by
                            // fileCheckLen bytes, so the loop below continues writing at the
                            // matching offset.
                            ByteBuffer byteBuffer = ByteBuffer.allocate(fileCheckLen);
                            byte[] currbuff = new byte[fileCheckLen];
                            fileChannel.read(byteBuffer);
                            buffer.read(currbuff);
                            if (byteBuffer.get(0) != currbuff[0]
                                    || byteBuffer.get(1) != currbuff[1]) {
                                // On a mismatch the temp file is discarded and the recursive call
                                // recreates an empty temp file; this call's channel and stream are
                                // still closed by the finally block.
                                tempFile.delete();
                                breakPoint = 0;
                                return download();
                            }
                        }
                        // Starting percentage for a resume, e.g. 998 of 5998 bytes gives 16.
                        int lastPercent = (int) (((double) (count) / (double) (fileLen)) * 100);
                        sendDowning(lastPercent);
                        int curr = 0;
                        int percent = 0;
                        // The loop ends at end of stream or when cancel is set; in both cases ret
                        // becomes true, and run() decides from the cancel flag whether the file is
                        // complete.
                        while ((curr = buffer.read(bs)) != -1 && !cancel) {
                            fileChannel.write(ByteBuffer.wrap(bs, 0, curr));
                            count += curr;
                            percent = (int) (((double) (count) / (double) fileLen) * 100);
                            // A progress message is sent only when the percentage rises by at
                            // least one point, so at most about 100 are posted, each followed by a
                            // 20 ms pause.
                            if ((percent - lastPercent) >= 1) {
                                lastPercent = percent;
                                sendDowning(percent);
                                try {
                                    Thread.sleep(20);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        ret = true;
                    } finally {
                        if (fileChannel != null) {
                            fileChannel.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    }
                }
            } else {
                Log.e(TAG, "error return code" + response.getStatusLine().getStatusCode());
                fileChannel.close();
                // Before retrying, the channel is closed; the retry calls createFile again, which
                // recomputes breakPoint from the temp file length.
                if (RETRY_MAX-- > 0) {
                    ret = download();
                }
            }
        }
        return ret;
    }

    private void exception(int what) {
        if (!isNull(mHandler)) {
            mHandler.sendSyncMessage(what);
        }
    }
    /**
     * When cancel is already set, DOWNLOAD_CANCEL is posted instead of a progress value.
     */
    private void sendDowning(int percent) {
        if (!isNull(mHandler)) {
            if (!cancel) {
                mHandler.sendSyncMessageAndArg(DownloadErrorHelper.DOWNLOADING, percent);
            } else {
                mHandler.sendSyncMessage(DownloadErrorHelper.DOWNLOAD_CANCEL);
            }
        }
    }
    /**
     * 创建一个文件目标
     */
    private File createFile(DownloadBean bean) {
        File file = null;
        String fileRootPath = bean.getFilePath();
        boolean deleteIfExit = bean.isDeleteLast() > 0;
        String file_url = bean.getUrl();
        File rootFile = new File(fileRootPath);
        if (!rootFile.exists() && !rootFile.isDirectory()) {
            if (!rootFile.mkdirs()) {
                Log.e(TAG, "create dir fail");
            }
        }
        String fileName = Utils.getFileNameFromUrl(file_url, bean.getFileName());
        file = new File(fileRootPath, fileName);
        if (file.exists() && deleteIfExit) {
            file.delete();
        }
        file = new File(fileRootPath, fileName + TEMP_SUFFIX);
        if (file.exists()) {
            if (!file.isFile()) {
                file.delete();
            } else {
                breakPoint = (int) file.length();
                return file;
            }
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }
    /**
     * 取消下载，并释放回调
     */
    public void cancel() {
        downloadPercent = 0;
        breakPoint = 0;
        cancel = true;
        if (!isNull(mHandler)) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
        listener = null;
    }

    public void setOnDownloadStateChanged(DownloadStateChanged l) {
        this.listener = l;
    }

    public interface DownloadStateChanged {
        void onError(int err);

        void onStart();

        void onSuccess(File file);

        void onProgress(int progress);
    }

    /**
     * Runs on the main looper and turns message codes into listener calls; the start, error,
     * success and progress codes each take a separate case.
     */
    class DownloadHandler extends RefreshHandler {

        public DownloadHandler() {
            super();
        }

        public DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isNull(msg)) {
                return ;
            }
            switch (msg.what) {
                case DownloadErrorHelper.DOWNLOAD_START:
                    downloadPercent = 0;
                    if (listener != null) {
                        listener.onStart();
                    }
                    break;
                case DownloadErrorHelper.DOWNLOAD_ERROR_UNKNOWN:
                case DownloadErrorHelper.DOWNLOAD_ERROR_MASK:
                case DownloadErrorHelper.DOWNLOAD_ERROR_WRITE_FILE:
                case DownloadErrorHelper.DOWNLOAD_ERROR_NET:
                case DownloadErrorHelper.DOWNLOAD_FILE_EXCEPTION:
                case DownloadErrorHelper.DOWNLOAD_OUT_OF_SPACE:
                case DownloadErrorHelper.DOWNLOAD_CANCEL:
                    if (listener != null) {
                        listener.onError(msg.what);
                    }
                    cancel();
                    break;
                // For success, msg.obj carries the renamed final File.
                case DownloadErrorHelper.DOWNLOAD_SUCCESS:
                    if (listener != null) {
                        listener.onSuccess((File) msg.obj);
                    }
                    break;
                case DownloadErrorHelper.DOWNLOADING:
                    // For progress, msg.arg1 carries the percentage; it is cached in
                    // downloadPercent before being passed to the listener.
                    downloadPercent = msg.arg1;
                    if (listener != null) {
                        listener.onProgress(downloadPercent);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
