/*
 * Activity form of the progress dialog, set up from the intent extras messageText, showProgress
 * and unCancel. A ServerInterface is handed over through the static theServerInterface, which
 * onCreate takes and clears, and its request is cancelled when the activity is destroyed. While
 * unCancel is true, Back is ignored; showing a message without progress clears it.
 */
package com.obvelia;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrevik.ServerInterface;

public class ObveLiaDialogActivity extends Activity {
	/**
	 * Must be set before the activity starts. onCreate moves it into serverInterface and nulls it,
	 * so a later activity does not pick up the same object.
	 */
	public static ServerInterface theServerInterface = null; //保存当前的服务接口指针
	private ServerInterface serverInterface = null; //服务接口
	private TextView messageView = null; //显示信息
	private ProgressBar progressBar = null; //进度条显示
	private boolean unCancel = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//去除标题，注意，需要在设置contentView前调用
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//保存传入的服务接口对象
		if (theServerInterface != null) {
			serverInterface = theServerInterface;
			theServerInterface = null;
		}
		
		//显示状态进度条
        setContentView(R.layout.obvelia_activity_dialog);

        //获取相关指针
        messageView = (TextView) findViewById(R.id.messageView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        
        Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String messageText = bundle.getString("messageText");
			boolean showProgress = bundle.getBoolean("showProgress");
			this.Update(messageText, showProgress, false);
			unCancel = bundle.getBoolean("unCancel");
		}
	}
	
	@Override
	public void onDestroy() {
		//取消ServerInterface的请求
		if (serverInterface != null) {
			serverInterface.CancelRequest();
		}

		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//拦截Back键，不主动退出活动
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consuming the key keeps the activity alive, and with it the request that onDestroy
			// would cancel.
			if (unCancel == true) {
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	public void Update(String messageText, boolean showProgress, boolean reLayout) {
		//显示信息
		if (messageView != null && messageText != null) {
			messageView.setText(messageText);
		}
		//设置进度条显示
		if (progressBar != null) {
			if (showProgress == true) {
				progressBar.setVisibility(View.VISIBLE);
			}
			else {
				// GONE rather than INVISIBLE, so the bar takes no space when hidden.
				progressBar.setVisibility(View.GONE);
			}
		}
		//取消不可撤销处理
		if (showProgress == false) {
			unCancel = false;
		}
	}
}
