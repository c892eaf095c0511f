/*
 * Wraps a broadcast receiver that registers itself on an activity for one action as soon as it is
 * built, and forwards matching intents to a delegate. CancelBroadcastReceiver must be called to
 * unregister it before the activity goes away.
 */
package com.obvelia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class CommonBroadcastReceiver extends BroadcastReceiver {

	private Activity activity = null;
	private String filterAction = null;

	public CommonBroadcastReceiver(Activity theActivity,
			CommonBroadcastReceiverDelegate theDelegate, String theFilterAction) {
		activity = theActivity;
		filterAction = theFilterAction;
		delegate = theDelegate;

		activity.registerReceiver(CommonBroadcastReceiver.this,
				new IntentFilter(filterAction));
	}

	public void CancelBroadcastReceiver() {
		activity.unregisterReceiver(CommonBroadcastReceiver.this);
	}

	interface CommonBroadcastReceiverDelegate {
		void OnReceiveBroadcast(CommonBroadcastReceiver receiver, Intent intent);
	}

	/**
	 * Field initializers run before the constructor body, so this does not overwrite the delegate
	 * passed to the constructor.
	 */
	CommonBroadcastReceiverDelegate delegate = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		ObveLiaLogAndException.PrintLog("AcceptReceiver seeb.sendBroadCastSuccess");

		String action = intent.getAction();
		if (action.equals(filterAction)) {
			if (delegate != null) {
				delegate.OnReceiveBroadcast(CommonBroadcastReceiver.this,
						intent);
			}
		}
	}

}
