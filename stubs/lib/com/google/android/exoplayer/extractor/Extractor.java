// Stand-in for ExoPlayer 1.x's Extractor: only the type that ExtractorRendererBuilder takes.
package com.google.android.exoplayer.extractor;

/**
 * Declares no methods, unlike the library interface with sniff, read and seek.
 */
public interface Extractor {
}
