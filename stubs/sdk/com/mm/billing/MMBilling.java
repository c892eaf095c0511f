// Stand-in for the MM in-app billing SDK: every order answers unpaid (code 0; 1 would be paid).
package com.mm.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MMBilling {
    public interface OnBillingListener {
        void onBillingFinish(int code, String info);
    }

    public static void order(Context context, String payCode, int count, String tradeId, OnBillingListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onBillingFinish(0, "not paid"));
    }
}
