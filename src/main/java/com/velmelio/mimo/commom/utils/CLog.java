/*
 * Wraps android.util.Log.e to log an error message with its throwable.
 */
package com.velmelio.mimo.commom.utils;

import android.util.Log;

public class CLog {

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
