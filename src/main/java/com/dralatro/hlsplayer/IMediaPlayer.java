/*
 * Declares the player operations that CompositedVideoView drives and stores the five callback
 * listeners that each backend fires. The setters only store the listener in a protected field.
 * Subclasses such as ExoPlayerImpl null-check and invoke those fields themselves, so passing null
 * silences a callback.
 */
package com.dralatro.hlsplayer;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * wrapper of exo/mediaplayer to enable standard mediaplayer callback
 */
public abstract class IMediaPlayer {

    public abstract void setAudioStreamType(int streamType);
    /**
     * CompositedVideoView catches the IOException from setDataSource and turns it into an error
     * callback.
     */
    public abstract void setDataSource(Context context, String path) throws IOException;
    public abstract void prepare() throws IOException;
    /**
     * Returns without waiting; readiness is signalled through OnPreparedListener.
     */
    public abstract void prepareAsync();
    public abstract void start();
    public abstract void seekTo(int msec);
    public abstract void pause();
    public abstract void stop();
    public abstract void reset();
    public abstract void release();
    public abstract int getCurrentPosition();
    public abstract int getDuration();
    public abstract boolean isPlaying();
    public abstract void setDisplay(SurfaceHolder holder);
    public abstract void setScreenOnWhilePlaying(boolean screenOn);
    public abstract int getVideoWidth();
    public abstract int getVideoHeight();

    /**
     * One listener per event, so a second setter call replaces the first.
     */
    protected OnPreparedListener mOnPreparedListener;
    protected OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    protected OnCompletionListener mOnCompletionListener;
    protected OnErrorListener mOnErrorListener;
    protected OnBufferingUpdateListener mOnBufferingUpdateListener;

    public void setOnPreparedListener(OnPreparedListener preparedListener) {
        mOnPreparedListener = preparedListener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener completionListener) {
        mOnCompletionListener = completionListener;
    }

    public void setOnErrorListener(OnErrorListener errorListener) {
        mOnErrorListener = errorListener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener bufferingUpdateListener) {
        mOnBufferingUpdateListener = bufferingUpdateListener;
    }


  /**
   * Percent runs from 0 to 100, and ExoPlayerImpl reports 100 once buffering ends.
   */
  public interface OnBufferingUpdateListener {
    public void onBufferingUpdate(IMediaPlayer mp, int percent);
  }

  public interface OnCompletionListener {
    public void onCompletion(IMediaPlayer mp);
  }

  /**
   * Errors carry the exception itself rather than MediaPlayer's what and extra codes.
   */
  public interface OnErrorListener {
    public void onError(IMediaPlayer mp, Exception e);
  }

  public interface OnPreparedListener {
    public void onPrepared(IMediaPlayer mp);
  }

  public interface OnVideoSizeChangedListener {
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
  }

}
