/*
 * Groups a Context with the previous and current request URLs, all package-visible and null until
 * set.
 */
package com.talrevik;

import android.content.Context;

class ContextUrlInfo
{
    // ServerInterface请求的上下文
    Context context = null;
    
    // 前次请求的发送出去的Url
    String prevUrlInfo = null;
    
    // 本次请求的Url
    String urlInfo = null;
}
