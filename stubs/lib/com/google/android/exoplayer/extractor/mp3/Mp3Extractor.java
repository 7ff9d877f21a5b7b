// Stand-in for ExoPlayer 1.x's Mp3Extractor: an empty marker, nothing is parsed.
package com.google.android.exoplayer.extractor.mp3;

import com.google.android.exoplayer.extractor.Extractor;

public class Mp3Extractor implements Extractor {
}
