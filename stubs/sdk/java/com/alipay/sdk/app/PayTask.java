// Stand-in for the Alipay SDK: a billing stand-in that pays nothing; pay answers unpaid (6001, cancelled
// by the user). Only a test in this package may set another answer (setResult is package-private).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    static final String UNPAID = "resultStatus={6001};result={};memo={用户取消}";
    private static String result = UNPAID;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return result;
    }

    static void setResult(String answer) {
        result = answer;
    }
}
