// Stand-in for the XY pay billing SDK: every payment answers unpaid (payFailed(-1)).
package com.xy.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XYPay {
    public static void pay(Context context, String a, String b, String price, String orderNo, String c, String appName, ICallBack callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.payFailed(-1));
    }
}
