/*
 * Builds and sends HTTP requests for two server back ends, turns the Network callbacks into a
 * single InterfaceNotify call on a delegate, and drives a progress dialog while a request runs.
 * SetNewRequest applies a login gate and a file cache, prepares either an in-memory buffer or a
 * temp file, builds the URL and headers with the static helpers, and starts the Network task.
 * OnLoadNetworkData then appends data chunks. On completion it reads the result headers, maps the
 * result code, may unzip the data or ask for a new token, clears its state and notifies the
 * delegate. The static fields are shared by every instance, while the file, buffer and retry
 * fields belong to one instance and hold one request at a time, because each new request cancels
 * the one before it.
 */
package com.talrevik;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.common.Compress;
import com.common.TelephonyInfo;
import com.renledor.Network;
import com.renledor.NetworkDelegate;
import com.obvelia.ObveLiaDialog;
import com.obvelia.ObveLiaGlobal;
import com.obvelia.ObveLiaLogAndException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class ServerInterface implements NetworkDelegate {
	/**
	 * Overwritten by every constructor. GetRequestHeader reads it only to choose between the bear
	 * types "WLAN" and "CMWAP".
	 */
	private static Network.NetworkType networkType = Network.NetworkType.NetworkType_CMWAP;
	/**
	 * A download is written to the target path plus this suffix, and the file gets its real name
	 * only when the Complete callback arrives.
	 */
	private static String fileTempExt = ".tmp";
	/**
	 * A stack of per-context URL records kept by SetContextUrlInfo, whose top entry supplies the
	 * PrevUrl header. It stays null until the first call that passes a URL.
	 */
	private static ArrayList<ContextUrlInfo> contextUrlInfo = null;
	
	/**
	 * These values select the gateway branch in GetRequestUrl and GetRequestHeader. Any other
	 * value gives a null URL and an empty header map.
	 */
	public static final int USE_CMCC_INTERFACE			= 1;
	public static final int USE_PLUGIN_INTERFACE		= 2;
	
	private Network network = null;
	
	/**
	 * Completion consumes this flag by setting it to false, so a later request shows the loading
	 * dialog only after SetShowDialog(true) is called again or the token retry restores it.
	 */
	private boolean showDialog = true;
	private ObveLiaDialog progressDialog = null;
	
	private Context context = null;
	private ServerInterfaceDelegate delegate = null;
	/**
	 * Set only when SetNewRequest gets a file path and the temp file opens. When fileStream is
	 * null, received chunks go to data and dataLen instead.
	 */
	private String fileName = null;
	private FileOutputStream fileStream = null;
	private byte[] data = null;
	private int dataLen = 0;
	/**
	 * True by default. SetInitData clears it so that the next SetNewRequest keeps the preset
	 * bytes, and the response is then appended after them.
	 */
	private boolean resetData = true;
	// 标记当前activity
	public static Activity currActivity = null;
	// 标记当前访问的URL地址
	public static String currRequestUrl = null;

	private Handler handler = null;
	/**
	 * retryRequestCount counts consecutive action requests that use the same request type. The
	 * 9001 to 9003 branch of the Complete handling reads it to limit token retries to three.
	 */
	private int prevRequestType = 0;
	private int retryRequestCount = 0;
	
	private boolean networkCanCancel = true;
	
	
	/**
	 * Request types 3 and 4 always return null. For the plugin interface, a call with action "a"
	 * and param "x=1" returns PLUGIN_SERVER_URL + "a?x=1", while a null action returns the bare
	 * base URL and drops param. The other interface ignores action and appends param directly.
	 */
	public static String GetRequestUrl(int interfaceType, int requestType, 
			String action, String param) {
		String url = null;
		
		switch (requestType) {
		case 3:
		case 4:
			break;
		default:
			// 将网关地址和具体方法相连接
			if (interfaceType == USE_CMCC_INTERFACE) {
				url = VersionInfo.CMCC_SERVER_URL;
				if (param != null) {
					url = url+param;
				}
			} else if (interfaceType == USE_PLUGIN_INTERFACE) {
				if (requestType == RequestType.Request_PluginGetServerAddress) {
					url = VersionInfo.PLUGIN_ROUTE_URL;
				} else {
					url = VersionInfo.PLUGIN_SERVER_URL;
				}
				
				if (action != null) {
					url = url + action;
				
					if (param != null) {
						url = url + "?" + param;
					}
				}
			}
			break;
		}
		
		return url;
	}
	
	/**
	 * Returns a new map on each call. Caller headers are merged last with putAll, so in the first
	 * branch they can replace keys set above, such as Cookie or user-id.
	 */
	public static Map<String, String> GetRequestHeader(ServerInterface theInterface, int interfaceType, 
			String action, int requestType, Network.MethodType methodType, Map<String, String> header,
			String currUrl) {
		Map<String, String> headerMap = new HashMap<String, String>();
		
		switch (interfaceType) {
		case USE_CMCC_INTERFACE:
			headerMap.put("Client-Agent", VersionInfo.CLIENT_AGENT);
			headerMap.put("APIVersion", VersionInfo.API_VERSION);
			headerMap.put("Encoding-Type", "gzip");
			
			if (methodType == Network.MethodType.Method_Post) {
				headerMap.put("Content-Type", "application/xml");
			}
			
			if (action != null) {
				headerMap.put("Action", action);
			}
			
			// The cookie comes from the last Set-Cookie response header that OnLoadNetworkData
			// stored.
			if (FrameworkInfo.cookie != null) {
				headerMap.put("Cookie", FrameworkInfo.cookie);
			}
			
			if (FrameworkInfo.channelID != null) {
				headerMap.put("X-Channel-Code", FrameworkInfo.channelID);
			}
			
			String userId = null;
			String bearType = null;
			
			if(requestType == RequestType.Request_ResetPassword){
				userId = "0";
			}else{
				userId = FrameworkInfo.userId;
			}
			
			// Every network type other than CMWAP, including CMNET and WiFi, is reported as
			// "WLAN".
			if (networkType != Network.NetworkType.NetworkType_CMWAP) {
				bearType = "WLAN";
			} else {
				bearType = "CMWAP";
			}
			
			if (FrameworkInfo.loginType == FrameworkInfo.LOGIN_TYPE_ACCOUNT) {
				headerMap.put("x-cmread-msisdn", FrameworkInfo.userAccount);
			}
			
			headerMap.put("user-id", userId);
			headerMap.put("x-up-bear-type", bearType);
			headerMap.put("x-cmread-login-type", String.valueOf(FrameworkInfo.loginType));
			
			// Register, Authenticate and ResetPassword are sent without ClientHash and without the
			// caller's extra headers.
			switch (requestType) {
			case RequestType.Request_Register:
			case RequestType.Request_Authenticate:
			case RequestType.Request_ResetPassword:
				break;
			default:
				if (FrameworkInfo.clientHash != null) {
					headerMap.put("ClientHash", FrameworkInfo.clientHash);
				}
				if (header != null) {
					headerMap.putAll(header);
				}
				break;
			}
			
			break;
		case USE_PLUGIN_INTERFACE:
			SetRequestHeader(headerMap, requestType, currUrl, false);
			break;
		default:
			break;
		}

		// only the header names are logged, the values may hold credentials
		ObveLiaLogAndException.PrintLog(headerMap.keySet().toString());
		return headerMap;
	}
	
	
	/**
	 * Fills headerMap in place with the plugin header set. calledByAjax only decides which URL of
	 * the top context record becomes PrevUrl.
	 */
	public static void SetRequestHeader(Map<String, String> headerMap, int requestType, 
			String currUrl, boolean calledByAjax) {
		headerMap.put("Client-Agent", VersionInfo.PLUGIN_CLIENT_AGENT);
		
		if (FrameworkInfo.pluginChannelID != null) {
			headerMap.put("X-Channel-Code", FrameworkInfo.pluginChannelID);
		}
		
		if (FrameworkInfo.pluginToken != null) {
			headerMap.put("Token", FrameworkInfo.pluginToken);
		}
		
		if (FrameworkInfo.currentCid != null && FrameworkInfo.currentCid.length() > 0) {
			headerMap.put("cid", FrameworkInfo.currentCid);
		}
		
		if (FrameworkInfo.schemeId != null && FrameworkInfo.schemeId.length() > 0) {
			headerMap.put("schemeId", FrameworkInfo.schemeId);
		}

		if (FrameworkInfo.readPageParam.nd == 1) {
			headerMap.put("nd", "1");
		}
		
		// "1" for a CMWAP login and "2" otherwise. The anonymous case below can force it to "0".
		String logintype = null;
		if (FrameworkInfo.loginType == FrameworkInfo.LOGIN_TYPE_CMWAP) {
			logintype = "1";
		} else {
			logintype = "2";
		}
		
		String userid = null;
		String password = "";
		
		// There are three identity cases. With a plugin user type and an account, the plain
		// account is sent. For the login ajax request, the encoded account and password are sent.
		// Otherwise the encoded msisdn is sent, with a password only for authenticate and
		// modify-password requests.
		if (FrameworkInfo.pluginUserType != null && FrameworkInfo.userAccount != null) {
			if (FrameworkInfo.pluginUserlID != null) {
				headerMap.put("Userid", FrameworkInfo.pluginUserlID);
			}
			headerMap.put("UserType", FrameworkInfo.pluginUserType);
			userid = FrameworkInfo.userAccount;
		} else {
			if (requestType == RequestType.Request_PluginLoginAjax) {
				if (FrameworkInfo.userAccount != null && FrameworkInfo.userAccount.length() > 0) {
					userid = FrameworkInfo.makePluginEncode(FrameworkInfo.userAccount, 
							VersionInfo.PLUGIN_CLIENT_VERSION);
				} else {
					userid = "";
				}
				password = FrameworkInfo.makePluginEncode(FrameworkInfo.userPassword, 
						VersionInfo.PLUGIN_CLIENT_VERSION);
				headerMap.put("password", password);
			} else {
				if (FrameworkInfo.pluginUserlID != null) {
					headerMap.put("Userid", FrameworkInfo.pluginUserlID);
				}
				
				// Without an msisdn the request goes out as anonymous, with Logintype "0" and an
				// empty UserAccount.
				if (FrameworkInfo.msisdn == null || FrameworkInfo.msisdn.length() == 0) {
					logintype = "0";
					userid = "";
				}
				else {
					userid = FrameworkInfo.makePluginEncode(FrameworkInfo.msisdn, 
							VersionInfo.PLUGIN_CLIENT_VERSION);
					switch (requestType) {
					case RequestType.Request_PluginAuthenticate:
					case RequestType.Request_PluginModifyPasswordAjax:
						password = FrameworkInfo.makePluginEncode(FrameworkInfo.userPassword, 
								VersionInfo.PLUGIN_CLIENT_VERSION);
						headerMap.put("password", password);
						break;
					default:
						break;
					}
				}
			}
		}
		// These three headers are always present, even when UserAccount is empty.
		headerMap.put("Logintype", logintype);
		headerMap.put("UserAccount", userid);
		headerMap.put("SupportFeeType", String.valueOf(FrameworkInfo.pluginSupportFeeType));
		
		if (FrameworkInfo.imei != null) {
			headerMap.put("imei", FrameworkInfo.imei);
		}
		if (FrameworkInfo.imsi != null) {
			headerMap.put("imsi", FrameworkInfo.imsi);
		}
		
		if (FrameworkInfo.phoneInfo != null) {
			// The format is manufacturer/model/release/sdk/width*height, for example
			// "M/X1/4.0/14/480*800".
			String strDeviceAgent = FrameworkInfo.phoneInfo.buildManufacturer + "/" +
									FrameworkInfo.phoneInfo.buildModel + "/" +
									FrameworkInfo.phoneInfo.buildVersionRelease + "/" +
									FrameworkInfo.phoneInfo.buildVersionSDK + "/" +
									ObveLiaGlobal.nScreenWidth + "*" + ObveLiaGlobal.nScreenHeight;
			headerMap.put("DeviceAgent", strDeviceAgent);
		}
		
		String strNetworkType = null;
		// This reads FrameworkInfo.networkType, not the static networkType field of this class, so
		// the two headers can disagree.
		switch (FrameworkInfo.networkType) {
		case NetworkType_CMWAP:
			strNetworkType = "cmwap";
			break;
		case NetworkType_CMNET:
			strNetworkType = "cmnet";
			break;
		case NetworkType_WIFI:
			strNetworkType = "wifi";
			break;
		default:
			strNetworkType = "none";
			break;
		}
		headerMap.put("NetworkType", strNetworkType);
		
		if (FrameworkInfo.pluginPackageID != null) {
			headerMap.put("packageID", FrameworkInfo.pluginPackageID);
		}
		
		// An ajax call reports the URL that came before the current page, and any other call
		// reports the current page itself.
		if (contextUrlInfo != null) {
			int nCount = contextUrlInfo.size();
			
			if (nCount > 0) {
				ContextUrlInfo cui = contextUrlInfo.get(nCount - 1);
				if (calledByAjax) {
					if (cui.prevUrlInfo != null) {
						headerMap.put("PrevUrl", cui.prevUrlInfo);
					}
				} else {
					if (cui.urlInfo != null) {
						headerMap.put("PrevUrl", cui.urlInfo);
					}
				}
			}
		}
		
		if (currUrl != null) {
			headerMap.put("CurrUrl", currUrl);
		}
	}
	
	/**
	 * Produces JSON object text from the plugin headers, for example
	 * {"Client-Agent":"...","CallByPageAjax":"1"}. Values are escaped by JSONObject.quote, and the
	 * key order follows HashMap iteration, not insertion.
	 */
	public static String GetPluginRequestHeaderJsonData(String currUrl) {
		String strResult = "{";
		
		Map<String, String> headerMap = new HashMap<String, String>();
		SetRequestHeader(headerMap, 100, currUrl, true);
		headerMap.put("CallByPageAjax", "1");
		Set<String> setHead = headerMap.keySet();
		Iterator<String> iteratorHead = setHead.iterator();
		while (iteratorHead.hasNext()) {
			String headName = iteratorHead.next();
			String headValue = headerMap.get(headName);
			
			strResult += "\"" + headName + "\":" + JSONObject.quote(headValue);
			
			// A comma is added only when another key follows, so no trailing comma is written.
			if (iteratorHead.hasNext()) {
				strResult += ",";
			}
		}
		
		strResult += "}";
		return strResult;
	}
	
	/**
	 * Keeps the context stack in order. bReset empties it. A URL for the same context as the top
	 * entry shifts urlInfo into prevUrlInfo, and a URL for any other context pushes a new entry. A
	 * null URL pops the top entry only when it belongs to this context. For example, A loads p1
	 * and then p2, giving top {A, p2, prev p1}; B loads p3 and is pushed; B then passes null and A
	 * is on top again.
	 */
	public static void SetContextUrlInfo(Context context, String urlInfo, boolean bReset) {
		if (bReset) {
			if (contextUrlInfo != null) {
				contextUrlInfo.clear();
			}
			
			return;
		}
		
		if (urlInfo != null) {
			boolean bNewItem = false;
			
			if (contextUrlInfo == null) {
				contextUrlInfo = new ArrayList<ContextUrlInfo>();
				bNewItem = true;
			} else {
				int nSize = contextUrlInfo.size();
				
				if (nSize > 0) {
					ContextUrlInfo cui = contextUrlInfo.get(nSize - 1);
					
					// This compares references, so only the same Context object counts as a match.
					if (cui.context == context) {
						cui.prevUrlInfo = cui.urlInfo;
						cui.urlInfo = urlInfo;
					} else {
						bNewItem = true;
					}
				} else {
					bNewItem = true;
				}
			}
			
			if (bNewItem) {
				ContextUrlInfo cui = new ContextUrlInfo();
				contextUrlInfo.add(cui);
				cui.context = context;
				cui.urlInfo = urlInfo;
			}
		} else {
			if (contextUrlInfo != null) {
				int nSize = contextUrlInfo.size();
				
				if (nSize > 0) {
					ContextUrlInfo cui = contextUrlInfo.get(nSize - 1);
					
					if (cui.context == context) {
						contextUrlInfo.remove(nSize - 1);
					}
				}
			}
		}
	}
	
	/**
	 * Encodes the request into a message that the Handler decodes. what is 2 for a cancellable
	 * dialog, 1 for a fixed one and 0 for hide; arg1 is the progress flag and arg2 the auto-hide
	 * flag.
	 */
	private void ShowDialog(boolean bShow, String strMessage,
			boolean bCanCancel, boolean bShowProgress, boolean bCanAutoHide) {
		if (bShow) {
			Message msg = handler.obtainMessage();
			
			if (bCanCancel) {
				msg.what = 2;
			} else {
				msg.what = 1;
			}
			msg.arg1 = bShowProgress ? 1 : 0;
			msg.arg2 = bCanAutoHide ? 1 : 0;
			msg.obj = strMessage;
			handler.sendMessage(msg);
			
		} else {
			HideDialog();
		}
	}
	
	public ServerInterface(Context theContext, ServerInterfaceDelegate theDelegate) {
		delegate = theDelegate;
		
		context = theContext;
		network = new Network(context);
		if (network != null) {
			// This assignment changes the static networkType, so the newest instance decides the
			// bear type for all of them.
			networkType = Network.getNetworkType(theContext);
			network.SetDelegate(this);
		}
		
		// The dialog is created and changed only inside this handler, so every dialog change runs
		// on the looper of the thread that built the instance, in the order the messages were
		// posted.
		handler = new Handler() {
            @Override
			public void handleMessage(Message msg) {
            	if (msg.what != 0) {
            		if(progressDialog != null){
            			// A dialog made for an earlier activity is dismissed and rebuilt for
            			// currActivity, so the dialog always follows the activity recorded last.
            			if(progressDialog.currContext != currActivity ){
            				progressDialog.dismiss();
            				progressDialog = new ObveLiaDialog(currActivity);
            			}
            		}else{
            			progressDialog = new ObveLiaDialog(currActivity);
            		}
            		if (progressDialog != null) {
            			progressDialog.network = network;
            			// The message is decoded back into text, progress, cancellable and
            			// auto-hide. Message types other than 0 show the dialog again each time.
            			progressDialog.Update((String)msg.obj, (msg.arg1 == 1), (msg.what == 2), (msg.arg2 == 1));
            			progressDialog.show();
            		}
            	} else {
            		if (progressDialog != null) {
            			progressDialog.dismiss();
            			progressDialog = null;
            		}
            	}
            }
        };
	}
	
	public void Destroy() {
		if (network != null) {
			network.Destroy();
		}
	}
	
    public void SetDelegate(ServerInterfaceDelegate theDelegate) {
    	delegate = theDelegate;
    }
    
    public ServerInterfaceDelegate GetDelegate() {
    	return delegate;
    }
    
    public Context GetContext() {
    	return context;
    }
	
	public void SetShowDialog(boolean bShowDialog) {
		showDialog = bShowDialog;
	}
	
	public void SetCanCancel(boolean bCanCancel) {
		networkCanCancel = bCanCancel;
	}
	
	public void CancelRequest() {
		if (network != null) {
			network.CancelRequest();
		}
	}
	
	/**
	 * Hiding is posted rather than done directly, so it runs after any show messages that are
	 * already queued.
	 */
	public void HideDialog() {
		Message msg = handler.obtainMessage();
		msg.what = 0;
		handler.sendMessage(msg);
	}
	
    /**
     * The next SetNewRequest skips ResetData once, so received chunks are appended after these
     * bytes. For example, 10 preset bytes plus a 5-byte chunk give a 15-byte buffer. theDataLen
     * must not exceed theData.length, because the first append copies dataLen bytes.
     */
    public void SetInitData(byte[] theData, int theDataLen) {
    	data = theData;
    	dataLen = theDataLen;
    	resetData = false;
    }
    
    /**
	 * Starts a request. Returns 1 when the request was started or answered from the cache file, otherwise 0.
	 */
    public int SetNewRequest(int interfaceType, String action, String param, int requestType, 
    		Network.MethodType methodType, boolean bCheckCache, boolean bResetPrevRequest, 
    		String filePathName, Map<String, String> header, String strBody, boolean saveRequest)
    {
    	int nResult = 0;
    	
    	// The default label comes first and falls through, so the listed request types skip the
    	// login check, and every other type shares the same body only after passing it.
    	switch (requestType) {
   		default:
   			// requests outside the list below need a login when they call an action
   			if (action != null && !FrameworkInfo.isLogined) {
   				if (delegate != null) {
   					// The delegate receives Canceled with result code 0 and no data, and the
   					// method returns 0 without touching the network.
   					delegate.InterfaceNotify(this, NetworkDelegate.NetworkState.NetworkState_Canceled, 0, requestType, null, 0, null, null);
   				}
   				return 0;
   			}
   			// fall through
    	case RequestType.Request_Register:
    	case RequestType.Request_Authenticate:
    	case RequestType.Request_GetToken:
    	case RequestType.Request_PluginGetGlobalParam:
    	case RequestType.Request_PluginAuthenticate:
    	case RequestType.Request_PluginGetServerAddress:
    		if (network == null) {
    			return nResult;
    		}
    		
    		// Any running request is cancelled first, because the file and buffer fields can serve
    		// only one request.
    		network.CancelRequest();
    		
    		if (resetData) {
    			ResetData();
    		} else {
    			// keep the data handed over by SetInitData for this request
    			resetData = true;
    		}
    		
    		if (filePathName != null) {
    			// the cached file is used while it is younger than two hours
    			if (requestType == RequestType.Request_DownloadFile && bCheckCache && !FrameworkInfo.CheckFileNeedUpdate(filePathName, 
        				7200000L)) {
        			// currRequestUrl is updated even when the answer comes from the cache.
        			currRequestUrl = param;
        			FileInputStream inStream = null;
                	byte[] tempData = null;
                	int tempDataLen = 0;

                	try {
                		inStream = new FileInputStream(filePathName);
                		// available() is used as the file size, and the file is read in a single
                		// call.
                		tempDataLen = inStream.available();
                		tempData = new byte[tempDataLen];
                		inStream.read(tempData);
                	} catch (Exception ex) {
                		tempDataLen = 0;
                	} finally {
                		if (inStream != null) {
                			try {
                				inStream.close();
    	                	} catch (Exception ex) {
    	                	}
                		}
                	}
                	
                	// A failed or empty read falls through to a fresh download into the same path.
                	if (delegate != null && tempData != null && tempDataLen > 0) {
    		        	ObveLiaLogAndException.PrintLog(tempData);
    		        	delegate.InterfaceNotify(this, NetworkDelegate.NetworkState.NetworkState_Complete,
				                0, requestType, tempData, tempDataLen, filePathName, null);
    		        	return 1;
                	}
                }
                
    			fileName = new String(filePathName);
                String tempFileName = fileName + fileTempExt;
                
                // Both the old target and an old temp file are removed first. If the temp stream
                // cannot be opened, fileStream stays null and the download goes to the memory
                // buffer.
                new File(fileName).delete();
                new File(tempFileName).delete();
                
                try {
                	fileStream = new FileOutputStream(tempFileName);
                } catch (Exception ex) {
                	ObveLiaLogAndException.PrintException(ex);
                }
    		}
    		
    		nResult = 1;
    		
            // With an action, the URL is built from a base URL. With only param, param is already
            // the full URL. With neither, nothing starts and 0 is returned.
            if (action != null) {
            	// For example, sending the same type twice in a row gives a count of 1, and any
            	// other type resets the count to 0.
            	if (prevRequestType == requestType) {
            		retryRequestCount++;
            	} else {
            		retryRequestCount = 0;
            	}
            	prevRequestType = requestType;
            	
            	String requestUrl = GetRequestUrl(interfaceType, requestType, action, param);
            	Map<String, String> requestHeader = GetRequestHeader(this, interfaceType, action,
            			requestType, methodType, header, requestUrl);
            	
                network.StartNetworkTask(requestUrl, requestType, methodType, requestHeader, strBody, saveRequest);
            } else if(param != null) {
	            	prevRequestType = requestType;
	            	retryRequestCount = 0;
	            	
	            	Map<String, String> requestHeader = null;
	            	// WapReadPage and WapSubscribe are sent with no headers, and the online
	            	// download types are sent with the caller's headers unchanged. All other types
	            	// get the full header set and update currRequestUrl.
	            	switch (requestType) {
	            	case RequestType.Request_WapReadPage:
	            	case RequestType.Request_WapSubscribe:
	            		break;
	            	case RequestType.Request_OnlineDownloadFile:
	            	case RequestType.Request_OnlineDownloadFile2:
	            		requestHeader = header;
	            		break;
	            	default:
	            		currRequestUrl = param;
	            		requestHeader = GetRequestHeader(this, interfaceType, action,
	                			requestType, methodType, header, param);
	            		break;
	            	} 
	            	
	            	network.StartNetworkTask(param, requestType, methodType, requestHeader, strBody, saveRequest);
	            	
            } else {
            	prevRequestType = requestType;
            	retryRequestCount = 0;
            	nResult = 0;
            }
	        
            if (nResult != 0 && showDialog) {
            	// The loading text is shown with a progress indicator, the current cancel flag and
            	// no auto-hide.
            	ShowDialog(true, "正在加载，请稍候", networkCanCancel, true, false);
            }
	        break;
        }
        
        return nResult;
    }
    
    @Override
    public void OnLoadNetworkData(NetworkDelegate.NetworkState nState, int _downLoadType, Header[] arrayHeader, 
    		byte[] arrayData, int nLength, int nDownLoadPercent) {
    	switch (nState) {
    	// The error dialog can always be cancelled and hides itself. Any partial temp file stays
    	// on disk, because ResetData closes the stream without renaming it.
    	case NetworkState_Error:
    		if (showDialog) {
    			ShowDialog(true, "网络不给力，稍候再试试", true, false, true);
    		}
    		
    		ResetData();
    	
    		ObveLiaLogAndException.PrintLog("networkError");
    		if (delegate != null) {
    			delegate.InterfaceNotify(this, NetworkDelegate.NetworkState.NetworkState_Error, 0, _downLoadType, null, 0, null, null);
    		}
    		break;
    		
    	// Cancelling does not change the dialog. The caller or the dialog itself has to hide it.
    	case NetworkState_Canceled:
			ResetData();
    		
    		ObveLiaLogAndException.PrintLog("networkCanceled");
    		if (delegate != null) {
    			delegate.InterfaceNotify(this, NetworkDelegate.NetworkState.NetworkState_Canceled, 0, _downLoadType, null, 0, null, null);
    		}
    		break;
    		
    	case NetworkState_ReceivedData:
    		if (arrayData != null && nLength > 0) {
		    	if (fileStream != null) {
		    		try {
		    			fileStream.write(arrayData, 0, nLength);
		    		} catch (Exception ex) {
		    		
		    		}
		    	} else {
		            // Each chunk creates an array of the combined length and copies the old bytes
		            // into it. For example, 100 bytes held plus 50 arriving give a 150-byte array.
		            byte[] newData = new byte[dataLen + nLength];
		            if (newData != null) {
		    			if (data != null) {
		    				System.arraycopy(data, 0, newData, 0, dataLen);	            	
		    				System.arraycopy(arrayData, 0, newData, dataLen, nLength);
		    				dataLen += nLength;
		    			} else {
		    				System.arraycopy(arrayData, 0, newData, 0, nLength);
		    				dataLen = nLength;
		    			}
			            data = newData;
		            }
		    	}
    		}
    		break;
    		
    	case NetworkState_Complete:
           	int nResultCode = 0;

           	boolean bGZipData = false;
           	boolean bShowDialog = showDialog;
           	
           	// The flag is saved in bShowDialog and cleared here. A retry or the delegate can set
           	// it again, and the final dialog update checks whether that happened.
           	showDialog = false;
           	
           	byte[] theData = null;
           	int theDataLen = 0;
           	// For a file download the stream is closed, the temp file is renamed to the real name,
           	// and the whole file is read back, so the delegate gets the bytes as well as the path.
           	if (fileStream != null) {
        	   	try {
		            fileStream.close();
		        } catch (Exception ex) {
    	        	
		    	}
		    	fileStream = null;
		        	        
		    	File oldFile = new File(fileName + fileTempExt);
		    	File newFile = new File(fileName);
		        	
		    	if (oldFile != null && newFile != null) {
		    		oldFile.renameTo(newFile);
		    		// If the rename fails, the temp file is still deleted, so the read below finds
		    		// no file and the data becomes null with length 0.
		    		oldFile.delete();
		    	}
		        	
		    	FileInputStream inStream = null;
		    	try {
		    		inStream = new FileInputStream(fileName);
		    		theData = new byte[inStream.available()];
		    		if (theData != null) {
		    			inStream.read(theData);
		    			theDataLen = theData.length;
		    		}
		    	} catch (Exception ex) {
		    		theData = null;
		    		theDataLen = 0;
		    	} finally {
		    		if (inStream != null) {
		    			try {
		    				inStream.close();
		    			} catch (Exception ex) {
		    			}
		    		}
		    	}
           	} else {
           		theData = data;
           		theDataLen = dataLen;
           	}
           	
           	
           	// Result headers are parsed only for download types 1 to 11. For every other type the
           	// result code stays 0 and the data is never unzipped.
           	if (arrayHeader != null && _downLoadType >= 1 && _downLoadType <= 11) {
	            for (int i = 0; i < arrayHeader.length; i++) {
	                Header tempHeader = arrayHeader[i];
	                String theHeader = tempHeader.getName();
	                
	                if (theHeader.compareToIgnoreCase("result-code") == 0) {
	                    nResultCode = Integer.parseInt(tempHeader.getValue());
	                } else if (theHeader.compareToIgnoreCase("Encoding-Type") == 0) {
	                	if (tempHeader.getValue().compareToIgnoreCase("gzip") == 0) {
	                		bGZipData = true;
	                	}
	                } else if (theHeader.compareToIgnoreCase("Set-Cookie") == 0) {
	                    // The stored cookie is sent back in the Cookie header by GetRequestHeader.
	                    FrameworkInfo.cookie = tempHeader.getValue();
	                } else if (theHeader.compareToIgnoreCase("x-result-msg") == 0) {
	                	
	                } else if(theHeader.compareToIgnoreCase("x-cmread-counter") == 0){
	                	FrameworkInfo.counter = Integer.parseInt(tempHeader.getValue());	                	
	                }else if(theHeader.compareToIgnoreCase("Request-URL") == 0){
	                	
	                }
	            }
           	}
            
            // bHasError starts as true, so an unknown result code still clears the state and may
            // show a message, but the delegate is never notified.
            boolean bHasError = true;
           	switch (nResultCode) {
           	case 0:
           	case 2016:
           	case 2017:
    			bHasError = false;
    			break;
    			
    		case 7071:
    			bHasError = false;
    			break;
    			
    		case 9001:
    		case 9002:
    		case 9003:
    			// For codes 9001 to 9003, while fewer than three retries have been counted, an SMS
    			// is sent once (sendSMSCount guards it), the thread waits two seconds, and a token
    			// request is started on this instance. bHasError stays true, so the delegate does
    			// not see this response. Once three retries have been counted, the response passes
    			// as a success.
    			if (retryRequestCount < 3) {
    				if (FrameworkInfo.sendSMSCount == 0) {
		    			FrameworkInfo.makeRandom();
	    				TelephonyInfo.SendSms("10690000", FrameworkInfo.simsi + FrameworkInfo.random);
	    				FrameworkInfo.sendSMSCount = 1;
    				}
    				
    				// This sleep blocks whichever thread delivers this callback for the full two
    				// seconds.
    				SystemClock.sleep(2000L);
    				
    				// Restoring the flag lets the token request show its dialog, and it also skips
    				// the final dialog update below, because showDialog is true again.
    				showDialog = bShowDialog;
    				InterfaceRequest.GetToken(this, delegate, FrameworkInfo.random, FrameworkInfo.simsi, bShowDialog, true);
    			} else {
    				bHasError = false;
    			}
    			break;
    			
    		case 9004:
    			FrameworkInfo.saveUserInfo(context);
    			bHasError = false;
    			break;
    			
    		default:
    			break;
           	}
           	
           	// Data is unzipped only for a successful response marked "Encoding-Type: gzip". For a
           	// file request, the unzipped bytes are also written with openFileOutput under
           	// fileName. Any failure sets the data to null with length 0.
           	if (!bHasError && bGZipData && theData != null && theDataLen > 0) {
	            try {
	            	theData = Compress.unGZip(theData);
	            	theDataLen = theData.length;
	            	if (theDataLen > 0 && fileName != null) {
		            	FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		            	outputStream.write(theData);
		            	outputStream.close();
	            	}
	            } catch (Exception ex) {
	            	theData = null;
    				theDataLen = 0;
	            }
           	}
           	
           	// The path is copied before ResetData clears fileName, so the delegate still receives
           	// it.
           	String theFileName = fileName;
           	
			ResetData();
           		
    		if (!bHasError && delegate != null) {
    			// Exceptions from the delegate are logged, so the dialog update below still runs.
    			try {
    				ObveLiaLogAndException.PrintLog(theData);
    				delegate.InterfaceNotify(this, NetworkDelegate.NetworkState.NetworkState_Complete, nResultCode, _downLoadType, theData, theDataLen, theFileName, arrayHeader);
    			} catch (Exception e) {
		        	ObveLiaLogAndException.PrintException(e);
		        }
    		}
    		
    		ObveLiaLogAndException.PrintLog("收到结果码 *****************************    " + nResultCode);
    		
    		// This runs only when a dialog was requested and nothing turned it back on. A nonzero
    		// code with a known message shows a cancellable, auto-hiding message; otherwise the
    		// dialog is hidden.
    		if (bShowDialog && !showDialog) {
    			String strMessage = null;
    			
    			if (nResultCode != 0) {
    				strMessage = FrameworkInfo.getResultCodeMessage(nResultCode);
    			}
    			
    			if (strMessage != null) {
    				ShowDialog(true, strMessage, true, false, true);
    			} else {
    				ShowDialog(false, null, true, false, true);
    			}
    		}    		
        	break;
    	}
    }

    @Override
    public void OnUpdateState(NetworkDelegate.NetworkState nState, int nDownloadType, Header[] arrayHeader, 
    		byte[] arrayData, int nLength, int nDownLoadPercent) {
    	
    }
    
    /**
     * Closes any open temp stream without renaming it and clears the buffer and path, so the next
     * request starts empty.
     */
    private void ResetData() {
    	if (fileStream != null) {
	        try {
	            fileStream.close();
	        } catch (Exception ex) {
	        	
	        }
		    fileStream = null;
    	}
    	
	    fileName = null;
	    data = null;
	    dataLen = 0;
	}
    
    /**
     * One callback reports every outcome. Error and cancel pass no data with code 0, completion
     * passes the code and headers, and a cache hit passes the cached path with null headers.
     */
    public static interface ServerInterfaceDelegate {
    	public void InterfaceNotify(ServerInterface theInterface, NetworkDelegate.NetworkState nState, int resultCode, 
    		int downLoadType, byte[] data, int dataLen, String fileName, Header[] headers);
    }

}
