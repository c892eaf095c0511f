/*
 * Shows one book's detail page in an embedded web view, set up from intent extras and from a
 * pending request URL held statically by ServerInterface. onCreate wires the title bar and the web
 * view to this activity as their delegate, so taps and page events come back to DoTitleViewAction
 * and CustomWebViewEvent. The back button, the hardware back key and the page's own GoBack event
 * all lead either to the page's goBack script or to finish(). Closing a page opened from the login
 * template also resets the push service from saved preferences.
 */
package com.obvelia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.widget.RelativeLayout;

import com.talrevik.ServerInterface;
import com.talrevik.VersionInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

//书籍详情界面
public class ObveLiaBookDetailActivity extends ObveLiaBaseActivity implements ObveLiaTitleView.ObveLiaTitleViewDelegate, CustomWebViewDelegate {

	/**
	 * Static handle to the most recently created detail screen, assigned in onCreate so other code
	 * can reach it.
	 */
	public static ObveLiaBookDetailActivity bookDetailActivity = null;
	/**
	 * True only when this screen was opened for the login template; it decides whether closing
	 * re-applies the push settings.
	 */
	public boolean islogin = false;
	private SsoHandler mSsoHandler;

	public SsoHandler getmSsoHandler() {
		return mSsoHandler;
	}

	public void setmSsoHandler(SsoHandler mSsoHandler) {
		this.mSsoHandler = mSsoHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.obvelia_activity_bookdetail);

		bookDetailActivity = this;
		// The pending URL is consumed here and cleared, so a later screen does not pick up the
		// same request; onDestroy resets the context URL again.
		if (ServerInterface.currRequestUrl != null) {
			if (ServerInterface.currRequestUrl.equals(VersionInfo.PLUGIN_SERVER_URL + "template/user/login.vhtml")) {
				islogin = true;
			}
			ServerInterface.SetContextUrlInfo(this, ServerInterface.currRequestUrl, false);
			ServerInterface.currRequestUrl = null;
		}
		getWindow().setBackgroundDrawableResource(R.drawable.activityBGColor);

		Bundle bn = getIntent().getExtras();
		// Only the exact value "1" counts as a login-reward page; it hides the refresh button and
		// sets the web view's pageType to 1.
		String loginReward = bn.getString("loginReward");
		boolean isLoginReward = false;
		if(loginReward != null && loginReward.equals("1")) {
			isLoginReward = true;
		}
		ObveLiaTitleView titleView = (ObveLiaTitleView)findViewById(R.id.titleView);
		if (titleView != null) {
			titleView.SetDelegate(this);
			titleView.SetButtonResource(ObveLiaTitleView.ButtonType_Left, R.drawable.back, R.drawable.back_sel);
			
			if(!isLoginReward) {
				titleView.SetButtonResource(ObveLiaTitleView.ButtonType_Right, R.drawable.refresh, R.drawable.refresh_sel);
			} else {
				titleView.SetButtonVisible(ObveLiaTitleView.ButtonType_Right, false);
			}
		}

		RelativeLayout rl = (RelativeLayout) titleView.findViewById(R.id.relativeLayoutTitle);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
		params.height = (int) ObveLiaSkinManager.currSkinInfo.Activity_TitleBarHeight;
		//取详细页布局对象
		webView = (CustomWebView) findViewById(R.id.webView);
		if (webView != null) {
			// 初始化自定义数据
			webView.initCustomData(this, null, ObveLiaGlobal.nPluginWidth, ObveLiaGlobal.nPluginHeight);
			webView.SetDelegate(this);
			if(isLoginReward) {
				webView.pageType = 1;
			}
			
			if (titleView != null) {
				webView.titleView = titleView.GetTitleView();
			}
			String contentName = bn.getString("contentname");
			// 设置书籍名称
			if (webView.titleView != null && contentName != null) {
				webView.titleView.setText(contentName);
			}
			// 设置当前页面URL
			webView.setCurrPageUrl(bn.getString("contenturl"));
			// 判断是否需要创建新页面
			String openNewPage = bn.getString("openNewPage");
			// Only an explicit "false", in any letter case, turns off opening new pages; a missing
			// extra or any other value keeps the web view's default.
			if (openNewPage != null && (openNewPage.equalsIgnoreCase("false"))) {
				webView.openNewPage = false;
			}
			webView.pageParam = bn.getString("pageparam");
			// 取书籍详情页内容
			String contentFile = bn.getString("contentfile");
			if (contentFile != null && (contentFile.indexOf("https://") == 0 || contentFile.indexOf("http://") == 0)) {
				webView.isExternalPage = true;
			}
			// 加载目标页地址
			webView.loadUrl(contentFile);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only when some caller has stored an SSO handler through
		// setmSsoHandler, which lets the Weibo SDK finish its authorisation.
		if(mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		// Clears the context URL registered in onCreate so it does not outlive this screen.
		ServerInterface.SetContextUrlInfo(this, null, false);
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		notify_conn();
		super.onResume();
	}

	@Override
	public void DoTitleViewAction(ObveLiaTitleView titleView, int buttonType) {
		if (buttonType == ObveLiaTitleView.ButtonType_Left) { // 返回按钮
			// When canGoBack is true the screen closes at once; otherwise the page's goBack script
			// decides what happens.
			if (webView.canGoBack) {
				finish();
			} else {
				webView.loadUrl("javascript:goBack()");
			}
		} else if (buttonType == ObveLiaTitleView.ButtonType_Right) { // 重新刷新网页
			webView.Refresh(true, false);
		}
	}

	@Override
	public void CustomWebViewEvent(CustomWebView webView, int eventType) {
		switch (eventType) {
		case CustomWebView.CustomWebViewEvent_GoBack: // 关闭详情页
			// Stores the relogin flag with a synchronous commit, then stops the push service and
			// starts it again only if pushSwitch is 1; a missing value reads as 0 and leaves it
			// stopped.
			if(islogin) {
				// 设置登入状态
				SharedPreferences spf = getSharedPreferences("relogin", MODE_PRIVATE);
				SharedPreferences.Editor editor = spf.edit();
				editor.putBoolean("relogin", true);
				editor.commit();
				
				Intent pushIntent;
				pushIntent = new Intent(ObveLiaBookDetailActivity.this, com.obvelia.PushService.class);
				stopService(pushIntent);

				// 读取推送开关状态
				SharedPreferences pushState = context.getSharedPreferences("PushState", MODE_PRIVATE);
				int status = pushState.getInt("pushSwitch", 0);
				if (status == 1) {
					// 启动PushService服务
					startService(pushIntent);
				}
			}
			finish();
			break;
		case CustomWebView.CustomWebViewEvent_HideTitleButton: // 隐藏标题栏按钮
			ObveLiaTitleView titleView = (ObveLiaTitleView) findViewById(R.id.titleView);
			if (titleView != null) {
				titleView.SetButtonVisible(ObveLiaTitleView.ButtonType_Left, false);
				titleView.SetButtonVisible(ObveLiaTitleView.ButtonType_Right, false);
				titleView.invalidate();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key is consumed and sent to the page script only while canGoBack is false;
		// every other key, and back when canGoBack is true, gets default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack) {
			webView.loadUrl("javascript:goBack()");
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	public CustomWebView getWebView() {
		return webView;
	}

	public void setWebView(CustomWebView webView) {
		this.webView = webView;
	}
	
	
}
