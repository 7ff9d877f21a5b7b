/*
 * Adapts the ExoPlayer demo player to the IMediaPlayer callback API so it can be driven like a
 * MediaPlayer. setDataSource builds a fresh DemoPlayer with an HLS renderer builder and registers
 * this object and an EventLogger as listeners. prepare or prepareAsync starts preparation once,
 * guarded by misPreparing, and onStateChanged then turns ExoPlayer states into buffering, prepared
 * and completion callbacks. release removes the listeners, ends the logger session and nulls the
 * player; after that, control calls do nothing and position and duration read -1 until
 * setDataSource runs again.
 */
package com.dralatro.hlsplayer;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.SurfaceHolder;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.demo.DemoUtil;
import com.google.android.exoplayer.demo.EventLogger;
import com.google.android.exoplayer.demo.SmoothStreamingTestMediaDrmCallback;
import com.google.android.exoplayer.demo.WidevineTestMediaDrmCallback;
import com.google.android.exoplayer.demo.player.DashRendererBuilder;
import com.google.android.exoplayer.demo.player.DefaultRendererBuilder;
import com.google.android.exoplayer.demo.player.DemoPlayer;
import com.google.android.exoplayer.demo.player.ExtractorRendererBuilder;
import com.google.android.exoplayer.demo.player.HlsRendererBuilder;
import com.google.android.exoplayer.demo.player.SmoothStreamingRendererBuilder;
import com.google.android.exoplayer.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.extractor.ts.AdtsExtractor;

public class ExoPlayerImpl extends IMediaPlayer implements DemoPlayer.Listener{

    private DemoPlayer mExoPlayer;
    private EventLogger mEventLogger;
    /**
     * misPreparing is set when preparation is requested and cleared at the first READY state, so
     * onPrepared fires once per preparation. misBuffering is set on BUFFERING so that the next
     * READY reports 100 percent.
     */
    private boolean misPreparing;
    private boolean misBuffering;


    @Override
    public void setDataSource(Context context, String path) {
        if (mExoPlayer != null) {
            mExoPlayer.release();
        }
        // streams are always played as HLS
        int contentType = 2;
        Uri contentUri = Uri.parse(path);
        String[] strings = path.split("/");
        // The id is the last path segment: "a/b/c.m3u8" gives "uid:c.m3u8". Only the type-0
        // builder uses it.
        String contentId = "uid:" + strings[strings.length - 1];
        mExoPlayer = new DemoPlayer(getRendererBuilder(context, contentType, contentUri,contentId));
        mExoPlayer.addListener(this);

        mEventLogger = new EventLogger();
        mEventLogger.startSession();
        mExoPlayer.addListener(mEventLogger);
        mExoPlayer.setInfoListener(mEventLogger);
        mExoPlayer.setInternalErrorListener(mEventLogger);

        // The flags are reset so the new player can be prepared even if an earlier one was
        // mid-preparation.
        misPreparing = false;
        misBuffering = false;

    }

    @Override
    public void prepare() {
        // Repeated calls while a preparation is pending are ignored.
        if (mExoPlayer != null && !misPreparing){
            misPreparing = true;
            mExoPlayer.prepare();
        }
    }

    @Override
    public void prepareAsync() {
        if (mExoPlayer != null && !misPreparing){
            misPreparing = true;
            // The empty background step only defers prepare to a later main-thread turn. Called on
            // the main thread, prepareAsync returns before preparation begins, so the caller's
            // following setDisplay runs first.
            new AsyncTask<Void,Void,Void>(){

                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Prepared on the main thread, where release() runs too, so mExoPlayer cannot be
                    // cleared between the check and the call; release() may have cleared it before.
                    if (mExoPlayer!=null){
                        mExoPlayer.prepare();
                    }
                }
            }.execute();
        }
    }

    @Override
    public void start() {
        if (mExoPlayer != null){
            mExoPlayer.getPlayerControl().start();
        }
    }

    @Override
    public void seekTo(int msec) {
        if (mExoPlayer != null){
            mExoPlayer.seekTo(msec);
        }
    }

    @Override
    public void pause() {
        if (mExoPlayer != null){
            if (mExoPlayer.getPlayerControl().isPlaying()){
                mExoPlayer.getPlayerControl().pause();
            }
        }
    }

    @Override
    public void stop() {
        if (mExoPlayer != null){
            mExoPlayer.stop();
        }
    }

    @Override
    public void reset() {
        // Reset behaves the same as release, so setDataSource must be called again before
        // preparing.
        release();
    }

    @Override
    public void release() {
        if (mExoPlayer != null){
            mExoPlayer.release();
            mExoPlayer.removeListener(this);
            mExoPlayer.removeListener(mEventLogger);
            mExoPlayer.setInfoListener(null);
            mExoPlayer.setInternalErrorListener(null);
            mExoPlayer = null;
            mEventLogger.endSession();
            mEventLogger = null;
            misPreparing = false;
            misBuffering = false;
        }
    }

    @Override
    public int getCurrentPosition() {
        // Returns -1 after release; otherwise the long millisecond position is cast to int.
        return mExoPlayer == null ? -1 :(int)mExoPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mExoPlayer == null ? -1 :(int)mExoPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mExoPlayer != null && mExoPlayer.getPlayerControl().isPlaying();
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        if (mExoPlayer != null){
            // A null holder detaches the surface.
            mExoPlayer.setSurface(holder == null ? null : holder.getSurface());
        }
    }

    @Override
    public void setAudioStreamType(int streamMusic) {
        //not implement
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {


    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }


    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == ExoPlayer.STATE_ENDED){
            if (mOnCompletionListener!=null){
                mOnCompletionListener.onCompletion(this);
            }
        }else if (playbackState == ExoPlayer.STATE_BUFFERING ){
            misBuffering = true;
            int percent = mExoPlayer.getBufferedPercentage();
            if (percent == 100){
                misBuffering = false;
            }
            if (isPlaying()){
                percent = 100;
            }
            if (mOnBufferingUpdateListener!=null){
                mOnBufferingUpdateListener.onBufferingUpdate(this,percent);
            }
        }else if (misBuffering && playbackState == ExoPlayer.STATE_READY){
            misBuffering = false;
            if (mOnBufferingUpdateListener!=null){
                mOnBufferingUpdateListener.onBufferingUpdate(this,100);
            }
        }

        if (misPreparing && playbackState == ExoPlayer.STATE_READY){
            misPreparing = false;
            if (mOnPreparedListener != null){
                mOnPreparedListener.onPrepared(this);
            }
        }
    }

    @Override
    public void onError(Exception e) {
        if (mOnErrorListener!=null){
            mOnErrorListener.onError(this,e);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        // The pixel aspect ratio is dropped; listeners get only width and height.
        if (mOnVideoSizeChangedListener!=null){
            mOnVideoSizeChangedListener.onVideoSizeChanged(this,width,height);
        }
    }

    // Internal methods

    private DemoPlayer.RendererBuilder getRendererBuilder(Context context,int type,Uri contentUri, String contentId) {
        String userAgent = DemoUtil.getUserAgent(context);
        // Maps the content type to a renderer builder: 0 is DASH with a Widevine DRM callback, 1
        // is SmoothStreaming, 2 is HLS, 3 to 5 play MP4, MP3 and ADTS through extractors, and any
        // other value uses the default builder. setDataSource always passes 2.
        switch (type) {
            case 1:
                return new SmoothStreamingRendererBuilder(userAgent, contentUri.toString(),
                        new SmoothStreamingTestMediaDrmCallback(), null);
            case 0:
                return new DashRendererBuilder(userAgent, contentUri.toString(),
                        new WidevineTestMediaDrmCallback(contentId), null, null);
            case 2:
                return new HlsRendererBuilder(userAgent, contentUri.toString(), null);
            case 3:
                return new ExtractorRendererBuilder(userAgent, contentUri, null, new Mp4Extractor());
            case 4:
                return new ExtractorRendererBuilder(userAgent, contentUri, null, new Mp3Extractor());
            case 5:
                return new ExtractorRendererBuilder(userAgent, contentUri, null, new AdtsExtractor());
            default:
                return new DefaultRendererBuilder(context, contentUri, null);
        }
    }
}
