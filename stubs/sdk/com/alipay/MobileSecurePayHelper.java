// Stand-in for the Alipay SDK's check that its pay plug-in is installed: it is (the stand-in payer).
package com.alipay;

import android.content.Context;

public class MobileSecurePayHelper {
    public MobileSecurePayHelper(Context context) {
    }

    public boolean detectMobile_sp() {
        return isMobile_spExist();
    }

    public boolean isMobile_spExist() {
        return true;
    }
}
