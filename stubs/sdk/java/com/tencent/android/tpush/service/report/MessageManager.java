// Stand-in for Tencent's XG push SDK: no push server here, so reports are only logged.
package com.tencent.android.tpush.service.report;

import android.content.Context;

import com.tencent.android.tpush.logging.TLogger;

public class MessageManager {

    /** Runs a ReportTask: 1 reports the device, 2 the session. */
    public void report(Context context, int reportType) {
        new ReportTask(this, context, reportType).run();
    }

    public void reportDevice(Context context, String extra) {
        TLogger.log("MessageManager", "reportDevice " + extra);
    }

    public void reportSession(Context context, long sessionId) {
        TLogger.log("MessageManager", "reportSession " + sessionId);
    }
}
