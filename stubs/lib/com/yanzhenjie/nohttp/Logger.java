// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): only the members this app calls, written from its callers.
package com.yanzhenjie.nohttp;

import android.util.Log;

public class Logger {

    private static final String TAG = "NoHttp";

    /**
     * This always writes to Logcat, unlike NoHttp's Logger, which stays silent until
     * Logger.setDebug(true) is called.
     */
    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
