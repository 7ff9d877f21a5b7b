/*
 * Hosts video playback in a layout that picks a player backend by path and stacks a surface view
 * under a shutter that swallows touches. It exposes the MediaPlayerControl API so a media
 * controller can drive it. setVideoPath releases any old player, builds an ExoPlayerImpl for paths
 * starting with "http" or a MediaPlayerImpl otherwise, wires this view as every player listener
 * and prepares asynchronously. The player's callbacks then advance mCurrentState: onPrepared lifts
 * the shutter, applies a pending seek and starts playback if the view is enabled, while
 * onCompletion and onError hide the controller and relay to the outer listeners. Control calls
 * made before preparation only record intent in mTargetState or mSeekWhenPrepared.
 */
package com.dralatro.hlsplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.google.android.exoplayer.VideoSurfaceView;
import com.google.android.exoplayer.demo.DemoUtil;

import java.io.IOException;

public class CompositedVideoView extends RelativeLayout implements MediaController.MediaPlayerControl,
        SurfaceHolder.Callback, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnCompletionListener {
    private String TAG = "CompositedVideoView";

    // all possible internal states
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    /**
     * mCurrentState is the state the player has reached, and mTargetState is what the caller last
     * asked for. Calling start or pause before preparation sets only the target.
     */
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    private IMediaPlayer mPlayer;

    private VideoSurfaceView mSurfaceView;

    private ExoMediaController mController;
    private View mShutterView;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private int mSeekWhenPrepared;  // recording the seek position while preparing
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    /**
     * Last percent from onBufferingUpdate, reset to 0 for each new path.
     */
    private int mCurrentBufferPercent;


    public CompositedVideoView(Context context) {
        super(context);
        init();
    }

    public CompositedVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CompositedVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    private void init() {
        // covers the video until it is prepared and swallows touches
        mShutterView = new View(getContext());
        mShutterView.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
        mShutterView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mSurfaceView = new VideoSurfaceView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        mSurfaceView.setLayoutParams(params);
        mSurfaceView.getHolder().addCallback(this);
        DemoUtil.setDefaultCookieManager();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The views are attached on the first size change, surface first so the shutter draws
        // above it. On later size changes both views already have this parent, so addView throws
        // IllegalStateException and the catch absorbs it. Because the surface's addView throws
        // first, a shutter that onPrepared removed is not re-added here.
        try {
            addView(mSurfaceView);
            addView(mShutterView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVideoPath(String path) {
        setVideoPath(path, 0);
    }

    /**
     * startPosition is kept in mSeekWhenPrepared and applied by onPrepared: setVideoPath(p, 5000)
     * seeks to 5000 ms once the player is ready. An empty or null path takes the MediaPlayerImpl
     * branch.
     */
    public void setVideoPath(String path , int startPosition) {
        mSeekWhenPrepared = startPosition;
        boolean isStream ;
        if (TextUtils.isEmpty(path)){
            isStream = false;
        }else {
            if (path.startsWith("http") || path.startsWith("https")){
                isStream = true;
            }else {
                isStream = false;
            }
        }
        release();
        try {
            if (isStream){
                mPlayer = new ExoPlayerImpl();
            }else {
                mPlayer = new MediaPlayerImpl();
            }
            if (mController != null) {
                // The controller stays disabled until onPrepared enables it.
                mController.setEnabled(false);
            }
            // The listeners are set before setDataSource and prepareAsync, so no callback fired
            // during preparation is missed.
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnVideoSizeChangedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnBufferingUpdateListener(this);
            mCurrentBufferPercent = 0;
            mPlayer.setDataSource(getContext(), path);
            attachMediaController();
            mPlayer.prepareAsync();
            // The display is handed over here in case the surface already exists. surfaceCreated
            // covers a surface that appears later, and onPrepared sets it again.
            mPlayer.setDisplay(mSurfaceView.getHolder());
            mCurrentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "Unable to open content: " + path, e);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // Open failures are reported through the same path as player errors, so the outer
            // error listener hears about them too.
            onError(mPlayer, e);
        }
    }


    /**
     * Drops the player and puts the shutter back over the surface if onPrepared had removed it,
     * ready for the next setVideoPath.
     */
    public void releaseAndPrepare() {
        release();
        if (indexOfChild(mShutterView)==-1) {
            addView(mShutterView);
        }
    }

    public void release() {
        if (mController != null){
            mController.hide();
        }

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Each touch toggles the controller, but only once the player is prepared. Returning false
        // leaves the touch unconsumed, so the view gets no further events of that gesture and one
        // tap toggles once.
        if (isInPlaybackState() && mController != null) {
            if (mController.isShowing()) {
                mController.hide();
            } else {
                mController.show();
            }
        }
        return false;
    }

    public ExoMediaController getMediaController(){
        return mController;
    }

    public void setMediaController(ExoMediaController controller) {
        if (mController != null) {
            mController.hide();
        }
        mController = controller;
        if (mController != null) {
            // The controller anchors to the parent view when there is one, otherwise to this view.
            View anchorView = getParent() instanceof View ?
                    (View)getParent() : CompositedVideoView.this;
            mController.setAnchorView(anchorView);
            attachMediaController();
        }
    }

    /**
     * Unlike getCurrentPosition, this reads the player in any state, including during preparation
     * or after an error. It returns 0 only when there is no player.
     */
    public int getTimeViewed() {
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    public void setShutterViewBackground(int resId) {
        mShutterView.setBackgroundResource(resId);
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    @Override
    public void start() {
        // A pending seek from setVideoPath or an early seekTo is applied right after start. The
        // target is recorded even when the player is not ready.
        if (isInPlaybackState()) {
            mPlayer.start();
            mCurrentState = STATE_PLAYING;
            if (mSeekWhenPrepared != 0) {
                mPlayer.seekTo(mSeekWhenPrepared);
                mSeekWhenPrepared = 0;
            }
        }
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        if (isInPlaybackState()) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                mCurrentState = STATE_PAUSED;
            }
        } else if (mPlayer != null && mCurrentState ==  STATE_IDLE) {
            Log.d("pause--", "is in ide state !");
        } else if (mPlayer != null && mCurrentState ==  STATE_PREPARED) {
            Log.d("pause--", "is in prepared state !");
        } else if (mPlayer != null && mCurrentState ==  STATE_PLAYING) {
            Log.d("pause--", "is in playing state !");
        } else if (mPlayer != null && mCurrentState ==  STATE_COMPLETED) {
            Log.d("pause--", "is in complete state !");
        } else if (mPlayer != null && mCurrentState ==  STATE_ERROR) {
            Log.d("pause--", "is in error state !");
        } else if (mPlayer == null) {
            Log.d("pause--", "m player == null !");
        }
        mTargetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        int mDuration;
        // -1 means the duration is unknown until preparation finishes.
        if (isInPlaybackState()) {
            mDuration = mPlayer.getDuration();
        }  else {
            mDuration = -1;
        }
        return mDuration;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        // When a prepared player exists, the seek goes straight to it, and the player is started
        // first if the caller had not asked to play and the view is enabled. Before that point,
        // the position is stored and onPrepared replays it.
        if (isInPlaybackState()) {
            if (mTargetState != STATE_PLAYING && isEnabled()) {
                mPlayer.start();
            }
            mPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return mPlayer != null ? mCurrentBufferPercent : 0;
    }

    @Override
    public boolean canPause() {
        // Pause is offered only while playing or paused, not from the prepared or completed
        // states.
        return mCurrentState == STATE_PLAYING || mCurrentState == STATE_PAUSED;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        throw new UnsupportedOperationException();
    }

    /**
     * State becomes PREPARED before the pending seek and start, because both check
     * isInPlaybackState. Trace with mSeekWhenPrepared at 5000: seekTo(5000) seeks and clears it to
     * 0, so start() does not seek a second time.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        removeView(mShutterView);
        mPlayer.setDisplay(mSurfaceView.getHolder());
        mCurrentState = STATE_PREPARED;
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mPlayer);
        }

        if (mSeekWhenPrepared != 0) {
            seekTo(mSeekWhenPrepared);
        }

        // Playback starts automatically only while the view is enabled. A disabled view stays
        // prepared until start() is called.
        if (isEnabled()) {
            start();
        }

        if (mController != null) {
            mController.setEnabled(true);
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        mCurrentBufferPercent = percent;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // COMPLETED still counts as a playback state, so start() and seekTo keep working after the
        // end.
        mCurrentState = STATE_COMPLETED;
        mTargetState = STATE_COMPLETED;
        if (mController != null) {
            mController.hide();
        }
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(mPlayer);
        }
    }

    @Override
    public void onError(IMediaPlayer mp, Exception e) {
        mCurrentState = STATE_ERROR;
        mTargetState = STATE_ERROR;
        if (mController != null) {
            mController.hide();
        }
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(mPlayer, e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e(TAG, "surfaceCreated, mPlayer = " + mPlayer);
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaching on destroy stops the player from drawing into a surface that is gone.
        // surfaceCreated attaches the next one.
        if (mPlayer != null) {
            mPlayer.setDisplay(null);
        }
    }

    private void attachMediaController() {
        if (mController != null) {
            mController.setMediaPlayer(this);
            // The controller is enabled only when a prepared player is present.
            mController.setEnabled(isInPlaybackState());
        }
    }

    private boolean isInPlaybackState() {
        // True for PREPARED, PLAYING, PAUSED and COMPLETED when a player exists. The playback
        // controls gate on this check.
        return (mPlayer != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }

}
