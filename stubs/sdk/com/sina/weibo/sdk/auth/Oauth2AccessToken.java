// Stand-in for the Sina Weibo SDK's access token: reads uid and access_token from the sign-in result.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String mUid;
    private String mToken;

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        if (values != null) {
            t.mUid = values.getString("uid");
            t.mToken = values.getString("access_token");
        }
        return t;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken);
    }

    public String getUid() {
        return mUid;
    }
}
