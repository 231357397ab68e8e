package com.pelnenix.util;

import android.util.Log;

/**
 * Logging front for the app's own classes.
 */
public final class CCLogger {

    private CCLogger() {
    }

    /**
     * Logs at error level. The message may be null, as an exception's getMessage() can be.
     */
    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
