/*
 * Reads identifiers and SIM state from TelephonyManager and Build, and sends SMS through
 * SmsManager. Each method looks up the telephony service from the given Context on every call, and
 * the class keeps no state. GetPhoneInfo gathers the same identifiers as GetImsi and GetImei, plus
 * operator, SIM and build fields, into one PhoneInfo.
 */
package com.common;

import android.content.Context;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.util.Iterator;
import java.util.List;

public class TelephonyInfo {
	static public String GetImsi(Context context) {
		String imsi = null;
		TelephonyManager telManager;
		telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// The subscriber ID is returned as the service gives it, null included. On Android these
		// reads need the phone-state permission.
		imsi = telManager.getSubscriberId();
		if (imsi == null) {
			
		} else if (imsi.startsWith("46000") 
				|| imsi.startsWith("46002") 
				|| imsi.startsWith("46001") 
				|| imsi.startsWith("46003")) {
			
		}	
		return imsi;
	}
	
	static public String GetImei(Context context) {
		String imei = null;
		TelephonyManager telManager;
		telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		imei = telManager.getDeviceId();
		return imei;		
	}
	
	static public void SendSms(String strTel, String strContent) {
		SmsManager manager = SmsManager.getDefault();		
		// Text longer than 70 characters is split by divideMessage, and each part is sent as its
		// own message with no sent or delivery intents. Shorter text goes out in a single call.
		if (strContent.length() > 70) {
			List<String> contents = manager.divideMessage(strContent); 
			Iterator<String> it = contents.iterator();
			while (it.hasNext()) 
		     { 
		         manager.sendTextMessage(strTel, null, it.next(), null, null);
		     }
		} else {
			manager.sendTextMessage(strTel, null, strContent, null, null);
		}
	}		
	
	/**
	 * A plain holder whose fields start null and are filled by GetPhoneInfo. A field stays null
	 * when the platform reports nothing for it.
	 */
	static public class PhoneInfo {
		public String phoneNumber;
		public String imei;
		public String networkOperatorName;
		public String simSerialNumber;
		public String imsi;
		public String networkCountryIso;
		public String networkOperator;
		public String buildModel;
		public String buildVersionSDK;
		public String buildVersionRelease;
		public String buildDevice;
		public String buildManufacturer;

		public PhoneInfo(){
			phoneNumber = null;
			imei = null;
			networkOperatorName = null;
			simSerialNumber = null;
			imsi = null;
			networkCountryIso = null;
			networkOperator = null;
			buildModel = null;
			buildVersionSDK = null;
			buildVersionRelease = null;
			buildDevice = null;
			buildManufacturer= null;
		}
	};
	
	static public PhoneInfo GetPhoneInfo(Context context) {
		PhoneInfo phoneInfo = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The method returns null when getSystemService gives no TelephonyManager.
		if (tm != null) {
			phoneInfo = new PhoneInfo();
			if (phoneInfo != null) {
				phoneInfo.phoneNumber = tm.getLine1Number();
				phoneInfo.imei = tm.getDeviceId();
				phoneInfo.networkOperatorName = tm.getNetworkOperatorName();
				phoneInfo.simSerialNumber = tm.getSimSerialNumber();
				phoneInfo.imsi = tm.getSubscriberId();
				phoneInfo.networkCountryIso = tm.getNetworkCountryIso();
				phoneInfo.networkOperator = tm.getNetworkOperator();

				phoneInfo.buildManufacturer = Build.MANUFACTURER;
				phoneInfo.buildModel = Build.MODEL;
				// VERSION.SDK holds the SDK level as a string, alongside the human-readable
				// RELEASE.
				phoneInfo.buildVersionSDK = Build.VERSION.SDK;
				phoneInfo.buildVersionRelease = Build.VERSION.RELEASE;
				phoneInfo.buildDevice = Build.DEVICE;	
			}
		} 	
	
		return phoneInfo;
	}
	
	//是否有效的SIM卡
	static public boolean HasSimCard(Context context) {
		boolean hasSimCard = false;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			// Only SIM_STATE_READY counts as a usable card. Absent, unknown, PIN, PUK or
			// network-locked states, and any state not listed, leave the result false.
			int simState = tm.getSimState();
	
			switch (simState) {
			case TelephonyManager.SIM_STATE_ABSENT:
				break;
			case TelephonyManager.SIM_STATE_UNKNOWN:
				break;
			case TelephonyManager.SIM_STATE_READY:
				hasSimCard = true;
				break;
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
				break;
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				break;
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
				break;
			}
		} 	
		return hasSimCard;
	}	
}
