package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    /** Writes the exception to the Android log. */
    public static void log(final Exception e) {
        // A null message is logged as the text "null"; the stack trace goes with it.
        Log.e("ErrorLogger", String.valueOf(e.getMessage()), e);
    }
}
