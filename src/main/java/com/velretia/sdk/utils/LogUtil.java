/*
 * Thin wrappers over android.util.Log.i, with "XSDK" as the tag when none is given.
 */
package com.velretia.sdk.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "XSDK";

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
