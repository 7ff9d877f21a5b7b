/*
 * Logging entry points at five levels. Each level takes either a string tag or an object; for the
 * object form, createTag derives a tag name from the object's class.
 */
package com.zenvivik.util;

import android.content.Context;

public class LogUtils {

    public static boolean isDebug;

    public static void configLogger(Context context, String configPath, boolean enable) {
    }

    public static void d(String tag, String msg) {
    }

    public static void d(Object cls, String msg) {
        createTag(cls);
    }


    public static void v(String tag, String msg) {
    }

    public static void v(Object cls, String msg) {
        createTag(cls);
    }

    public static void i(String tag, String msg) {
    }

    public static void i(Object cls, String msg) {
        createTag(cls);
    }

    public static void w(String tag, String msg) {
    }

    public static void w(Object cls, String msg) {
        createTag(cls);
    }

    public static void e(String tag, String msg) {
    }

    public static void e(Object cls, String msg) {
        createTag(cls);
    }

    public static void e(String tag, Throwable tr) {
    }

    /**
     * A null cls throws NullPointerException at getClass. A named class gives its simple name, for
     * example "CustomActionBar".
     */
    private static String createTag(Object cls) {
        Class<?> classCls = cls.getClass();
        String tag = classCls.getSimpleName();
        if (tag.length() < 1) {
            // Anonymous classes have an empty simple name. In that case the first directly
            // implemented interface is used, so an anonymous Runnable gives "Runnable".
            Class<?>[] interfaces = classCls.getInterfaces();
            if (interfaces.length > 0) {
                tag = interfaces[0].getSimpleName();
            }
        }
        if (tag.length() < 1) {
            // An anonymous subclass declares no interfaces itself, so this fallback applies; an
            // anonymous Thread subclass gives "Thread". Every anonymous class has a superclass, at
            // least Object.
            tag = classCls.getSuperclass().getSimpleName();
        }
        return tag;
    }
}
