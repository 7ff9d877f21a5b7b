package com.zenvivik.util;

public class StringUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Joins a and b with exactly one sep between them, whether or not a ends or b starts with it.
     * A null part counts as empty.
     */
    public static String combine(String a, String b, String sep) {
        if (a == null) {
            a = "";
        }
        if (b == null) {
            b = "";
        }
        // sep must not be empty, since endsWith("") is always true and the loop would never end.
        // combine("a//", "/b", "/") gives "a/b".
        while (a.endsWith(sep)) {
            a = a.substring(0, a.length() - sep.length());
        }
        while (b.startsWith(sep)) {
            b = b.substring(sep.length());
        }
        return a + sep + b;
    }
}
