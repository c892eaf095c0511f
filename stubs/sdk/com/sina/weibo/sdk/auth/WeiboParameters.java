// Stand-in for the Sina Weibo SDK's request parameters.
package com.sina.weibo.sdk.auth;

import java.util.LinkedHashMap;

public class WeiboParameters {
    private final LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

    public void add(String key, String value) {
        mParams.put(key, value);
    }
}
