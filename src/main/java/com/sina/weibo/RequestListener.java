package com.sina.weibo;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Callbacks for one request: text goes to onComplete, binary data to onComplete4binary, and
 * failures to onIOException or onError.
 */
public interface RequestListener {

    /**
     * 请求的响应返回 Json 字符串 , 如果返回图片类型数据 此处返回为空
     *
     * @param response 请求的返回数据
     */
    public void onComplete(String response);

    /**
     * 以二进制读取返回值
     *
     * @param response 二进制返回数据流 ,当返回文字类型是数据此处为空
     */
    public void onComplete4binary(ByteArrayOutputStream response);

    /**
     * IO 异常回调
     *
     * @param e 异常对象
     */
    public void onIOException(IOException e);

    /**
     * 微博 SDK 异常对象回调
     *
     * @param e 异常对象
     */
    public void onError(WeiboException e);
}
