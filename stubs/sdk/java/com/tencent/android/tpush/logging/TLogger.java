// Stand-in for Tencent's XG push SDK: its logger writes to android.util.Log.
package com.tencent.android.tpush.logging;

import android.util.Log;

public class TLogger {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
