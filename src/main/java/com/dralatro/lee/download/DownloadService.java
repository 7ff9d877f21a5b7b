/*
 * An IntentService that handles queued requests one at a time on its worker thread.
 * ACTION_DOWNLOAD unpacks a DownloadBean and runs a DownloadRunnable for it. ACTION_APP_INFO runs
 * a ReCheckUpdate for an ApInfo and then either installs a file already on disk or downloads the
 * update. onStart drops an intent whose action and tag match the last accepted intent unless
 * repeat delivery is on. Subclasses observe results through the empty downloadStart,
 * downloadSuccess and downloadFail hooks, which are called from DownloadRunnable's main-looper
 * handler.
 */
package com.dralatro.lee.download;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dralatro.lee.AppUpdate.ApInfo;
import com.dralatro.lee.AppUpdate.ApUpdateInfoBean;
import com.dralatro.lee.AppUpdate.BaseCheck;
import com.dralatro.lee.AppUpdate.ReCheckUpdate;
import com.dralatro.lee.AppUpdate.Utils;

import java.io.File;

import static com.dralatro.lee.AppUpdate.Utils.isNull;

public class DownloadService extends IntentService {

    private static final String TAG = "DownloadService";
    private static final String ACTION_DOWNLOAD = "com.dralatro.lee.download.action.DOWNLOAD";
    private static final String ACTION_APP_INFO = "com.dralatro.lee.download.action.APPINFO";
    private static final String EXTRA_DOWNLOAD = "com.dralatro.lee.download.extra.PARAM1";
    private static final String EXTRA_APP_INFO = "com.dralatro.lee.download.extra.PARAM2";
    public static final String EXTRA_TAG = "com.dralatro.lee.download.extra.PARAM3";


    private boolean mRepeatRedelivery = false;

    /**
     * The last intent accepted by onStart; it stays set until onDestroy, so duplicate filtering
     * applies for the lifetime of this service instance.
     */
    private Intent runningIntent;
    /**
     * The tag is later passed to the hooks as userData and is also the key for duplicate filtering
     * in onStart.
     */
    public static void startActionDownload(Context context, Parcelable param1, String tag) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra(EXTRA_DOWNLOAD, param1);
        intent.putExtra(EXTRA_TAG, tag);
        context.startService(intent);
    }
    public static void startActionReCheck(Context context, Parcelable param1, String tag) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_APP_INFO);
        intent.putExtra(EXTRA_APP_INFO, param1);
        intent.putExtra(EXTRA_TAG, tag);
        context.startService(intent);
    }

    public DownloadService() {
        super("DownloadService");
    }

    NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // An intent is accepted when repeat delivery is on, when there is no earlier intent, when
        // the intent is null, or when its action, tag presence or tag value differs. For example,
        // a second ACTION_DOWNLOAD tagged "a" arriving while the service is alive is dropped. A
        // dropped intent never reaches super.onStart, so IntentService never queues it.
        if (mRepeatRedelivery
                || isNull(runningIntent)
                || isNull(intent)
                || !runningIntent.getAction().equals(intent.getAction())
                || !runningIntent.hasExtra(EXTRA_TAG)
                || !intent.hasExtra(EXTRA_TAG)
                || !runningIntent.getStringExtra(EXTRA_TAG).equals(intent.getStringExtra(EXTRA_TAG))) {
            runningIntent = intent;
            super.onStart(intent, startId);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        runningIntent = null;
    }

    /**
     * 设置是否重复开启服务，关闭时，action与{@link #EXTRA_TAG}都相同的Intent将不再开启服务。
     * true:开启，false:不开启
     */
    public DownloadService setRepeatIntentRedelivery(boolean repeat) {
        mRepeatRedelivery = repeat;
        return this;
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWNLOAD.equals(action)) {
                final Parcelable param1 = intent.getParcelableExtra(EXTRA_DOWNLOAD);
                // The tag becomes userData for the hooks and is null when the intent has none.
                handleActionDownload(param1, intent.getStringExtra(EXTRA_TAG));
            } else if (ACTION_APP_INFO.equals(action)) {
                final Parcelable param1 = intent.getParcelableExtra(EXTRA_APP_INFO);
                handleActionReCheck(param1);
            }
        }
    }

    /**
     * param must be a DownloadBean here, because it is cast before the type check in
     * handleActionDownload. The builder is created only once and makes the listener below show
     * notification 1024.
     */
    protected void handleActionDownloadWithNotify(final Parcelable param) {
        if (builder == null) {
            builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentText(Utils.getFileNameFromUrl(((DownloadBean) param).getUrl(), ((DownloadBean) param).getFileName()))
                    .setProgress(100, 0, false);
        }
        handleActionDownload(param);
    }
    protected void handleActionDownload(final Parcelable param) {
        handleActionDownload(param, "default");
    }

    /**
     * 开始下载任务
     * @param userData 用户数据，在回调中原样传回
     */
    protected void handleActionDownload(final Parcelable param, final String userData) {
        // A null param or one of another type is ignored without any callback.
        if (param != null && param instanceof DownloadBean) {
            final DownloadRunnable runnable = new DownloadRunnable((DownloadBean) param);

            runnable.setOnDownloadStateChanged(new DownloadRunnable.DownloadStateChanged() {
                @Override
                public void onError(int err) {
                    if (!isNull(mNotificationManager) && !isNull(builder)) {
                        // On error all of this app's notifications are cancelled, not only id
                        // 1024.
                        mNotificationManager.cancelAll();
                    }
                    downloadFail(userData, err);
                    Log.d(TAG, "download onError");
                }

                @Override
                public void onStart() {
                    Log.d(TAG, "download onStart");
                    if (!isNull(mNotificationManager) && !isNull(builder)) {
                        mNotificationManager.notify(1024, builder.build());
                    }
                    downloadStart(userData);
                }

                @Override
                public void onSuccess(File file) {
                    Log.d(TAG, "download onSuccess");
                    if (!isNull(file) && file.exists()) {
                        // Any path ending in "apk" in any letter case, such as "app.APK", is
                        // passed to Utils.install.
                        if (file.getAbsolutePath().toLowerCase().trim().endsWith("apk")) {
                            Utils.install(file, DownloadService.this);
                        }
                    }
                    // Both success hooks are called, the first without the user data.
                    downloadSuccess(file);
                    downloadSuccess(userData, file);
                    if (!isNull(mNotificationManager) && !isNull(builder)) {
                        mNotificationManager.cancel(1024);
                    }
                }

                @Override
                public void onProgress(int progress) {
                    if (!isNull(mNotificationManager) && !isNull(builder)) {
                        builder.setProgress(100, progress, false);
                        mNotificationManager.notify(1024, builder.build());
                    }
                }
            });
            // On the main thread the download gets its own thread. On the IntentService worker it
            // runs synchronously, so onHandleIntent does not return, and the next queued intent
            // waits, until the download finishes.
            if (getMainLooper().equals(Looper.myLooper())) {
                new Thread(runnable).start();
            } else {
                runnable.run();
            }
        }
    }

    /**
     * Empty hooks for subclasses; they are called from the listener above on the main thread.
     */
    public void downloadStart(String userData) {}
    public void downloadSuccess(File file) {}
    public void downloadSuccess(String userData, File file) {}
    public void downloadFail(String userData, int err) {}

    /**
     * 开启AP升级选择
     */
    private void handleActionReCheck(final Parcelable param) {
        if (!isNull(param) && param instanceof ApInfo) {
            final ApInfo info = (ApInfo)param;
            BaseCheck runnable = new ReCheckUpdate(info.getUrl(), info.getFilePath());
            runnable.setOnCheckListener(new BaseCheck.CheckListener() {
                @Override
                public void onError(int err) {
                    Log.d(TAG, "recheck onError");
                }

                @Override
                public void fileExist(Object o) {
                    addUpdateInfo(info, (ApUpdateInfoBean)o, true);
                }

                @Override
                public void needUpdate(Object o) {
                    addUpdateInfo(info, (ApUpdateInfoBean)o, false);
                }
            });
            runnable.run();
        }
    }

    private void addUpdateInfo(ApInfo info, ApUpdateInfoBean bean, boolean exist) {
        // Download URL and MD5 are copied only when the response supplies a URL; the file name is
        // then derived from that URL.
        if (!isNull(info) && !isNull(bean.getDownloadUrl())) {
            info.setDownloadUrl(bean.getDownloadUrl());
            info.setMd5(bean.getMd5());
        }
        String url = bean.getDownloadUrl();
        if (!isNull(url)) {
            info.setFileName(Utils.getFileNameFromUrl(url, null));
        }
        startUpdate(info, exist);
    }
    private void startUpdate(ApInfo info, boolean exist) {
        // An existing regular file is installed directly and no download happens; if the file is
        // not found, it falls back to downloading even though existence was reported.
        if (exist) {
            File file = new File(info.getFilePath(), info.getFileName());
            if (!isNull(file) && file.exists() && file.isFile()) {
                Utils.install(file, this);
                return ;
            }
        }
        // Downloads with the ApInfo's path, MD5, deleteLast and derived file name, using the
        // "default" user data.
        handleActionDownload(new DownloadBean(info.getDownloadUrl(), info.getFilePath(), info.getMd5(), info.isDeleteLast(), info.getFileName()));
    }
}
