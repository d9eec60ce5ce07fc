// Billing stand-in for the Alipay SDK's PayTask (not served by Maven Central). It takes no payment:
// every order answers "6001" (not paid) unless a test's own call to answerNextPay sets the answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String nextStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus that the next payV2 answers. */
    public static void answerNextPay(String resultStatus) {
        nextStatus = resultStatus;
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = nextStatus == null ? "6001" : nextStatus;
        nextStatus = null;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "用户中途取消");
        return result;
    }
}
