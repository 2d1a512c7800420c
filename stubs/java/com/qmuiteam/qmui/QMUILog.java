// Stands in for the QMUI library's class QMUILog (a small working replacement).
package com.qmuiteam.qmui;

import android.util.Log;

/**
 * Debug logging under a tag, written to the Android log.
 */
public class QMUILog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
