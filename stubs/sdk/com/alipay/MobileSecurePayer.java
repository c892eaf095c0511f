// Stand-in for the Alipay SDK payer: every payment answers unpaid (status 4006, payment failed).
package com.alipay;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {
    public boolean pay(String orderInfo, Handler callback, int what, Activity activity) {
        callback.obtainMessage(what, "resultStatus={4006};memo={not paid};result={}").sendToTarget();
        return true;
    }
}
