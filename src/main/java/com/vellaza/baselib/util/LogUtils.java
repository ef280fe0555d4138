package com.vellaza.baselib.util;

/**
 * Log tag helper.
 */
public class LogUtils {

    /**
     * The class's simple name, used as its log tag.
     */
    public static String makeLogTag(Class<?> cls) {
        return cls.getSimpleName();
    }
}
