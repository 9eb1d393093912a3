// Stand-in for the Alipay payment wrapper (not the real library): nothing can be paid, so every payment is
// answered as not paid. Only a test may set another answer, for the next payment only.
package com.alipay.sdk.pay;

import android.content.Context;

public class AliPayManager {

    /** Not paid (the user left the payment). Callers treat 0 as paid and 1 as pending. */
    public static final int RESULT_NOT_PAID = -1;

    private static final AliPayManager INSTANCE = new AliPayManager();
    private static Integer nextResultForTest;

    public interface OnPayFinishListener {
        void onPayFinish(int resultCode);
    }

    public static AliPayManager getInstance(Context context) {
        return INSTANCE;
    }

    /** For tests only: the answer of the next pay() call. */
    public static void setNextResultForTest(int resultCode) {
        nextResultForTest = resultCode;
    }

    public void pay(String tradeNo, String subject, String body, String amount, String notifyUrl,
                    OnPayFinishListener listener) {
        int result = nextResultForTest != null ? nextResultForTest : RESULT_NOT_PAID;
        nextResultForTest = null;
        listener.onPayFinish(result);
    }
}
