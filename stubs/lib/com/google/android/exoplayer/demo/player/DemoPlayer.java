// Stand-in for ExoPlayer 1.x's demo DemoPlayer. Nothing is decoded or rendered: prepare() opens
// the stream's url (READY when it answers 2xx, the failure through onError otherwise), the duration
// is the sum of an HLS playlist's #EXTINF entries (else unknown) and a clock plays the position.
// Listener calls come on the main thread, as the real player's do.
package com.google.android.exoplayer.demo.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;

public class DemoPlayer {

    public interface RendererBuilder {
        String getUrl();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);
        void onError(Exception e);
        /**
         * Nothing here ever calls onVideoSizeChanged, while the real player reports the decoded
         * video's size through it.
         */
        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }

    public interface InfoListener {
    }

    public interface InternalErrorListener {
    }

    private final RendererBuilder rendererBuilder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private volatile boolean released;

    // Main thread only: the position is `position` at `startTime`, and runs on while playing.
    private int state = ExoPlayer.STATE_IDLE;
    private boolean playWhenReady;
    private long duration = ExoPlayer.UNKNOWN_TIME;
    private long position;
    private long startTime;

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            long left = duration - getCurrentPosition();
            if (left > 0) {
                mainHandler.postDelayed(this, left);
            } else {
                update(duration, playWhenReady, ExoPlayer.STATE_ENDED);
            }
        }
    };

    private final MediaController.MediaPlayerControl playerControl =
            new MediaController.MediaPlayerControl() {
        @Override
        public void start() {
            update(getCurrentPosition(), true, state);
        }

        @Override
        public void pause() {
            update(getCurrentPosition(), false, state);
        }

        @Override
        public int getDuration() {
            return (int) duration;
        }

        @Override
        public int getCurrentPosition() {
            return (int) DemoPlayer.this.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            DemoPlayer.this.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            return playing();
        }

        @Override
        public int getBufferPercentage() {
            return getBufferedPercentage();
        }

        @Override
        public boolean canPause() {
            return true;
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
            return 0;
        }
    };

    public DemoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    /** Returns at once (may be called from any thread); the outcome reaches the listeners. */
    public void prepare() {
        final String url = rendererBuilder.getUrl();
        postUpdate(ExoPlayer.STATE_PREPARING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final long length = load(url);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!released) {
                                duration = length;
                                update(position, playWhenReady, ExoPlayer.STATE_BUFFERING);
                                postUpdate(ExoPlayer.STATE_READY);
                            }
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!released) {
                                update(position, playWhenReady, ExoPlayer.STATE_IDLE);
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!released) {
                                            for (Listener listener : listeners) {
                                                listener.onError(e);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }).start();
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        return playerControl;
    }

    public void seekTo(long positionMs) {
        long pos = Math.max(0, positionMs);
        if (duration != ExoPlayer.UNKNOWN_TIME) {
            pos = Math.min(pos, duration);
        }
        update(pos, playWhenReady, state == ExoPlayer.STATE_ENDED ? ExoPlayer.STATE_READY : state);
    }

    public long getCurrentPosition() {
        if (!playing()) {
            return position;
        }
        long pos = position + SystemClock.elapsedRealtime() - startTime;
        return duration == ExoPlayer.UNKNOWN_TIME ? pos : Math.min(pos, duration);
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Gives 100 once ready or ended and 0 before that, where the real player reports the share
     * actually buffered.
     */
    public int getBufferedPercentage() {
        return state == ExoPlayer.STATE_READY || state == ExoPlayer.STATE_ENDED ? 100 : 0;
    }

    public void stop() {
        update(getCurrentPosition(), playWhenReady, ExoPlayer.STATE_IDLE);
    }

    /** No listener hears anything afterwards. */
    public void release() {
        // Only cancels the queued callbacks; the real release also frees the underlying ExoPlayer
        // and its renderers.
        released = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Both of these setters drop their argument. The real DemoPlayer keeps the listeners and
     * reports renderer info and internal errors to them.
     */
    public void setInfoListener(InfoListener listener) {
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
    }

    /**
     * Ignores the surface; the real DemoPlayer passes it to the video renderer, so nothing is
     * drawn here.
     */
    public void setSurface(Surface surface) {
    }

    private boolean playing() {
        return playWhenReady && state == ExoPlayer.STATE_READY;
    }

    private void postUpdate(final int newState) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    update(position, playWhenReady, newState);
                }
            }
        });
    }

    /** Main thread: sets the clock and state; a change is told to the listeners in a new message. */
    private void update(long pos, final boolean play, final int newState) {
        boolean changed = play != playWhenReady || newState != state;
        position = pos;
        startTime = SystemClock.elapsedRealtime();
        playWhenReady = play;
        state = newState;
        mainHandler.removeCallbacks(endCheck);
        if (playing() && duration != ExoPlayer.UNKNOWN_TIME) {
            mainHandler.postDelayed(endCheck, duration - pos);
        }
        if (changed) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released) {
                        for (Listener listener : listeners) {
                            listener.onStateChanged(play, newState);
                        }
                    }
                }
            });
        }
    }

    /** Opens the url: the duration of an HLS playlist in ms, else UNKNOWN_TIME; throws if not 2xx. */
    private static long load(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("Response code " + code + " for " + url);
            }
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line = reader.readLine();
            if (line == null || !line.trim().startsWith("#EXTM3U")) {
                return ExoPlayer.UNKNOWN_TIME;
            }
            double seconds = 0;
            boolean found = false;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    seconds += Double.parseDouble(
                            line.substring(8, comma < 0 ? line.length() : comma).trim());
                    found = true;
                }
            }
            return found ? Math.round(seconds * 1000) : ExoPlayer.UNKNOWN_TIME;
        } finally {
            connection.disconnect();
        }
    }
}
