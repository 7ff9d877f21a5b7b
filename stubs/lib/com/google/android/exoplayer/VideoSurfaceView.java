// Stand-in for ExoPlayer 1.x's VideoSurfaceView: a plain SurfaceView.
package com.google.android.exoplayer;

import android.content.Context;
import android.view.SurfaceView;

/**
 * No aspect-ratio sizing here, unlike ExoPlayer's view.
 */
public class VideoSurfaceView extends SurfaceView {

    public VideoSurfaceView(Context context) {
        super(context);
    }
}
