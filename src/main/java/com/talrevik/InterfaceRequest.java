package com.talrevik;

import android.os.SystemClock;

import com.common.HBase64;
import com.common.MD5;
import com.common.StringConverEngine;
import com.common.TelephonyInfo;
import com.renledor.Network;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * These are static request builders. Each one sets the dialog flag and delegate on the given
 * ServerInterface and then queues one request through SetNewRequest. The XML-body and "?"-query
 * methods pass 1 as the first argument, and the Plugin methods pass 2.
 */
public class InterfaceRequest {
	/**
	 * 用户登录
	 * @param theInterface
	 * @param delegate
	 * @param register			true：用户注册，false：用户登录。
	 * @param includeResponse	true：服务器返回响应，false：服务器不返回响应。
	 * @param showDialog		true：显示提示框，false：不显示提示框。
	 * @param cancelPrevRequest
	 */
	public static void Authenticate(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate, 
			boolean register,
			boolean includeResponse,
			boolean showDialog, 
			boolean cancelPrevRequest) {
		String requestBody = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request>";
		
		// Authenticate4Req
		requestBody += "<Authenticate4Req>";
			
		// clientHash
		String clientHash = FrameworkInfo.getClientHash();
		requestBody += "<clientHash>";
		// A null clientHash produces an empty element. The element itself is never omitted.
		if (clientHash != null) {
			requestBody += clientHash;
		}
		requestBody += "</clientHash>";
		
		// cataloglist
		requestBody += "<cataloglist>";
		// cataloglist and systembookmark are always false, and catalogTimestamp is always an empty
		// element, whatever the caller passes.
		requestBody += "false";
		requestBody += "</cataloglist>";
		
		// systembookmark
		requestBody += "<systembookmark>";
		requestBody += "false";
		requestBody += "</systembookmark>";
		
		// catalogTimestamp
		requestBody += "<catalogTimestamp>";
		requestBody += "";
		requestBody += "</catalogTimestamp>";
		
		// includeResponse
		requestBody += "<includeResponse>";
		if (includeResponse) {
			requestBody += "true";
		} else {
			requestBody += "false";
		}
		requestBody += "</includeResponse>";
			
		// pluginUserType is cleared on every call, including the SMS path that returns early.
		FrameworkInfo.pluginUserType = null;
		// loginType 2 sends counter, simsi and stoken. loginType 3 sends password. Any other value
		// sends the request with none of these credential elements.
		switch (FrameworkInfo.loginType) {
		case FrameworkInfo.LOGIN_TYPE_SMSDIRECT:
			if (FrameworkInfo.stoken != null) {
				// 有Token
				// counter
				FrameworkInfo.counter++;
				String counter = String.valueOf(FrameworkInfo.counter);
				requestBody += "<counter>";
				requestBody += counter;
				requestBody += "</counter>";
				
				// simsi
				requestBody += "<simsi>";
				// simsi is appended without a null check, so a null value is written as the text
				// "null".
				requestBody += FrameworkInfo.simsi;
				requestBody += "</simsi>";
				
				// stoken
				String stoken = FrameworkInfo.stoken + VersionInfo.CLIENT_PASSWORD + counter;
				stoken = MD5.toMD5(stoken);		// Hexadecimal
				byte[] stoken2 = StringConverEngine.hexStringToByte(stoken);	// Binary
				stoken = HBase64.encode(stoken2);
				requestBody += "<stoken>";
				requestBody += stoken;
				requestBody += "</stoken>";
			} else {
				// 没有Token：发送短信后请求Token
				if (FrameworkInfo.showSendSMSDialog == 0) {
					FrameworkInfo.makeRandom();
					// The SMS text is simsi immediately followed by the random value that
					// makeRandom just stored. GetToken then sends the same random and simsi as
					// separate fields, so both must come from the same makeRandom call.
					String random = FrameworkInfo.simsi + FrameworkInfo.random;
					TelephonyInfo.SendSms("10658421", random);
					FrameworkInfo.sendSMSCount = 1;
					
					// This blocks the calling thread for 2 seconds between sending the SMS and
					// issuing the token request.
					SystemClock.sleep(2000L);
					// On this path the token request replaces the authenticate request. showDialog
					// and cancelPrevRequest are passed through to it.
					GetToken(theInterface, delegate, FrameworkInfo.random, FrameworkInfo.simsi, showDialog, cancelPrevRequest);
				}
				return;
			}
			break;
		case FrameworkInfo.LOGIN_TYPE_ACCOUNT:
			// password
			String password = FrameworkInfo.makePassword(FrameworkInfo.userPassword);
			requestBody += "<password>";
			// A null result from makePassword produces an empty <password> element.
			if (password != null) {
				requestBody += password;
			}
			requestBody += "</password>";
			break;
		}

		// Authenticate4Req end
		requestBody += "</Authenticate4Req>";
		
		// Nothing may be appended after the closing Request tag. The whole string is sent as the
		// POST body.
		requestBody += "</Request>";
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		int requestType;
		// register takes priority. It yields type 1 whatever includeResponse is, which is the same
		// type Register uses. Otherwise includeResponse chooses between 2 and 10.
		if (register) {
			requestType = RequestType.Request_Register;
		} else if (includeResponse) {
			requestType = RequestType.Request_Authenticate;
		} else {
			requestType = RequestType.Request_ReAuthenticate;
		}
		theInterface.SetNewRequest(ServerInterface.USE_CMCC_INTERFACE,
				"authenticate4",									// Server Command
				null,												// Server Params
				requestType,										// Request Type
				Network.MethodType.Method_Post,						// Post Method
				false,												// Check Cache
				true,
				null,												// File Name
				null,												// Headers
				requestBody,										// Body
				false);
	}
	
	/**
	 * 用户注册
	 * @param theInterface
	 * @param delegate
	 * @param showDialog		true：显示提示框，false：不显示提示框。
	 * @param cancelPrevRequest
	 */
	public static void Register(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate, 
			boolean showDialog,
			boolean cancelPrevRequest) {

		String requestBody = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request>";
		
		// RegisterReq
		requestBody += "<RegisterReq>";
			
		// clientHash
		String clientHash = FrameworkInfo.getClientHash();
		requestBody += "<clientHash>";
		if (clientHash != null) {
			requestBody += clientHash;
		}
		requestBody += "</clientHash>";
		
		// includeResponse
		requestBody += "<includeResponse>";
		// Register always asks for no response and always uses request type 1.
		requestBody += "false";
		requestBody += "</includeResponse>";

		// RegisterReq end
		requestBody += "</RegisterReq>";
		
		requestBody += "</Request>";
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		int requestType = RequestType.Request_Register;
		// The dialog flag and delegate are stored on theInterface before SetNewRequest, not passed
		// in its arguments. A later call on the same interface replaces them. Every builder in
		// this class follows this order.
		theInterface.SetNewRequest(ServerInterface.USE_CMCC_INTERFACE,
				"register",											// Server Command
				null,												// Server Params
				requestType,										// Request Type
				Network.MethodType.Method_Post,						// Post Method
				false,												// Check Cache
				true,
				null,												// File Name
				null,												// Headers
				requestBody,										// Body
				false);
	}
	
	/**
	 * 内容下载
	 * @param theInterface
	 * @param delegate
	 * @param interfaceName
	 * @param productId
	 * @param contentId
	 * @param chapterId
	 * @param chapterCount
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void SubscribeContent(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate,
			String interfaceName,
			String productId,
			String contentId,
			String chapterId,
			String chapterCount,
			boolean showDialog,
			boolean cancelPrevRequest) {
		
		// productId
		String serverParams = "?productId=" + productId;
		
		// contentId
		serverParams += "&contentId=" + contentId;
		
		// chapterId
		if (chapterId != null) {
			// Any non-null chapterId is added, including an empty string.
			serverParams += "&chapterId=" + chapterId;
		}
		
		// count
		if (chapterCount != null) {
			// count is added only when it is non-null and non-empty.
			if (chapterCount.length() > 0) {
				serverParams += "&count=" + chapterCount;
			}
		}
		
		// The token query parameters are added only for loginType 2. Unlike Authenticate, this
		// branch does not test stoken for null, so a null value enters the hash as the text
		// "null".
		if (FrameworkInfo.loginType == 2) {
			// counter
			FrameworkInfo.counter++;
			String counter = String.valueOf(FrameworkInfo.counter);
			serverParams += "&counter=" + counter;
			
			// simsi
			serverParams += "&simsi=" + FrameworkInfo.simsi;
			
			// stoken
			String stoken = FrameworkInfo.stoken + VersionInfo.CLIENT_PASSWORD + counter;
			stoken = MD5.toMD5(stoken);		// Hexadecimal
			byte[] stoken2 = StringConverEngine.hexStringToByte(stoken);	// Binary
			stoken = HBase64.encode(stoken2);
			serverParams += "&stoken=" + stoken;
		}
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		// 传递过来的接口名有时为空
		if (interfaceName == null || interfaceName.length() == 0) {
			// A null or empty interface name falls back to subscribeContent.
			interfaceName = "subscribeContent";
		}
		theInterface.SetNewRequest(1,
				interfaceName,										// Server Command
				serverParams,										// Server Params
				5,													// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// File Name
				null,												// Headers
				null,												// Body
				false);
	}
	
	/**
	 * 产品ID和价格 
	 * @param theInterface
	 * @param delegate
	 * @param contentId
	 * @param chapterId
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void GetContentProductInfo(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate,
			String contentId,
			String chapterId,
			boolean showDialog,
			boolean cancelPrevRequest) {

		// contentId
		String serverParams = "?contentId=" + contentId;
		
		// chapterId
		if (chapterId != null) {
			serverParams += "&chapterId=" + chapterId;
		}
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		theInterface.SetNewRequest(1,
				"getContentProductInfo",							// Server Command
				serverParams,										// Server Params
				6,													// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// File Name
				null,												// Headers
				null,												// Body
				false);
	}
	
	/**
	 * 获取Token
	 * @param theInterface
	 * @param delegate
	 * @param random
	 * @param imsi
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void GetToken(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate,
			String random,
			String imsi,
			boolean showDialog,
			boolean cancelPrevRequest) {
		
		String requestBody = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request>";
		
		// GetTokenReq
		requestBody += "<GetTokenReq>";
			
		// random
		requestBody += "<random>";
		// A null random or imsi produces an empty element. The element is never dropped.
		if (random != null) {
			requestBody += random;
		}
		requestBody += "</random>";
		
		// simsi
		requestBody += "<simsi>";
		if (imsi != null) {
			requestBody += imsi;
		}
		requestBody += "</simsi>";

		// GetTokenReq end
		requestBody += "</GetTokenReq>";
		
		requestBody += "</Request>";
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request

		int requestType = RequestType.Request_GetToken;
		// The token is always requested by POST with request type 9. The SMS path in Authenticate
		// reaches this method with the random it just sent.
		theInterface.SetNewRequest(ServerInterface.USE_CMCC_INTERFACE,
				"getToken",											// Server Command
				null,												// Server Params
				requestType,										// Request Type
				Network.MethodType.Method_Post,						// Post Method
				false,												// Check Cache
				true,
				null,												// File Name
				null,												// Headers
				requestBody,										// Body
				false);
	}
	
	/**
	 * 修改密码 
	 * @param theInterface
	 * @param delegate
	 * @param oldPassword
	 * @param newPassword
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void ModifyPassword(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate,
			String oldPassword,
			String newPassword,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// If either password is null, the method returns without building or queueing a request
		// and leaves the dialog flag and delegate untouched.
		if (oldPassword == null || newPassword == null) {
			return;
		}
		
		String requestBody = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request>";
		
		// ModifyPasswordReq
		requestBody += "<ModifyPasswordReq>";
			
		// oldPassword
		String password = FrameworkInfo.makePassword(oldPassword);
		// makePassword's result is appended without a null check, so a null result appears as
		// "null".
		requestBody += "<oldPassword>";
		requestBody += password;
		requestBody += "</oldPassword>";
		
		// newPassword
		password = FrameworkInfo.makePassword(newPassword);
		requestBody += "<newPassword>";
		requestBody += password;
		requestBody += "</newPassword>";
		
		// ModifyPasswordReq end
		requestBody += "</ModifyPasswordReq>";
		
		requestBody += "</Request>";
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		int requestType = RequestType.Request_ModifyPassword;
		theInterface.SetNewRequest(ServerInterface.USE_CMCC_INTERFACE,
				"modifyPassword",									// Server Command
				null,												// Server Params
				requestType,										// Request Type
				Network.MethodType.Method_Post,						// Post Method
				false,												// Check Cache
				true,
				null,												// File Name
				null,												// Headers
				requestBody,										// Body
				false);
	}
	
	/**
	 * 重设密码
	 * @param theInterface
	 * @param delegate
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void ResetPassword(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		int requestType = RequestType.Request_ResetPassword;
		theInterface.SetNewRequest(ServerInterface.USE_CMCC_INTERFACE,
				"resetPassword",									// Server Command
				null,												// Server Params
				requestType,										// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// File Name
				null,												// Headers
				null,												// Body
				false);
	}
	
	/**
	 * 插件：获取全局参数
	 * @param theInterface
	 * @param delegate
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginGetGlobalParam(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		int requestType = RequestType.Request_PluginGetGlobalParam;
		// This request takes no parameters and no body. Only the command path and type 100
		// identify it.
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				"ajax/system/const.ajax",							// Server Command
				null,												// Server Params
				requestType,										// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// File Name
				null,												// Headers
				null,												// Body
				false);
	}
	
	/**
	 * 插件：登陆
	 * @param theInterface
	 * @param delegate
	 * @param phonenumber
	 * @param password
	 * @param resourceVersion
	 * @param nickName
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginAuthenticate(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate,
			String phonenumber,
			String password,
			String resourceVersion,
			String nickName,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// Plugin parameters have no leading "?", unlike the params built in SubscribeContent and
		// GetContentProductInfo. Because serverParams starts as null, each part checks for null to
		// decide whether it needs a leading "&". If none of the three parts applies, null is
		// passed. Example: resourceVersion "", packageID "p" and firstStart true give
		// "resourceVersion=0&packageID=p&firstStart=1".
		String serverParams = null;
		
		if (resourceVersion != null) {
			// resourceVersion
			serverParams = "resourceVersion=";
			if (resourceVersion.length() > 0) {
				serverParams += resourceVersion;
			} else {
				// An empty resourceVersion is sent as 0. A null resourceVersion omits the
				// parameter.
				serverParams += "0";
			}
		}
		
		if (FrameworkInfo.pluginPackageID != null && FrameworkInfo.pluginPackageID.length() > 0) {
			// packageID
			if (serverParams == null) {
				serverParams = "packageID=" + FrameworkInfo.pluginPackageID;
			} else {
				serverParams += "&packageID=" + FrameworkInfo.pluginPackageID;
			}
		}
		
		if (FrameworkInfo.firstStart) {
			// firstStart
			if (serverParams == null) {
				serverParams = "firstStart=1";
			} else {
				serverParams += "&firstStart=1";
			}
		}
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		int requestType = RequestType.Request_PluginAuthenticate;
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				"ajax/user/reg.ajax",								// Server Command
				serverParams,										// Server Params
				requestType,										// Request Type
				Network.MethodType.Method_Post,						// Post Method
				false,												// Check Cache
				true,
				null,												// File Name
				null,												// Headers
				null,												// Body
				false);
	}

	/**
	 * 插件：用户登陆
	 * @param theInterface
	 * @param delegate
	 * @param userAccount
	 * @param userPassword
	 * @param resetPassword		是否需要修改密码
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginLogin(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate,
			String userAccount,
			String userPassword,
			boolean resetPassword,
			boolean showDialog,
			boolean cancelPrevRequest) {
		String serverParams = null;
		
		// The account and password are stored in FrameworkInfo, not in the request, whose params
		// are null. Authenticate with loginType 3 later reads userPassword from there.
		FrameworkInfo.userAccount = userAccount;
		FrameworkInfo.userPassword = userPassword;
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		int requestType = RequestType.Request_PluginLoginAjax;
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				"ajax/user/user_login.ajax",						// Server Command
				serverParams,										// Server Params
				requestType,										// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// File Name
				null,												// Headers
				null,												// Body
				false);
	}
	
	/**
	 * 插件：上报产品下载成功状态
	 * @param theInterface
	 * @param delegate
	 * @param bookId
	 * @param articleId
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginFeedback(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate,
			String bookId,
			String articleId,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// bookid
		String serverParams = "bookid=" + bookId;
		
		// articleid
		if (articleId != null) {
			// A null bookId becomes "bookid=null", since string concatenation writes null as text.
			// articleid is appended only when non-null.
			serverParams += "&articleid=" + articleId;
		}
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		int requestType = RequestType.Request_PluginFeedback;
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				"ajax/user/feedback.ajax",							// Server Command
				serverParams,										// Server Params
				requestType,										// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// File Name
				null,												// Headers
				null,												// Body
				false);
	}

	/**
	 * 插件：获取产品包，返回数据为下载地址和状态
	 * @param theInterface
	 * @param delegate
	 * @param bookId
	 * @param articleId
	 * @param isOnline
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginDownloadContent(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate,
			String bookId,
			String articleId,
			boolean isOnline,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// bookid
		String serverParams = "bookid=" + bookId;
		
		// articleid
		if (articleId != null) {
			serverParams += "&articleid=" + articleId;
		}
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		int requestType;
		// The same URL is used for both cases. Only the request type (111 or 103) tells the two
		// apart.
		if (isOnline) {
			requestType = RequestType.Request_PluginReadOnline;
		} else {
			requestType = RequestType.Request_PluginDownloadContent;
		}
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				"ajax/content/download.ajax",						// Server Command
				serverParams,										// Server Params
				requestType,										// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// File Name
				null,												// Headers
				null,												// Body
				false);
	}

	/**
	 * 插件：获取频道页
	 * @param theInterface
	 * @param delegate
	 * @param bookId
	 * @param articleId
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginGetChannelPage(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate,
			String bookId,
			String articleId,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// bookid
		String serverParams = "bookid=" + bookId;
		
		// articleid
		if (articleId != null) {
			serverParams += "&articleid=" + articleId;
		}
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		int requestType = RequestType.Request_PluginGetChannelPage;
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				"ajax/content/channel_list.ajax",					// Server Command
				serverParams,										// Server Params
				requestType,										// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// File Name
				null,												// Headers
				null,												// Body
				false);
	}
	
	/**
	 * 插件：继续购买
	 * @param theInterface
	 * @param delegate
	 * @param subscribeType
	 * @param bookId
	 * @param chapterId
	 * @param payType
	 * @param chapterNum
	 * @param chapterPrice
	 * @param isOnline
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginSubscribeContent(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate,
			String subscribeType,
			String bookId,
			String chapterId,
			String payType,
			int chapterNum,
			String chapterPrice,
			boolean isOnline,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// bookid
		String serverParams = "bookid=" + bookId;
		
		// chapterId
		if (chapterId != null) {
			serverParams += "&chapterId=" + chapterId;
			// chapterNum is sent only together with chapterId, and only when it is greater than 0.
			if (chapterNum > 0) {
				serverParams += "&chapterNum=" + chapterNum;
			}
		}
		
		// chapterPrice
		if (chapterPrice != null) {
			serverParams += "&chapterPrice=" + chapterPrice;
		}

		// subscribeType
		if (subscribeType != null) {
			serverParams += "&type=" + subscribeType;
		}
		
		// payType
		if (payType != null) {
			serverParams += "&paytype=" + payType;
		}

		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		int requestType;
		// isOnline controls both the request type (112 or 104) and the isOnline=1/0 parameter.
		// That parameter is always the last one in the string.
		if (isOnline) {
			requestType = 112;
			serverParams += "&isOnline=1";
		} else {
			requestType = 104;
			serverParams += "&isOnline=0";
		}
		theInterface.SetNewRequest(2,
				"ajax/boss/purchase.ajax",							// Server Command
				serverParams,										// Server Params
				requestType,										// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// File Name
				null,												// Headers
				null,												// Body
				false);
	}
	
	/**
	 * 插件：更新支付状态
	 * @param theInterface
	 * @param delegate
	 * @param status
	 * @param servOrderSeq
	 * @param resultCode
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginPaymentUpdate(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate,
			String status,
			String servOrderSeq,
			int resultCode,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// serv_order_seq
		String serverParams = "serv_order_seq=" + servOrderSeq;
		
		// status
		serverParams += "&status=" + status;
		
		// resultCode
		serverParams += "&resultCode=" + resultCode;
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		int requestType = 110;
		theInterface.SetNewRequest(2,
				"ajax/boss/chinamobile_payment_update.ajax",		// Server Command
				serverParams,										// Server Params
				requestType,										// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// File Name
				null,												// Headers
				null,												// Body
				false);
	}
	
	/**
	 * 插件：获取书评
	 * @param theInterface
	 * @param delegate
	 * @param bookId
	 * @param articleId
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginGetComment(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate,
			String bookId,
			String articleId,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// bookid
		String serverParams = "bookid=" + bookId;
		
		// articleid
		if (articleId != null) {
			serverParams += "&articleid=" + articleId;
		}
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		int requestType = RequestType.Request_PluginGetComment;
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				"template/user/user_comment.vhtml",					// Server Command
				serverParams,										// Server Params
				requestType,										// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// File Name
				null,												// Headers
				null,												// Body
				false);
	}

	/**
	 * 插件：获取频道页
	 * @param theInterface
	 * @param delegate
	 * @param channelId
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginGetChannelPage(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate,
			String channelId,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// channelid
		String serverParams = "channelid=" + channelId;
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		int requestType = RequestType.Request_PluginGetChannelPage;
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				"template/content/channel.vhtml",					// Server Command
				serverParams,										// Server Params
				requestType,										// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// File Name
				null,												// Headers
				null,												// Body
				false);
	}

	/**
	 * 插件：获取产品信息
	 * @param theInterface
	 * @param delegate
	 * @param bookId
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginGetContentInfo(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate,
			String bookId,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// bookid
		String serverParams = "bookid=" + bookId;
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		int requestType = RequestType.Request_PluginGetContentInfo;
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				"template/content/book_detail.vhtml",				// Server Command
				serverParams,										// Server Params
				requestType,										// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// File Name
				null,												// Headers
				null,												// Body
				false);
	}

	/**
	 * 插件：搜索
	 * @param theInterface
	 * @param delegate
	 * @param bookId
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginSearchContent(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate,
			String bookId,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// bookid
		String serverParams = "bookid=" + bookId;
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		int requestType = RequestType.Request_PluginSearchContent;
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				"template/content/book_search.vhtml",				// Server Command
				serverParams,										// Server Params
				requestType,										// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// File Name
				null,												// Headers
				null,												// Body
				false);
	}
	
	/**
	 * 插件：获取消费记录日志
	 * @param theInterface
	 * @param delegate
	 * @param bookId
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginGetConsumeHistoryList(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate,
			String bookId,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// bookid
		String serverParams = "bookid=" + bookId;
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		int requestType = RequestType.Request_PluginGetConsumeHistoryList;
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				"template/boss/purchase_record.vhtml",				// Server Command
				serverParams,										// Server Params
				requestType,										// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// File Name
				null,												// Headers
				null,												// Body
				false);
	}
	
	/**
	 * 文件下载
	 * @param theInterface
	 * @param delegate
	 * @param requestType		小于等于0时使用默认请求类型
	 * @param downloadUrl
	 * @param savedFileName		null：指定了savedPath时按URL的CRC32生成文件名
	 * @param savedPath
	 * @param fileExt			null：没有扩展名
	 * @param showDialog		true：显示提示框，false：不显示提示框。
	 * @param cancelPrevRequest
	 * @param checkCache
	 */
	public static void PluginDownloadFile(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate, 
			int requestType,
			String downloadUrl,
			String savedFileName,
			String savedPath,
			String fileExt,
			boolean showDialog,
			boolean cancelPrevRequest,
			boolean checkCache) {
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// savedFileName
		if (savedFileName == null && savedPath != null) {
			// 如果指定了savedPath，按下载地址生成文件名
			CRC32 crc = new CRC32();
			if (crc != null ) {
				// downloadUrl must not be null when this branch runs, because getBytes is called
				// on it. The bytes use the platform default charset, so the name depends on that
				// charset for non-ASCII URLs.
				byte[] downloadUrlBytes = downloadUrl.getBytes();
				crc.update(downloadUrlBytes);
				// The file name is savedPath, a slash, then the CRC32 of the URL bytes as an
				// unsigned decimal (0 to 4294967295, up to 10 digits). The same URL always gives
				// the same name, so a repeat download lands on the same path. The name is built
				// only when savedFileName is null and savedPath is set. A caller-supplied
				// savedFileName is used as given, with no path prefix.
				savedFileName = savedPath + "/" + String.valueOf(crc.getValue());
				if (fileExt != null) {
					// fileExt is appended directly after the digits with nothing in between, so it
					// must include its own dot. With ".zip" the name ends in "<digits>.zip". With
					// "zip" it ends in "<digits>zip".
					savedFileName += fileExt;
				}
			}
		}

		// Set New Request
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				null,												// Server Command
				downloadUrl,										// Download URL
				requestType <= 0 ? RequestType.Request_DownloadFile : requestType,	// Request Type
				Network.MethodType.Method_Get,						// Get Method
				checkCache,											// Check Cache
				true,
				savedFileName,										// Saved File Name
				null,												// Headers
				null,												// Body
				false);
	}
	
	/**
	 * 插件：WAP端订购
	 * @param theInterface
	 * @param delegate
	 * @param subscribeUrl
	 * @param isOrder
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginWapSubscribe(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate, 
			String subscribeUrl,
			boolean isOrder,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		int requestType;
		// isOrder changes only the request type (902 or 901). The URL goes unchanged in the params
		// position.
		if (isOrder) {
			requestType = RequestType.Request_WapSubscribe;
		} else {
			requestType = RequestType.Request_WapReadPage;
		}
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				null,												// Server Command
				subscribeUrl,										// Subscribe URL
				requestType,										// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// Saved File Name
				null,												// Headers
				null,												// Body
				false);
	}
	
	/**
	 * 插件：客户端静默更新
	 * @param theInterface
	 * @param delegate
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginCheckUpdate(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate, 
			boolean showDialog,
			boolean cancelPrevRequest) {
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		int requestType = RequestType.Request_PluginCheckUpdate;
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				"ajax/user/update.ajax",							// Server Command
				null,												// Server Params
				requestType,										// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// File Name
				null,												// Headers
				null,												// Body
				false);
	}
	
	/**
	 * 插件：支付宝支付
	 * @param theInterface
	 * @param delegate
	 * @param requestType
	 * @param requestData
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginAlipayRequest(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate, 
			int requestType,
			String requestData,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// requestData
		String serverParams = "requestData:" + requestData;
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		theInterface.SetNewRequest(2,
				"servlet/RSAForClient",								// Server Command
				serverParams,										// Server Params
				requestType,										// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// Saved File Name
				null,												// Headers
				null,												// Body
				false);
	}
	
	/**
	 * 插件：神州付充值
	 * @param theInterface
	 * @param delegate
	 * @param payInfo
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginSZFRecharge(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate, 
			String payInfo,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		theInterface.SetNewRequest(2,
				"ajax/boss/szfPay.ajax",							// Server Command
				payInfo,											// Server Params
				116,												// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// Saved File Name
				null,												// Headers
				null,												// Body
				false);
	}
	
	/**
	 * 插件：神州付查询充值状态
	 * @param theInterface
	 * @param delegate
	 * @param outTradeNo
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginSZFCheckState(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate, 
			String outTradeNo,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// outTradeNo
		String serverParams = "outTradeNo=" + outTradeNo;
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		theInterface.SetNewRequest(2,
				"ajax/boss/szfPayStatus.ajax",						// Server Command
				serverParams,										// Server Params
				117,												// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// Saved File Name
				null,												// Headers
				null,												// Body
				false);
	}
	
	/**
	 * 插件：中转服务器地址获取
	 * @param theInterface
	 * @param delegate
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginGetServerAddress(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate, 
			boolean showDialog,
			boolean cancelPrevRequest) {
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				"ajax/router/rc.ajax",								// Server Command
				null,												// Server Params
				RequestType.Request_PluginGetServerAddress,		// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// Saved File Name
				null,												// Headers
				null,												// Body
				false);
	}
	
	/**
	 * 插件：修改密码
	 * @param theInterface
	 * @param delegate
	 * @param newPassword
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginModifyPassword(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate, 
			String newPassword,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				"ajax/user/password_reset.ajax",					// Server Command
				null,												// Server Params
				RequestType.Request_PluginModifyPasswordAjax,	// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// Saved File Name
				null,												// Headers
				null,												// Body
				false);
	}
	
	/**
	 * 插件：商务平台支付宝查询支付状态
	 * @param theInterface
	 * @param delegate
	 * @param tradeNo
	 * @param payType
	 * @param isOnline
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginUpdateOrderState(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate, 
			String tradeNo,
			int payType,
			boolean isOnline,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// tradeNo
		String serverParams = "tradeNo=" + tradeNo;
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		int requestType;
		// Only payType 1 distinguishes online (126) from offline (125). Any other payType gives
		// 127 whatever isOnline is.
		if (payType == 1) {
			if (isOnline) {
				requestType = 126;
			} else {
				requestType = 125;
			}
		} else {
			requestType = 127;
		}
		theInterface.SetNewRequest(2,
				"ajax/boss/kjzf_alipay.ajax",						// Server Command
				serverParams,										// Server Params
				requestType,										// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// Saved File Name
				null,												// Headers
				null,												// Body
				false);
	}
	
	/**
	 * 第三代：获取章节内容
	 * @param theInterface
	 * @param delegate
	 * @param contentID
	 * @param chapterID
	 * @param getCatalog
	 * @param showFeePage
	 * @param payType
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginReadChapter(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate, 
			String contentID,
			String chapterID,
			boolean getCatalog,
			boolean showFeePage,
			String payType,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// contentID
		String serverParams = "contentID=" + contentID;
		
		// chapterID
		if (chapterID != null) {
			// A null or empty chapterID omits the parameter. getCatalog and showFeePage are always
			// sent, as 1 or 0.
			if (chapterID.length() > 0) {
				serverParams += "&chapterID=" + chapterID;
			}
		}
		
		// getCatalog
		if (getCatalog) {
			serverParams += "&getCatalog=1";
		} else {
			serverParams += "&getCatalog=0";
		}
		
		// showFeePage
		if (showFeePage) {
			serverParams += "&showFeePage=1";
		} else {
			serverParams += "&showFeePage=0";
		}
		
		// payType
		if (payType != null) {
			serverParams += "&payType=" + payType;
		}
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				"ajax/content/charpter_read.ajax",					// Server Command
				serverParams,										// Server Params
				RequestType.Request_PluginReadChapter,			// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// Saved File Name
				null,												// Headers
				null,												// Body
				false);
	}
	
	/**
	 * 第三代：获取章节内容（新版本）
	 * @param theInterface
	 * @param delegate
	 * @param contentID
	 * @param chapterID
	 * @param getCatalog
	 * @param showFeePage
	 * @param payType
	 * @param isPreload
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginReadChapter2(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate, 
			String contentID,
			String chapterID,
			boolean getCatalog,
			boolean showFeePage,
			String payType,
			boolean isPreload,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// contentID
		String serverParams = "contentID=" + contentID;
		
		// chapterID
		if (chapterID != null) {
			// A null or empty chapterID omits the parameter.
			if (chapterID.length() > 0) {
				serverParams += "&chapterID=" + chapterID;
			}
		}
		
		// getCatalog
		if (getCatalog) {
			serverParams += "&getCatalog=1";
		} else {
			serverParams += "&getCatalog=0";
		}
		
		// showFeePage
		if (showFeePage) {
			serverParams += "&showFeePage=1";
		} else {
			serverParams += "&showFeePage=0";
		}
		
		// payType
		if (payType != null) {
			serverParams += "&payType=" + payType;
		}
		
		// isPreload
		if (isPreload) {
			// isPreload is sent only when true. There is no isPreload=0.
			serverParams += "&isPreload=1";
		}
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				"ajax/content/charpter_read_new.ajax",				// Server Command
				serverParams,										// Server Params
				RequestType.Request_PluginReadChapter2,			// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// Saved File Name
				null,												// Headers
				null,												// Body
				false);
	}
	
	/**
	 * 第三代：预加载购买
	 * @param theInterface
	 * @param delegate
	 * @param contentID
	 * @param chapterID
	 * @param payType
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginPreloadPurchase(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate, 
			String contentID,
			String chapterID,
			String payType,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// contentID
		String serverParams = "contentID=" + contentID;
		
		// chapterID
		if (chapterID != null) {
			// A null or empty chapterID omits the parameter. A non-null payType is appended as
			// given, including an empty one.
			if (chapterID.length() > 0) {
				serverParams += "&chapterID=" + chapterID;
			}
		}
		
		// payType
		if (payType != null) {
			serverParams += "&payType=" + payType;
		}
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		theInterface.SetNewRequest(2,
				"ajax/boss/preload_purchase.ajax",					// Server Command
				serverParams,										// Server Params
				139,												// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// Saved File Name
				null,												// Headers
				null,												// Body
				false);
	}
	
	
	/**
	 * 第3代：检查是否有更新
	 * @param theInterface
	 * @param delegate
	 * @param updateContentIDs
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginGetUpdate(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate, 
			String updateContentIDs,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// updateContentIDs
		String serverParams = "updateContentIDs=" + updateContentIDs;
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				"ajax/boss/content_update_check.ajax",				// Server Command
				serverParams,
				RequestType.Request_PluginGetUpdate,			// Request Type
				Network.MethodType.Method_Post,						// Post Method
				false,												// Check Cache
				true,
				null,												// Saved File Name
				null,												// Headers
				null,												// Body
				false);
	}
	
	/**
	 * 第3代：在线阅读下载资源
	 * @param theInterface
	 * @param delegate
	 * @param downloadUrl
	 * @param requestType		为0时使用默认请求类型
	 * @param start
	 * @param end
	 * @param savedFileName
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginOnlineDownloadFile(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate, 
			String downloadUrl,
			int requestType,
			int start,
			int end,
			String savedFileName,
			boolean showDialog,
			boolean cancelPrevRequest) {
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);

		// headers
		Map<String, String> headers = new HashMap<String, String>();
		// The HTTP Range header counts both ends inclusively, so start 0 and end 1023 asks for
		// 1024 bytes. Neither value is checked here. This method maps only requestType 0 to 905,
		// so a negative type is passed on unchanged, unlike PluginDownloadFile, which maps every
		// value <= 0 to 900.
		headers.put("Range", "bytes=" + String.valueOf(start) + "-" + String.valueOf(end));
		
		// Set New Request
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				null,												// Server Command
				downloadUrl,										// Download URL
				(requestType == 0) ? RequestType.Request_OnlineDownloadFile : requestType,	// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				savedFileName,										// Saved File Name
				headers,											// Headers
				null,												// Body
				false);
	}
	
	/**
	 * 第3代：第3方登陆
	 * @param theInterface
	 * @param delegate
	 * @param openID
	 * @param nickName
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginOauthLogin(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate, 
			String openID,
			String nickName,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// openId
		String serverParams = "openId=" + openID;

		// nickName
		if (nickName != null) {
			if (nickName.length() > 0) {
				try {
					// A space becomes "+" and non-ASCII text becomes UTF-8 percent escapes, so
					// "张三" is sent as "%E5%BC%A0%E4%B8%89". If encoding throws, the name is sent
					// unencoded. openID is never encoded.
					nickName = URLEncoder.encode(nickName, "UTF-8");
				} catch (Exception e) {
				}
				// An empty nickName is omitted, the same as a null one.
				serverParams += "&nickName=" + nickName;
			}
		}
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				"ajax/user/oauth_login.ajax",						// Server Command
				serverParams,
				RequestType.Request_PluginOauthLogin,			// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// Saved File Name
				null,												// Headers
				null,												// Body
				false);
	}

	
	/**
	 * 第3代：第三方账号绑定
	 * @param theInterface
	 * @param delegate
	 * @param openID
	 * @param nickName
	 * @param userAccount
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginOauth(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate, 
			String openID,
			String nickName,
			String userAccount,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// openId
		String serverParams = "openId=" + openID;
		
		// nickName
		if (nickName != null) {
			if (nickName.length() > 0) {
				try {
					nickName = URLEncoder.encode(nickName, "UTF-8");
				} catch (Exception e) {
				}
				serverParams += "&nickName=" + nickName;
			}
		}
		
		// UserAccount，加密后传递
		if (userAccount != null) {
			if (userAccount.length() > 0) {
				// The account goes through makePluginEncode with PLUGIN_CLIENT_VERSION and is then
				// URL-encoded. If URL encoding throws, the makePluginEncode output is sent as is.
				// A null or empty account omits UserAccount entirely.
				String password = FrameworkInfo.makePluginEncode(userAccount, VersionInfo.PLUGIN_CLIENT_VERSION);
				try {
					password = URLEncoder.encode(password, "UTF-8");
				} catch (Exception e) {
				}
				serverParams += "&UserAccount=" + password;
			}
		}

		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				"ajax/user/oauth.ajax",								// Server Command
				serverParams,
				RequestType.Request_PluginOauth,				// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// Saved File Name
				null,												// Headers
				null,												// Body
				false);
	}

	/**
	 * 第3代：获取书签和试读
	 * @param theInterface
	 * @param delegate
	 * @param bookID
	 * @param bookName			暂不使用
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginGetBookmark(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate, 
			String bookID,
			String bookName,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// bookID
		String serverParams = "bookID=" + bookID;
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				"ajax/content/bookmark_list.ajax",					// Server Command
				serverParams,
				RequestType.Request_PluginGetBookmark,			// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// Saved File Name
				null,												// Headers
				null,												// Body
				false);
	}

	/**
	 * 第3代：添加书签和试读
	 * @param theInterface
	 * @param delegate
	 * @param bookID
	 * @param bookName
	 * @param bookmarkID
	 * @param chapterName
	 * @param chapterID
	 * @param position
	 * @param totalCount
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginAddBookmark(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate, 
			String bookID,
			String bookName,
			String bookmarkID,			// 暂不使用
			String chapterName,			// 暂不使用
			String chapterID,
			int position,
			int totalCount,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// bookID
		String serverParams = "bookID=" + bookID;
		
		// chapterID
		serverParams += "&chapterID=" + chapterID;
		
		// position
		serverParams += "&position=" + String.valueOf(position);
		
		// totalCount
		serverParams += "&totalCount=" + String.valueOf(totalCount);
		
		// status
		serverParams += "&status=1";
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				"ajax/content/bookmark.ajax",						// Server Command
				serverParams,
				RequestType.Request_PluginAddBookmark,			// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// Saved File Name
				null,												// Headers
				null,												// Body
				false);
	}

	/**
	 * 第3代：删除书签和试读
	 * @param theInterface
	 * @param delegate
	 * @param bookID
	 * @param bookName			暂不使用
	 * @param bookmarkID		如果为空，删除全部
	 * @param chapterName		暂不使用
	 * @param chapterID
	 * @param position
	 * @param totalCount
	 * @param showDialog
	 * @param cancelPrevRequest
	 */
	public static void PluginDeleteBookmark(ServerInterface theInterface, 
			ServerInterface.ServerInterfaceDelegate delegate, 
			String bookID,
			String bookName,
			String bookmarkID,
			String chapterName,			// 暂不使用
			String chapterID,
			int position,
			int totalCount,
			boolean showDialog,
			boolean cancelPrevRequest) {
		// bookID
		String serverParams = "bookID=" + bookID;
		
		// chapterID
		serverParams += "&chapterID=" + chapterID;
		
		// position
		serverParams += "&position=" + String.valueOf(position);
		
		// totalCount
		serverParams += "&totalCount=" + String.valueOf(totalCount);
		
		// deleteAll 		如果为空，删除全部；删除单条用status = 0
		if (bookmarkID == null) {
			// A null bookmarkID means delete all, which sends deleteAll=1 and no status. Any
			// non-null bookmarkID sends status=0 instead. The bookmarkID value itself is never
			// sent.
			serverParams += "&deleteAll=1";
		} else {
			// status
			serverParams += "&status=0";
		}
		
		// Set Show Dialog
		theInterface.SetShowDialog(showDialog);
		
		// Set Delegate
		theInterface.SetDelegate(delegate);
		
		// Set New Request
		theInterface.SetNewRequest(ServerInterface.USE_PLUGIN_INTERFACE,
				"ajax/content/bookmark.ajax",						// Server Command
				serverParams,
				RequestType.Request_PluginDeleteBookmark,		// Request Type
				Network.MethodType.Method_Get,						// Get Method
				false,												// Check Cache
				true,
				null,												// Saved File Name
				null,												// Headers
				null,												// Body
				false);
	}

}
