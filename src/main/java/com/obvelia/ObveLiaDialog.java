/*
 * Shows a progress or result message in a title-less dialog whose width is
 * ObveLiaGlobal.nPluginWidth minus 20. Update switches between the progress-bar view and the
 * result view, sets whether Back may close the dialog, and can start a 1.5-second auto-hide.
 * StartHideTimer schedules a dismissal that also notifies the delegate. The shared autoHideTimer
 * field is cleared by whichever path ends it (dismiss, cancel or the timer task itself), and the
 * two schedulers never leave two hides pending at once.
 */
package com.obvelia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renledor.Network;

import java.util.Timer;
import java.util.TimerTask;

public class ObveLiaDialog extends Dialog {
	/**
	 * Set by the caller and used only to cancel its request when Back closes the dialog.
	 */
	public Network network = null; //保存http网络请求的对象
	public Context currContext = null;
	private TextView progressMessageView = null; //显示信息
	private TextView resultMessageView = null; //显示信息
	private LinearLayout progressBarLayout = null;
	private boolean canCancel = true;
	private Timer autoHideTimer = null; //显示窗口后自动隐藏
	/**
	 * Lets the anonymous listeners and timer tasks refer to the dialog itself.
	 */
	private ObveLiaDialog thisInstance = null;
	private ObveLiaDialogDelegate delegate = null;
	
	public ObveLiaDialog(Context context) {
		super(context);
		
		//去除标题，注意，需要在设置contentView前调用
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//保存自己
		thisInstance = this;
		//保存当前的Context对象
		currContext = context;
		
		//加载Dialog布局
		LayoutInflater flater = LayoutInflater.from(context);
		View contentView = flater.inflate(R.layout.obvelia_activity_dialog, null);
		//设置布局
		this.setContentView(contentView, new ViewGroup.LayoutParams(ObveLiaGlobal.nPluginWidth - 20, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		//初始化控件
		progressMessageView = (TextView) findViewById(R.id.progressMessageView);
		progressBarLayout = (LinearLayout) findViewById(R.id.progressBarLayout);
		resultMessageView = (TextView) findViewById(R.id.resultMessageView);
		if (resultMessageView != null) {
			resultMessageView.setVisibility(View.INVISIBLE);
		}
		
		//绑定Dialog消失监听事件
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Stops a pending auto-hide so it cannot fire after the dialog is gone.
				if (autoHideTimer != null) {
					autoHideTimer.cancel();
					autoHideTimer = null;
				}
			}
		});
		
		this.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (autoHideTimer != null) {
					autoHideTimer.cancel();
					autoHideTimer = null;
				}
				// Back, or an outside touch while cancellable, ends here, so the delegate hears of
				// user cancels. A plain dismiss() from Update's timer does not pass through this
				// listener.
				if (delegate != null) {
					delegate.DialogCanceled(thisInstance);
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//拦截Back键，不可取消时不关闭窗口
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When canCancel is false the key is consumed and the dialog stays. When it is true,
			// the request is cancelled and the default handling proceeds.
			if (canCancel == true) {
				if (network != null) {
					//取消当前的网络请求
					network.CancelRequest();
				}
			}
			else {
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	public void Update(String messageText, boolean showProgress, boolean canCancel, boolean canAutoHide) {
		TextView messageView = null;
		
		// If progressBarLayout is missing, messageView stays null and the text is not shown, but
		// canCancel and the timer are still applied.
		if (progressBarLayout != null) {
			//判断是否显示了结果信息视图
			if (resultMessageView != null) {
				if (showProgress == true) {
					progressBarLayout.setVisibility(View.VISIBLE);
					resultMessageView.setVisibility(View.INVISIBLE);
					messageView = progressMessageView;
				}
				else {
					progressBarLayout.setVisibility(View.INVISIBLE);
					resultMessageView.setVisibility(View.VISIBLE);
					messageView = resultMessageView;
				}
			}
			else {
				messageView = progressMessageView;
			}
		}

		if (messageView != null && messageText != null) {
			messageView.setText(messageText);
		}
		
		this.canCancel = canCancel;
		// Auto-hide dismisses after 1500 ms without calling the delegate. A second call before
		// then restarts the 1500 ms from that call.
		if (canAutoHide == true) {
			TimerTask timerTask = new TimerTask() {
				public void run() {
					// The field is cleared before dismiss so the dismiss listener finds no timer
					// to cancel.
					autoHideTimer = null;
					thisInstance.dismiss();
				}
			};
			//取消尚未执行的自动隐藏
			if (autoHideTimer != null) {
				autoHideTimer.cancel();
			}
			autoHideTimer = new Timer();
			autoHideTimer.schedule(timerTask, 1500);
			//设置可取消
			this.setCanceledOnTouchOutside(true);
		}
		else {
			//设置不可取消
			this.setCanceledOnTouchOutside(false);
		}
	}
	
	public void SetDelegate(ObveLiaDialogDelegate theDelegate) {
		delegate = theDelegate;
	}
	
	/**
	 * Does nothing if a hide is already pending, so an earlier timer from Update keeps its own
	 * delay and will not notify the delegate.
	 */
	public void StartHideTimer(long delay) {
		if (autoHideTimer == null) {
			TimerTask timerTask = new TimerTask() {
				public void run() {
					autoHideTimer = null;
					//主动关闭窗口
					thisInstance.dismiss();
					// Unlike the timer from Update, this path reports to the delegate, since
					// dismiss() does not fire the cancel listener.
					if (delegate != null) {
						delegate.DialogCanceled(thisInstance);
					}
				}
			};
			autoHideTimer = new Timer();
			autoHideTimer.schedule(timerTask, delay);
		}
	}
}
