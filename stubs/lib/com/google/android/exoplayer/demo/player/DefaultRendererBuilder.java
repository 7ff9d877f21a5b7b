// Stand-in for ExoPlayer 1.x's demo DefaultRendererBuilder: only carries the content url to DemoPlayer.
package com.google.android.exoplayer.demo.player;

import android.content.Context;
import android.net.Uri;
import android.widget.TextView;

public class DefaultRendererBuilder implements DemoPlayer.RendererBuilder {

    private final String url;

    public DefaultRendererBuilder(Context context, Uri uri, TextView debugTextView) {
        this.url = uri.toString();
    }

    @Override
    public String getUrl() {
        return url;
    }
}
