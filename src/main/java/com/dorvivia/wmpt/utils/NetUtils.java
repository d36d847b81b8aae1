package com.dorvivia.wmpt.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
    /** Whether a network is connected; if not, says so in a toast. */
    public static boolean isConnectedAndToast(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null info, which counts as disconnected; the toast appears only
        // on a false result.
        if (info != null && info.isConnected()) {
            return true;
        }
        T.showShort(context, "网络不可用，请检查网络连接");
        return false;
    }
}
