/*
 * Hides the soft keyboard by asking the input method service to release input for the window that
 * holds the given EditText.
 */
package com.dorvivia.wmpt.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {
    /** Hides the soft keyboard shown for the EditText. */
    public static void closeKeybord(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
