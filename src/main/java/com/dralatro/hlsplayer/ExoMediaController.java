/*
 * A FrameLayout controller that starts hidden and only has controls after setAnchorView has built
 * them, wired them up and laid the controller over the anchor. setMediaPlayer supplies the player
 * that every button, label and the seek bar read from. show() starts a refresh loop that runs once
 * a second and a fade-out timer. hide() cancels both. While the seek bar is being dragged,
 * mDragging stops the refresh so player updates do not fight the thumb, and each user move seeks
 * the player at once.
 */
package com.dralatro.hlsplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralatro.famousteachervideo.R;

import java.util.Locale;

/**
 * A media controller like android.widget.MediaController that lies over its anchor view instead of
 * opening a window. Subclasses build the controls in makeControllerView(); the standard ones are
 * found by their mediacontroller_* ids and wired here.
 */
public class ExoMediaController extends FrameLayout {

    /**
     * Time in milliseconds before the controller hides itself after show().
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * The seek bar always runs from 0 to 1000, whatever the duration, so position and buffer are
     * both scaled to this range.
     */
    private static final int SEEK_MAX = 1000;

    private MediaPlayerControl mPlayer;
    private ImageView mPauseButton;
    private SeekBar mProgress;
    private TextView mCurrentTime;
    private TextView mEndTime;
    private TextView mFileName;
    private String mFileNameText;
    /**
     * Set only between the start and end of a seek-bar touch. setProgress and mShowProgress both
     * check it.
     */
    private boolean mDragging;

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            // The loop reposts itself only while the controller is visible and not being dragged,
            // so hiding or dragging ends it and show() starts it again.
            if (!mDragging && isShowing()) {
                setProgress();
                updatePausePlay();
                postDelayed(this, 1000);
            }
        }
    };

    public ExoMediaController(Context context) {
        super(context);
        // isShowing is derived from visibility, so the controller counts as hidden until show().
        setVisibility(GONE);
    }

    public ExoMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /**
     * The controls; a subclass may inflate them into this view and return it.
     */
    protected View makeControllerView() {
        return null;
    }

    /**
     * Builds the controls and lays this controller over the anchor when it is a ViewGroup.
     */
    public void setAnchorView(View view) {
        // Clears earlier controls so calling this again does not stack a second set.
        removeAllViews();
        View controls = makeControllerView();
        // Nothing is added when the subclass returns null, returns this view itself (its controls
        // are already inside), or returns a view that already has a parent, which addView would
        // reject.
        if (controls != null && controls != this && controls.getParent() == null) {
            addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Runs after the controls are added so findViewById can reach them. Any id that is missing
        // leaves its field null, and every later use checks for that.
        initControllerView();

        // A view can have only one parent, so it is detached from the old anchor first.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // If the anchor is not a ViewGroup, the controller is left unattached.
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void initControllerView() {
        mPauseButton = (ImageView) findViewById(R.id.mediacontroller_play_pause);
        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doPauseResume();
                    show(DEFAULT_TIMEOUT);
                }
            });
        }
        mProgress = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
        if (mProgress != null) {
            mProgress.setMax(SEEK_MAX);
            mProgress.setOnSeekBarChangeListener(mSeekListener);
        }
        mCurrentTime = (TextView) findViewById(R.id.mediacontroller_time_current);
        mEndTime = (TextView) findViewById(R.id.mediacontroller_time_total);
        mFileName = (TextView) findViewById(R.id.mediacontroller_file_name);
        // A name given through setFileName before the controls existed is applied here.
        if (mFileName != null && mFileNameText != null) {
            mFileName.setText(mFileNameText);
        }
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        // Shows the right play or pause icon for the new player right away.
        updatePausePlay();
    }

    public void setFileName(String name) {
        mFileNameText = name;
        if (mFileName != null) {
            mFileName.setText(name);
        }
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Shows the controller for timeout ms; 0 keeps it until hide().
     */
    public void show(int timeout) {
        if (!isShowing()) {
            setVisibility(VISIBLE);
        }
        setProgress();
        updatePausePlay();
        // Removing before posting keeps at most one refresh loop running.
        removeCallbacks(mShowProgress);
        post(mShowProgress);
        // The fade timer restarts on every show, so each touch extends the time on screen.
        removeCallbacks(mFadeOut);
        if (timeout != 0) {
            postDelayed(mFadeOut, timeout);
        }
    }

    public void hide() {
        // Both are cancelled so a pending fade or refresh does nothing after hiding.
        removeCallbacks(mShowProgress);
        removeCallbacks(mFadeOut);
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        // The icon updates now instead of waiting for the next refresh tick.
        updatePausePlay();
    }

    private void updatePausePlay() {
        if (mPauseButton == null || mPlayer == null) {
            return;
        }
        mPauseButton.setImageResource(mPlayer.isPlaying()
                ? R.drawable.mediacontroller_pause : R.drawable.mediacontroller_play);
    }

    private void setProgress() {
        if (mPlayer == null || mDragging) {
            return;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (mProgress != null) {
            // An unknown or zero duration leaves the thumb where it is, which also avoids dividing
            // by zero.
            if (duration > 0) {
                // The long cast avoids int overflow once position passes about 2,147,483 ms. For
                // example, 90,000 ms of 3,600,000 gives 1000 * 90000 / 3600000 = 25.
                mProgress.setProgress((int) (SEEK_MAX * (long) position / duration));
            }
            // Buffer percentage 0–100 times 10 puts it on the same 0–1000 scale as the progress.
            mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        }
        if (mEndTime != null) {
            mEndTime.setText(stringForTime(duration));
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(stringForTime(position));
        }
    }

    /** mm:ss, or h:mm:ss from one hour on; an unknown (negative) time shows as 00:00. */
    private static String stringForTime(int timeMs) {
        // Example: 3,725,000 ms is 3725 s, which gives hours 1, minutes 2, seconds 5, shown as
        // "1:02:05". 65,000 ms gives "01:05".
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Timeout 0 keeps the controller up for the whole drag.
            show(0);
            mDragging = true;
            removeCallbacks(mShowProgress);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Changes made by setProgress come with fromUser false and must not seek the player
            // again.
            if (!fromUser || mPlayer == null) {
                return;
            }
            // Example: with a duration of 600,000 ms, progress 250 gives 600000 * 250 / 1000 =
            // 150,000 ms. The long product avoids overflow on long videos.
            long newPosition = (long) mPlayer.getDuration() * progress / SEEK_MAX;
            mPlayer.seekTo((int) newPosition);
            if (mCurrentTime != null) {
                mCurrentTime.setText(stringForTime((int) newPosition));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Cleared before show() so that show can refresh the progress and restart the loop.
            mDragging = false;
            show(DEFAULT_TIMEOUT);
        }
    };
}
