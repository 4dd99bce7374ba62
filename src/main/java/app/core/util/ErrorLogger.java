package app.core.util;

import android.util.Log;

/**
 * Logs errors that the app catches and goes on from.
 */
public class ErrorLogger {
    public static void log(Throwable ex) {
        Log.e("ErrorLogger", String.valueOf(ex.getMessage()), ex);
    }
}
