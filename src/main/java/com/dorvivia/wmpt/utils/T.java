package com.dorvivia.wmpt.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts; a null text shows an empty toast.
 */
public class T {
    /**
     * Each call shows a new toast; earlier ones are not cancelled.
     */
    public static void showShort(Context context, String text) {
        Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
    }
}
