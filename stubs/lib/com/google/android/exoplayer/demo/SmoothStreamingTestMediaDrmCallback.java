// Stand-in for ExoPlayer 1.x's demo SmoothStreamingTestMediaDrmCallback: no DRM is done.
package com.google.android.exoplayer.demo;

public class SmoothStreamingTestMediaDrmCallback {
}
