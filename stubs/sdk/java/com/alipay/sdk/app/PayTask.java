// Stand-in for the Alipay SDK: a billing stand-in that pays nothing; pay answers unpaid (6001, cancelled
// by the user).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    static final String UNPAID = "resultStatus={6001};result={};memo={用户取消}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        // Unlike Alipay's SDK, this ignores orderInfo and always answers 6001, cancelled by the
        // user.
        return UNPAID;
    }
}
