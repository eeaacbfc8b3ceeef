/*
 * Thin wrapper over Android Log.e that writes only when the compile-time isLog flag is true; with
 * the flag at false, every call here writes nothing.
 */
package com.brivenia.common.util;

import android.util.Log;

/**
 * 输出日志
 */
public class MyLog {
    private static final String TAG = "un2co";
    private static final boolean isLog = false;

    /**
     * Logs under the fixed TAG; the overload below lets the caller pick the tag.
     */
    public static void e(String msgInfo) {
        if (isLog)
            Log.e(TAG, msgInfo);
    }

    public static void e(String tag, String msg) {
        if (isLog)
            Log.e(tag, msg);
    }
}
