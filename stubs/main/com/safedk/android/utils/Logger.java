// Stand-in for SafeDK's Logger (SafeDK is an ad-monitoring SDK not served here): writes the
// SafeDK trace lines that the code emits to logcat.
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
