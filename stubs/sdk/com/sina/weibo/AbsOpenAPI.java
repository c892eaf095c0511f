// Stand-in for the Sina Weibo SDK's open-API base: no network, every request fails with an error.
package com.sina.weibo;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.exception.WeiboException;

public abstract class AbsOpenAPI {
    protected Oauth2AccessToken mAccessToken;

    public AbsOpenAPI(Oauth2AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    protected void request(String url, WeiboParameters params, String httpMethod, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(new WeiboException("no Weibo service: " + url)));
    }
}
