// Stand-in for ExoPlayer 1.x's demo EventLogger: listens to the player and logs nothing.
package com.google.android.exoplayer.demo;

import com.google.android.exoplayer.demo.player.DemoPlayer;

public class EventLogger implements DemoPlayer.Listener, DemoPlayer.InfoListener,
        DemoPlayer.InternalErrorListener {

    public void startSession() {
    }

    public void endSession() {
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
    }
}
