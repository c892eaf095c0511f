// Stand-in for the Sina Weibo SSO sign-in: the user always cancels.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
    }

    public void authorize(WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onCancel);
    }

    /**
     * This body is empty; in the Weibo SDK, this method passes the sign-in result to the listener.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
