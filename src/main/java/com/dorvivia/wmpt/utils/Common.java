/*
 * Reads the running app's own version code and name from the PackageManager; both getters go
 * through getPackageInfo.
 */
package com.dorvivia.wmpt.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's version, from the PackageManager.
 */
public class Common {
    public static int getVerCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getVerName(Context context) {
        return getPackageInfo(context).versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 requests no extra data. The app's own package name always resolves, so the
            // checked exception is rethrown unchecked instead of being declared.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
