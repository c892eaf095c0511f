/*
 * Holds client identity strings and server addresses as mutable static fields shared across the
 * process. The page URLs are built from PLUGIN_SERVER_URL once, when the class loads.
 * SetSeverAddress rebuilds them for a new server. Assigning PLUGIN_SERVER_ADDRES alone leaves
 * every derived URL pointing at the old server.
 */
package com.talrevik;

// 客户端的版本信息，封装在这里。
public class VersionInfo
{
    
    public static final String PLUGIN_KEYSTRING               = "mobileVersion";
	// 服务器地址
	public static String CMCC_SERVER_URL = "http://203.0.113.1/cmread/portalapi";
	
	// 数字版权（DRM）输入的请求服务器
	public static String DRM_SERVER_URL = "http://203.0.113.2";
	
	// 客户端的当前API版本信息
	public static String API_VERSION = "1.0.0";
	
	// 客户端的密码
	public static String CLIENT_PASSWORD = "<client-password>";
	
	// 客户端标识符
	public static String CLIENT_AGENT = "CMREAD_Android_WH_V1.73.4_121227/480*800/MEB";
	
	// 客户端版本信息
	public static String CLIENT_VERSION = "CMREAD_Android_WH_V1.73.4_121227";
	
	
	/**
	 * These comment fields are shared mutable state. Each key begins with "&", so it is appended
	 * to a URL that already has a query, such as PLUGIN_COMMENT_URL, which ends in "?bookid="
	 * followed by the id.
	 */
	public static String PLUGIN_COMMENT_ID = "";
	public static String PLUGIN_COMMENT_CHAPTERIDKEY = "&chapterId=";
	public static String PLUGIN_COMMENT_CHAPTERID = "";
	public static String PLUGIN_COMMENT_CHAPTERNAMEKEY = "&chapterName=";
	public static String PLUGIN_COMMENT_CHAPTERNAME = "";
	public static String PLUGIN_COMMENT_CHAPTERINDEXKEY = "&chapterIndex=";
	public static int PLUGIN_COMMENT_CHAPTERINDEX = 0;
	
	// 云中路由地址，在此连接云中，获取实际的服务器列表地址
	public static String PLUGIN_ROUTE_URL = "http://203.0.113.3:9080/interface/";
	
	// push服务器地址
	public static String PLUGIN_PUSH_SERVER_ADDRES = "203.0.113.3";
	
	// push服务器占用的端口
	public static int PLUGIN_PUSH_SERVER_PORT = 8088;
	
	// 客户端的版本信息
	public static String PLUGIN_CLIENT_VERSION = "TORSARIO_Android_V1.10";
	
	// 插件服务器地址
	public static String PLUGIN_SERVER_ADDRES = "http://203.0.113.3:9080";
	
	/**
	 * Expects PLUGIN_SERVER_ADDRES to have no trailing slash; a trailing slash would produce a
	 * doubled slash before interface.
	 */
	public static String PLUGIN_SERVER_URL = PLUGIN_SERVER_ADDRES + "/interface/";
	
	public static String PLUGIN_CLIENT_AGENT = PLUGIN_CLIENT_VERSION + "/" + "480*800/SEEB";
	
	public static String PLUGIN_CONTENT_SEARCH_URL = PLUGIN_SERVER_URL+"template/content/book_search.vhtml";
	
	public static String PLUGIN_PURCHASE_RECORD_URL = PLUGIN_SERVER_URL+"template/user/square_book.vhtml";
	
	public static String PLUGIN_COMMENT_URL = PLUGIN_SERVER_URL+"template/content/comments.vhtml?bookid=";
	
	public static String PLUGIN_FEEDBACK_URL = PLUGIN_SERVER_URL+"template/user/feedback.vhtml";
	
	public static String PLUGIN_LOGIN_URL = PLUGIN_SERVER_URL+"template/user/login.vhtml";
	
	public static String PLUGIN_REGISTER_URL = PLUGIN_SERVER_URL+"template/user/register.vhtml";
	
	public static String PLUGIN_RECHARGE_URL = PLUGIN_SERVER_URL + "template/recharge/recharge.vhtml"; 
	
	public static String PLUGIN_MODIFYPASSWORD_URL = PLUGIN_SERVER_URL+"template/user/modify.vhtml";
	
	public static String PLUGIN_HELP_PAGE_URL = PLUGIN_SERVER_URL+"help.vhtml";


	/**
	 * Rebuilds PLUGIN_SERVER_URL as strUrl plus "/interface/" and derives the page URLs from it,
	 * so a strUrl of S gives a login URL of S/interface/template/user/login.vhtml.
	 * PLUGIN_ROUTE_URL and the push server fields are not changed. A null strUrl becomes the text
	 * "null" in every derived URL.
	 */
	public static void SetSeverAddress(String strUrl )
    {   
	    PLUGIN_SERVER_ADDRES = strUrl;
        PLUGIN_SERVER_URL = PLUGIN_SERVER_ADDRES + "/interface/";
        
        // Rebuilt from inputs that do not change, so its value stays the same.
        PLUGIN_CLIENT_AGENT = PLUGIN_CLIENT_VERSION + "/" + "480*800/SEEB";   
        
        // Set to a fixed address that does not depend on strUrl, unlike the other URLs rebuilt
        // here.
        PLUGIN_CONTENT_SEARCH_URL = "http://wap.reader.example/r/";
        
        PLUGIN_PURCHASE_RECORD_URL = PLUGIN_SERVER_URL+"template/user/square_book.vhtml";
        
        PLUGIN_COMMENT_URL = PLUGIN_SERVER_URL+"template/content/comments.vhtml?bookid=";
        
        PLUGIN_FEEDBACK_URL = PLUGIN_SERVER_URL+"template/user/feedback.vhtml";
        
        PLUGIN_LOGIN_URL = PLUGIN_SERVER_URL+"template/user/login.vhtml";
        
        PLUGIN_REGISTER_URL = PLUGIN_SERVER_URL+"template/user/register.vhtml";
        
        PLUGIN_RECHARGE_URL = PLUGIN_SERVER_URL + "template/recharge/recharge.vhtml"; 
        
        PLUGIN_MODIFYPASSWORD_URL = PLUGIN_SERVER_URL+"template/user/modify.vhtml";
        
        PLUGIN_HELP_PAGE_URL = PLUGIN_SERVER_URL+"help.vhtml";
    }
}
