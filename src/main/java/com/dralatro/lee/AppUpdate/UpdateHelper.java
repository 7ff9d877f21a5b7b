/*
 * Runs an app update download behind a progress dialog and installs the result. The constructor
 * sets up a non-cancelable UpdatingDialog, builds a DownloadBean from ApInfo and starts the
 * download at once. DownloadRunnable callbacks drive the dialog: onStart shows it, onProgress
 * updates it, onSuccess and onError dismiss it. Every dismissal calls release(true), which cancels
 * the download, drops the Activity reference and, for an enforced update, finishes the Activity.
 */
package com.dralatro.lee.AppUpdate;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.Toast;

import com.dralatro.lee.dialogs.BaseDialog;
import com.dralatro.lee.dialogs.UpdatingDialog;
import com.dralatro.lee.download.DownloadBean;
import com.dralatro.lee.download.DownloadRunnable;

import java.io.File;

/**
 * 简单对下载及安装更新做个封装
 */
public class UpdateHelper {

    private static final String TAG = "UpdateHelper";
    private Activity context;
    private UpdatingDialog updatingDialog;
    private boolean enforceUpdate;
    private DownloadRunnable runnable;
    private DownloadBean downloadInfo;

    public UpdateHelper(Activity context,ApInfo info,String updateTitle,String versionName,boolean enforceUpdate){
        this.context = context;
        this.enforceUpdate = enforceUpdate;
        updatingDialog = new UpdatingDialog(context, R.style.rb_app_update_MyDialog);
        updatingDialog.setAppName(updateTitle + context.getString(R.string.rb_app_update_upgrade));
        updatingDialog.setVersionName(versionName);
        updatingDialog.setCancelable(false);
        updatingDialog.setOnDismissListener(new BaseDialog.DialogDismissListener() {
            @Override
            public void onDismiss() {
                UpdateHelper.this.release(true);
            }
        });
        downloadInfo = new DownloadBean(info.getDownloadUrl(),info.getFilePath(),
                info.getMd5(),info.isDeleteLast());
        handleActionDownload();
    }

    /**
     * 开始下载。在主线程调用时会另开线程下载
     */
    private void handleActionDownload() {
        handleActionDownload(downloadInfo);
    }

    /**
     *
     *
     * @param bean DownloadBean 下载任务的实体类
     */
    private void handleActionDownload(Parcelable bean) {
        if (bean != null && bean instanceof DownloadBean){
            // The runnable is kept while non-null; release clears it, so the next start after a
            // release builds a new one with fresh callbacks.
            if (runnable == null) {
                runnable = new DownloadRunnable((DownloadBean) bean);
                runnable.setOnDownloadStateChanged(new DownloadRunnable.DownloadStateChanged() {
                    @Override
                    public void onError(int error) {
                        if (context != null) {
                            // The error code is shown as a bare number.
                            Toast.makeText(context, "" + error, Toast.LENGTH_LONG).show();
                        }
                        if (!Utils.isNull(updatingDialog)){
                            updatingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onStart() {
                        if (!Utils.isNull(updatingDialog)){
                            updatingDialog.show();
                        }
                    }

                    @Override
                    public void onSuccess(File file) {
                        if (!Utils.isNull(updatingDialog)){
                            updatingDialog.dismiss();
                        }
                        if (context != null){
                            Utils.install(file,context);
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        if (context != null) {
                            updatingDialog.setProgress(progress);
                        }
                    }
                });
            }

            // On the main thread the download runs in a new thread; on any other thread it runs
            // synchronously, blocking the caller until it ends.
            if (context.getMainLooper().equals(Looper.myLooper())){
                new Thread(runnable).start();
            }else {
                runnable.run();
            }
        }
    }

    /**
     * 重开下载线程
     * @param context
     */
    public void restartDownload(Activity context){
        // A new Activity is needed because release sets context to null.
        this.context = context;
        handleActionDownload();
    }

    /**
     * 释放
     * @param isFinish  是否应该释放Activity
     */
    public void release(boolean isFinish){
        if (!Utils.isNull(runnable)){
            runnable.cancel();
            runnable = null;
        }
        if ( !Utils.isNull(updatingDialog) && updatingDialog.isShowing()){
            updatingDialog.dismiss();
        }
        // Only an enforced update with isFinish true finishes the Activity; the dialog's dismiss
        // listener always passes true.
        if (enforceUpdate && !Utils.isNull(context) && isFinish){
            context.finish();
        }
        // With context null, later callbacks skip the toast, the progress update and the install.
        context = null;
    }
}
