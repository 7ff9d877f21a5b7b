/*
 * Loading-animation view: for each frame index that CycleImage passes to onCircle, it shows the
 * matching frame drawable as the background.
 */
package com.dralatro.famousteachervideo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dralatro.famousteachervideo.R;
import com.dralatro.famousteachervideo.widget.CycleImage;

public class CircleView extends CycleImage {

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Index 0 shows loading0001 itself; index 3 shows the resource whose id is three above it.
     */
    @Override
    public void onCircle(int index) {
        // drawables for the frames are consecutive resource ids
        setBackgroundResource(R.drawable.loading0001 + index);
    }
}
