/*
 * Wraps one platform MediaPlayer for local files, created in the constructor. Every control and
 * query call is passed straight to it. The platform listeners are set once and read the
 * IMediaPlayer listener fields only when an event fires, so listeners set later still receive
 * events, with this wrapper as the source. Platform errors become an Exception that carries the
 * what and extra codes.
 */
package com.dralatro.hlsplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * IMediaPlayer over android.media.MediaPlayer, for local files; the platform callbacks are passed
 * on to the IMediaPlayer listeners.
 */
public class MediaPlayerImpl extends IMediaPlayer {

    private MediaPlayer mMediaPlayer;

    public MediaPlayerImpl() {
        // One platform player per wrapper. After release() it cannot be used again, and no new one
        // is made.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Each forwarded event is dropped when no listener is set.
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(MediaPlayerImpl.this);
                }
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(MediaPlayerImpl.this, width, height);
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(MediaPlayerImpl.this);
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mOnErrorListener != null) {
                    // The numeric codes are kept only in the exception message text.
                    mOnErrorListener.onError(MediaPlayerImpl.this,
                            new Exception("MediaPlayer error what=" + what + " extra=" + extra));
                }
                // handled, so no completion follows the error
                return true;
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(MediaPlayerImpl.this, percent);
                }
            }
        });
    }

    @Override
    public void setAudioStreamType(int streamType) {
        mMediaPlayer.setAudioStreamType(streamType);
    }

    @Override
    public void setDataSource(Context context, String path) throws IOException {
        // The context is not used. The path string goes directly to the platform player.
        mMediaPlayer.setDataSource(path);
    }

    @Override
    public void prepare() throws IOException {
        mMediaPlayer.prepare();
    }

    @Override
    public void prepareAsync() {
        // The forwarded onPrepared callback signals when the asynchronous prepare has finished.
        mMediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mMediaPlayer.start();
    }

    @Override
    public void seekTo(int msec) {
        mMediaPlayer.seekTo(msec);
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public void stop() {
        mMediaPlayer.stop();
    }

    @Override
    public void reset() {
        mMediaPlayer.reset();
    }

    @Override
    public void release() {
        mMediaPlayer.release();
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    /**
     * A holder whose surface is not created yet is skipped; the surfaceCreated callback of the
     * view sets it again.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
        // A null holder is passed on unchanged, which detaches the display.
        Surface surface = holder == null ? null : holder.getSurface();
        if (surface != null && !surface.isValid()) {
            return;
        }
        mMediaPlayer.setDisplay(holder);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }
}
