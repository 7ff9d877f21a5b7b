/*
 * Runs an unbound service that plays one looping resource as background music and is driven only
 * by broadcasts. onCreate registers a receiver for four actions, and the receiver sends each one
 * to preStartHandle, startMusic, pauseMusic or resumeMusic. The player and the id of the last
 * started track are shared by startPlay, stopPlay and the player's error listener. onDestroy
 * unregisters the receiver, releases the player and clears the static started flag.
 */
package com.zenvivik.app;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import com.zenvivik.util.LogUtils;

/**
 *
 * MusicService.java is a class using to play BGM for each activities of your
 * App.
 *
 */
public final class MusicService extends Service {

	/**
	 * Set true at the end of onCreate and false in onDestroy; it is static, so other code can read
	 * it without a reference to the service.
	 */
	public static boolean isMusicServiceStarted = false;

	/**
	 * Asks the service to start the activity named by the two prestart extras.
	 */
	public static final String ACTION_PRESTART = "com.zenvivik.android.utils.musicService.activity_prestart";

	public static final String KEY_PRESTART_PACKAGE = "com.zenvivik.android.utils.musicService.prestart_package";

	public static final String KEY_PRESTART_CLASS = "com.zenvivik.android.utils.musicService.prestart_class";

	/**
	 * Expects an int resource id under KEY_MUSIC.
	 */
	public static final String ACTION_MUSIC_START = "com.zenvivik.android.utils.musicService.start_music";

	public static final String ACTION_MUSIC_PAUSE = "com.zenvivik.android.utils.musicService.pause_music";

	public static final String ACTION_MUSIC_RESUME = "com.zenvivik.android.utils.musicService.resume_music";

	public static final String KEY_MUSIC = "com.zenvivik.android.utils.musicService.key";

    private static final String TAG = MusicService.class.getSimpleName();

	/**
	 * Null when nothing is loaded; stopPlay releases the player and sets this back to null.
	 */
	MediaPlayer music;

	myBroadcastReceiver receiver = new myBroadcastReceiver();

	/**
	 * Holds -1 when no track is recorded; startMusic compares against it to decide between
	 * resuming and reloading.
	 */
	int previousResId = -1;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind.
		return null;
	}

	@Override
	public void onCreate() {
		IntentFilter ifilter = new IntentFilter();

		ifilter.addAction(ACTION_PRESTART);
		ifilter.addAction(ACTION_MUSIC_PAUSE);
		ifilter.addAction(ACTION_MUSIC_RESUME);
		ifilter.addAction(ACTION_MUSIC_START);
		// not exported: the prestart action starts the activity it names, so only this app may send it
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Below API 33, the receiver is guarded instead by a permission string built from the
			// package name, which a sender must hold for its broadcast to be delivered.
			registerReceiver(receiver, ifilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		LogUtils.i(TAG, "onCreate");
		super.onCreate();
		isMusicServiceStarted = true;

	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		stopPlay();
		isMusicServiceStarted = false;
		previousResId = -1;

		LogUtils.i(TAG, "onDestroy");
		super.onDestroy();

	}

	private class myBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equalsIgnoreCase(ACTION_PRESTART)) {
				preStartHandle(intent);
			} else if (intent.getAction().equalsIgnoreCase(
					ACTION_MUSIC_START)) {
				// A start request without extras is ignored.
				if (intent.getExtras() != null) {
					startMusic(intent.getExtras().getInt(KEY_MUSIC));
				}
			} else if (intent.getAction().equalsIgnoreCase(
					ACTION_MUSIC_PAUSE)) {
				pauseMusic();
			} else if (intent.getAction().equalsIgnoreCase(
					ACTION_MUSIC_RESUME)) {
				resumeMusic();
			}
		}
	}

	private void preStartHandle(Intent intent) {
		if (intent.getExtras() == null) {
            LogUtils.d(TAG,
					"prestart must contains packageName and className");
			return;
		}
		String packageName = intent.getExtras().getString(
				KEY_PRESTART_PACKAGE);
		String className = intent.getExtras().getString(
				KEY_PRESTART_CLASS);
		if (packageName == null || className == null) {
            LogUtils.d(TAG,
					"prestart must contains packageName and className");
		} else {
			Intent mIntent = new Intent();
			mIntent.setClassName(packageName, className);
			// NEW_TASK is required because a Service context has no activity task to launch into.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A failure such as an unknown class is logged and dropped, so a bad request cannot
			// crash the service.
			try {
				startActivity(mIntent);
			} catch (Exception ex) {
                LogUtils.e(TAG, ex.toString());
			}
		}
	}

	protected void resumeMusic() {
		if (music != null) {
			try {
				music.start();
			} catch (Exception ex) {
                LogUtils.e(TAG, "Resume music:" + ex.toString());
			}
		}
	}

	protected void pauseMusic() {
		// Pauses only while playing, since pause in other player states is an invalid call.
		if (music != null && music.isPlaying()) {
			try {
				music.pause();
			} catch (Exception ex) {
                LogUtils.e(TAG, "Pause music:" + ex.toString());
			}
		}
	}

	protected void startMusic(int resid) {
        // Example: starting id 5 twice plays it on the first request and only resumes it on the
        // second, which keeps the position. Starting 7 afterwards reloads.
        if (resid == previousResId) {
			resumeMusic();
		} else {
			startPlay(resid);
		}
	}

	private void startPlay(int resID) {
		// a track restarted after an error is not restarted again when it fails too
		final boolean restarted = resID == previousResId;
		try {
			// The old player is released before the new one is created, so at most one player
			// exists at a time.
			stopPlay();
			music = MediaPlayer.create(getApplicationContext(), resID);
			music.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Example: track 5 starts, then fails. restarted is false, so startPlay(5)
					// builds a new player whose restarted is true. If that player also fails,
					// playback stops and the id resets to -1.
					if (restarted) {
						stopPlay();
						previousResId = -1;
					} else {
						startPlay(previousResId);
					}
					// Returning true marks the error as handled, so MediaPlayer does not go on to
					// call a completion listener.
					return true;
				}
			});
			music.setLooping(true);
			music.start();
			// The error listener's retry reads this id, so it must be recorded once playback has
			// started.
			previousResId = resID;
		} catch (Exception ex) {
            LogUtils.e(TAG, "start music: " + ex.toString());
		}
	}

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
			// This runs in finally, so the player is released even if stop throws, and later calls
			// see no player.
			music = null;
		}
	}

}
