/*
 * Runs a service that plays one looping audio resource at a time, controlled only by broadcasts
 * that it registers for in onCreate and unregisters in onDestroy. A start broadcast carries a
 * resource id: repeating the last started id resumes it, and a new id replaces the player. Pause
 * and resume act on the current player. A prestart broadcast launches an activity named by package
 * and class extras. If playback errors, the listener retries the same track once before stopping.
 */
package com.zenvivik.util.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import com.zenvivik.util.LogUtils;

public final class MusicService extends Service {
    /**
     * The prestart action reads the package and class extras below, and the start action reads the
     * resource id under KEY_MUSIC.
     */
    public static final String ACTION_PRESTART = "com.zenvivik.android.utils.musicService.activity_prestart";
    public static final String KEY_PRESTART_PACKAGE = "com.zenvivik.android.utils.musicService.prestart_package";
    public static final String KEY_PRESTART_CLASS = "com.zenvivik.android.utils.musicService.prestart_class";

    public static final String ACTION_MUSIC_START = "com.zenvivik.android.utils.musicService.start_music";
    public static final String ACTION_MUSIC_PAUSE = "com.zenvivik.android.utils.musicService.pause_music";
    public static final String ACTION_MUSIC_RESUME = "com.zenvivik.android.utils.musicService.resume_music";
    public static final String KEY_MUSIC = "com.zenvivik.android.utils.musicService.key";

    private static final String TAG = MusicService.class.getSimpleName();
    /**
     * The current player, or null when nothing is loaded; stopPlay releases and clears it before
     * any replacement is created.
     */
    MediaPlayer music;
    myBroadcastReceiver receiver = new myBroadcastReceiver();
    /**
     * Static, so other components can check for a live instance; it is set at the end of onCreate
     * and cleared in onDestroy.
     */
    public static boolean isMusicServiceStarted=false;
  
    @Override
    public IBinder onBind(Intent intent) {
        // The service is not bindable and is driven only through the broadcasts registered in
        // onCreate.
        return null;
    }
    
    @Override
    public void onCreate() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PRESTART);
        filter.addAction(ACTION_MUSIC_PAUSE);
        filter.addAction(ACTION_MUSIC_RESUME);
        filter.addAction(ACTION_MUSIC_START);
        // From API 33 the not-exported flag keeps other apps' broadcasts away from this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // below 33 only holders of this app's signature permission, i.e. this app, may send these actions
            registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        LogUtils.i(TAG, "onCreate");
        super.onCreate();
        isMusicServiceStarted=true;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        stopPlay();
        isMusicServiceStarted=false;
        previousResId=-1;
        LogUtils.i(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * The activity is started from a service context, which needs FLAG_ACTIVITY_NEW_TASK; missing
     * extras or a failed launch are only logged.
     */
    private void preStartHandle(Intent intent) {
        if (intent.getExtras() == null) {
            LogUtils.d(TAG,"prestart must contains packageName and className");
            return;
        }
        String packageName = intent.getExtras().getString(
                KEY_PRESTART_PACKAGE);
        String className = intent.getExtras()
                .getString(KEY_PRESTART_CLASS);
        if (packageName == null || className == null) {
            LogUtils.d(TAG, "prestart must contains packageName and className");
            return;
        }
        Intent newIntent = new Intent();
        newIntent.setClassName(packageName, className);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(newIntent);
        } catch (Exception e) {
        	LogUtils.e(TAG, e.toString());
        }
    }

    protected void resumeMusic() {
        if (music != null) {
            try {
                music.start();
            } catch (Exception e) {
            	LogUtils.e(TAG, "Resume music:" + e.toString());
            }
        }
    }

    protected void pauseMusic() {
        // Only a playing player is paused, so a repeated pause, or a pause with no track, does
        // nothing.
        if (music != null && music.isPlaying()) {
            try {
                music.pause();
            } catch (Exception e) {
            	LogUtils.e(TAG, "Pause music:" + e.toString());
            }
        }
    }

    /**
     * The id of the last track whose player started without throwing; -1 means none.
     */
    int previousResId=-1;
    protected void startMusic(int resource) {
        // For example, if id R is sent twice, the first request creates the player and the second
        // only resumes it, keeping its position.
        if(resource==previousResId){
            resumeMusic();
            return;
        }
        startPlay(resource);
    }
        
    private void startPlay(int resource){
        // This is true only when the track that last started is being replayed, which is how
        // onError tells its single retry apart from a first attempt.
        final boolean restarted = resource == previousResId;
        try {
            stopPlay();
            // A failed create returns null, so the next call throws and the catch logs it, leaving
            // previousResId on the older track.
            music = MediaPlayer.create(getApplicationContext(), resource);
            music.setOnErrorListener(new MediaPlayer.OnErrorListener(){
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // restart the last successfully started track, once: a restarted track that fails again stops
                    if (restarted) {
                        stopPlay();
                        previousResId = -1;
                    } else {
                        // After a successful start, previousResId equals this resource, so this
                        // retries the same track with restarted true.
                        startPlay(previousResId);
                    }
                    return true;
                }
            });
            music.setLooping(true);
            music.start();
            // previousResId is set only after start succeeds, so a failed attempt never becomes
            // the resume target.
            previousResId=resource;
        } catch (Exception e) {
        	LogUtils.e(TAG, "start music: " + e.toString());
        }
    }

    /**
     * The player is released even if stop throws, and the field is then cleared.
     */
    private void stopPlay() {
        try {
            if (music != null) {
                music.stop();
            }
        } catch (Exception ex) {
        	LogUtils.e(TAG, ex.toString());
        } finally {
            if (music != null) {
                music.release();
            }
            music = null;
        }
    }

    private class myBroadcastReceiver extends BroadcastReceiver {
        public myBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction()
                    .equalsIgnoreCase(ACTION_PRESTART)) {
                preStartHandle(intent);
            } else if (intent.getAction().equalsIgnoreCase(
                    ACTION_MUSIC_START)) {
                if (intent.getExtras() == null) {
                    return;
                }
                // If the extras lack KEY_MUSIC, getInt passes 0 as the resource id.
                startMusic(intent.getExtras().getInt(KEY_MUSIC));
            } else if (intent.getAction().equalsIgnoreCase(
                    ACTION_MUSIC_PAUSE)) {
                pauseMusic();
            } else if (intent.getAction().equalsIgnoreCase(
                    ACTION_MUSIC_RESUME)) {
                resumeMusic();
            }
        }
    }
}
