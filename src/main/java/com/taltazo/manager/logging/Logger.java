package com.taltazo.manager.logging;

import android.util.Log;

/**
 * Debug log of the app: joins the parts with a space and writes them to logcat.
 */
public class Logger {

    private static final String TAG = "manager";

    public static void log(String... parts) {
        try {
            StringBuilder sb = new StringBuilder();
            for (String part : parts) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part);
            }
            Log.d(TAG, sb.toString());
        } catch (Throwable ignored) {
        }
    }

    public static void info(String message) {
        log(message);
    }

    public static void logTagged(String... parts) {
        log(parts);
    }

    public static void logValues(String... parts) {
        log(parts);
    }
}
