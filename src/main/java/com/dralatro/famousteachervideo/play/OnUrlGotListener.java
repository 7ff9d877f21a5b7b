package com.dralatro.famousteachervideo.play;

/**
 * UrlFetcher always passes a null url together with false.
 */
public interface OnUrlGotListener {
    /**
     *
     * @param result this URL is true or false
     * @param url maybe NULL
     */
    void onUrlGot(boolean result, String url);
}
