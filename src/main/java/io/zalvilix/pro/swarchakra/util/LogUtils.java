/*
 * Thin wrappers over android.util.Log. makeLogTag uses the class's simple name as the tag, and
 * LOGD and LOGE log at debug and error level.
 */
package io.zalvilix.pro.swarchakra.util;

import android.util.Log;

/**
 * Logging helpers: tags built from the class name, messages through android.util.Log.
 */
public class LogUtils {

    public static String makeLogTag(Class cls) {
        return cls.getSimpleName();
    }

    public static void LOGD(final String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGE(final String tag, String message) {
        Log.e(tag, message);
    }

}
