/*
 * Writes error-level log messages, all under one fixed tag.
 */
package com.dorvivia.wmpt.utils;

import android.util.Log;

/**
 * Logging under one tag.
 */
public class L {
    private static final String TAG = "wmpt";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
