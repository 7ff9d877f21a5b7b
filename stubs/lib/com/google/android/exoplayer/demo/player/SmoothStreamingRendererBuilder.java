// Stand-in for ExoPlayer 1.x's demo SmoothStreamingRendererBuilder: only carries the content url to DemoPlayer.
package com.google.android.exoplayer.demo.player;

import android.widget.TextView;

import com.google.android.exoplayer.demo.SmoothStreamingTestMediaDrmCallback;

public class SmoothStreamingRendererBuilder implements DemoPlayer.RendererBuilder {

    private final String url;

    public SmoothStreamingRendererBuilder(String userAgent, String url,
            SmoothStreamingTestMediaDrmCallback drmCallback, TextView debugTextView) {
        // Ignores userAgent, drmCallback and debugTextView; no manifest is fetched.
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
