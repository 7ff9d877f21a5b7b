package com.zenvivik.util;

public class URLUtils {

    /**
     * One normal form of a download url: trimmed, backslashes turned into '/', and repeated '/'
     * collapsed into one, except the "//" after a scheme ("http://").
     */
    public static String formatUrl(String url) {
        if (url == null) {
            return null;
        }
        String s = url.trim().replace('\\', '/');
        String scheme = "";
        int idx = s.indexOf("://");
        if (idx > 0 && s.substring(0, idx).matches("[A-Za-z][A-Za-z0-9+.-]*")) {
            scheme = s.substring(0, idx + 3);
            s = s.substring(idx + 3);
        }
        return scheme + s.replaceAll("/{2,}", "/");
    }
}
