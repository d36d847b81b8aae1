/*
 * Wraps one MessageManager report in a Runnable chosen by reportType: 1 reports the device, 2
 * reports a session, and any other value is only logged.
 */
package com.tencent.android.tpush.service.report;

import android.content.Context;

import com.tencent.android.tpush.logging.TLogger;

class ReportTask implements Runnable {
  final MessageManager manager;
  Context context;
  int reportType;

  public ReportTask(MessageManager manager, Context context, int reportType) {
    this.manager   = manager;
    this.context    = context;
    this.reportType = reportType;
  }

  @Override
  public void run() {
    switch (reportType) {
      case 1:
        // Fixed arguments are passed: null here and -1 for sessions.
        manager.reportDevice(context, null);
        break;
      case 2:
        manager.reportSession(context, -1L);
        break;
      default:
        TLogger.log("MessageManager", "unknown report type");
    }
  }
}
