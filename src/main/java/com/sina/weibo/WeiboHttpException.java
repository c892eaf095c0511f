/*
 * Wraps an SDK exception message together with an HTTP status code, fixed at construction and read
 * back through getStatusCode.
 */
package com.sina.weibo;

import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboHttpException extends WeiboException {
    private static final long serialVersionUID = 1L;
    private final int mStatusCode;

    public WeiboHttpException(String msg, int statusCode) {
        super(msg);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

}
