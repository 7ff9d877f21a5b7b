// Stand-in for ExoPlayer 1.x's demo ExtractorRendererBuilder: only carries the content url to DemoPlayer.
package com.google.android.exoplayer.demo.player;

import android.net.Uri;
import android.widget.TextView;

import com.google.android.exoplayer.extractor.Extractor;

/**
 * Ignores userAgent, debugTextView and extractor, and builds no renderers.
 */
public class ExtractorRendererBuilder implements DemoPlayer.RendererBuilder {

    private final String url;

    public ExtractorRendererBuilder(String userAgent, Uri uri, TextView debugTextView,
            Extractor extractor) {
        this.url = uri.toString();
    }

    @Override
    public String getUrl() {
        return url;
    }
}
