/*
 * Runs the app's start-up and CMCC flows through one ServerInterface, and every reply comes back
 * to InterfaceNotify. The start-up chain is: route lookup (123) sets the server address, then the
 * plugin login (101), then global params (100), then an optional login-reward download. After that
 * the delegate gets Request_PluginAuthenticate with 0 or -1. CMCC login (2, 10 and the stoken
 * fetch 9) and the purchase chain (901/902 or 6/5, ending in 110) share the same callback. The
 * fields set by the starting call carry state between steps. Login results go into static
 * FrameworkInfo fields, which are persisted with saveUserInfo.
 */
package com.obvelia;

import com.common.FileEngine;
import android.content.Context;

import com.common.ZipUtils;
import com.renledor.NetworkDelegate;
import com.talrevik.ContentProductInfo;
import com.talrevik.FrameworkInfo;
import com.talrevik.InterfaceRequest;
import com.talrevik.RequestType;
import com.talrevik.ServerInterface;
import com.talrevik.VersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Start, login and CMCC flows shared by the screens. Replies it parses (status 1000 = success):
 * 123 route: {"status":1000,"data":{"routeurl":"http://host:port",
 *             "addresses":[{"url":"http://host:port","id":1,"isCore":1}]}}  (kept as is in serverAddress.data)
 * 101 login: {"status":1000,"data":{"userid":"..","token":"..","supportFeeType":0,"useraccount":"..",
 *             "schemeId":"..","startImageUrl":"..","pushSwitch":1,
 *             "update":{"isForce":"0","url":"..","versionNo":"..","message":".."},
 *             "resource":{"url":"..","version":"..","id":"..","name":".."},
 *             "channels":[{"name":"..","children":[{"name":"..","url":".."}]}],"loginRewardUrl":".."}}
 *             (only userid and token are required; update/resource only when offered)
 * 100 global params: {"status":1000,"data":{"errorCode":{"1010":"..",..}}}
 * CMCC: getToken reply holds <stoken>; 901 is a WML order page whose link text holding "确认" is
 * followed (902); 110 is sent with status "1" when paid, "0" when not.
 */
public class ObveLiaCommonProcess implements ServerInterface.ServerInterfaceDelegate {
	/**
	 * Receives each flow's outcome: nResult is 0 on success, -1 on network or parse failure, or
	 * else the server's own result code; the whole start-up chain is reported as
	 * Request_PluginAuthenticate.
	 */
	public interface ObveLiaCommonProcessDelegate {
		public void ProcessNotify(ObveLiaCommonProcess theInstance, int requestType, int nResult);
	}

	/**
	 * Lives in the app's files dir and caches the last valid route reply, so a later call with
	 * null data can read it.
	 */
	private static final String serverAddressFile = "serverAddress.data";

	private Context context = null;
	private ObveLiaCommonProcessDelegate delegate = null;
	private ServerInterface mInterface = null;
	/**
	 * When true, the default, a successful CMCC login started by CMCCAuthenticate goes on to the
	 * plugin login instead of notifying the delegate directly.
	 */
	private boolean autoPluginAuthenticate = true;
	// the CMCC login was started by CMCCAuthenticate
	private boolean cmccAuthenticate = false;
	/**
	 * Kept from ObveLiaGetServerAddress so that the login following the route reply uses the same
	 * dialog setting.
	 */
	private boolean showDialog = false;
	/**
	 * Set from the 101 reply and consumed once after the global params arrive.
	 */
	private String loginRewardUrl = null;

	/**
	 * Order state set by CMCCSubscribeContent and read by later purchase steps; a new purchase
	 * overwrites it while an earlier chain may still be running.
	 */
	private String servOrderSeq = null;
	private String interfaceName = null;
	private String contentID = null;
	private String chapterID = null;
	private String chapterCount = null;
	/**
	 * Result of the last PaymentUpdate; the 110 reply reports this value rather than its own
	 * result.
	 */
	private boolean subscribePaid = false;

	/**
	 * The interface gets this object as its delegate, so replies to every request sent from here
	 * arrive in InterfaceNotify.
	 */
	public ObveLiaCommonProcess(Context context, ObveLiaCommonProcessDelegate delegate) {
		this.context = context;
		this.delegate = delegate;
		mInterface = new ServerInterface(context, this);
	}

	public ServerInterface GetServerfInterface() {
		return mInterface;
	}

	public void SetAutoPluginAuthenticate(boolean auto) {
		autoPluginAuthenticate = auto;
	}

	/**
	 * With the delegate dropped, replies still in flight are handled but no longer reported.
	 */
	public void Destroy() {
		delegate = null;
		if (mInterface != null) {
			mInterface.Destroy();
		}
	}

	/**
	 * With data null the saved route reply is read; otherwise data is parsed and, if valid, saved.
	 * Returns null when there is nothing valid.
	 */
	public static ObveLiaServerAddress ProcessServerAddress(Context context, byte[] data) {
		ObveLiaServerAddress serverAddress = null;
		String filePathName = context.getFilesDir().getAbsolutePath() + "/" + serverAddressFile;
		try {
			byte[] addressData = data;
			if (addressData == null) {
				File file = new File(filePathName);
				if (!file.exists()) {
					return null;
				}
				addressData = FileEngine.readDataFromFile(filePathName, 0, (int) file.length());
			}

			// A missing status or data field, or bad JSON, throws and yields null; a status other
			// than 1000 yields null without an exception.
			JSONObject json = new JSONObject(new String(addressData, "UTF-8"));
			if (json.getLong("status") == 1000) {
				JSONObject jsonData = json.getJSONObject("data");
				serverAddress = new ObveLiaServerAddress();
				serverAddress.routeurl = jsonData.optString("routeurl", null);
				JSONArray jsonArray = jsonData.optJSONArray("addresses");
				if (jsonArray != null) {
					serverAddress.addresses = new Vector<ObveLiaServerAddress.ServerAddress>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonAddress = jsonArray.getJSONObject(i);
						ObveLiaServerAddress.ServerAddress address = serverAddress.new ServerAddress();
						address.url = jsonAddress.optString("url", null);
						address.id = jsonAddress.optInt("id");
						address.isCore = jsonAddress.optInt("isCore");
						serverAddress.addresses.add(address);
					}
				}

				// Only freshly received data is saved, and only after it parsed with status 1000,
				// so a bad reply never overwrites the cached one.
				if (data != null) {
					FileOutputStream outStream = new FileOutputStream(filePathName);
					outStream.write(data);
					outStream.close();
				}
			}
		} catch (Exception e) {
			ObveLiaLogAndException.PrintException(e);
			// A failed file write after a good parse also ends here, so the caller then gets null.
			serverAddress = null;
		}

		return serverAddress;
	}

	/**
	 * Fills ObveLiaMainActivity.storeTopChannelDatas from the 101 "channels" array; null leaves it as
	 * it is. A top channel's url is that of its first child.
	 */
	public static void ProcessChannelDatas(JSONArray channels) {
		if (channels == null) {
			return;
		}

		// An existing list is cleared and refilled in place, so code holding the same reference
		// sees the new entries.
		ArrayList<ObveLiaChannelData> channelDatas = ObveLiaMainActivity.storeTopChannelDatas;
		if (channelDatas == null) {
			channelDatas = new ArrayList<ObveLiaChannelData>();
		} else {
			channelDatas.clear();
		}
		for (int i = 0; i < channels.length(); i++) {
			JSONObject jsonChannel = channels.optJSONObject(i);
			JSONArray children = jsonChannel.optJSONArray("children");
			String url = null;
			if (children != null && children.length() > 0) {
				// Example: [{name:A,children:[{name:a1,url:u1},{name:a2,url:u2}]}] gives top
				// channel A with url u1 and children a1/u1 and a2/u2; with no children the url
				// stays null.
				url = children.optJSONObject(0).optString("url", null);
			}
			ObveLiaChannelData channelData = new ObveLiaChannelData(jsonChannel.optString("name", null), url);
			for (int j = 0; children != null && j < children.length(); j++) {
				JSONObject jsonChild = children.optJSONObject(j);
				channelData.addChildChannel(jsonChild.optString("name", null), jsonChild.optString("url", null));
			}
			channelDatas.add(channelData);
		}
		ObveLiaMainActivity.storeTopChannelDatas = channelDatas;
	}

	/**
	 * Its reply always leads on to ObveLiaAuthenticate, even when the route request fails.
	 */
	public void ObveLiaGetServerAddress(boolean showDialog) {
		this.showDialog = showDialog;
		InterfaceRequest.PluginGetServerAddress(mInterface, this, showDialog, true);
	}

	/**
	 * Uses the saved msisdn, password and resource version; the reply is handled under
	 * Request_PluginAuthenticate.
	 */
	public void ObveLiaAuthenticate(boolean showDialog) {
		InterfaceRequest.PluginAuthenticate(mInterface, this, FrameworkInfo.msisdn, FrameworkInfo.userPassword,
				FrameworkInfo.resourceVersion, null, showDialog, true);
	}

	/**
	 * Returns false, sending nothing, when the CMCC login cannot start: guest, account login
	 * without an account, or SMS login without a token while the SMS needs the user's consent.
	 */
	public boolean CMCCAuthenticate(boolean register, boolean includeResponse, boolean showDialog, boolean cancelPrevRequest) {
		// Example: an SMS-direct login with stoken null and showSendSMSDialog 1 returns false,
		// while showSendSMSDialog 0 lets the request go out.
		if ((FrameworkInfo.loginType == FrameworkInfo.LOGIN_TYPE_GUEST) ||
				((FrameworkInfo.loginType == FrameworkInfo.LOGIN_TYPE_ACCOUNT) &&
						((FrameworkInfo.userAccount == null) || (FrameworkInfo.userAccount.length() <= 0))) ||
				((FrameworkInfo.loginType == FrameworkInfo.LOGIN_TYPE_SMSDIRECT) &&
						(FrameworkInfo.stoken == null) && (FrameworkInfo.showSendSMSDialog != 0))) {
			return false;
		}

		// Set before sending so that the 2, 10 or 9 reply knows this login came from here.
		cmccAuthenticate = true;
		InterfaceRequest.Authenticate(mInterface, this, register, includeResponse, showDialog, cancelPrevRequest);
		return true;
	}

	public void PluginUpdateResource() {
		// Does nothing without the resource offered by the last 101 reply; the zip is handled
		// under Request_DownloadResource.
		if (FrameworkInfo.resourceInfo != null) {
			String fileName = context.getFilesDir().getAbsolutePath() + "/resources_update.zip";
			InterfaceRequest.PluginDownloadFile(mInterface, this, RequestType.Request_DownloadResource, FrameworkInfo.resourceInfo.resourceUrl,
					fileName, null, null, false, true, false);
		}
	}

	/**
	 * CMCC purchase: with an order url the WAP order page (901, 902), otherwise product info (6) and
	 * subscribe (5); the outcome is reported to the plugin server (110).
	 */
	public void CMCCSubscribeContent(String servOrderSeq, String servOrderUrl, String interfaceName, String contentID,
			String chapterID, String chapterCount, boolean showDialog, boolean cancelPrevRequest) {
		// Stored because later steps (6 leading to 5, and the final 110) read them from these
		// fields.
		this.servOrderSeq = servOrderSeq;
		this.interfaceName = interfaceName;
		this.contentID = contentID;
		this.chapterID = chapterID;
		this.chapterCount = chapterCount;
		// An empty url counts as absent and takes the product-info path.
		if (servOrderUrl != null && servOrderUrl.length() > 0) {
			InterfaceRequest.PluginWapSubscribe(mInterface, this, servOrderUrl, false, showDialog, cancelPrevRequest);
		} else {
			InterfaceRequest.GetContentProductInfo(mInterface, this, contentID, chapterID, showDialog, cancelPrevRequest);
		}
	}

	/**
	 * Every purchase path ends here, so the delegate hears the result only when the 110 reply
	 * arrives.
	 */
	private void PaymentUpdate(boolean paid, int resultCode) {
		subscribePaid = paid;
		InterfaceRequest.PluginPaymentUpdate(mInterface, this, paid ? "1" : "0", servOrderSeq, resultCode, false, true);
	}

	private void Notify(int requestType, int nResult) {
		// Read once into a local so a Destroy between the null check and the call cannot cause a
		// null dereference.
		ObveLiaCommonProcessDelegate theDelegate = delegate;
		if (theDelegate != null) {
			theDelegate.ProcessNotify(this, requestType, nResult);
		}
	}

	/**
	 * Sets the login state from the 101 reply's data; throws when userid or token is missing.
	 */
	private void ProcessAuthenticateData(JSONObject jsonData) throws Exception {
		// getString throws when userid or token is missing, so the whole login then counts as
		// failed.
		FrameworkInfo.pluginUserlID = jsonData.getString("userid");
		FrameworkInfo.pluginToken = jsonData.getString("token");
		FrameworkInfo.pluginSupportFeeType = jsonData.optInt("supportFeeType", 0);
		String account = jsonData.optString("useraccount", null);
		// A locally known account wins; the server's value only fills an empty one.
		if ((FrameworkInfo.userAccount == null || FrameworkInfo.userAccount.length() == 0) && account != null) {
			FrameworkInfo.userAccount = account;
		}
		FrameworkInfo.schemeId = jsonData.optString("schemeId", null);
		FrameworkInfo.startImageUrl = jsonData.optString("startImageUrl", null);
		FrameworkInfo.pushSwitch = jsonData.optInt("pushSwitch", -1);
		loginRewardUrl = jsonData.optString("loginRewardUrl", null);

		// Cleared first so an update or resource offered by an earlier login does not linger when
		// this reply omits it.
		FrameworkInfo.updateInfo = null;
		JSONObject jsonUpdate = jsonData.optJSONObject("update");
		if (jsonUpdate != null) {
			FrameworkInfo.UpdateInfo updateInfo = new FrameworkInfo.UpdateInfo();
			// Any isForce value other than "0" forces the update; a missing field counts as "0".
			updateInfo.forceUpdate = !"0".equals(jsonUpdate.optString("isForce", "0"));
			updateInfo.updateUrl = jsonUpdate.optString("url", null);
			updateInfo.updateVersion = jsonUpdate.optString("versionNo", null);
			updateInfo.updateMessage = jsonUpdate.optString("message", null);
			FrameworkInfo.updateInfo = updateInfo;
		}

		FrameworkInfo.resourceInfo = null;
		JSONObject jsonResource = jsonData.optJSONObject("resource");
		if (jsonResource != null) {
			FrameworkInfo.ResourceInfo resourceInfo = new FrameworkInfo.ResourceInfo();
			resourceInfo.resourceUrl = jsonResource.optString("url", null);
			resourceInfo.resourceVersion = jsonResource.optString("version", null);
			resourceInfo.resourceID = jsonResource.optString("id", null);
			resourceInfo.resourceName = jsonResource.optString("name", null);
			FrameworkInfo.resourceInfo = resourceInfo;
		}

		// Reached only after the required fields parsed, so a throw above leaves isLogined
		// unchanged.
		FrameworkInfo.isLogined = true;
		ProcessChannelDatas(jsonData.optJSONArray("channels"));
		FrameworkInfo.saveUserInfo(context);
	}

	@Override
	public void InterfaceNotify(ServerInterface theInterface, NetworkDelegate.NetworkState nState, int resultCode,
			int requestType, byte[] data, int dataLen, String fileName, Header[] headers) {
		boolean complete = (nState == NetworkDelegate.NetworkState.NetworkState_Complete);
		String str = null;
		if (complete && data != null) {
			try {
				// A decoding failure leaves str null, which the handlers treat like having no
				// reply.
				str = new String(data, "UTF-8");
			} catch (Exception e) {
			}
		}

		switch (requestType) {
		case RequestType.Request_PluginGetServerAddress: {
				// the list is saved and its first url used; without one the built-in address is tried
				ObveLiaServerAddress serverAddress = (complete && data != null) ? ProcessServerAddress(context, data) : null;
				String url = ObveLiaServerAddress.GetServerUrl(serverAddress);
				if (url != null && url.length() > 0) {
					// A null or empty url keeps whatever address VersionInfo already has.
					VersionInfo.SetSeverAddress(url);
				}
				ObveLiaAuthenticate(showDialog);
			}
			break;
		case RequestType.Request_PluginAuthenticate: {
				boolean result = false;
				if (str != null) {
					try {
						JSONObject json = new JSONObject(str);
						// A status other than 1000, or a missing required field, leaves result
						// false and reports -1.
						if (json.getLong("status") == 1000) {
							ProcessAuthenticateData(json.getJSONObject("data"));
							result = true;
						}
					} catch (Exception e) {
						ObveLiaLogAndException.PrintException(e);
					}
				}
				if (result) {
					// Success is not reported yet; the chain continues with the global params.
					InterfaceRequest.PluginGetGlobalParam(mInterface, this, false, true);
				} else {
					Notify(RequestType.Request_PluginAuthenticate, -1);
				}
			}
			break;
		case RequestType.Request_PluginGetGlobalParam:
			// the login already succeeded; the global params and the reward page are extras
			if (str != null) {
				try {
					// Missing data or errorCode only logs the error, leaving the previous
					// FrameworkInfo.errorCode in place.
					JSONObject jsonError = new JSONObject(str).getJSONObject("data").getJSONObject("errorCode");
					HashMap<String, String> errorCode = new HashMap<String, String>();
					Iterator<String> keys = jsonError.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						errorCode.put(key, jsonError.getString(key));
					}
					FrameworkInfo.errorCode = errorCode;
				} catch (Exception e) {
					ObveLiaLogAndException.PrintException(e);
				}
			}
			if (loginRewardUrl != null && loginRewardUrl.length() > 0) {
				String url = loginRewardUrl;
				// Cleared before the download so the reward page is fetched once per login.
				loginRewardUrl = null;
				InterfaceRequest.PluginDownloadFile(mInterface, this, RequestType.Request_DownloadFile, url,
						ObveLiaGlobal.pageCachePath + "/loginReward.cache", null, null, false, true, false);
			} else {
				Notify(RequestType.Request_PluginAuthenticate, 0);
			}
			break;
		case RequestType.Request_DownloadFile:
			// The download's outcome is ignored, and the login is reported as a success either
			// way.
			Notify(RequestType.Request_PluginAuthenticate, 0);
			break;
		case RequestType.Request_DownloadResource: {
				int result = -1;
				if (complete && fileName != null && FrameworkInfo.resourceInfo != null) {
					// Unzipped into the files dir and the zip deleted; the saved resource version
					// becomes the offered one, so the next login sends it.
					ZipUtils.UnZipFolder(fileName, null, context.getFilesDir().getAbsolutePath());
					new File(fileName).delete();
					FrameworkInfo.resourceVersion = FrameworkInfo.resourceInfo.resourceVersion;
					FrameworkInfo.saveUserInfo(context);
					result = 0;
				}
				// cleared before notifying, or the login screen would start the same update again
				FrameworkInfo.resourceInfo = null;
				Notify(RequestType.Request_DownloadResource, result);
			}
			break;
		case 2:
		case 10: {
				// Read before the flag is reset; resetting it on every outcome keeps a later
				// type-10 re-login from chaining.
				boolean chain = cmccAuthenticate && autoPluginAuthenticate;
				cmccAuthenticate = false;
				if (!complete) {
					// An incomplete request reports -1, and a CMCC error code is passed on
					// unchanged.
					Notify(requestType, -1);
				} else if (resultCode != 0) {
					Notify(requestType, resultCode);
				} else {
					if (str != null) {
						XmlParseEngine.parseAuthenticateData(str);
					}
					FrameworkInfo.isCMCCLogined = true;
					FrameworkInfo.makeClientHash();
					FrameworkInfo.saveUserInfo(context);
					if (chain) {
						// rebind the plugin session to the CMCC number; reported as 101
						ObveLiaAuthenticate(false);
					} else {
						Notify(requestType, 0);
					}
				}
			}
			break;
		case 9: {
				// Only a completed reply with code 0 is searched for the stoken.
				String stoken = (complete && resultCode == 0 && str != null) ? XmlParseEngine.parseXmlData(str, "stoken") : null;
				if (stoken != null) {
					FrameworkInfo.stoken = stoken;
					FrameworkInfo.saveUserInfo(context);
					// a re-login for another request is type 10, CMCCAuthenticate's own is type 2
					InterfaceRequest.Authenticate(mInterface, this, false, cmccAuthenticate, false, true);
				} else {
					cmccAuthenticate = false;
					// Example: a completed reply with code 5 reports 5; an incomplete request, or
					// code 0 without an stoken, reports -1.
					Notify(9, (complete && resultCode != 0) ? resultCode : -1);
				}
			}
			break;
		case 6: {
				ContentProductInfo productInfo = (complete && resultCode == 0 && str != null) ? XmlParseEngine.GetProductID(str) : null;
				// Already ordered counts as paid without subscribing; a product id leads to
				// subscribe (5).
				if (productInfo != null && productInfo.isOrdered) {
					PaymentUpdate(true, 0);
				} else if (productInfo != null && productInfo.productID != null) {
					InterfaceRequest.SubscribeContent(mInterface, this, interfaceName, productInfo.productID,
							contentID, chapterID, chapterCount, false, true);
				} else {
					// A completed reply with code 0 but no product still reports unpaid, with code
					// 0.
					PaymentUpdate(false, complete ? resultCode : -1);
				}
			}
			break;
		case 5:
			// Paid only when the subscribe request completed with code 0.
			PaymentUpdate(complete && resultCode == 0, complete ? resultCode : -1);
			break;
		case 901: {
				String link = null;
				LinkedHashMap<String, String> links = (str != null) ? XmlParseEngine.parseWapSubscribeData(str) : null;
				if (links != null) {
					// The LinkedHashMap keeps page order, so the first link whose name holds the
					// marker text is followed.
					for (String name : links.keySet()) {
						if (name.contains("确认")) {
							link = links.get(name);
							break;
						}
					}
				}
				if (link != null) {
					InterfaceRequest.PluginWapSubscribe(mInterface, this, link, true, false, true);
				} else {
					PaymentUpdate(false, -1);
				}
			}
			break;
		case 902:
			// Any completed reply counts as paid, whatever its content.
			PaymentUpdate(complete, complete ? 0 : -1);
			break;
		case 110:
			// The 110 reply's own result is not checked.
			Notify(110, subscribePaid ? 0 : -1);
			break;
		default:
			// 1 register, 7 reset and 11 modify password are passed on
			Notify(requestType, complete ? resultCode : -1);
			break;
		}
	}
}
