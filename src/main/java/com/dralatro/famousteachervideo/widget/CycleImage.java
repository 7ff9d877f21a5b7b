package com.dralatro.famousteachervideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dralatro.famousteachervideo.R;

/**
 * An image view that steps through count frames, one every delayTime ms, while it is attached to a
 * window. Each step calls onCircle(index); by default that turns the image by perRotation degrees
 * per frame, subclasses show their own frames instead.
 */
public class CycleImage extends ImageView {

    private int mDelayTime;
    private int mCount;
    private float mPerRotation;
    private int mIndex;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            onCircle(mIndex);
            // Wraps to 0 after count - 1; e.g. count 8 with perRotation 45 turns 0, 45 … 315, then
            // 0.
            mIndex = (mIndex + 1) % mCount;
            // Reschedules itself; only removeCallbacks() stops the loop.
            postDelayed(this, mDelayTime);
        }
    };

    public CycleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CycleImage);
        mDelayTime = a.getInt(R.styleable.CycleImage_delayTime, 100);
        // Defaults: 100 ms per frame, one frame, no rotation.
        mCount = a.getInt(R.styleable.CycleImage_count, 1);
        mPerRotation = a.getFloat(R.styleable.CycleImage_perRotation, 0);
        a.recycle();
    }

    public void onCircle(int index) {
        setRotation(index * mPerRotation);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Drops a pending step so a repeated attach never runs two loops.
        removeCallbacks(mStep);
        // Count 0 would make the modulo throw, so no loop starts.
        if (mCount > 0) {
            mIndex = 0;
            post(mStep);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mStep);
        super.onDetachedFromWindow();
    }
}
