/*
 * Posts a sounding, self-cancelling notification that launches the given component when tapped.
 * Every post uses one fixed ID, and the NotificationManager is looked up once and cached.
 */
package com.dralatro.famousteachervideo.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.zenvivik.util.LogUtils;
import com.dralatro.famousteachervideo.R;

public class SimpleNotify {
    /**
     * Sharing one ID means a new post replaces whichever notice is showing.
     */
    static final int NOTIFICATION_ID = 4626;

    Context context;

    NotificationManager mNotificationManager;

    public SimpleNotify(Context context){
        this.context = context;
    }

    public void notify(String tickerText, String contentTitle, String content, ComponentName componentName){
        try {

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setOnlyAlertOnce(false)
                            .setTicker(tickerText)
                            .setSmallIcon(R.drawable.icon)
                            .setWhen(System.currentTimeMillis())
                            .setContentTitle(contentTitle)
                            .setContentText(content)
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_SOUND);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(componentName);
            // ACTION_MAIN with CATEGORY_LAUNCHER mirrors a launcher start. CLEAR_TOP brings a
            // running instance forward and closes activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse and refresh one
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);

            mBuilder.setTicker(tickerText);
            if (mNotificationManager == null)
                mNotificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        } catch (Exception e) {
            // Any exception is logged and dropped, so callers never learn that posting failed.
            LogUtils.e("addNotifi", "" + e.toString());
        }
    }

    public void notify(String title, ComponentName componentName){
        // For title "a.mp4", the ticker becomes "可以观看啦: a.mp4" and the heading becomes the app
        // name plus "  下载完成". The title is also the body text.
        notify("可以观看啦: " + title, context.getString(R.string.app_name) + "  下载完成", title, componentName);
    }
}
