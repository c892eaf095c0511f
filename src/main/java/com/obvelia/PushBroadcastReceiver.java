/*
 * Restarts the push service when the device is unlocked or connectivity changes. Every broadcast
 * first stops PushService. The service is then started again only if the action is user-present or
 * connectivity change, a network counts as connected, and "pushSwitch" in the "PushState"
 * preferences is 1 (default 0). Any other action leaves the service stopped.
 */
package com.obvelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class PushBroadcastReceiver extends BroadcastReceiver{  
	Intent intent_push = new Intent(PushService.ACTION_START);
	Context context;
	@Override  
    public void onReceive(Context context, Intent intent) {
		
		intent_push.setClass(context, PushService.class);
		String action = intent.getAction(); 
		this.context = context;
		// Stopping before starting forces a fresh onCreate, so the service opens a new connection
		// instead of keeping the old one.
		context.stopService(intent_push);
	     SharedPreferences pushPreferences = context.getSharedPreferences(
	    		 "PushState", Context.MODE_PRIVATE);
	     int pushSwitch = pushPreferences.getInt("pushSwitch",0);
		if (action.equals(Intent.ACTION_USER_PRESENT)) { 
			if(isNetworkConnected(context)){
				if(pushSwitch ==1){
					context.startService(intent_push);
				}
			}
		} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if(isNetworkConnected(context)){ 
				if(pushSwitch ==1){
					context.startService(intent_push);
				}
			}
		}
	    
    }  
	   /**
	    * Returns true if any network from getAllNetworkInfo is CONNECTED. Otherwise, when an
	    * active network exists, it returns true only for Wi-Fi or a UMTS telephony type. A null
	    * context gives false.
	    */
	   public boolean isNetworkConnected(Context context) {  
		     if (context != null) {  
		       ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		       NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
		       mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
		       NetworkInfo[] otherNet = mConnectivityManager.getAllNetworkInfo();
		       if(otherNet!=null && otherNet.length>0){
					for (int i = 0; i < otherNet.length; i++) {  
					    if(otherNet[i].getState()==NetworkInfo.State.CONNECTED) 
					    return true;  
		        }
			   }
		     if (mNetworkInfo != null) {  
		    	 TelephonyManager mgrTel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		      return ((mConnectivityManager
			  .getActiveNetworkInfo() != null && mConnectivityManager
			  .getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) ||  
		      mgrTel.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS);  
		    }
		  }  
		     return false;  
		  }  
	 
}
