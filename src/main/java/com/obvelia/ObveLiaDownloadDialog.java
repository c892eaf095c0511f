/*
 * Downloads an installer package into the app's files directory while showing progress, then opens
 * the system installer. StartDownload resets state, deletes any old file, opens a new output
 * stream and starts a GET through Network, with headers from ServerInterface. Network then calls
 * OnLoadNetworkData for each chunk and at the end, and OnUpdateState for progress. Results go
 * through a Handler, so the install intent or the error text is handled on the thread that built
 * the dialog. The callbacks share fileStream, downloadData and downloadDataLen, and ResetData
 * clears all three.
 */
package com.obvelia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renledor.Network;
import com.renledor.NetworkDelegate;
import com.talrevik.ServerInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.apache.http.Header;

public class ObveLiaDownloadDialog extends Dialog implements NetworkDelegate {
	public Network network = null; //保存http网络请求的对象
	public Context currContext = null;
	private TextView messageView = null; //显示信息
	private ProgressBar progressBar = null;
	private boolean canCancel = true;
	private Handler handler = null; //处理通信
	private String fileName = null;
	private FileOutputStream fileStream = null;
	/**
	 * Fallback buffer used only when the output file could not be opened; if it is present at
	 * completion, the download counts as failed.
	 */
	private byte[] downloadData = null;
	/**
	 * Bytes received so far, whether written to the file or buffered; it drives the progress
	 * percentage.
	 */
	private int downloadDataLen = 0;
	
	public ObveLiaDownloadDialog(Context context) {
		super(context);
		
		//去除标题，注意，需要在设置contentView前调用
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//保存当前的Context对象
		currContext = context;
		
		//加载布局
		setContentView(R.layout.obvelia_download_dialog);
		//初始化控件
		messageView = (TextView) findViewById(R.id.messageView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		if (progressBar != null) {
			progressBar.setMax(100);
		}
		//创建网络请求对象
		network = new Network(context);
		if (network != null) {
			//设置回调
			network.SetDelegate(this);
		}
		
		//安装包存放在应用自己的目录中，其它应用不能替换
		fileName = context.getFilesDir().getAbsolutePath() + "/TORSARIO.apk";
		
		//创建handler
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what 1 means a completed file download; any other message carries error text in
				// obj.
				if (msg.what == 1) {
					//跳转打开应用程序
					Intent intent = new Intent();
					//执行动作  
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
    		  
					//执行的数据类型 
					intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
    		
					currContext.startActivity(intent);
					
					//不能在执行Intent前结束进程
					System.exit(0);
				}
				else {
					//显示错误信息，允许关闭窗口
					Update((String) msg.obj, false, true);
				}
			}
		};
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//拦截Back键，不可取消时不关闭窗口
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A cancellable Back stops the request and closes the file before the default handling
			// closes the dialog.
			if (canCancel == true) {
				if (network != null) {
					//取消当前的网络请求
					network.CancelRequest();
				}
				this.ResetData();
			}
			else {
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	public void Update(String messageText, boolean showProgress, boolean canCancel) {
		if (messageView != null && messageText != null) {
			messageView.setText(messageText);
		}
		
		this.canCancel = canCancel;
	}
	
	public void StartDownload(String messageText, String downloadUrl) {
		if (messageView != null && messageText != null) {
			messageView.setText(messageText);
		}
		
		// A null or empty URL updates the message and does nothing else.
		if (downloadUrl != null && downloadUrl.length() > 0) {
			//数据变量初始化
			this.ResetData();
			//进度条显示处理
			if (progressBar != null) {
				progressBar.setProgress(0);
			}
			//重新保存数据到文件
			File file = new File(fileName);
			file.delete();
			try {
				//安装程序只可读取，不可改写
				fileStream = currContext.openFileOutput("TORSARIO.apk", Context.MODE_WORLD_READABLE);
			} 
			catch (Exception e) {
				// If the stream cannot be opened, the download still runs and received bytes go to
				// the memory buffer instead. The complete case then reports this as a failure.
				ObveLiaLogAndException.PrintException(e);
			}
			
			if (network != null) {
				Map<String, String> requestHeaders = ServerInterface.GetRequestHeader(null, ServerInterface.USE_PLUGIN_INTERFACE, null, 0, Network.MethodType.Method_Get, null, downloadUrl);
				network.StartNetworkTask(downloadUrl, 0, Network.MethodType.Method_Get, requestHeaders, null, false);
			}
		}
	}
	
	/**
	 * Closing the stream here also flushes the package to disk, which happens before the install
	 * intent is sent on completion.
	 */
	private void ResetData() {
		//关闭文件保存对象
		if (fileStream != null) {
			try {
				fileStream.close();
			}
			catch (Exception e) {
				
			}
			fileStream = null;
		}
		downloadData = null;
		downloadDataLen = 0;
	}
	
	//实现NetworkDelegate接口方法
	@Override
	public void OnLoadNetworkData(NetworkState nState, int nDownloadType, Header[] receivedHeaders, 
			byte[] receivedData, int receivedDataLen, int contentLength) {
		switch (nState) {
			//处理接收到的数据，需要继续接收下一个数据块
			case NetworkState_ReceivedData:
				if (receivedData != null && receivedDataLen > 0) {
					//直接保存数据到文件
					if (fileStream != null) {
						try {
							fileStream.write(receivedData, 0, receivedDataLen);
							downloadDataLen += receivedDataLen;
						}
						catch (Exception e) {
							//写入失败，结束下载并提示
							ObveLiaLogAndException.PrintException(e);
							// Stops the transfer and posts a what-0 message, whose text the
							// handler shows with Back allowed.
							network.CancelRequest();
							handler.sendMessage(handler.obtainMessage(0, "下载失败"));
						}
					} 
					//将数据放到缓冲区中
					else {
						// Grows the buffer by copying the old and new bytes into a fresh array for
						// each chunk; for example, 4096 buffered bytes plus a 1024-byte chunk give
						// a 5120-byte array.
						byte[] newData = new byte[downloadDataLen + receivedDataLen];
						
						if (newData != null) {
							if (downloadData != null) {
								System.arraycopy(downloadData, 0, newData, 0, downloadDataLen);
								System.arraycopy(receivedData, 0, newData, downloadDataLen, receivedDataLen);
								downloadDataLen += receivedDataLen;
							}
							else {
								System.arraycopy(receivedData, 0, newData, 0, receivedDataLen);
								downloadDataLen = receivedDataLen;
							}
							
							downloadData = newData;
						}
					}
				}
				
				break;
			case NetworkState_Error:
				this.ResetData();
				// Back stays blocked until the handler's Update call sets canCancel to true along
				// with the error text.
				canCancel = false;
				Message msg = handler.obtainMessage();
				msg.obj = "网络错误";
				handler.sendMessage(msg);
				break;
			//下载完成
			case NetworkState_Complete:
				boolean result = false;
				//判断是否下载成功（数据须已存入文件，未能创建文件时只在缓冲区中）
				if (downloadDataLen > 0 && downloadData == null) {
					result = true;
				}
				// ResetData runs before the message is sent, so the file is closed before the
				// installer opens it.
				this.ResetData();
				
				canCancel = false;
				msg = handler.obtainMessage();
				if (result == true) {
					// what 1 makes the handler start the installer; otherwise what stays 0 and obj
					// carries the error text.
					msg.what = 1;
				}
				else {
					msg.obj = "下载失败";
				}
				handler.sendMessage(msg);
				
				break;
			//取消操作，数据置空
			case NetworkState_Canceled:
				// Only clears state; no message is shown.
				this.ResetData();
				break;
		}
	}

	@Override
	public void OnUpdateState(NetworkState nState, int nDownloadType,
			Header[] receivedHeaders, byte[] receivedData,
			int receivedDataLen, int contentLength) {
		//显示进度条
		if (nState == NetworkState.NetworkState_ReceivedData && progressBar != null) {
			// A contentLength of 0 or less leaves the bar as it is. The long cast keeps the
			// product from overflowing: 30,000,000 bytes of a 40,000,000 total gives 3,000,000,000
			// / 40,000,000 = 75, while int arithmetic would wrap past 2,147,483,647.
			if (contentLength > 0) {
				progressBar.setProgress((int) ((long) downloadDataLen * 100 / contentLength)); 
			}
		}
	}
}
