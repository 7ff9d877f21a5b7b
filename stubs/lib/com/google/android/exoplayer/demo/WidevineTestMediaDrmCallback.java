// Stand-in for ExoPlayer 1.x's demo WidevineTestMediaDrmCallback: no DRM is done.
package com.google.android.exoplayer.demo;

public class WidevineTestMediaDrmCallback {

    public WidevineTestMediaDrmCallback(String contentId) {
    }
}
