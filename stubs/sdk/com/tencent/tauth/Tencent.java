// Stand-in for the Tencent QQ sign-in SDK: login ends as a user who cancels; no network, so requests fail.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.open.NetworkUnavailableException;

public class Tencent {
    private String mOpenId;
    private String mAccessToken;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onCancel);
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    /**
     * expiresIn is ignored here, so a session never expires; the QQ SDK's isSessionValid also
     * checks the expiry time.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
    }

    public boolean isSessionValid() {
        return mOpenId != null && mAccessToken != null;
    }

    public void requestAsync(String graphPath, Bundle params, String httpMethod, IRequestListener listener, Object state) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNetworkUnavailableException(
                new NetworkUnavailableException("no QQ service: " + graphPath), state));
    }
}
