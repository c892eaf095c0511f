/*
 * Base activity that registers itself with ServerInterface as the current activity, initializes
 * global framework parameters and the shared online bookmark, and forwards pause, resume and
 * destroy to an optional CustomWebView set by subclasses. notify_conn and InterfaceNotify form a
 * two-step path. The first starts a download when ObveLiaLoginActivity has left content type "2"
 * and a network is up. The second receives the finished file and opens it in
 * ObveLiaBookDetailActivity.
 */
package com.obvelia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.renledor.NetworkDelegate;
import com.talrevik.FrameworkInfo;
import com.talrevik.InterfaceRequest;
import com.talrevik.RequestType;
import com.talrevik.ServerInterface;

import org.apache.http.Header;

public class ObveLiaBaseActivity extends Activity implements ServerInterface.ServerInterfaceDelegate {
	public static Boolean bookreadPush = false; 
	
	//同步在线书签
	public static ObveLiaOnlineBookmark onlineBookmark = null;
	
	protected Context context = null;
	protected CustomWebView webView = null;
	/**
	 * A subclass can set this false before super.onCreate runs to skip
	 * FrameworkInfo.InitGlobalParams.
	 */
	protected boolean initGlobalParams = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		ServerInterface.currActivity = this;
		if (initGlobalParams)
			FrameworkInfo.InitGlobalParams(this, null);
        // onlineBookmark is static, so only the first activity to reach this point creates and
        // initializes it; later activities share that object.
        if (onlineBookmark == null) {
        	onlineBookmark = new ObveLiaOnlineBookmark();
        	if (onlineBookmark != null)
        		onlineBookmark.Init(this);
        }
	}
	
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.OnDestroy();
		}
	}
	
	public void onPause() {
		super.onPause();
		if (webView != null) {
			webView.OnPause();
		}
	}
	
	public void onResume() {
		super.onResume();
		// Set again on resume so that ServerInterface.currActivity names the activity now in
		// front, not the last one created.
		ServerInterface.currActivity = this;
		if (webView != null) {
			webView.OnResume();
		}
	}
	
	public void notify_conn() {
		if (ObveLiaLoginActivity.contenttype != null)
		{
			boolean isConnected = this.isNetworkConnected(context);
			if( isConnected )
			{
				if (ObveLiaLoginActivity.contenttype.equals("2")) {
					// Clearing the type before the request means the download starts once, even if
					// later resumes call this method again.
					ObveLiaLoginActivity.contenttype = "";
					InterfaceRequest.PluginDownloadFile(ObveLiaMainActivity.mInterface, this, RequestType.Request_Notification, ObveLiaLoginActivity.contenturl, null, ObveLiaGlobal.pageCachePath, ObveLiaGlobal.pageCacheExtName, true, false, false);
				}
			}
		}
	}
	
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			// Returns true as soon as any network reports CONNECTED; the Wi-Fi or UMTS check below
			// is reached only when none does. A null context gives false.
			NetworkInfo networkInfos[] = mConnectivityManager.getAllNetworkInfo();
			if( networkInfos != null )
			{
				int networkCount = networkInfos.length;
				for(int i=0;i<networkCount;i++)
				{
					if(networkInfos[i].getState() == NetworkInfo.State.CONNECTED)
						return true;
				}
			}
			if (mNetworkInfo != null) {
				TelephonyManager mgrTel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (mConnectivityManager.getActiveNetworkInfo() != null
						&& mConnectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI
						|| mgrTel.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS)
					return true;
			}
		}
		return false;
	}

	/*
	 * 重载此函数，网络请求后，可以在此函数做相关处理
	 * @param theInterface  请求类对象
	 * @param nNetworkState 状态，有:NetworkState_Error,出错; NetworkState_ReceivedData,收到数据; NetworkState_Complete,请求完成; NetworkState_Canceled,已取消
	 * @param nResultCode   结果代码，0表示成功，其他表示错误
	 * @param requestType   请求类型
	 * @param data          返回的数据  
	 * @param dataLen       返回的数据长度
	 * @param fileName      请求类型为文件下载时，是保存到文件的全路径文件名
	 * @param headers  header消息
	 */
	public void InterfaceNotify(ServerInterface theInterface, NetworkDelegate.NetworkState nNetworkState, int nResultCode, int requestType, byte[] data, int dataLen, String fileName, Header[] headers) {
		switch (nNetworkState) {
		case NetworkState_Complete:
			if (nResultCode == 0) {
				switch (requestType) {
				case RequestType.Request_Notification:		
					if (fileName != null) {
						this.startActivity(new Intent(this, ObveLiaBookDetailActivity.class).putExtra("contenturl", ObveLiaLoginActivity.contenturl)
							.putExtra("contentfile",  "file://" + fileName).putExtra("contentname", "")
							.setAction(Intent.ACTION_VIEW));
					}
					break;
				}
			}
			break;
		default:
			break;
		}
	}
}
