package com.taltazo.manager.util;

import android.content.Context;

/**
 * Reads string resources: the JSON request and page specs, and string arrays.
 */
public class ArrayUtils {

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static String loadArray(Context context, int resId) {
        return getString(context, resId);
    }

    public static String[] getStringArray(Context context, int resId) {
        return context.getResources().getStringArray(resId);
    }
}
