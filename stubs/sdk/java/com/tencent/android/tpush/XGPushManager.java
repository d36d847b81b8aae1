// Stand-in for Tencent's XG push SDK: no push server here; the registered account is kept in
// SharedPreferences "xg_push" and read back with getRegisteredAccount (null when none). Registering
// reports the device through MessageManager, as XG's service does.
package com.tencent.android.tpush;

import android.content.Context;

import com.tencent.android.tpush.logging.TLogger;
import com.tencent.android.tpush.service.report.MessageManager;

public class XGPushManager {

    public static void registerPush(Context context, String account) {
        // Unlike XG, no push server is contacted. The account is only written to
        // SharedPreferences.
        context.getSharedPreferences("xg_push", Context.MODE_PRIVATE).edit().putString("account", account).apply();
        TLogger.log("XGPushManager", "registerPush " + account);
        new MessageManager().report(context, 1);
    }

    public static void unregisterPush(Context context) {
        context.getSharedPreferences("xg_push", Context.MODE_PRIVATE).edit().remove("account").apply();
        TLogger.log("XGPushManager", "unregisterPush");
    }

    public static String getRegisteredAccount(Context context) {
        return context.getSharedPreferences("xg_push", Context.MODE_PRIVATE).getString("account", null);
    }
}
