// Stand-in for ExoPlayer 1.x's AdtsExtractor: an empty marker, nothing is parsed.
package com.google.android.exoplayer.extractor.ts;

import com.google.android.exoplayer.extractor.Extractor;

public class AdtsExtractor implements Extractor {
}
