// Stand-in for the Alipay SDK's HTTP helper: no network, so no answer (null).
package com.alipay;

import android.content.Context;

public class NetworkManager {
    public NetworkManager(Context context) {
    }

    public String SendAndWaitResponse(String reqData, String url) {
        return null;
    }
}
