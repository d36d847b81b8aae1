/*
 * Null-or-empty checks for strings and collections; null counts as empty in both.
 */
package com.dorvivia.wmpt.utils;

import java.util.Collection;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
