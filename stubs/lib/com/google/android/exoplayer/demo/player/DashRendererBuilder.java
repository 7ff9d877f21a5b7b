// Stand-in for ExoPlayer 1.x's demo DashRendererBuilder: only carries the content url to DemoPlayer.
package com.google.android.exoplayer.demo.player;

import android.widget.TextView;

import com.google.android.exoplayer.demo.WidevineTestMediaDrmCallback;

public class DashRendererBuilder implements DemoPlayer.RendererBuilder {

    private final String url;

    public DashRendererBuilder(String userAgent, String url, WidevineTestMediaDrmCallback drmCallback,
            TextView debugTextView, Object audioCapabilities) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
