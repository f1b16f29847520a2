package net.brinenor.tracking.android;

import android.util.Log;

/**
 * Log output of the tracking library under one tag.
 */
final class Logger {
    /**
     * Every message shares this tag, so one logcat filter shows all the library's output.
     */
    private static final String TAG = "Tracking";

    private Logger() {
    }

    static void debug(String message) {
        Log.d(TAG, message);
    }

    static void error(String message) {
        Log.e(TAG, message);
    }

    static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
