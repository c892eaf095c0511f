/*
 * Numbers request kinds as int constants in bands: the first group runs from 1 to 11, plugin kinds
 * from 100 to 140, and download or WAP kinds sit in the 900s. Each band's start and end index
 * constants repeat its first and last real value, so membership is an inclusive range check; for
 * example, 105 passes because it lies between 100 and 140.
 */
package com.talrevik;

public class RequestType
{
    // 这里是请求的类型，主要向外界提供Url的获取
    public final static int Request_CmccStartIndex = 1;
    /**
     * Shares the value 1 with Request_CmccStartIndex, so an inclusive check on the first band
     * counts this type as its lowest member.
     */
    public final static int Request_Register       = 1;    // 注册请求的Url
    public final static int Request_Authenticate   = 2;    // 认证请求的Url
    public final static int Request_DrmAuthenticate = 3;
    public final static int Request_DrmGetTicket = 4;
    public final static int Request_SubscribeContent = 5; //订购内容
    public final static int Request_GetContentProductInfo = 6; //取得内容及产品信息，包括订购情况、定价信息
    public final static int Request_ResetPassword = 7;
    public final static int Request_GetPassword = 8;
    public final static int Request_GetToken = 9;
    public final static int Request_ReAuthenticate = 10;
    public final static int Request_ModifyPassword = 11;
    /**
     * Equal to Request_ModifyPassword; a type added after 11 in this band needs this raised as
     * well, or range checks will leave it out.
     */
    public final static int Request_CmccEndIndex   = 11;




	// 插件接口的URL相关，这里是动态URL类型和静态文件的类型
	public final static int Request_PluginStartIndex = 100;
	/**
	 * Shares 100 with Request_PluginStartIndex, making it the lowest value an inclusive plugin
	 * range check accepts.
	 */
	public final static int Request_PluginGetGlobalParam = 100;	//获取全局参数
	public final static int Request_PluginAuthenticate = 101;
	public final static int Request_PluginFeedback = 102;
	public final static int Request_PluginDownloadContent = 103;
	public final static int Request_PluginSubscribeContent = 104;
	public final static int Request_PluginGetComment = 105;
	public final static int Request_PluginGetChannelPage = 106;
	public final static int Request_PluginGetContentInfo = 107;
	public final static int Request_PluginSearchContent = 108;
	public final static int Request_PluginGetConsumeHistoryList = 109;
	public final static int Request_PluginPaymentUpdate = 110;
	public final static int Request_PluginReadOnline = 111;
	public final static int Request_PluginSubscribeContentOnline = 112;
	public final static int Request_PluginCheckUpdate = 113;// 自动更新
	public final static int Request_PluginAlipaySign = 114;  //注册时用
	public final static int Request_PluginAlipayCheckSign = 115;
	public final static int Request_PluginSZFRecharge = 116;
	public final static int Request_PluginSZFCheckState = 117;
	public final static int Request_PluginLogin = 118;
	public final static int Request_PluginRegister = 119;
	public final static int Request_PluginLoginAjax = 120;
	public final static int Request_PluginRecharge = 121;  //充值
	public final static int Request_PluginModifyPassword = 122; //修改密码	
	public final static int Request_PluginGetServerAddress = 123; // 获取服务器地址信息
	public final static int Request_PluginModifyPasswordAjax = 124;
	public final static int Request_PluginUpdateOrderStateDownload = 125;
	public final static int Request_PluginUpdateOrderStateOnline = 126;
	public final static int Request_PluginUpdateOrderState = 127;
	public final static int Request_PluginToHelpPage = 128;
	public final static int Request_PluginReadChapter = 129;
	public final static int Request_PluginGetUpdate = 130;
	/**
	 * Although its name lacks the Plugin prefix, 131 lies inside 100 to 140, so a plugin range
	 * check treats it as a plugin type; the same holds for Request_Notification_http at 140.
	 */
	public final static int Request_Notification       = 131;    // Server Push Notification
	public final static int Request_PluginOauthLogin = 132;
	public final static int Request_PluginOauth = 133;
    public final static int Request_PluginGetBookmark = 134;
    public final static int Request_PluginAddBookmark = 135;
    public final static int Request_PluginDeleteBookmark = 136;
    public final static int Request_PluginImage = 137;
    public final static int Request_PluginReadChapter2 = 138;
    public final static int Request_PluginPreloadPurchase = 139;
    public final static int Request_Notification_http = 140;
	/**
	 * The 900-series WAP and download types lie outside 100 to 140, so a check against the plugin
	 * start and end indexes leaves them out.
	 */
	public final static int Request_WapReadPage = 901;
	public final static int Request_WapSubscribe = 902;
	/**
	 * Values in this group are unique but not declared in order: 900 is the lowest, yet it comes
	 * after 901 and 902.
	 */
	public final static int Request_DownloadFile = 900;
	public final static int Request_DownloadResource = 903;
	public final static int Request_DownloadUnFullScreenFile = 904;
	public final static int Request_OnlineDownloadFile = 905;
	/**
	 * 906 is the highest value declared in the class.
	 */
	public final static int Request_OnlineDownloadFile2 = 906;
	/**
	 * Equals Request_Notification_http, the highest plugin value, so a new plugin type above
	 * 140 needs this raised to match.
	 */
	public final static int Request_PluginEndIndex = 140;
	
	
	
}
