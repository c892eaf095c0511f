/*
 * Hosts the app's HTML pages in a WebView and exposes its public methods to page scripts, so pages
 * can open other pages, read or buy books, log in, register, pay and bind QQ or Weibo accounts.
 * Script calls only pack their arguments into a JavaScriptParam and post a Message. The Handler
 * built in initCustomData starts the matching server request through InterfaceRequest, and results
 * return through InterfaceNotify and ProcessNotify, which post further Messages for any UI work.
 * The canProcessJS flag blocks new script actions while one is in flight. Static fields carry
 * login, payment and partner-login state between instances, and initCustomData must run before any
 * script call or callback because it creates the handler.
 */
package com.obvelia;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.BaseHelper;
import com.alipay.MobileSecurePayHelper;
import com.alipay.MobileSecurePayer;
import com.alipay.NetworkManager;
import com.common.FileEngine;
import com.common.HBase64;
import com.common.ZipUtils;
import com.renledor.NetworkDelegate;
import com.talrevik.FrameworkInfo;
import com.talrevik.InterfaceRequest;
import com.talrevik.RequestType;
import com.talrevik.ServerInterface;
import com.talrevik.VersionInfo;
import com.sina.weibo.RequestListener;
import com.sina.weibo.UserInfoAPI;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xy.pay.ICallBack;
import com.xy.pay.XYPay;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both request callback interfaces and the dialog delegate itself, so every request it
 * starts reports back to this same view.
 */
public class CustomWebView extends WebView implements ServerInterface.ServerInterfaceDelegate, ObveLiaDialogDelegate, ObveLiaCommonProcess.ObveLiaCommonProcessDelegate
{
	/**
	 * Code for a plain toast whose text travels in msg.obj; it lies outside all the action codes
	 * below.
	 */
	private static final int SHOW_MESSAGE					= 9999;
	
	/**
	 * Action codes carried in Message.what. The handler treats them as request starts when msg.obj
	 * holds a JavaScriptParam, and several of the same numbers come back with no object as result
	 * notices with a different meaning.
	 */
	private static final int OPEN_BOOKDETAIL			= 1;
	private static final int DOWNLOAD_CONTENT			= 2;
	private static final int PURCHASE_CONTENT			= 3;
	private static final int READ_ONLINE					= 4;
	private static final int PURCHASE_ONLINE			= 5;
	private static final int OPEN_NEWPAGE					= 6;
	private static final int DO_REGISTER					= 7;
	private static final int DO_PAY								= 8;
	private static final int OPEN_UNFULLPAGE			= 9;
	private static final int OPEN_EXTERNALPAGE		= 10;
	private static final int MODIFY_PASSWORD			= 11;
	private static final int DO_PAY2							= 12;
	private static final int DO_READCHAPTER				= 15;
	private static final int DO_READCHAPTER2			= 16;
	private static final int BIND_ACCOUNT					= 17;
	
	/**
	 * Event codes passed to CustomWebViewDelegate.CustomWebViewEvent; closing the page or hiding
	 * its title button is left to the delegate.
	 */
	public static final int CustomWebViewEvent_GoBack	= 1;
	public static final int CustomWebViewEvent_HideTitleButton = 2;
	
	/**
	 * Widths of the side menus and the current offset of the surrounding horizontal scroll view;
	 * onTouchEvent compares the offset with these widths to decide where a swipe scrolls.
	 */
	private int left_menu_width;
	private int right_menu_width;
	private boolean leftMenuSholdVisibile;
	private int current_scrollView_offset;
	
	private Context context;
	private static final int DIALOG_SHOW_TIME = 2000;
	
	public TextView titleView = null;
	/**
	 * Page settings filled in by the owning activity; pageParam is returned to scripts by
	 * TorsaRioGetPageParam, and isExternalPage switches loading to a direct loadUrl with a
	 * progress dialog.
	 */
	public boolean openNewPage = true;
	public String pageParam = null;
	public boolean canGoBack = true;
	public boolean isExternalPage = false;
	/**
	 * OnPause treats 1 as a page whose cached file must be dropped once, then marks it 2.
	 */
	public int pageType = 0;
	
	/**
	 * True while an external page is loading; the delayed hide posted when loading ends checks it,
	 * so a page that started again in the meantime keeps its dialog.
	 */
	private boolean showDialog = false;
	private ObveLiaDialog progressDialog = null;
	/**
	 * Retry counter shared by the login polling and the recharge state polling in InterfaceNotify;
	 * ShowDialog with a type sets it to 1, which marks the next failed login as one to retry.
	 */
	private int tryCount = 0;
	/**
	 * Gate against overlapping script actions: set false when an action is posted and set back to
	 * true when the handler takes the action up or a follow-up finishes.
	 */
	private boolean canProcessJS = true;
	/**
	 * Set to 1 before a bind page download so its completion posts HIDE_FRONT_PAGE; reset to 0 at
	 * the end of every InterfaceNotify that does not return early.
	 */
	private int hideTitleButton = 0;
	/**
	 * Page to open after a successful payment; when present it replaces the direct order state
	 * update.
	 */
	private String successBackUrl = null;
	/**
	 * Set by a script through GobackRefresh and consumed by the next OnResume, which refreshes
	 * this page once.
	 */
	private boolean gobackRefresh = false;
	
	/**
	 * Credentials, pending payment and page roles are static so they outlive a single page: the
	 * login page, the register page and a page that asked to be hidden can all be closed from
	 * another instance.
	 */
	private static String userAccount = null;
	private static String userPassword = null;
	private static CustomWebView loginInstance = null;
	private static CustomWebView registerInstance = null;
	private static CustomWebView hideInstance = null;
	/**
	 * Pending payment data whose meaning depends on payType: the Alipay order string to retry, the
	 * trade number to poll for recharge state, or the billing id passed to mmIAP.
	 */
	private static String mPayInfo = null;
	/**
	 * Payment channel chosen by DoTorsaRioPay; 0 is the default purchase path. OnResume,
	 * DialogCanceled and the PURCHASE_CONTENT branch all read it.
	 */
	private static int payType = 0;
	/**
	 * Book purchase details kept across the Alipay round trip; non-null tells the result handler
	 * the payment was a purchase rather than a recharge.
	 */
	private static JavaScriptParam payParam = null;
	/**
	 * Shared process for registration, authentication and password change; created lazily by the
	 * first user and destroyed in OnDestroy.
	 */
	private static ObveLiaCommonProcess mProcess = null;
	/**
	 * Set before GoBack after a purchase so the page shown next refreshes in OnResume: 1 with a
	 * progress dialog, 2 without.
	 */
	private static int refreshType = 0;
	/**
	 * Trade number of the payment in progress; its presence decides whether a success result
	 * updates an order.
	 */
	private static String tradeNo = null;
	
	private static final int DO_REFRESH = 13;
	private static final int BIND_FAILED = 14;
	
	
	private static final int UPDATE_QQINFO = 18;
	private static final int HIDE_FRONT_PAGE = 19;
	private static final int UPDATE_SINAINFO = 20;
	private static final int BIND_SINA = 21;
	
	/**
	 * Created once with the first view's context and handler; DoTorsaRioPay rebinds it to the
	 * current view before each order.
	 */
	private static MMIAP mmIAP = null;
	
	private static Tencent qqTencent = null;
	private static final String qqTencentId = "YOUR_QQ_APP_ID";
	private static final String qqTencentPackageName = "com.tencent.mobileqq";
	private static final String qqTencentAuthRedirectUrl = "auth://tauth.qq.com/";
	/**
	 * Web login page used when the QQ app is not installed; its redirect to
	 * qqTencentAuthRedirectUrl is caught in shouldOverrideUrlLoading.
	 */
	private static final String qqTencentAuthUrl = "http://openmobile.qq.com/oauth2.0/m_show?" 
		+ "which=Login&"
		+ "ucheck=1&"
		+ "fall_to_wv=1&"
		+ "scope=all&" 
		+ "redirect_uri=auth%3A%2F%2Ftauth.qq.com%2F&" 
		+ "cancel_display=1&" 
		+ "switch=1&" 
		+ "display=mobile&" 
		+ "response_type=token&" 
		+ "client_id=" + qqTencentId;
	
	/**
	 * Partner identity for QQ or Weibo login; partnerState 1 means a token arrived from the QQ web
	 * login and waits for OnResume to use it.
	 */
	private static String partnerOpenId = null;
	private static String partnerAccessToken = null;
	private static String partnerExpiresIn = null;
	private static int partnerState = 0;
	
	/** 访问令牌，获取用户信息时需要此参数 */
    private Oauth2AccessToken mAccessToken;
	/** 微博授权相关（获取用户信息无需此对象） */
    private WeiboAuth mWeiboAuth;
    /** SSO授权 */
    private SsoHandler mSsoHandler;
    private static String sinaUid = null;
    private static String sinaToken = null;
    private static String sinaExpires_in = null;

	/**
	 * Created in initCustomData on the calling thread's looper; all UI work triggered by scripts
	 * and network callbacks goes through it.
	 */
	private Handler handler = null;
	/**
	 * Set in initCustomData; anonymous listeners and callbacks use it to reach this view.
	 */
	private CustomWebView thisInstance = null;
	private int actionType = 0;
	/**
	 * Parameters of the request in flight; InterfaceNotify reads it and clears it once the
	 * response is handled, except where a branch swaps in a new one to chain a download.
	 */
	private JavaScriptParam actionParam = null;
	private boolean isRefresh = false;
	/**
	 * Text handed from the script thread to the handler through a field; the handler reads it when
	 * the posted message runs.
	 */
	private String currTitle = "";
	private String messageText = null;
	
	/**
	 * Start point of the current touch; isCanScroll allows at most one menu scroll per gesture.
	 */
	private float touchBegin_x;
	private float touchBegin_y;
	private boolean isCanScroll;
	
	private CustomWebViewDelegate delegate = null;
	/**
	 * Weibo permission scope requested by loginBySinaWeibo.
	 */
	private String SCOPE = 
            "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
	private String appKey="YOUR_WEIBO_APP_KEY";
    private String redirectUrl="https://api.weibo.com/oauth2/default.html";
    private boolean editHasFocus = false;
	/**
	 * Set when a purchase starts so the success notice closes this page with GoBack instead of
	 * refreshing it.
	 */
	private boolean needGoBack = false;
	private SEEBHorizontalScrollView scrollView;
	
	/**
	 * Cleared by a script through DoScrollEvent to stop swipe menus; reset on every ACTION_UP.
	 */
	private boolean webViewCanScroll = true;
	
	private PushService pushservice = null;
	/**
	 * Connection used when binding PushService; it holds the service while bound and drops the
	 * reference on disconnect.
	 */
	public ServiceConnection sc = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			pushservice = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			pushservice = ((PushService.MyBinder)service).getService();
			// shut the push service down as soon as it is bound
			if(pushservice != null) {
				pushservice.onDestroy();
			}
		}
	};
	
	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private String currPageUrl = null;
	
	public String getCurrPageUrl() {
		return currPageUrl;
	}

	public void setCurrPageUrl(String currPageUrl) {
		ObveLiaLogAndException.PrintLog("currPageUrl: "+currPageUrl);
		this.currPageUrl = currPageUrl;
		// Marks this view as the login page so a successful login handled by another page can
		// close it; any register page remembered before is forgotten.
		if(currPageUrl.equals(VersionInfo.PLUGIN_LOGIN_URL)) {
			loginInstance = this;
			registerInstance = null;
		}
	}
	
	public static void LoadInitPage(CustomWebView webView, Context context){
		// initpage.htm is read from a resources folder inside the app's private files directory.
		String resourcePath = context.getFilesDir().getAbsolutePath()+"/resources";
		webView.loadUrl("file://"+resourcePath+"/initpage.htm");
	}
	
	public int getLeft_menu_width() {
		return left_menu_width;
	}

	public void setLeft_menu_width(int left_menu_width) {
		this.left_menu_width = left_menu_width;
	}

	public int getRight_menu_width() {
		return right_menu_width;
	}

	public void setRight_menu_width(int right_menu_width) {
		this.right_menu_width = right_menu_width;
	}

	public boolean isLeftMenuSholdVisibile() {
		return leftMenuSholdVisibile;
	}

	public void setLeftMenuSholdVisibile(boolean leftMenuSholdVisibile) {
		this.leftMenuSholdVisibile = leftMenuSholdVisibile;
	}

	public int getCurrent_scrollView_offset() {
		return current_scrollView_offset;
	}

	public void setCurrent_scrollView_offset(int current_scrollView_offset) {
		this.current_scrollView_offset = current_scrollView_offset;
	}
	
	/**
	 * Must run once after construction: it sets up the WebView settings, URL handling, script
	 * bridge and the message handler every other method depends on. nWidth and nHeight are applied
	 * only when both are positive.
	 */
	public void initCustomData(Context _context, SEEBHorizontalScrollView _scrollView,int nWidth,int nHeight){
		// A page that called HidePrevPage is closed when the next view is set up.
		if(hideInstance != null) {
			hideInstance.GoBack();
			hideInstance = null;
		}
		
		thisInstance = this;
		scrollView = _scrollView;
		context = _context;
		if(nWidth>0 && nHeight>0){
			ViewGroup.LayoutParams param = this.getLayoutParams();
			param.width = nWidth;
			param.height = nHeight;
			this.setLayoutParams(param);
		}
		this.setBackgroundColor(0xFFF9F9F9);
		// Consuming long clicks stops the WebView's default long-press handling.
		this.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		this.requestFocus();
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSupportZoom(false);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		// Public methods of this object become callable from page scripts as window.Android; those
		// calls run on a background thread, which is why the entry points post to the handler.
		this.addJavascriptInterface(this, "Android");
		this.setWebViewClient(new WebViewClient() {  
			
			//页面跳转响应函数
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
				// The QQ web login returns its token in the URL fragment after '#'; each key=value
				// pair with exactly one '=' is kept, so a pair such as a=b=c is dropped.
				if(url.startsWith(qqTencentAuthRedirectUrl + "?")) {
					String[] arr = url.substring(url.indexOf('#') + 1).split("&");
					HashMap<String, String> res = new HashMap<String, String>();
					for (String s : arr) {
						String[] data = s.split("=");
						if (data != null && data.length == 2 && data[0] != null && data[1] != null) {
							res.put(data[0], data[1]);
						}
					}
					
					partnerOpenId = res.get("openid");
					partnerAccessToken = res.get("access_token");
					partnerExpiresIn = res.get("expires_in");
					// Marks the token as pending; this page then closes through GoBack and the
					// page below picks the token up in OnResume.
					partnerState = 1;
					
					ObveLiaLogAndException.PrintLog("webview shouldOverrideUrlLoading url:" + qqTencentAuthRedirectUrl);
					
					GoBack();
					return true;
				}
				else if(!url.startsWith("tel:")) {
					//本视图带有应用接口：只打开本地页、服务器的页和本视图所开页面同一站点的页，其它站点的页交给浏览器
					Uri page = Uri.parse(currPageUrl == null ? "" : currPageUrl);
					if(url.startsWith("file:") || url.startsWith(VersionInfo.PLUGIN_SERVER_ADDRES + "/")
							|| (page.getAuthority() != null && url.startsWith(page.getScheme() + "://" + page.getAuthority() + "/"))) {
						view.loadUrl(url);
					}
					else {
						try {
							// Other sites go to whatever app handles ACTION_VIEW; when none does,
							// the exception is only logged.
							view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
						catch (Exception e) {
							ObveLiaLogAndException.PrintException(e);
						}
					}
				}
                
            	ObveLiaLogAndException.PrintLog("webview shouldOverrideUrlLoading url:"+url);
                return true;  
            }
			//页面加载完成响应函数
			public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The dialog hide is posted 50 ms later without a param; the handler hides it only
                // if no new page has started since and set showDialog again.
                if(isExternalPage) {
	                showDialog = false;
					Message msg = handler.obtainMessage();
					msg.what = DO_READCHAPTER;
					handler.sendMessageDelayed(msg,50);
                }
			}
			//页面开始加载响应函数
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if(isExternalPage) {
					showDialog = true;
					// Shows progress only when no dialog is up, so redirects do not stack dialogs.
					if(progressDialog == null || !progressDialog.isShowing()){
						ShowDialog(true, "正在加载，请稍候", true, true, 0, 0);
					}
				}
                super.onPageStarted(view, url, favicon);
			}
			//页面引用资源响应函数
			public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
			}
			//页面加载发生错误响应函数
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if(isExternalPage) {
	                showDialog = false;
					Message msg = handler.obtainMessage();
					msg.what = DO_READCHAPTER;
					handler.sendMessageDelayed(msg,50);
				}
			}
			
		});
		LoadInitPage(this, context);
		
		// Dispatch: 101 is the Alipay result, 1000 a payment result in arg1 and arg2, SHOW_MESSAGE
		// a toast. For other codes a JavaScriptParam in obj means start that action's request, and
		// an empty obj means the same code is a result notice.
		handler = new Handler()
		{
			public void handleMessage(Message msg){
				switch(msg.what){
					case SHOW_MESSAGE:{
							String message = (String)msg.obj;
							Toast.makeText(ObveLiaMainActivity.mainActivity, message, Toast.LENGTH_LONG).show();
						}
						break;
					case 101:{
							// retValue starts at 2 (no verdict), becomes the server's answer for
							// RSA-signed results and 0 on any parse failure; only 1 is treated as
							// a tampered order.
							int retValue = 2;
							String tradeStatus = "resultStatus={";
							try{
								String strRet = (String) msg.obj;
								// Reads the status between braces: for
								// resultStatus={9000};memo=... the start is 0 plus the 14
								// characters of resultStatus={, and the next } ends it, giving
								// 9000.
								int imemoStart = strRet.indexOf("resultStatus=");
								imemoStart += tradeStatus.length();
								int imemoEnd = strRet.indexOf('}', imemoStart);
								tradeStatus = strRet.substring(imemoStart, imemoEnd);
								
								JSONObject objContent = BaseHelper.string2JSON(strRet, ";");
								String result = objContent.getString("result");
								// Strips the braces around the result value and takes everything
								// before &sign_type= as the signed text, which the server checks
								// against sign.
								result = result.substring(1, result.length() - 1);
								int iSignContentEnd = result.indexOf("&sign_type=");
								String signContent = result.substring(0, iSignContentEnd);
								JSONObject objResult = BaseHelper.string2JSON(result, "&");
								String signType = objResult.getString("sign_type");
								signType = signType.replace("\"", "");
								String sign = objResult.getString("sign");
								sign = sign.replace("\"", "");
								
								if(signType.equalsIgnoreCase("RSA")){
									NetworkManager networkManager = new NetworkManager(context);
									String strsign = networkManager.SendAndWaitResponse("signContent=" + signContent + "&" + "sign=" + sign, VersionInfo.PLUGIN_SERVER_ADDRES + "/boss/servlet/RSAForClient");
									if(strsign != null)
										retValue = Integer.parseInt(strsign);
								}
							}
							catch (Exception localException){
								retValue = 0;
							}
							
							if(retValue == 1) {
								ShowDialog(true, "您的订单信息已被非法篡改。", false, true, 0, DIALOG_SHOW_TIME);
							}
							else if(tradeStatus.equals("9000")) {
								if(tradeNo != null && tradeNo.length()>0){
									int payType = 0;
									boolean isOnline = false;
									if(payParam != null){
										needGoBack = true;
										payType = 1;
										int type = Integer.parseInt(payParam.type);
										if(type == 1){
											isOnline = true;
										}
									}
									
									boolean callUpdate = true;
									// A success page replaces the order update; its download
									// result is handled in InterfaceNotify like any page open.
									if(thisInstance.successBackUrl != null) {
				   	    				actionParam = new JavaScriptParam();
				   	    				if(actionParam != null) {
				   	    		    		callUpdate = false;
				   	    		    		actionParam.contentUrl = thisInstance.successBackUrl;
									        InterfaceRequest.PluginDownloadFile(ObveLiaMainActivity.mInterface, thisInstance, 0, 
									        		thisInstance.successBackUrl, null, ObveLiaGlobal.pageCachePath, ".cache", true, false, false);
				   	    				}
									}
									
									if(callUpdate) {
										InterfaceRequest.PluginUpdateOrderState(ObveLiaMainActivity.mInterface, thisInstance, tradeNo, payType, isOnline, true, true);
									}
								}
								// The trade number is cleared after every success so the next
								// payment starts without it.
								tradeNo = null;
							}
							else {
								String message = null;
								// Each status maps to a reason; 4000 gives an empty reason and
								// 6001 none at all, so 6001 shows no dialog.
								if(tradeStatus.equals("4000")){
									message =  "";
								}
								else if(tradeStatus.equals("4001")){
									message =  "数据格式不正确";
								}
								else if(tradeStatus.equals("4003")){
									message =  "该用户绑定的支付宝账户被冻结或不允许支付";
								}
								else if(tradeStatus.equals("4004")){
									message =  "该用户已解除绑定";
								}
								else if(tradeStatus.equals("4005")){
									message =  "绑定失败或没有绑定";
								}
								else if(tradeStatus.equals("4006")){
									message =  "订单支付失败";
								}
								else if(tradeStatus.equals("4010")){
									message =  "重新绑定账户";
								}
								else if(tradeStatus.equals("6000")){
									message =  "支付服务正在进行升级操作";
								}
								else if(tradeStatus.equals("6001")){
									message =  null;
								}
								else if(tradeStatus.equals("6002")){
									message =  "网络连接异常";
								}
								else{
									message =  "未知错误";
								}
								
								if(message != null){
									// The prefix tells a failed purchase from a failed recharge by
									// whether payParam is set.
									if(payParam != null) {
										message =  "支付失败。" + message;
									}
									else{
										message =  "充值失败。" + message;
									}
									ShowDialog(true, message, false, true, 0, DIALOG_SHOW_TIME);
								}
							}
		
							// payParam is dropped after every result, success or not.
							payParam = null;
						}
						break;
					case 1000:
						switch(msg.arg1){
						case 2:
							// arg1 2 with arg2 1 is a successful order and runs the same success
							// path as Alipay, with payType 0 and not online; any other arg2 shows
							// obj as the failure reason.
							if(msg.arg2 == 1){
								if(tradeNo != null && tradeNo.length()>0){
									int payType = 0;
									
									boolean callUpdate = true;
									if(thisInstance.successBackUrl != null) {
				   	    				actionParam = new JavaScriptParam();
				   	    				if(actionParam != null) {
				   	    		    		callUpdate = false;
				   	    		    		actionParam.contentUrl = thisInstance.successBackUrl;
									        InterfaceRequest.PluginDownloadFile(ObveLiaMainActivity.mInterface, thisInstance, 0, 
									        		thisInstance.successBackUrl, null, ObveLiaGlobal.pageCachePath, ".cache", true, false, false);
				   	    				}
									}
									
									if(callUpdate) {
										InterfaceRequest.PluginUpdateOrderState(ObveLiaMainActivity.mInterface, thisInstance, tradeNo, payType, false, true, true);
									}
								}
							}
							else {
								String message = (String)msg.obj;
								message =  "充值失败。" + message;
								ShowDialog(true, message, false, true, 0, DIALOG_SHOW_TIME);
							}
							break;
						default:
							break;
						}
						
						// Pending order data is kept only while arg1 is 1.
						if(msg.arg1 != 1){
							tradeNo = null;
							mPayInfo = null;
						}
						break;
					default:
						{
							// The param posted by a script entry point; when present, the action
							// is started and canProcessJS reopened.
							actionParam = (JavaScriptParam)msg.obj;
							if(actionParam != null){
								canProcessJS = true;
								
								actionType = msg.what;
								
								switch(actionType){
								// Downloads the page into the cache; the completed download opens
								// it in InterfaceNotify, here or in a new activity depending on
								// openNewPage.
								case OPEN_BOOKDETAIL:
								case OPEN_NEWPAGE:{
										
										isRefresh = false;
										InterfaceRequest.PluginDownloadFile(ObveLiaMainActivity.mInterface, thisInstance, 0, actionParam.contentUrl, null, ObveLiaGlobal.pageCachePath, ".cache", true, false, false);
									}
									break;
								case DOWNLOAD_CONTENT:
								case READ_ONLINE:{
										// Both codes share one request, told apart by the online
										// flag.
										InterfaceRequest.PluginDownloadContent(ObveLiaMainActivity.mInterface, thisInstance, actionParam.contentID, null, actionType == READ_ONLINE, true, true);
									}
									break;
							    case PURCHASE_CONTENT:
							    case PURCHASE_ONLINE:{
								        // contentName carries the chapter count here; an empty
								        // value counts as 0.
								        int chapterNum = 0;
								        if(actionParam.contentName != null && actionParam.contentName.length()>0){
								        	chapterNum = Integer.parseInt(actionParam.contentName);
								        }
							        	String payType;
							        	// Maps payType to the pay type string sent with the
							        	// subscription: 1 gives 3, 2 gives 2, anything else 1.
							        	// needGoBack makes the success notice close this page.
							        	if(CustomWebView.payType == 1) {
							        		payType = "3";
							        		needGoBack = true;
							        		// With fewer than 2 chapters the reader is told to
							        		// show its fee page with this pay type.
							        		if(chapterNum < 2){
								        		ObveLiaBookRead.showFeePage = 1;
								        		ObveLiaBookRead.payType = payType;
							        		}
							        	}
							        	else if(CustomWebView.payType == 2) {
							        		payType = "2";
							        		needGoBack = true;
							        	}
							        	else{
							        		payType = "1";
							        		needGoBack = true;
							        		if(chapterNum < 2){
								        		ObveLiaBookRead.showFeePage = 1;
								        		ObveLiaBookRead.payType = payType;
							        		}
							        	}
								    	InterfaceRequest.PluginSubscribeContent(ObveLiaMainActivity.mInterface, thisInstance, actionParam.subscribeType, 
								    			actionParam.contentID, actionParam.chapterID, payType, chapterNum, actionParam.contentUrl, 
								    			actionType == PURCHASE_ONLINE, true, true);
								        break;
									}
								case DO_PAY:{
										InterfaceRequest.PluginSZFRecharge(ObveLiaMainActivity.mInterface, thisInstance, actionParam.contentID, true, true);
									}
									break;
								case DO_REGISTER:{
										// Fee type 0 hands registration to FrameworkInfo and
										// closes the page; otherwise the registration SMS is built
										// here.
										if(FrameworkInfo.pluginSupportFeeType == 0) {
									        FrameworkInfo.sendMessageToRegisterOrReset(context, userPassword);
											GoBack();
										}
										else{
											// Body is
											// chapterID#password#imsi#channel#base64(version)#server.llreader,
											// wrapped in the page's prefix and suffix and sent to
											// the port in contentID; a null imsi leaves that field
											// empty, as in 0#pw##chan#...
											String messageParam = actionParam.chapterID + "#" + userPassword + "#";
											
											if(FrameworkInfo.imsi != null){
												messageParam += FrameworkInfo.imsi;
											}
											messageParam += "#" + FrameworkInfo.pluginChannelID;
											
											messageParam += "#"
													 + HBase64.encode(VersionInfo.PLUGIN_CLIENT_VERSION.getBytes()) + "#"
													 + VersionInfo.PLUGIN_SERVER_ADDRES + ".llreader";
											if(FrameworkInfo.SendSMSMessage(context, actionParam.contentID, actionParam.contentUrl + messageParam + actionParam.contentName)){
												String message;
												// A chapterID other than null or 0 means a password
												// reset, otherwise a new registration.
												if(actionParam.chapterID != null && !actionParam.chapterID.equals("0")){
													message = "正在重置，请稍候";
												}
												else{
													message = "正在注册，请稍候";
												}
												// Type 1 makes this view the dialog delegate and
												// sets tryCount to 1, so cancelling the dialog
												// starts login polling through DialogCanceled.
												ShowDialog(true, message, true, false, 1, DIALOG_SHOW_TIME);
											}
										}
									}
								    break;
								case DO_READCHAPTER:
									InterfaceRequest.PluginReadChapter2(ObveLiaMainActivity.mInterface, thisInstance, actionParam.contentID, actionParam.chapterID, true, true, null, false, true, false);
									break;
								case DO_READCHAPTER2:
									InterfaceRequest.PluginReadChapter2(ObveLiaMainActivity.mInterface, thisInstance, actionParam.contentID, actionParam.contentUrl, true, true, null, false, true, false);
									break;
								case MODIFY_PASSWORD:{
										// mProcess is created on first use; results return through
										// ProcessNotify, which retries the change after a
										// re-authentication.
										if(mProcess == null){
											mProcess = new ObveLiaCommonProcess(context, thisInstance);
											if(mProcess != null){
												mProcess.SetAutoPluginAuthenticate(false);
											}
										}
								    	InterfaceRequest.ModifyPassword(mProcess.GetServerfInterface(), mProcess, actionParam.contentName, actionParam.contentID, true, true);
									}
									break;
								case OPEN_EXTERNALPAGE:{
									// Opens the page in ObveLiaBookDetailActivity straight from
									// its URL without downloading it first.
									ObveLiaMainActivity.mainActivity.startActivity(new Intent(ObveLiaMainActivity.applicationContext, ObveLiaBookDetailActivity.class).
											putExtra("contenturl",	actionParam.contentUrl).
											putExtra("contentfile",	actionParam.contentUrl).
											putExtra("contentname",	actionParam.contentName).
											putExtra("openNewPage", actionParam.openNewPage ? "true" : "false").
											putExtra("pageparam", actionParam.chapterID).
											setAction(Intent.ACTION_VIEW));
									}
									break;
								case OPEN_UNFULLPAGE:{
										isRefresh = false;
										// Skips a second progress dialog when one is already
										// showing.
										boolean showDialog = true;
										if(progressDialog != null && progressDialog.isShowing()) {
											showDialog = false;
										}
										InterfaceRequest.PluginDownloadFile(ObveLiaMainActivity.mInterface, thisInstance, RequestType.Request_DownloadUnFullScreenFile, actionParam.contentUrl, null, ObveLiaGlobal.pageCachePath, ".cache", showDialog, false, false);
									}
									break;
								case BIND_ACCOUNT:
									InterfaceRequest.PluginOauth(ObveLiaMainActivity.mInterface, thisInstance, actionParam.contentID, actionParam.contentName, actionParam.contentUrl, true, true);
									break;
								default:
									break;
								}
							}
							else{
								switch(msg.what){
								// 1 and 2 come from ProcessAction for download results; 2 is a
								// subscription, which also closes or refreshes this page.
								case 1:
									Toast.makeText(ObveLiaMainActivity.mainActivity, "已添加到下载中，请到书架下查看", Toast.LENGTH_LONG).show();
									break;
								case 2:
									Toast.makeText(ObveLiaMainActivity.mainActivity, "订购成功，已添加到下载中，请到书架下查看", Toast.LENGTH_LONG).show();
									if(needGoBack){
										refreshType = 1;
										needGoBack = false;
										GoBack();
									}
									else{
										Refresh(true, false);
									}
									break;
								case 3:
									titleView.setText(currTitle);
									break;
								case 4:
									Toast.makeText(ObveLiaMainActivity.mainActivity, messageText, Toast.LENGTH_LONG).show();
									messageText = null;
									break;
								// 5 is posted without a param by DoTorsaRioLogin: fee type 0 logs
								// in through the account process, otherwise through the plugin
								// login request.
								case 5:
									canProcessJS = true;
									if(FrameworkInfo.pluginSupportFeeType == 0) {
										CMCCAuthenticate(false);
									}
									else{
										InterfaceRequest.PluginLogin(ObveLiaMainActivity.mInterface, thisInstance, userAccount, userPassword, false, true, false);
									}
									break;
								case 6:
									tryCount = 0;
									Toast.makeText(ObveLiaMainActivity.mainActivity, "充值成功", Toast.LENGTH_LONG).show();
									break;
								// 7 is also what DO_REGISTER becomes when posted without a param,
								// which is how recharge polling reports failure.
								case 7:
									tryCount = 0;
									Toast.makeText(ObveLiaMainActivity.mainActivity, "充值失败", Toast.LENGTH_LONG).show();
									break;
								// 8 is DO_PAY without a param, posted by DoTorsaRioRegister to
								// register through the account process.
								case 8:
									canProcessJS = true;
									CMCCAuthenticate(true);
									break;
								// 9 is the default success from ProcessNotify, for example after
								// authentication.
								case 9:
									ObveLiaMainActivity.mainActivity.addRightMenu();
									ObveLiaMainActivity.mainActivity.UpdateChannelData();
									GoBack();
									break;
								// 10 and 11 arrive from ProcessNotify as OPEN_EXTERNALPAGE and
								// MODIFY_PASSWORD without a param, after a password change and a
								// registration.
								case 10:
									Toast.makeText(ObveLiaMainActivity.mainActivity, "修改密码成功", Toast.LENGTH_LONG).show();
									GoBack();
									break;
								case 11:
									Toast.makeText(ObveLiaMainActivity.mainActivity, "注册成功，请根据收到的短信提示完成密码设置", Toast.LENGTH_LONG).show();
									GoBack();
									break;
								// All three are posted by ProcessAction for online reading and
								// each opens the reader on ObveLiaBookRead.theBookItemInfo;
								// DO_PAY2 first reports the purchase and closes or refreshes this
								// page.
								case DO_PAY2:
								case DO_REFRESH:
								case BIND_ACCOUNT:{
										if(msg.what == DO_PAY2){
											Toast.makeText(ObveLiaMainActivity.mainActivity, "订购成功", Toast.LENGTH_LONG).show();
											if(needGoBack){
												refreshType = 2;
												needGoBack = false;
												GoBack();
											}
											else{
												Refresh(false,false);
											}
										}
										Context context = ObveLiaMainActivity.mainActivity;
										final BookItemInfo bookItemInfo = ObveLiaBookRead.theBookItemInfo;
										context.startActivity(new Intent(context.getApplicationContext(), ObveLiaBookRead.class).
												setAction("android.intent.action.VIEW").
												putExtra("openedGalveLorName", bookItemInfo.getContentURL()).
												putExtra("openedFileName", bookItemInfo.getContentURL()).
												putExtra("contentName", bookItemInfo.getContentName()).
												putExtra("contentID", bookItemInfo.getContentID()).
												putExtra("isLocalFile", false).
												putExtra("openedChapterID", bookItemInfo.getChapterID()).
												putExtra("position", bookItemInfo.getBookmarkOffset()).
												putExtra("bookName", bookItemInfo.getContentName()).
												putExtra("authorName", bookItemInfo.getWriterName()).
												putExtra("feeChapterID", bookItemInfo.getFeeChapterID()).
												putExtra("isSerial", bookItemInfo.getIsSerial()).
												putExtra("isOrdered", bookItemInfo.getIsOrdered()).
												addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
									}
									break;
								case BIND_FAILED:
									Toast.makeText(ObveLiaMainActivity.mainActivity, "登录失败，用户名或密码错误，如果您确定注册或绑定过，请点击找回密码", Toast.LENGTH_LONG).show();
									break;
								// Posted 50 ms after an external page finishes or fails; the
								// dialog is hidden only if no newer page load set showDialog.
								case DO_READCHAPTER:
									if(!showDialog){
										ShowDialog(false, null, true, false, 0, 0);
									}
									break;
								// Posted by ShowWaitingDialogDelay after its delay to show the
								// stashed message.
								case DO_READCHAPTER2:
									canProcessJS = true;
									ShowDialog(true, messageText, true, true, 0, 0);
									messageText = null;
									break;
								// Second phase of a partner login: the first call only showed the
								// dialog and posted this message, and this call fetches the
								// profile.
								case UPDATE_QQINFO:
									canProcessJS = true;
									thisInstance.UpdateQQUserInfo(false, 0);
									break;
								case HIDE_FRONT_PAGE:
									if(delegate != null){
										delegate.CustomWebViewEvent(thisInstance, CustomWebViewEvent_HideTitleButton);
									}
									break;
								case UPDATE_SINAINFO:
									canProcessJS = true;
									thisInstance.updateSinaUserInfo(false, 0);
									break;
								case BIND_SINA:
									thisInstance.loginBySinaWeibo();
									break;
								default:
									break;
								}
							}
						}
						break;
				}
			}
		};
		
		// Only the first view creates the payment object, with its own context and handler.
		if(mmIAP == null) {
			mmIAP = new MMIAP(context, handler, false);
		}
	}
	
	public void SetDelegate(CustomWebViewDelegate theDelegate){
		delegate = theDelegate;
	}
	
	/**
	 * External pages reload directly; other pages are downloaded again with isRefresh set, so the
	 * finished download reloads this view instead of opening a new one.
	 */
	public void Refresh(boolean showDialog, boolean checkCache){
		if(currPageUrl != null){
			if(isExternalPage) {
				ShowDialog(true, "正在加载，请稍候", true, true, 0, 0);
				this.loadUrl(currPageUrl);
			}
			else {
				isRefresh = true;
				InterfaceRequest.PluginDownloadFile(ObveLiaMainActivity.mInterface, this, 0, currPageUrl, null, ObveLiaGlobal.pageCachePath, ".cache", showDialog, true, checkCache);
			}
		}
	}

	/**
	 * Releases the WebView and clears the static state this view owns, so a later page does not
	 * inherit its login, register or hide role or a stale payment.
	 */
	public void OnDestroy(){
    	super.destroy();
    	
    	showDialog = false;
    	if(loginInstance == this) {
    		loginInstance = null;
    	}
    	else if(registerInstance == this) {
    		registerInstance = null;
    	}
		if(progressDialog != null){
			if(progressDialog.isShowing())
				progressDialog.dismiss();
			progressDialog = null;
			tryCount = 0;
		}
		payType = 0;
		payParam = null;
		tradeNo = null;
		if(mProcess != null) {
			mProcess.Destroy();
			mProcess = null;
		}
		if(hideInstance == this) {
			hideInstance = null;
		}
		
		// A pending QQ token (partnerState 1) is kept, because the page that received it closes
		// itself before the page below uses it in OnResume.
		if(partnerState == 0) {
			qqTencent = null;  
			partnerOpenId = null;
			partnerAccessToken = null;
			partnerExpiresIn = null;
		}
    }
    
    public void OnPause() {
		// Deletes the cached loginReward page once, then moves pageType to 2 so later pauses leave
		// the cache alone.
		if(pageType == 1)
		{
			String pageFileName = ObveLiaGlobal.pageCachePath + "/" + "loginReward" + ".cache";
			File file = new File(pageFileName);
			file.delete();
			pageType = 2;
		}
    }
    
    public void OnResume() {
    	// A refresh requested before a GoBack takes precedence; otherwise a stored Alipay order is
    	// retried, this time without offering installation.
    	if(refreshType != 0){
    		if(refreshType == 1)
    			Refresh(true, false);
    		else
    			Refresh(false, false);
    		refreshType = 0;
    	}
    	else if(payType == 2 || payType == 4)
    	{
    		if(mPayInfo != null){
    			AliPay(false, mPayInfo);
    			mPayInfo = null;
    		}
    	}
    	
    	// Applies a token left by the QQ web login and starts the two-phase profile fetch; an
    	// incomplete token is discarded.
    	if(partnerState == 1) {
    		if(partnerOpenId != null && partnerAccessToken != null && partnerExpiresIn != null){
    			qqTencent.setOpenId(partnerOpenId);
    			qqTencent.setAccessToken(partnerAccessToken, partnerExpiresIn);
    			UpdateQQUserInfo(true, 0);
    		}
    		else{
    			partnerState = 0;
    		}
    	}
    	
    	if(gobackRefresh) {
    		gobackRefresh = false;
    		Refresh(true, false);
    	}
    }
    
	/**
	 * The dialog is gone, so its reference is dropped. payType 0 is the SMS registration path,
	 * where a login with an empty account begins polling; 3 and 5 poll the recharge state with
	 * mPayInfo.
	 */
	public void DialogCanceled(ObveLiaDialog dialog) {
		progressDialog = null;
		switch(payType){
    	case 0:
    		InterfaceRequest.PluginLogin(ObveLiaMainActivity.mInterface, thisInstance, "", userPassword, true, true, false);
    		break;
    	case 3:
    	case 5:
			InterfaceRequest.PluginSZFCheckState(ObveLiaMainActivity.mInterface, thisInstance, mPayInfo, true, false);
    		break;
		default:
    		break;
		}
	}
	
	/**
	 * Runs before the WebView's own handling and always passes the event on; it only adds paging
	 * and side-menu swipes.
	 */
	public boolean onTouchEvent(MotionEvent ev){
		boolean isSingleTouch = false;
		
		/******************** 加载更多JavaScript ******************/
		if(getContentHeight()*getScale()==(getHeight()+getScrollY())){
			if(ev.getAction() == MotionEvent.ACTION_DOWN){
				loadUrl("javascript:getMore()");
			}
		}
		
		// Swipes move menus only inside the main activity and while its bookshelf is hidden.
		if(context.getClass().equals(ObveLiaMainActivity.class)){
			ObveLiaMainActivity pluginMainActivity = (ObveLiaMainActivity)context;
			if(!pluginMainActivity.isBookShelfViewVisible()){
				if(ev.getAction() == MotionEvent.ACTION_DOWN){
					isCanScroll = true;
					touchBegin_x = ev.getX();
					touchBegin_y = ev.getY();
					ObveLiaLogAndException.PrintLog("MotionEvent.ACTION_DOWN   ==========     touchBegin_x    "    + touchBegin_x);
					
				}else if(ev.getAction() == MotionEvent.ACTION_MOVE){
					float now_x = ev.getX();
					float now_y = ev.getY();
					
					if(scrollView == null  || !isCanScroll||editHasFocus ){
						return super.onTouchEvent(ev);
					}
					
					// A move counts as horizontal only while vertical travel stays under 10 px,
					// and then 20 px sideways triggers a scroll. With left width 200 and right
					// width 150, a left swipe from offset 200 scrolls to 350 to show the right
					// menu, and a right swipe with the left menu active scrolls to 0.
					if(Math.abs(now_y - touchBegin_y) < 10 && webViewCanScroll){  //若触摸的起点与结束点移动距离较短时，才为左右滑动
						
						if(!leftMenuSholdVisibile){
							
							if(touchBegin_x - now_x > 20){  //从右向左滑动超过一定范围时，显示右栏
								if(current_scrollView_offset == left_menu_width){
									current_scrollView_offset = left_menu_width + right_menu_width;
									scrollIt(current_scrollView_offset,true);
								}
								
							}
							
						}else if(leftMenuSholdVisibile){    //leftMenuSholdVisibile：左栏可见
							
							if(now_x - touchBegin_x > 20){
								//当前处在左栏时，恢复默认
								if(current_scrollView_offset == left_menu_width){
									current_scrollView_offset = 0;
									scrollIt(current_scrollView_offset,true);
								}
								
							}else if(touchBegin_x - now_x > 20){
								//当前处于左栏时，显示右栏
								if(current_scrollView_offset == left_menu_width){
									current_scrollView_offset = left_menu_width + right_menu_width;
									scrollIt(current_scrollView_offset,true);
								}
								
							}
						}	
					}
					
					
				}else if(ev.getAction() == MotionEvent.ACTION_UP){
					isCanScroll = true;
					webViewCanScroll = true;
					if(isSingleTouch){
						pluginMainActivity.coverContentViewTouched();
					}
				}
			}
		}	
		return super.onTouchEvent(ev);
	}

	
	
	/**
	 * Sets isCanScroll false so further moves in the same gesture are ignored until ACTION_UP,
	 * then asks the activity to show or hide its cover.
	 */
	public void scrollIt(int offset, boolean isShowMenuNow){
		isCanScroll = false;
		ObveLiaLogAndException.PrintLog("----scrollIt: offset   "+offset);
		scrollView.smoothScrollTo(offset, 0);
			
		if(context.getClass().equals(ObveLiaMainActivity.class)){
				
			ObveLiaMainActivity pluginMainActivity = (ObveLiaMainActivity)context;
				
			pluginMainActivity.showOrHiddenCover(isShowMenuNow);
		}
	}
	
	//////////////////////////////处理HTML页面事件/////////////////////////////////////////////////////////////////////////////////
	class JavaScriptParam{
		public String contentID = null;
		public String contentName = null;
		public String contentUrl = null;
		public String subscribeType = null;
		public String chapterID = null;
		public String type = null;
		public boolean openNewPage = true;
	}
	
	/**
	 * The entry points below share one pattern: skip while canProcessJS is false, pack the
	 * arguments, close the gate and post the action code.
	 */
	public void OpenBookDetail(String contentID, String contentName, String contentUrl){
		if(canProcessJS){
			JavaScriptParam param = new JavaScriptParam();
			if(param != null){
				param.contentID = contentID;
				param.contentName = contentName;
				param.contentUrl = contentUrl;
				
				Message msg = handler.obtainMessage();
				if(msg != null){
					canProcessJS = false;
					msg.what = OPEN_BOOKDETAIL;
					msg.obj = param;
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	public void DownloadContent(String contentID, String chargeMode){
		if(canProcessJS){
			ObveLiaBookRead.ResetParam(true);
			// A free download (chargeMode 1) goes ahead without login; anything else asks for
			// authentication first.
			if(!FrameworkInfo.isLogined() && (chargeMode == null || !chargeMode.equals("1"))) {
				ObveLiaMainActivity.DoAuthenticate();
			}
			else{
				JavaScriptParam param = new JavaScriptParam();
				if(param != null){
					param.contentID = contentID;
					
					Message msg = handler.obtainMessage();
					if(msg != null){
						canProcessJS = false;
						msg.what = DOWNLOAD_CONTENT;
						msg.obj = param;
						handler.sendMessage(msg);
					}
				}
			}
		}
	}
	
	public void PurchaseContent(String contentID, String purchaseType, String chapterID){
		if(canProcessJS){
			ObveLiaBookRead.ResetParam(true);
			// payType is reset to 0 so the subscription uses the default pay type.
			payType = 0;
			PurchaseContent2(contentID, purchaseType, chapterID);
		}
	}
	
	public void ReadOnline(String contentID, String chargeMode) {
		// Only the book id is used; reading starts at the saved chapter or the first.
		ReadChapter(contentID, null, null);
	}
	
	public void OpenMore(String targetType, String targetID, String targetUrl){
		if(canProcessJS){
			JavaScriptParam param = new JavaScriptParam();
			if(param != null){
				param.contentID = targetID;
				param.contentUrl = targetUrl;
				// targetType is stored, but the handler opens every type the same way.
				param.type = targetType;
				
				Message msg = handler.obtainMessage();
				if(msg != null){
					canProcessJS = false;
					msg.what = OPEN_NEWPAGE;
					msg.obj = param;
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	public void OpenTarget(String targetType, String targetID, String targetUrl){
		if(canProcessJS){
			JavaScriptParam param = new JavaScriptParam();
			if(param != null){
				param.contentID = targetID;
				param.contentUrl = targetUrl;
				param.type = targetType;
				
				Message msg = handler.obtainMessage();
				if(msg != null){
					canProcessJS = false;
					msg.what = OPEN_NEWPAGE;
					msg.obj = param;
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	public void SetPageTitle(String pageTitle){
		// The title arrives on the script thread and is applied by the handler on message 3;
		// external pages keep their own title.
		if(!isExternalPage && titleView != null && pageTitle != null){
			Message msg = handler.obtainMessage();
			if(msg != null){
				msg.what = 3;
				currTitle = pageTitle;
				handler.sendMessage(msg);
			}
		}
	}
	
	public void SearchBooks(String resultUrl){
		if(canProcessJS){
			JavaScriptParam param = new JavaScriptParam();
			if(param != null){
				param.contentUrl = resultUrl;
				param.openNewPage = false;
				
				Message msg = handler.obtainMessage();
				if(msg != null){
					canProcessJS = false;
					msg.what = OPEN_NEWPAGE;
					msg.obj = param;
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	public void DoScrollEvent(String eventType){
		// Only the string 1 disables swipe menus; a null eventType throws here.
		if(eventType.equalsIgnoreCase("1"))
			webViewCanScroll = false;
		else
			webViewCanScroll = true;
		ObveLiaLogAndException.PrintLog("DoScrollEvent -----webViewCanScroll----   "+eventType);
	}
	
	public void MoreComments(String commentsUrl){
		if(canProcessJS){
			JavaScriptParam param = new JavaScriptParam();
			if(param != null){
				param.contentUrl = commentsUrl;
				
				Message msg = handler.obtainMessage();
				if(msg != null){
					canProcessJS = false;
					msg.what = OPEN_NEWPAGE;
					msg.obj = param;
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Stashes the text and posts message 4; the handler shows the toast and clears the field.
	 */
	public void ShowMessage(String messageText){
		if(messageText != null){
			Message msg = handler.obtainMessage();
			if(msg != null){
				msg.what = 4;
				this.messageText = messageText;
				handler.sendMessage(msg);
			}
		}
	}
	
	public void GoBack(){
		// Closing is left to the delegate; without one, nothing happens.
		if(delegate != null){
			delegate.CustomWebViewEvent(thisInstance, CustomWebViewEvent_GoBack);
		}
	}
	
	public void EditHasFocus(String hasFocus) {
	}
	
	public String GetRequestHeader(){
		// Returns the header JSON that ServerInterface builds for currPageUrl.
		return ServerInterface.GetPluginRequestHeaderJsonData(currPageUrl);
	}
	
	public void DoLogin() {
		ObveLiaMainActivity.DoAuthenticate();
	}
	
	//////////////////////////////LL Read js接口//////////////////////////////////
	public void DoTorsaRioLogin(String userAccount, String userPassword) {
		if(canProcessJS){
			FrameworkInfo.pluginUserType = null;
			CustomWebView.userAccount = userAccount;
			CustomWebView.userPassword = userPassword;
			
			Message msg = handler.obtainMessage();
			if(msg != null){
				canProcessJS = false;
				msg.what = PURCHASE_ONLINE;
				handler.sendMessage(msg);
			}
		}
	}

	public void DoTorsaRioRegister(String resetPassword, String userAccount, String userPassword, String messagePort, String messagePrefix, String messageSuffix) {
		if(canProcessJS){
			FrameworkInfo.pluginUserType = null;
			CustomWebView.userAccount = userAccount;
			CustomWebView.userPassword = userPassword;
			payType = 0;
			
			// An empty account means registration by SMS; the reset flag, port, prefix and suffix
			// travel in the param.
			if(CustomWebView.userAccount == null || CustomWebView.userAccount.length()==0){
				JavaScriptParam param = new JavaScriptParam();
				if(param != null){
					param.contentID = messagePort;
					param.chapterID = resetPassword;
					param.contentUrl = messagePrefix;
					param.contentName = messageSuffix;
					
					Message msg = handler.obtainMessage();
					if(msg != null){
						canProcessJS = false;
						msg.what = DO_REGISTER;
						msg.obj = param;
						handler.sendMessage(msg);
					}
				}
			}
			else if(FrameworkInfo.pluginSupportFeeType == 0) {
				Message msg = handler.obtainMessage();
				if(msg != null){
					canProcessJS = false;
					msg.what = DO_PAY;
					handler.sendMessage(msg);
				}
			}
			else{
				// An account with a non-zero fee type only remembers this page, so a later
				// successful login closes it.
				registerInstance = this;
			}
		}
	}

	public void TorsaRioActionResult(String actionType, String actionState, String actionDescription) {
		// An action result of type 4 with state 1 logs in again with the stored credentials; the
		// gate is reopened first because DoTorsaRioLogin checks it.
		if(actionState != null && actionState.equals("1")){
			if(actionType != null && actionType.equals("4")){
				canProcessJS = true;
				DoTorsaRioLogin(userAccount, userPassword);
			}
		}
	}
	
	public String GetUserAccountInfo(){
		// Builds JSON by concatenation; a null account or password appears as the text null inside
		// quotes.
		return "{\"UserAccount\":\""+userAccount+"\",\"UserPassword\":\""+userPassword+"\"}";
	}
	
	public void TorsaRioOpenNewPage(String pageType, String pageUrl, String pageParam) {
		if(canProcessJS){
			JavaScriptParam param = new JavaScriptParam();
			if(param != null){
				param.contentUrl = pageUrl;
				param.chapterID = pageParam;
				
				Message msg = handler.obtainMessage();
				if(msg != null){
					canProcessJS = false;
					msg.what = OPEN_NEWPAGE;
					msg.obj = param;
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	public void DoTorsaRioCharge(String orderNo, String price) {
		// Results come back through ShowMessage, which posts to the handler, so these callbacks
		// need not run on the UI thread.
		XYPay.pay(context, "0", "0", price, orderNo, "", "llreader", new ICallBack() {
			@Override
			public void paySuccess() {
				ShowMessage("充值成功");
			}

			@Override
			public void payFailed(int arg0) {
				ShowMessage("充值失败，错误码" + arg0);
			}
		});
	}
	
	/**
	 * payType selects the channel: 1 reads a book action from JSON, 2 and 4 start Alipay, 3 stores
	 * data for a later state check, 5 starts a recharge, 6 orders through mmIAP. Parse errors are
	 * swallowed, leaving payType set and nothing started.
	 */
	public void DoTorsaRioPay(String payType, String payParam) {
		if(canProcessJS && payType != null && payParam != null){
			CustomWebView.payType = Integer.parseInt(payType);
			tradeNo = null;
			
			switch(CustomWebView.payType){
			case 1:
				try
				{
					JSONObject jsonObject = new JSONObject(payParam);
					if(jsonObject != null) {
						String state = jsonObject.getString("state");
						if(state != null) {
							String bookID = jsonObject.getString("bookid");
							String chapterID = "";
							String chapterCount = "";
							try {
								chapterID = jsonObject.getString("chapterId");
								chapterCount = jsonObject.getString("chapterNum");
							}
							catch (Exception exChapter) {
							}
							// State 1 buys chapters when a chapterId is present and otherwise
							// reads online; state 2 buys the whole content.
							int type = Integer.parseInt(state);
							if(type == 1) {
								if(chapterID != null && chapterID.length() > 0) {
									String payvalue = jsonObject.getString("price");
									PurchaseChapter2(bookID, chapterID, chapterCount, payvalue);
								}
								else {
									ReadOnline2(bookID, "0");
								}
							}
							else if(type == 2) {
								String purchaseType = "";
								try {
									purchaseType = jsonObject.getString("purchaseType");
								}
								catch (Exception exPurchase) {
								}
								PurchaseContent2(bookID, purchaseType, chapterID);
							}
						}
					}
				}
				catch (Exception localException)
				{
				}
				break;
			case 4:
			case 2:{
					successBackUrl = null;
					try
					{
						JSONObject jsonObject = new JSONObject(payParam);
						if(jsonObject != null) {
							String payInfo = jsonObject.getString("info");
							
							// Type 2 keeps the book details in payParam for the result handler;
							// type 4 only reads an optional success page.
							if(CustomWebView.payType == 2) {
								String state = jsonObject.getString("state");
								if(state != null) {
									String bookID = jsonObject.getString("bookid");
									CustomWebView.payParam = new JavaScriptParam();
									if(CustomWebView.payParam != null) {
										CustomWebView.payParam.contentID = bookID;
										CustomWebView.payParam.type = state;
										try {
											CustomWebView.payParam.subscribeType = jsonObject.getString("purchaseType");
										}
										catch (Exception exSub) {
										}
										try {
											CustomWebView.payParam.chapterID = jsonObject.getString("chapterId");
											CustomWebView.payParam.contentName = jsonObject.getString("chapterNum");
										}
										catch (Exception exChapter) {
										}
										try {
											CustomWebView.payParam.contentUrl = jsonObject.getString("price");
										}
										catch (Exception exPrice) {
										}
									}
								}
							}
							else{		/////////// 4:
								try{
									successBackUrl = jsonObject.getString("success_back_url");
								}
								catch (Exception exSucces){
								}
							}
							
							if(payInfo != null){
								// Takes the value after out_trade_no=" up to the next quote: for
								// a="1"&out_trade_no="T42"&b="2" the start is the index plus 14
								// and the result is T42.
								String tradeNo = "out_trade_no=\"";
								int start = payInfo.indexOf("out_trade_no=");
								start += tradeNo.length();
								int end = payInfo.indexOf('\"', start);
								tradeNo = payInfo.substring(start, end);
								CustomWebView.tradeNo = tradeNo;
							}
							
							// Offers to install the payment app when it is missing; if payment
							// cannot start, the order is kept in mPayInfo for OnResume.
							AliPay(true, payInfo);
						}
					}
					catch (Exception localException)
					{
					}
				}
			    break;
			case 3:
				mPayInfo = payParam;
				break;
			case 5:
				try
				{
					JSONObject jsonObject = new JSONObject(payParam);
					if(jsonObject != null) {
						String payInfo = jsonObject.getString("info");
						
				        // The trade number runs from after tradeNo= to the next & or the end: info
				        // a=1&tradeNo=77&b=2 gives 77, and info without tradeNo= starts nothing.
				        String tradeNo = "tradeNo=";
				        int index = payInfo.indexOf(tradeNo);
				        if(index != -1){
				        	tradeNo = payInfo.substring(tradeNo.length() + index);
				        	index = tradeNo.indexOf("&");
				        	if(index == -1){
				        		index = tradeNo.length();
				        	}
							mPayInfo = tradeNo.substring(0, index);
							if(mPayInfo != null){
								JavaScriptParam param1 = new JavaScriptParam();
								if(param1 != null){
									param1.contentID = payInfo;
									
									Message msg = handler.obtainMessage();
									if(msg != null){
										canProcessJS = false;
										msg.what = DO_PAY;
										msg.obj = param1;
										handler.sendMessage(msg);
									}
								}
							}
				        }
					}
				}
				catch (Exception localException){
				}
				break;
			case 6:{
					successBackUrl = null;
					try
					{
						JSONObject jsonObject = new JSONObject(payParam);
						if(jsonObject != null) {
							tradeNo = jsonObject.getString("tradeNo");
							mPayInfo = jsonObject.getString("billingId");
							
							try{
								successBackUrl = jsonObject.getString("success_back_url");
							}
							catch (Exception exSucces){
							}
							
							if(mmIAP != null) {
								// Rebinds the shared payment object to this view, since its result
								// is delivered to the handler it holds.
								mmIAP.SetContext(context, handler);
								mmIAP.DoOrder(mPayInfo, 1, tradeNo);
							}
							else{
								tradeNo = null;
								mPayInfo = null;
							}
						}
					}
					catch (Exception localException)
					{
					}
			    }
			    break;
			default:
				break;
			}
		}
	}

	public void ShowWaitingDialog(String show, String message, String canCancel) {
		// The canCancel argument is ignored; the dialog is always cancellable.
		ShowDialog(show.equals("1")?true:false, message, true, true, 0, 0);
	}

	public void ShowWaitingDialogDelay(String show,	String message, String canCancel, String delay) {
		// Showing is deferred: the message is stashed and DO_READCHAPTER2 is posted without a
		// param after delay ms, or 50 when delay is empty.
		if(show.equals("1")){
			messageText = message;
			long delayTime = 50;
			if(delay != null && delay.length()>0){
				delayTime = Long.parseLong(delay);
			}
			Message msg = handler.obtainMessage();
			if(msg != null){
				canProcessJS = false;
				msg.what = DO_READCHAPTER2;
				handler.sendMessageDelayed(msg,delayTime);
			}
		}
		else {
			ShowDialog(false, message, true, true, 0, 0);
		}
	}

	public String TorsaRioGetPageParam() {
		return pageParam;
	}

	public void SetCanGoBack(String canGoBack) {
		// Only the string 0 disables going back; null or any other value enables it.
		if(canGoBack != null && canGoBack.equals("0")){
			this.canGoBack = false;
		}
		else{
			this.canGoBack = true;
		}
	}

	/**
	 * Size and position travel in contentID, contentName and subscribeType and are handed to
	 * ObveLiaUnFullActivity when the download completes.
	 */
	public void TorsaRioOpenUnFullPage(String pageWidth, String pageHeight, String pagePos, String pageType, String pageUrl, String pageParam) {
		if(canProcessJS){
			JavaScriptParam param = new JavaScriptParam();
			if(param != null){
				param.contentUrl = pageUrl;
				param.chapterID = pageParam;
				param.contentID = pageWidth;
				param.contentName = pageHeight;
				param.subscribeType = pagePos;
				param.type = pageType;
				
				Message msg = handler.obtainMessage();
				if(msg != null){
					canProcessJS = false;
					msg.what = OPEN_UNFULLPAGE;
					msg.obj = param;
					handler.sendMessage(msg);
				}
			}
		}
	}

	public void OpenExternalPage(String pageUrl, String pageTitle, String pageParam) {
		if(canProcessJS){
			JavaScriptParam param = new JavaScriptParam();
			if(param != null){
				param.contentUrl = pageUrl;
				param.contentName = pageTitle;
				param.chapterID = pageParam;
				
				Message msg = handler.obtainMessage();
				if(msg != null){
					canProcessJS = false;
					msg.what = OPEN_EXTERNALPAGE;
					msg.obj = param;
					handler.sendMessage(msg);
				}
			}
		}
	}

	public void DoTorsaRioModifyPassword(String userNewPassword, String userOldPassword) {
		if(canProcessJS){
			JavaScriptParam param = new JavaScriptParam();
			if(param != null){
				// contentID carries the new password and contentName the old one; ProcessNotify
				// later saves contentID.
				param.contentID = userNewPassword;
				param.contentName = userOldPassword;
				
				Message msg = handler.obtainMessage();
				if(msg != null){
					canProcessJS = false;
					msg.what = MODIFY_PASSWORD;
					msg.obj = param;
					handler.sendMessage(msg);
				}
			}
		}
	}

	public void TorsaRioResetPage(String pageType, String pageUrl) {
		if(canProcessJS){
			JavaScriptParam param = new JavaScriptParam();
			if(param != null){
				param.contentUrl = pageUrl;
				// Loads the page in this view rather than opening a new one.
				param.openNewPage = false;
				
				Message msg = handler.obtainMessage();
				if(msg != null){
					canProcessJS = false;
					msg.what = OPEN_NEWPAGE;
					msg.obj = param;
					handler.sendMessage(msg);
				}
			}
		}
	}

	public void TorsaRioSetGlobalPageParam(String	pageParam) {
		// The global value is shared by all pages and saved through FrameworkInfo.
		ObveLiaGlobal.webPageGlobalParam = pageParam;
		FrameworkInfo.SaveGlobalParams(context);
	}

	public String TorsaRioGetGlobalPageParam() {
		return ObveLiaGlobal.webPageGlobalParam;
	}
	
	/**
	 * A requested chapterID becomes the reader's pending chapter. For a book already on the shelf
	 * with no chapter requested, reading resumes at its saved chapter, and its fee chapter always
	 * replaces the page's.
	 */
	public void ReadChapter(String contentID, String chapterID, String feeChapterID){
		if(canProcessJS){
			ObveLiaBookRead.ResetParam(true);
			if(chapterID != null && chapterID.length()>0){
				ObveLiaBookRead.readChapterID = chapterID;
			}
			
			BookItemInfo existBookItemInfo = ObveLiaMainActivity.mainActivity.GetBookItemInfo(contentID);
			if(existBookItemInfo != null){
				if(ObveLiaBookRead.readChapterID == null){
					chapterID = existBookItemInfo.getChapterID();
				}
				feeChapterID = existBookItemInfo.getFeeChapterID();
			}
			ObveLiaBookRead.readFeeChapterID = feeChapterID;
			boolean canRead = true;
			if(chapterID != null && feeChapterID != null && feeChapterID.length()>0){
				// Chapter IDs are compared as decimal numbers: longer means later, otherwise
				// string order decides. With fee chapter 9, chapter 12 is paid because it is
				// longer and 5 is free, so only the paid one demands login.
				if((chapterID.length()>feeChapterID.length() || chapterID.compareTo(feeChapterID)>=0)){
					if(!FrameworkInfo.isLogined()) {
						ObveLiaMainActivity.DoAuthenticate();
						canRead = false;
					}
				}
			}
			
			if(canRead){
				JavaScriptParam param = new JavaScriptParam();
				if(param != null){
					param.contentID = contentID;
					param.chapterID = chapterID;
					param.contentName = feeChapterID;
					
					Message msg = handler.obtainMessage();
					if(msg != null){
						canProcessJS = false;
						msg.what = DO_READCHAPTER;
						msg.obj = param;
						handler.sendMessage(msg);
					}
				}
			}
		}
	}
	
	public void PurchaseChapter(String contentID, String chapterID, String count, String payvalue){
		if(canProcessJS){
			payType = 0;
			PurchaseChapter2(contentID, chapterID, count, payvalue);
		}
	}
	
	/**
	 * For any state but 0, builds an updated shelf item from contentInfo and marks it as an
	 * update; state 0 clears the update mark. A missing key aborts silently.
	 */
	public void UpdateContent(String contentID, String state, String contentInfo){
		if(canProcessJS){
			if(FrameworkInfo.isLogined()){
				BookItemInfo existBookItemInfo = ObveLiaMainActivity.mainActivity.GetBookItemInfo(contentID);
				
				if(state == null || !state.equals("0")) {
					try {
						JSONObject jsonObject = new JSONObject(contentInfo);
						if(jsonObject != null) {
							BookItemInfo itemInfo = new BookItemInfo();
							if(itemInfo != null) {
								itemInfo.setContentDescription(jsonObject.getString("contentDescription"));
								itemInfo.setContentID(jsonObject.getString("contentID"));
								itemInfo.setContentName(jsonObject.getString("contentName"));
								itemInfo.setContentTotalLen(Long.parseLong(jsonObject.getString("contentSize")));
								itemInfo.setContentType(Integer.parseInt(jsonObject.getString("contentType")));
								String contentUrl = jsonObject.getString("contentUrl");
								itemInfo.setContentURL(contentUrl);
								itemInfo.setCoverURL(jsonObject.getString("coverUrl"));
								itemInfo.setDownloadTime("");
								itemInfo.setWriterDescription(jsonObject.getString("authorDesc"));
								itemInfo.setWriterName(jsonObject.getString("contentauthor"));
								
								itemInfo.setLatestChapterID(jsonObject.getString("chapterid"));
								itemInfo.setLatestChapterName(jsonObject.getString("chapterName"));
								
								itemInfo.setFeeChapterID(jsonObject.getString("serchapterid"));
								itemInfo.setIsSerial(true);
								itemInfo.setIsFinish(false);
								
								if(existBookItemInfo != null) {
									itemInfo.setItemType(existBookItemInfo.getItemType());
								}
								itemInfo.setItemType(BookItemInfo.ITEMTYPE_UPDATE);
								ObveLiaMainActivity.mainActivity.SetUpdate(itemInfo, true);
							}
						}
					}catch(Exception e){
					}
				}
				else{
					if(existBookItemInfo != null){
						existBookItemInfo.cancelItemType(BookItemInfo.ITEMTYPE_UPDATE);
						ObveLiaMainActivity.mainActivity.SetUpdate(existBookItemInfo, false);
					}
				}
			}
			else{
				ObveLiaMainActivity.DoAuthenticate();
			}
		}
	}
	
	public void HidePrevPage(){
		// This view is closed when the next view runs initCustomData.
		hideInstance = this;
	}
	
	public String GetReadChapter(String contentID) {
		String returnValue = null;
		BookItemInfo existBookItemInfo = ObveLiaMainActivity.mainActivity.GetBookItemInfo(contentID);
		if(existBookItemInfo != null){
			returnValue = existBookItemInfo.getChapterID();
			// An empty saved chapter is reported as null.
			if(returnValue != null && returnValue.length()==0){
				returnValue = null;
			}
		}
		return returnValue;
	}
	
	public void PartnerAuth(String partnerAuthType, String partnerAuthParam) {
		if(canProcessJS && partnerAuthType != null && partnerAuthType.length() > 0) {
			int type = Integer.parseInt(partnerAuthType);
			switch(type) {
			case 1:
				if(qqTencent == null) {
					qqTencent = Tencent.createInstance(qqTencentId, context.getApplicationContext());
				}
				if(qqTencent != null) {
					// With the QQ app installed the SDK login runs; otherwise the web login page
					// opens and the token returns through the redirect.
					if (FrameworkInfo.CheckAppInstalled(context, qqTencentPackageName)) {
						canProcessJS = false;
						IUiListener listerner = new IUiListener() {

							@Override
							public void onComplete(JSONObject response) {
								partnerOpenId = qqTencent.getOpenId();
								thisInstance.UpdateQQUserInfo(true, 0);
							}

							@Override
							public void onError(UiError e) {
								canProcessJS = true;
							}

							@Override
							public void onCancel() {
								canProcessJS = true;
							}
						};
						qqTencent.login((Activity) context, "all", listerner);
					} else {
						OpenExternalPage(qqTencentAuthUrl, "登录授权", "");
					}
				}
				break;
			case 2:{
					// Weibo login is posted so it runs on the handler thread.
					Message msg = handler.obtainMessage();
					if(msg != null){
						msg.what = BIND_SINA;
						handler.sendMessage(msg);
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	public void loginBySinaWeibo() {
		mWeiboAuth = new WeiboAuth(context, appKey, redirectUrl,SCOPE);
        mSsoHandler = new SsoHandler((Activity) context, mWeiboAuth);
        
        // The SSO handler is also handed to whichever activity hosts this view.
        if(context.getClass().equals(ObveLiaMainActivity.class)){
        	ObveLiaMainActivity theActivity = (ObveLiaMainActivity)context;
        	theActivity.setmSsoHandler(mSsoHandler);
        }
        else if(context.getClass().equals(ObveLiaBookDetailActivity.class)){
        	ObveLiaBookDetailActivity theActivity = (ObveLiaBookDetailActivity)context;
        	theActivity.setmSsoHandler(mSsoHandler);
        }
        mSsoHandler.authorize(new AuthListener());
	}
	/**
	 * A valid session supplies the uid as partnerOpenId and starts the two-phase profile fetch.
	 */
	class AuthListener implements WeiboAuthListener{
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken != null && mAccessToken.isSessionValid()) {
                
            	if(mAccessToken.getUid()!=null)
					partnerOpenId = mAccessToken.getUid();
            	thisInstance.updateSinaUserInfo(true, 0);
            } else {
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWeiboException(WeiboException e) {
        }
    }
	
	/**
	 * Like ReadChapter, but the fee check uses chapterIndex when given and the page's feeChapterID
	 * is kept; the chapter ID is copied into contentUrl because the DO_READCHAPTER2 request sends
	 * contentUrl.
	 */
	public void ReadChapter2(String contentID, String chapterID, String chapterIndex, String feeChapterID){
		if(canProcessJS){
			ObveLiaBookRead.ResetParam(true);
			if(chapterID != null && chapterID.length()>0){
				ObveLiaBookRead.readChapterID = chapterID;
			}
			
			BookItemInfo existBookItemInfo = ObveLiaMainActivity.mainActivity.GetBookItemInfo(contentID);
			if(existBookItemInfo != null){
				if(ObveLiaBookRead.readChapterID == null){
					chapterID = existBookItemInfo.getChapterID();
				}
			}
			
			ObveLiaBookRead.readFeeChapterID = feeChapterID;
			boolean canRead = true;
			// Without an index, the chapter ID itself is compared.
			if(chapterIndex == null || chapterIndex.length()==0) {
				chapterIndex = chapterID;
			}
			if(chapterIndex != null && feeChapterID != null){
				if((chapterIndex.length()>feeChapterID.length() || chapterIndex.compareTo(feeChapterID)>=0)){
					if(!FrameworkInfo.isLogined()) {
						ObveLiaMainActivity.DoAuthenticate();
						canRead = false;
					}
				}
			}
			
			if(canRead){
				JavaScriptParam param = new JavaScriptParam();
				if(param != null){
					param.contentID = contentID;
					param.chapterID = chapterID;
					param.contentName = feeChapterID;
					param.contentUrl = chapterID;
					
					Message msg = handler.obtainMessage();
					if(msg != null){
						canProcessJS = false;
						msg.what = DO_READCHAPTER2;
						msg.obj = param;
						handler.sendMessage(msg);
					}
				}
			}
		}
	}

	/**
	 * Handled by BIND_ACCOUNT with a param, which sends the openid, nickname and account through
	 * PluginOauth.
	 */
	public void BindAccount(String openID, String nickName, String userAccount) {
		if(canProcessJS){
			JavaScriptParam param = new JavaScriptParam();
			if(param != null){
				param.contentID = openID;
				param.contentName = nickName;
				param.contentUrl = userAccount;
				Message msg = handler.obtainMessage();
				if(msg != null){
					canProcessJS = false;
					msg.what = BIND_ACCOUNT;
					msg.obj = param;
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	public void GobackRefresh() {
		gobackRefresh = true;
	}
	
	private void PurchaseContent2(String contentID, String purchaseType, String chapterID){
		// Without login the user is sent to authenticate and nothing is posted.
		if(FrameworkInfo.isLogined()) {
			JavaScriptParam param = new JavaScriptParam();
			if(param != null){
				param.contentID = contentID;
				param.subscribeType = purchaseType;
				
				Message msg = handler.obtainMessage();
				if(msg != null){
					canProcessJS = false;
					msg.what = PURCHASE_CONTENT;
					msg.obj = param;
					handler.sendMessage(msg);
				}
			}
		}
		else {
			ObveLiaMainActivity.DoAuthenticate();
		}
	}

	/**
	 * chargeMode 1 means free: the book is read without login through READ_ONLINE; otherwise login
	 * is required and the book goes through the PURCHASE_ONLINE request.
	 */
	private void ReadOnline2(String contentID, String chargeMode) {
		if(!FrameworkInfo.isLogined() && (chargeMode == null || !chargeMode.equals("1"))) {
			ObveLiaMainActivity.DoAuthenticate();
		}
		else{
			JavaScriptParam param = new JavaScriptParam();
			if(param != null){
				param.contentID = contentID;
				
				Message msg = handler.obtainMessage();
				if(msg != null){
					canProcessJS = false;
					if(chargeMode != null && chargeMode.equals("1")) {
						msg.what = READ_ONLINE;
					}
					else {
						msg.what = PURCHASE_ONLINE;
					}
					msg.obj = param;
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * willInstall true may offer to install the secure pay app; false only checks that it exists.
	 * The result returns to the handler as message 101.
	 */
	private void AliPay(boolean willInstall, String param) {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(context);  
		boolean doPay;
		if(willInstall){
			doPay = mspHelper.detectMobile_sp();
		}
		else{
			doPay = mspHelper.isMobile_spExist();
		}
		if(doPay) {  
	        MobileSecurePayer msp = new MobileSecurePayer();
	        msp.pay(param, handler, 101, (Activity)context);
		}
		else{
			mPayInfo = param;
		}
	}

	private void PurchaseChapter2(String contentID, String chapterID, String count, String payvalue) {
		JavaScriptParam param = new JavaScriptParam();
		if(param != null){
			param.contentID = contentID;
			param.chapterID = chapterID;
			param.contentName = count;
			param.contentUrl = payvalue;
			
			Message msg = handler.obtainMessage();
			if(msg != null){
				canProcessJS = false;
				msg.what = PURCHASE_ONLINE;
				msg.obj = param;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Always dismisses the current dialog first, so show false just hides it and forgets the
	 * object. type above 0 auto-hides after 1 s with this view as delegate and sets tryCount to 1;
	 * otherwise a positive showTime auto-hides without a delegate, and 0 keeps the dialog up.
	 */
	private void ShowDialog(boolean show, String message, boolean showProgress, boolean canCancel, int type, long showTime){
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
        }
		if(show) {
	        if(progressDialog == null){
				progressDialog = new ObveLiaDialog(context);
			}
			if(progressDialog != null){
				if(type>0){
					progressDialog.SetDelegate(thisInstance);
					progressDialog.StartHideTimer(1000);
					tryCount = 1;
				}
				else if(showTime>0){
					progressDialog.SetDelegate(null);
					progressDialog.StartHideTimer(showTime);
				}
				progressDialog.Update(message, showProgress, canCancel, false);
				progressDialog.show();
			}
		}
		else{
			progressDialog = null;
		}
	}

	/**
	 * Copies the stored credentials into FrameworkInfo and registers or authenticates through the
	 * shared process; results return through ProcessNotify.
	 */
	private void CMCCAuthenticate(boolean register) {
		if(mProcess == null){
			mProcess = new ObveLiaCommonProcess(context, thisInstance);
			if(mProcess != null){
				mProcess.SetAutoPluginAuthenticate(false);
			}
		}
    	FrameworkInfo.userAccount = userAccount;
    	FrameworkInfo.userPassword = userPassword;
    	FrameworkInfo.loginType = FrameworkInfo.LOGIN_TYPE_ACCOUNT;
		if(register){
			InterfaceRequest.Register(mProcess.GetServerfInterface(), mProcess, true, true);
		}
		else{
			InterfaceRequest.Authenticate(mProcess.GetServerfInterface(), mProcess, false, true, true, true);
		}
	}

	/**
	 * Common end of QQ (type 1) and Weibo (type 2) login: the openid becomes the account and the
	 * plugin OAuth login runs, with a null nickname when none was fetched. partnerState returns to
	 * 0 so OnDestroy may drop the QQ state.
	 */
	private void PartnerAuthenticate(String partnerType,String nickName){
		canProcessJS = true;
		ShowDialog(false, null, true, true, 0, 0);
		if(mProcess == null){
			mProcess = new ObveLiaCommonProcess(context, thisInstance);
			if(mProcess != null){
				mProcess.SetAutoPluginAuthenticate(false);
			}
		}
    	FrameworkInfo.userAccount = partnerOpenId;
    	FrameworkInfo.loginType = FrameworkInfo.LOGIN_TYPE_ACCOUNT;
    	FrameworkInfo.pluginUserType = partnerType;
		InterfaceRequest.PluginOauthLogin(ObveLiaMainActivity.mInterface, thisInstance, partnerOpenId, nickName, true, true);
		partnerState = 0;
	}
	
	/**
	 * Two-phase like UpdateQQUserInfo: the first call shows a dialog and posts UPDATE_SINAINFO,
	 * and the second fetches the screen name and logs in; without a valid token nothing happens.
	 */
	private void updateSinaUserInfo(boolean justShowDialog, long delayTime) {
		 if(mAccessToken!=null && mAccessToken.isSessionValid()){
			 if(justShowDialog) {
					ShowDialog(true, "正在加载，请稍候", true, false, 0, 0);
					Message msg = handler.obtainMessage();
					if(msg != null){
						canProcessJS = false;
						msg.what = UPDATE_SINAINFO;
						if(delayTime > 0) {
							handler.sendMessageDelayed(msg, delayTime);
						}
						else {
							handler.sendMessage(msg);
						}
					}
					else {
						canProcessJS = true;
					}
				}
			 else {
				 canProcessJS = false;
				 RequestListener getNicknameListener = new RequestListener() {
						
						@Override
						public void onIOException(IOException arg0) {
							thisInstance.PartnerAuthenticate("2", null);
						}
						
						@Override
						public void onError(WeiboException arg0) {
							Log.e("error", arg0.getMessage());
							thisInstance.PartnerAuthenticate("2", null);
						}
						
						@Override
						public void onComplete4binary(ByteArrayOutputStream arg0) {
							
						}
						
						@Override
						public void onComplete(String responseStr) {
							// A reply carrying error_code still logs in, without a nickname.
							if(TextUtils.isEmpty(responseStr) || responseStr.contains("error_code")){
								try {
									JSONObject responseJson = new JSONObject(responseStr);
									String errorMsg =  responseJson.getString("error");
									String errorCode = responseJson.getString("error_code");
									errorMsg ="error_code: "+errorCode+"error_message: "+errorMsg;
									thisInstance.PartnerAuthenticate("2", null);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else {
								try {
									JSONObject responseJson = new JSONObject(responseStr);
									String nickname = responseJson.getString("screen_name");
									if((nickname != null) && (nickname.length()>0)){
										Log.e("获取昵称成功", "昵称: "+nickname);
										thisInstance.PartnerAuthenticate("2", nickname);
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					};
					if(mAccessToken!=null && mAccessToken.getUid()!=null){
						UserInfoAPI mUserInfoAPI = new UserInfoAPI(mAccessToken);
						mUserInfoAPI.getUserInfo(mAccessToken.getUid(),getNicknameListener);
					}
				 
				}
		 }
	}
	
	/**
	 * With a valid QQ session the first call shows a dialog and posts UPDATE_QQINFO, and the
	 * second fetches the profile. An expired session with a known openid logs in without a
	 * nickname; otherwise partner state is reset.
	 */
	private void UpdateQQUserInfo(boolean justShowDialog, long delayTime) {
		if(qqTencent.isSessionValid()) {
			if(justShowDialog) {
				ShowDialog(true, "正在加载，请稍候", true, false, 0, 0);
				Message msg = handler.obtainMessage();
				if(msg != null){
					canProcessJS = false;
					msg.what = UPDATE_QQINFO;
					if(delayTime > 0) {
						handler.sendMessageDelayed(msg, delayTime);
					}
					else {
						handler.sendMessage(msg);
					}
				}
				else {
					canProcessJS = true;
				}
			}
			else {
				canProcessJS = false;
				IRequestListener requestListener = new IRequestListener() {

					@Override
					public void onIOException(IOException arg0, Object arg1) {
						thisInstance.PartnerAuthenticate("1", null);
					}

					@Override
					public void onMalformedURLException(MalformedURLException arg0, Object arg1) {
						thisInstance.PartnerAuthenticate("1", null);						
					}

					@Override
					public void onJSONException(JSONException arg0, Object arg1) {
						thisInstance.PartnerAuthenticate("1", null);						
					}

					@Override
					public void onConnectTimeoutException(ConnectTimeoutException arg0, Object arg1) {
						thisInstance.PartnerAuthenticate("1", null);						
					}

					@Override
					public void onSocketTimeoutException(SocketTimeoutException arg0, Object arg1) {
						thisInstance.PartnerAuthenticate("1", null);						
					}

					@Override
					public void onUnknowException(Exception arg0, Object arg1) {
						thisInstance.PartnerAuthenticate("1", null);						
					}

					@Override
					public void onHttpStatusException(HttpStatusException arg0, Object arg1) {
						thisInstance.PartnerAuthenticate("1", null);						
					}

					@Override
					public void onNetworkUnavailableException(NetworkUnavailableException arg0, Object arg1) {
						thisInstance.PartnerAuthenticate("1", null);						
					}

					@Override
					public void onComplete(JSONObject arg0, Object arg1) {
						String nickName = null;
						if(arg0.has("nickname")) {
							try {
								nickName = arg0.getString("nickname");
							} catch (JSONException e) {
							}
						}
						
						thisInstance.PartnerAuthenticate("1", nickName);
					}
					
				};
				// Every failure still logs in without a nickname; success passes the nickname when
				// present.
				qqTencent.requestAsync("user/get_simple_userinfo", null, "GET", requestListener, null);
			}
		}
		else if(partnerOpenId != null && partnerOpenId.length()>0){
			PartnerAuthenticate("1", null);
		}
		else {
			partnerState = 0;
			canProcessJS = true;
		}
	}

	/**
	 * Any missing required key aborts and returns null. Online items become system bookmarks at
	 * offset 0 with the URL as file name, others downloads; isOver absent means not serial, and
	 * when present 1 means finished.
	 */
	private BookItemInfo ProcessBookItemInfoData(JSONObject jsonDataObject, boolean isOnline){
		BookItemInfo itemInfo = null;
		if(jsonDataObject != null) {
			itemInfo = new BookItemInfo();
			try {
				if(itemInfo != null) {
					itemInfo.setContentDescription(jsonDataObject.getString("contentDescription"));
					itemInfo.setContentID(jsonDataObject.getString("contentID"));
					itemInfo.setContentName(jsonDataObject.getString("contentName"));
					itemInfo.setContentTotalLen(Long.parseLong(jsonDataObject.getString("contentSize")));
					itemInfo.setContentType(Integer.parseInt(jsonDataObject.getString("contentType")));
					String contentUrl = jsonDataObject.getString("contentUrl");
					itemInfo.setContentURL(contentUrl);
					itemInfo.setCoverURL(jsonDataObject.getString("coverUrl"));
					itemInfo.setDownloadTime(jsonDataObject.getString("downloadTime"));
					itemInfo.setWriterDescription(jsonDataObject.getString("writerDescription"));
					itemInfo.setWriterName(jsonDataObject.getString("writerName"));
					
					if(isOnline) {
						itemInfo.setItemType(BookItemInfo.ITEMTYPE_SYSTEMBOOKMARK);
						itemInfo.setFileName(contentUrl);
						itemInfo.setBookmarkOffset(0);
					}
					else{
						itemInfo.setItemType(BookItemInfo.ITEMTYPE_DOWNLOAD);
					}
					
					String isOver = null;
					try{
						isOver = jsonDataObject.getString("isOver");							
					}
					 catch(Exception e){
					}
					if(isOver == null) {
						itemInfo.setIsSerial(false);
					}
					else {
						itemInfo.setIsSerial(true);
						if(isOver.equals("1"))
							itemInfo.setIsFinish(true);
						else
							itemInfo.setIsFinish(false);
					}
				}
			}
			catch(Exception e){
				itemInfo = null;
			}
		}
		return itemInfo;
	}

	/**
	 * Online results merge into the shelf entry and open the reader through a message; other
	 * results are queued for download and reported by message 1, or 2 for subscriptions.
	 */
	private void ProcessAction(BookItemInfo itemInfo, boolean isOnline, boolean isSubscribe, boolean isReadChapter) {
		if(itemInfo != null) {
			String contentUrl = itemInfo.getContentURL();
			if(isOnline) {
				BookItemInfo existBookItemInfo = ObveLiaMainActivity.mainActivity.GetBookItemInfo(itemInfo.getContentID());
				if(existBookItemInfo == null) {
					existBookItemInfo = itemInfo;
				}
				else{
					// Only a non-empty URL and a non-null fee chapter from the server replace the
					// shelf entry's values.
					if(contentUrl != null && contentUrl.length() > 0) {
						existBookItemInfo.setContentURL(contentUrl);
					}
					String value = itemInfo.getFeeChapterID();
					if(value != null) {
						existBookItemInfo.setFeeChapterID(value);
					}
				}
				
				ObveLiaBookRead.theBookItemInfo = existBookItemInfo;
				
				Message msg = handler.obtainMessage();
				if(msg != null){
					// A chapter picked before the request overrides the saved position and
					// bookmark, and is then consumed.
					if(ObveLiaBookRead.readChapterID != null) {
						existBookItemInfo.setChapterID(ObveLiaBookRead.readChapterID);
						existBookItemInfo.setBookmarkOffset(0);
						ObveLiaBookRead.readChapterID = null;
						
						if(ObveLiaBookRead.readFeeChapterID != null){
							existBookItemInfo.setFeeChapterID(ObveLiaBookRead.readFeeChapterID);
							ObveLiaBookRead.readFeeChapterID = null;
						}
					}

					// All three codes reach the same reader-opening branch; the choice only
					// decides whether a purchase toast and close come first.
					if(isReadChapter) {
						msg.what = BIND_ACCOUNT;
					}
					else if(isSubscribe){
						msg.what = DO_PAY2;
					}
					else{
						msg.what = DO_REFRESH;
					}
					handler.sendMessage(msg);
				}
			}
			else{
				ObveLiaMainActivity.mainActivity.AddNewDownload(itemInfo);
				Message msg = handler.obtainMessage();
				if(msg != null){
					if(isSubscribe){
						msg.what = 2;
					}
					else{
						msg.what = 1;
					}
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Network results for every request this view starts. Errors only drop actionParam. On
	 * completion the body is decoded as UTF-8 and dispatched on requestType; actionParam is
	 * cleared afterwards unless a branch returns early to chain a download with a new one.
	 */
	@Override
	public void InterfaceNotify(ServerInterface theInterface, NetworkDelegate.NetworkState nNetworkState, int nResultCode, int requestType, byte[] data, int dataLen, String fileName, Header[] receivedHeaders)
	{
		switch(nNetworkState){
		case NetworkState_Error:{
				actionParam = null;
			}
			break;
		case NetworkState_Complete:{
				if(nResultCode == 0){
					String str = null;
					if(data != null && dataLen>0){
						try{
							str = new String(data, "UTF-8");
						}
						catch (Exception e) {
						}
					}
					switch(requestType){
					case 103:
					case 104:
					case 111:
					case 112:
						if(str != null){
							try{
								// The flags passed on show 111 and 112 as the online variants and
								// 104 and 112 as the subscription ones.
								boolean isOnline = requestType == 111 || requestType == 112;
								JSONObject jsonObject = new JSONObject(str);
								if(jsonObject != null){
									String servOrderSeq = null;
									String servOrderUrl = null;
									String interfaceName = null;
									String contentID = null;
									String chapterID = null;
									String chapterCount = null;
									JSONObject jsonDataObject = jsonObject.getJSONObject("data");
									BookItemInfo itemInfo = null;
									if(jsonDataObject != null){
										JSONObject jsonDownloadObject = jsonDataObject.getJSONObject("download");
										itemInfo = ProcessBookItemInfoData(jsonDownloadObject, isOnline);
										try{
											JSONObject jsonPayObject = jsonDataObject.getJSONObject("pay");
											if(jsonPayObject != null) {
												try{
													servOrderSeq = jsonPayObject.getString("servOrderSeq");
													servOrderUrl = jsonPayObject.getString("url");
												}
												catch (Exception e) {
												}
												// Without an order url, the pay object names an
												// interface and chapter range instead.
												if(servOrderUrl == null) {
													try{
														contentID = jsonPayObject.getString("contentId");
														interfaceName = jsonPayObject.getString("name");
														chapterID = jsonPayObject.getString("chapterId");
														chapterCount = jsonPayObject.getString("chapterNum");
													}
													catch (Exception e) {
													}
                                                }
											}
										}
										catch(Exception e){
										}
									}
									long nStatus = jsonObject.getLong("status");
									// 1000 and 1011 both count as success here and in the other
									// order branches.
									if(itemInfo != null && (nStatus == 1000 || nStatus == 1011)){
										if(ObveLiaMainActivity.mProcess != null && servOrderSeq != null) {
											ObveLiaMainActivity.mProcess.CMCCSubscribeContent(servOrderSeq, servOrderUrl, interfaceName, contentID, chapterID, chapterCount,
													false, true);
										}
										
										if(ObveLiaBookRead.showFeePage==1){
											ObveLiaBookRead.showFeePage = 2;
										}
										
										/********************处理订购回调前动作********************************************/
										if(ObveLiaBookRead.orderState == 1 && ObveLiaBookRead.theBookRead != null){
											ObveLiaBookRead.orderState =2;
											GoBack();
										}
										/********************************************************************************/
										else{
											ProcessAction(itemInfo, isOnline, requestType == 104 || requestType == 112, false);
										}
									}
								}
							}
							catch (Exception localException)
							{
								ObveLiaLogAndException.PrintException(localException);
							}
						}
						break;
					case 117:{
							// Result is -1 while pending, 1 on success and 0 on a definite
							// failure; successBackUrl is reset so only this reply can set it.
							int result = -1;
							successBackUrl = null;
							if(str != null){
								try{
									JSONObject jsonObject = new JSONObject(str);
									if(jsonObject != null){
										long nStatus = jsonObject.getLong("status");
										if(nStatus == 1000){
											JSONObject jsonDataObject = jsonObject.getJSONObject("data");
											if(jsonDataObject != null) {
												try{
													successBackUrl = jsonDataObject.getString("success_back_url");
												}
												catch (Exception exSucces){
												}
											}
											result = 1;
										}
										else{
											result = 0;
										}
									}
								}
								catch (Exception e){
								}
							}
							
							if(result == 1) {
								boolean callUpdate = true;
								if(successBackUrl != null) {
			    	    			actionParam = new JavaScriptParam();
			    	    			if(actionParam != null) {
			    	    		    	actionParam.contentUrl = successBackUrl;
							        	InterfaceRequest.PluginDownloadFile(theInterface, this, 0, 
							        			successBackUrl, null, ObveLiaGlobal.pageCachePath, ".cache", true, false, false);
							        	return;
			    	    			}
			    	    		}
								
				    			if(callUpdate) {
									Message msg = handler.obtainMessage();
									msg.what = 6;
									handler.sendMessage(msg);
								}
							}
							else if(result == 0 || tryCount++>=10){
								Message msg = handler.obtainMessage();
								msg.what = DO_REGISTER;
								handler.sendMessage(msg);
							}
							else{
								// Blocks the calling thread for 3 s between polls.
								SystemClock.sleep(3000);
								InterfaceRequest.PluginSZFCheckState(theInterface, this, mPayInfo, true, false);
							}
						}
						break;
					// Recharge start: on success the counter restarts and state polling begins
					// after 3 s; any other reply reports failure as message 7.
					case 116:{
							int result = -1;
							if(str != null){
								try{
									JSONObject jsonObject = new JSONObject(str);
									if(jsonObject != null){
										long nStatus = jsonObject.getLong("status");
										if(nStatus == 1000){
											result = 1;
										}
									}
								}
								catch (Exception e){
								}
							}
							
							if(result == 1) {
								tryCount = 0;
								SystemClock.sleep(3000);
								InterfaceRequest.PluginSZFCheckState(ObveLiaMainActivity.mInterface, thisInstance, mPayInfo, true, false);
							}
							else{
								Message msg = handler.obtainMessage();
								msg.what = DO_REGISTER;
								handler.sendMessage(msg);
							}
						}
						break;
					case RequestType.Request_PluginLoginAjax:{
							boolean logined = false;
							if(str != null){
								try{
									JSONObject jsonObject = new JSONObject(str);
									if(jsonObject != null){
										long nStatus = jsonObject.getLong("status");
										JSONObject jsonDataObject = jsonObject.getJSONObject("data");
										if(jsonDataObject != null){
											// The user id is cleared first so a reply without one
											// leaves no stale id behind.
											FrameworkInfo.pluginUserlID = null;
											try{
												FrameworkInfo.pluginUserlID = jsonDataObject.getString("userid");
												FrameworkInfo.pluginToken = jsonDataObject.getString("token");
												FrameworkInfo.pluginSupportFeeType = jsonDataObject.getInt("supportFeeType");
												if(FrameworkInfo.userAccount == null || FrameworkInfo.userAccount.length()==0)
												{
													FrameworkInfo.userAccount = jsonDataObject.getString("useraccount");
												}
											}
											catch(Exception e){
											}
										}
										if(nStatus == 1000){
											logined = true;
											if(FrameworkInfo.userAccount != null && FrameworkInfo.userAccount.length()>0){
												FrameworkInfo.msisdn = FrameworkInfo.userAccount;
												FrameworkInfo.saveUserInfo(context);
											}
											if(ObveLiaMainActivity.mainActivity != null) {
												ObveLiaMainActivity.mainActivity.UpdateLoginState();
											}
											// Closes the login and register pages left open in
											// other instances before closing this one.
											if(loginInstance != null && loginInstance != this) {
												loginInstance.GoBack();
											}
											if(registerInstance != null && registerInstance != this) {
												registerInstance.GoBack();
											}
											
											GoBack();
										}
									}
								}
								catch(Exception e){
								}
							}
							
							// A failed login is retried only in polling mode, tryCount above 0
							// from ShowDialog type 1: 2 s apart while the incremented count stays
							// below 8, so six retries after the first attempt, then BIND_FAILED.
							if(!logined){
								if(tryCount>0){
									if(++tryCount<8){
										SystemClock.sleep(2000);
										InterfaceRequest.PluginLogin(ObveLiaMainActivity.mInterface, thisInstance, "", userPassword, true, true, false);
									}
									else{
										tryCount = 0;
										
										Message msg = handler.obtainMessage();
										msg.what = BIND_FAILED;
										handler.sendMessage(msg);
									}
								}
								else{
									Message msg = handler.obtainMessage();
									msg.what = BIND_FAILED;
									handler.sendMessage(msg);
								}
							}
						}
						break;
					// Purchase results that always count as subscriptions; 126 is the online one.
					case 125:
					case 126:
							if(str != null){
								try{
									boolean isOnline = requestType == 126;
									JSONObject jsonObject = new JSONObject(str);
									if(jsonObject != null){
										JSONObject jsonDataObject = jsonObject.getJSONObject("data");
										BookItemInfo itemInfo = null;
										if(jsonDataObject != null){
											JSONObject jsonDownloadObject = jsonDataObject.getJSONObject("download");
											itemInfo = ProcessBookItemInfoData(jsonDownloadObject, isOnline);
										}
										long nStatus = jsonObject.getLong("status");
										if(itemInfo != null && (nStatus == 1000 || nStatus == 1011)){
											/********************处理订购回调前动作********************************************/
											if(ObveLiaBookRead.orderState == 1 && ObveLiaBookRead.theBookRead != null){
												ObveLiaBookRead.orderState =2;
												GoBack();
											}
											/********************************************************************************/
											else{
												ProcessAction(itemInfo, isOnline, true, false);
											}
										}
									}
								}
								catch (Exception localException)
								{
									ObveLiaLogAndException.PrintException(localException);
								}
							}
						break;
					case 127:{
							if(str != null){
								try{
									JSONObject jsonObject = new JSONObject(str);
									if(jsonObject != null){
										long nStatus = jsonObject.getLong("status");
										// Success here is reported as a recharge success through
										// message 6.
										if(nStatus == 1000 || nStatus == 1011){
			            					Message msg = handler.obtainMessage();
			            					msg.what = 6;
			            					handler.sendMessage(msg);
										}
									}
								}
								catch (Exception localException)
								{
									ObveLiaLogAndException.PrintException(localException);
								}
							}
						}
						break;
					case RequestType.Request_PluginReadChapter:
					case RequestType.Request_PluginReadChapter2:
						if(str != null) {
							try{
								JSONObject jsonObject = new JSONObject(str);
								if(jsonObject != null){
									long nStatus = jsonObject.getLong("status");
									if(nStatus == 1000L || nStatus == 1011L) {
										// Writes the returned chapter to contentonline, replacing
										// what the previous chapter left: the catalog as
										// META-INF/book.ncx and the zipped chapter unpacked into
										// OEBPS. ISO-8859-1 turns each char from 0 to 255 back
										// into one byte, so the binary survives the JSON string.
										File fileDir = context.getFilesDir();
										String filePath = fileDir.getAbsolutePath() + "/" + "contentonline";
										fileDir = new File(filePath);
										FileEngine.delDir(fileDir);
										fileDir.mkdir();
										
										try{
											String catalogData = jsonObject.getString("catalog");
											String savedFileName = filePath + "/" + "META-INF";
											File catalogFile = new File(savedFileName);
											catalogFile.mkdir();
											
											savedFileName = savedFileName + "/book.ncx";
											FileOutputStream saveFile = new FileOutputStream(savedFileName);
											saveFile.write(catalogData.getBytes("ISO-8859-1"));
											saveFile.close();
										}
										catch (Exception e){
										}
										
										try
										{
											try{
												String chapterData = jsonObject.getString("chapter");
												String chapterPath = filePath + "/" + "OEBPS";
												File zipPathFile = new File(chapterPath);
												zipPathFile.mkdir();
												ZipUtils.UnZipFolder(null, chapterData.getBytes("ISO-8859-1"), chapterPath);
											}
											catch (Exception e){
											}
											
											JSONObject jsonDataObject = jsonObject.getJSONObject("data");
											if(jsonDataObject != null) {
												String priceUrl = null;
												long height = 0;
												try{
													// The server's fee chapter replaces the requested
													// one in actionParam for the checks below.
													String feeChapterID = jsonDataObject.getString("feeChapterID");
													actionParam.contentName = feeChapterID;
												}
												catch (Exception e){
												}
												try{
													priceUrl = jsonDataObject.getString("priceUrl");
													height = jsonDataObject.getLong("height");
												}
												catch (Exception e){
												}
												
												// The fee page is skipped only for a non-serial book
												// whose chapter comes before the fee chapter, using
												// the same length-then-string comparison as
												// ReadChapter.
												boolean showFee = true;
												JSONObject jsonDownloadObject = jsonDataObject.getJSONObject("download");
												BookItemInfo itemInfo = ProcessBookItemInfoData(jsonDownloadObject, true);
												if(itemInfo != null && !itemInfo.getIsSerial()){
													if(actionParam.chapterID != null && actionParam.chapterID.length() > 0
															&& actionParam.contentName != null && actionParam.contentName.length() > 0) {
														if(actionParam.chapterID.length()<=actionParam.contentName.length() && actionParam.chapterID.compareTo(actionParam.contentName)<0){
															showFee = false;
														}
													}
												}
												
												// A price page with a positive height replaces the
												// reader: actionParam is swapped for that page, the
												// height kept in contentName, and its download
												// chained.
												if(showFee && priceUrl != null && priceUrl.length() > 0 && height > 0){
							    	    			actionParam = new JavaScriptParam();
							    	    			if(actionParam != null) {
							    	    				actionParam.contentUrl = priceUrl;
							    	    				actionParam.contentName = String.valueOf((int)height);
												    	InterfaceRequest.PluginDownloadFile(theInterface, this, 904, actionParam.contentUrl, null, ObveLiaGlobal.pageCachePath, ".cache", true, false, false);
												    	return;
							    	    			}
												}
												else{
													if(itemInfo != null){
														itemInfo.setChapterID(actionParam.chapterID);
														itemInfo.setFeeChapterID(actionParam.contentName);
														// Opens the reader at the requested chapter through
														// message BIND_ACCOUNT.
														ProcessAction(itemInfo, true, false, true);
													}
												}
											}
										}
										catch(Exception e){
										}
									}
								}
							}
							catch (Exception localException)
							{
								ObveLiaLogAndException.PrintException(localException);
							}
						}
						break;
					case RequestType.Request_PluginOauthLogin:
					case RequestType.Request_PluginOauth:
						if(str != null){
							try{
								JSONObject jsonObject = new JSONObject(str);
								if(jsonObject != null){
									String oauthUrl = null;
									long nStatus = jsonObject.getLong("status");
									JSONObject jsonDataObject = jsonObject.getJSONObject("data");
									if(jsonDataObject != null){
										FrameworkInfo.pluginUserlID = null;
										try{
											FrameworkInfo.pluginUserlID = jsonDataObject.getString("userid");
											FrameworkInfo.pluginToken = jsonDataObject.getString("token");
											FrameworkInfo.pluginSupportFeeType = jsonDataObject.getInt("supportFeeType");
										}
										catch(Exception e){
										}
										try{
											oauthUrl = jsonDataObject.getString("url");
										}
										catch(Exception e){
										}
									}
									// A url in the reply means the account still needs binding:
									// that page loads into this view, and hideTitleButton asks the
									// delegate to hide the title button once it is loaded.
									if(nStatus == 1000){
										if(oauthUrl != null){
											actionParam = new JavaScriptParam();
											if(actionParam != null) {
												hideTitleButton = 1;
												actionParam.openNewPage = false;
												actionParam.contentUrl = oauthUrl;
												InterfaceRequest.PluginDownloadFile(ObveLiaMainActivity.mInterface, thisInstance, 0, oauthUrl, null, ObveLiaGlobal.pageCachePath, ".cache", true, false, false);
												return;
											}
											break;
										}
										if(FrameworkInfo.userAccount != null && FrameworkInfo.userAccount.length()>0){
											FrameworkInfo.saveUserInfo(context);
										}
										if(ObveLiaMainActivity.mainActivity != null) {
											ObveLiaMainActivity.mainActivity.UpdateLoginState();
										}
										if(loginInstance != null && loginInstance != this) {
											loginInstance.GoBack();
										}
										if(registerInstance != null && registerInstance != this) {
											registerInstance.GoBack();
										}
										
										GoBack();
									}
								}
							}
							catch(Exception e){
							}
						}
						break;
					case RequestType.Request_DownloadFile:
							// isRefresh reloads the cached file in place and records the request
							// URL for the page's context; otherwise openNewPage chooses between a
							// new activity and loading here, which also updates currPageUrl.
							if(fileName != null){
								if(isRefresh){
									if(ServerInterface.currRequestUrl != null){
										ServerInterface.SetContextUrlInfo(context, ServerInterface.currRequestUrl, false);
										ServerInterface.currRequestUrl = null;
									}
									loadUrl("file://" + fileName);
								}
								else{
									if(actionParam.openNewPage){

										ObveLiaMainActivity.mainActivity.startActivity(new Intent(ObveLiaMainActivity.applicationContext, ObveLiaBookDetailActivity.class).
												putExtra("contenturl",	actionParam.contentUrl).
												putExtra("contentfile",	"file://" + fileName).
												putExtra("contentname",	actionParam.contentName).
												putExtra("openNewPage", actionParam.openNewPage ? "true" : "false").
												putExtra("pageparam", actionParam.chapterID).
												setAction(Intent.ACTION_VIEW));
									}
									else{
										setCurrPageUrl(actionParam.contentUrl);
										loadUrl("file://" + fileName);
									}
								}
								
								if(hideTitleButton == 1) {
									Message msg = handler.obtainMessage();
									if(msg != null) {
										msg.what = HIDE_FRONT_PAGE;
										handler.sendMessage(msg);
									}
								}
							}
						break;
					case RequestType.Request_DownloadUnFullScreenFile:
							// Same three paths for non-full pages, with size and position passed
							// to ObveLiaUnFullActivity.
							if(fileName != null){
								if(isRefresh){
									if(ServerInterface.currRequestUrl != null){
										ServerInterface.SetContextUrlInfo(context, ServerInterface.currRequestUrl, false);
										ServerInterface.currRequestUrl = null;
									}
									loadUrl("file://" + fileName);
								}
								else if(actionParam.openNewPage){
									ObveLiaMainActivity.mainActivity.startActivity(new Intent(ObveLiaMainActivity.applicationContext, ObveLiaUnFullActivity.class).
											putExtra("contenturl",	actionParam.contentUrl).
											putExtra("contentfile",	"file://" + fileName).
											putExtra("openNewPage", actionParam.openNewPage ? "true" : "false").
											putExtra("pageparam", actionParam.chapterID).
											putExtra("pageWidth", actionParam.contentID).
											putExtra("pageHeight", actionParam.contentName).
											putExtra("pagePos", actionParam.subscribeType).
											setAction(Intent.ACTION_VIEW));
								}
								else{
									setCurrPageUrl(actionParam.contentUrl);
									loadUrl("file://" + fileName);
								}
							}
						break;
					default:
						break;
					}
				}
				actionParam = null;
			}
			break;
		default:
			break;
		}
		
		// These run after every result, errors included: isRefresh ends with its download, and the
		// non-full page's dialog is hidden.
		switch(requestType){
		case RequestType.Request_DownloadFile:
			isRefresh = false;
			break;
		case RequestType.Request_DownloadUnFullScreenFile:
			ShowDialog(false, null, true, true, 0, 0);
			break;
		default:
			break;
		}
		
		hideTitleButton = 0;
	}

	/**
	 * Account process results. Success of anything but a re-authentication is turned into a result
	 * notice for the handler, and actionParam is cleared afterwards.
	 */
	@Override
	public void ProcessNotify(ObveLiaCommonProcess theInstance, int requestType, int nResult)
	{
		if(mProcess != null){
			// A successful re-authentication retries the password change with the same parameters;
			// returning keeps actionParam for that retry.
			if(nResult == 0 && requestType == RequestType.Request_ReAuthenticate){
				InterfaceRequest.ModifyPassword(mProcess.GetServerfInterface(), mProcess, actionParam.contentName, actionParam.contentID, true, true);
				return;
			}
			else{
	    		ServerInterface serverInterface = mProcess.GetServerfInterface();
	    		if(serverInterface != null) {
	    			serverInterface.HideDialog();
	    		}
			}
		}
		if(nResult == 0) {
			Message msg = handler.obtainMessage();
			if(msg != null){
				switch(requestType) {
				// Codes are reused without a param: MODIFY_PASSWORD becomes message 11
				// (registered), OPEN_EXTERNALPAGE message 10 (password changed), and 9 is the
				// default success.
				case RequestType.Request_Register:
					msg.what = MODIFY_PASSWORD;
					break;
				case RequestType.Request_ModifyPassword:{
					// The new password from contentID is saved locally and also sent to the plugin
					// server.
					FrameworkInfo.userPassword = actionParam.contentID;
					FrameworkInfo.saveUserInfo(context);
					InterfaceRequest.PluginModifyPassword(ObveLiaMainActivity.mInterface, ObveLiaMainActivity.mainActivity, FrameworkInfo.userPassword, false, true);
					msg.what = OPEN_EXTERNALPAGE;
					}
					break;
				default:
					msg.what = 9;
					break;
				}
				handler.sendMessage(msg);
			}
		}
		
		actionParam = null;
	}
}
