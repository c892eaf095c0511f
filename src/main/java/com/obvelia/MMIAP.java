/*
 * Runs a purchase through MMBilling and relays the outcome to a Handler. DoOrder shows a progress
 * dialog and starts the order. The billing listener then calls HandleIAPEvent with BILL_FINISH,
 * which dismisses the dialog and posts a message: what is MESSAGE, arg1 the event id, arg2 the
 * result code and obj the info string. The handler must be set before an event arrives, because
 * every case except UNSUB_FINISH posts to it.
 */
package com.obvelia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.mm.billing.MMBilling;

public class MMIAP {
	private Context context = null;
	private Handler handler = null;
	private BlockThread blockThread = null;
	private ProgressDialog mProgressDialog = null;
	
	public static final int MESSAGE = 1000;
	
	public static final int INIT_FINISH = 1;
	public static final int BILL_FINISH = 2;
	public static final int QUERY_FINISH = 3;
	public static final int UNSUB_FINISH = 4; 
	
	public MMIAP(Context context, Handler handler, boolean showDialog) {
		this.context = context;
		this.handler = handler;
	}
	
	/**
	 * INIT_FINISH and QUERY_FINISH leave arg2 at 0. An unknown event id matches no case and is
	 * ignored.
	 */
	public void HandleIAPEvent(int eventId, int result, String info) {
		
		Message msg;
		
		switch (eventId) {
			
		case INIT_FINISH:
		{
			dismissProgressDialog();
			
			msg = handler.obtainMessage();
			msg.what = MESSAGE;
			msg.arg1 = INIT_FINISH;
			msg.obj = info;
			handler.sendMessage(msg);
			
			if (blockThread != null) {
				
				blockThread.SendQuitMessage();
				blockThread = null;
			}
		}
		break;
			
		case BILL_FINISH:
		{
			dismissProgressDialog();
			
			msg = handler.obtainMessage();
			msg.what = MESSAGE;
			msg.arg1 = BILL_FINISH;
			msg.arg2 = result;
			msg.obj = info;
			handler.sendMessage(msg);
			
			if (blockThread != null) {
				
				blockThread.SendQuitMessage();
				blockThread = null;
			}
		}
		break;
		
		case QUERY_FINISH:
		{
			dismissProgressDialog();
			
			msg = handler.obtainMessage();
			msg.what = MESSAGE;
			msg.arg1 = QUERY_FINISH;
			msg.obj = info;
			handler.sendMessage(msg);
		}
		break;
		
		case UNSUB_FINISH:
		{
			dismissProgressDialog();
		}
		break;
	
		}
	}
	
	/**
	 * A progress dialog that already exists keeps the context it was built with.
	 */
	public void SetContext(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	public int DoOrder(String payCode, int count, String tradeNo) {
		showProgressDialog();
		MMBilling.order(context, payCode, count, tradeNo, new MMBilling.OnBillingListener() {
			public void onBillingFinish(int code, String info) {
				HandleIAPEvent(BILL_FINISH, code, info);
			}
		});
		// Always returns 0; the real result arrives later through the handler.
		return 0;
	}
	
	public void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						switch (event.getAction()) {
						case KeyEvent.ACTION_DOWN:

							break;
						default:
							break;
						}
					}
					// Returning true for every key stops the back key from dismissing the dialog,
					// so it stays until an event dismisses it.
					return true;
				}
			});
			mProgressDialog.setMessage("请稍候.....");
		}
		// A second call while the dialog is visible does nothing.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}
}
