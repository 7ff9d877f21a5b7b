// Stand-in for ExoPlayer 1.x's demo HlsRendererBuilder: only carries the content url to DemoPlayer.
package com.google.android.exoplayer.demo.player;

import android.widget.TextView;

public class HlsRendererBuilder implements DemoPlayer.RendererBuilder {

    private final String url;

    public HlsRendererBuilder(String userAgent, String url, TextView debugTextView) {
        // Ignores userAgent and debugTextView; no playlist is fetched or parsed.
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
