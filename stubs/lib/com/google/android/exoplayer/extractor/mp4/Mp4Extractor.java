// Stand-in for ExoPlayer 1.x's Mp4Extractor: an empty marker, nothing is parsed.
package com.google.android.exoplayer.extractor.mp4;

import com.google.android.exoplayer.extractor.Extractor;

public class Mp4Extractor implements Extractor {
}
