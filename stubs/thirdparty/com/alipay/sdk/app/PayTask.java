// Stand-in for Alipay's SDK (com.alipay.sdk.app.PayTask), which needs the Alipay app to work.
// It answers unpaid (the user cancelled, 6001); only a test's own call to answerPaid makes it
// answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static boolean paid = false;

    public PayTask(Activity activity) {
    }

    public static void answerPaid(boolean value) {
        paid = value;
    }

    /**
     * Answers in Alipay's form, "resultStatus={..};result={..};memo={..}".
     */
    public String pay(String orderInfo, boolean showLoading) {
        // Answers from a static flag, unlike Alipay's SDK, which runs Alipay's payment flow.
        if (paid) {
            return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={paid}";
        }
        return "resultStatus={6001};result={};memo={user cancelled}";
    }
}
