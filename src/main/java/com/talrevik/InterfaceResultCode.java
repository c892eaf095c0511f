/*
 * Holds plugin interface result codes: 1000 for success, and failure codes from 1010 upward whose
 * reasons sit in their own comments.
 */
package com.talrevik;

public class InterfaceResultCode
{
    // 此处是插件接口所定义的返回值
    public final static int pluginSucess  = 1000;
    public final static int pluginFail = 1010;
    public final static int pluginReOrder = 1011; // 重复定购
    public final static int pluginOutOfMoney = 1012; // 米费余额不足
    public final static int pluginInvalidateToken = 1020; // token失效，需要refresh
}
