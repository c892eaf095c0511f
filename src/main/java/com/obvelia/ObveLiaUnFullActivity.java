/*
 * Shows a web page in a window that does not fill the screen, sized and placed from string extras
 * in the starting intent. It falls back to plugin-wide defaults when a size is missing. The page
 * stays in a scroll view whose size is set before the CustomWebView loads the content file. The
 * activity closes when its button is tapped or when the web view reports a GoBack event.
 */
package com.obvelia;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;

import com.talrevik.ServerInterface;

public class ObveLiaUnFullActivity extends ObveLiaBaseActivity implements CustomWebViewDelegate {
	public static ObveLiaBookDetailActivity bookDetailActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		int pageWidth = 0;
		int pageHeight = 0;
		int pagePos = 0;
		int showLayoutID = 0;
		
		// The extras bundle must exist. Numeric extras arrive as strings, so a non-numeric value
		// makes Integer.parseInt throw NumberFormatException.
		Bundle bundle = this.getIntent().getExtras();
		
		String paramTemp = bundle.getString("pageWidth");
		if (paramTemp != null) {
			pageWidth = Integer.parseInt(paramTemp);
		}
	
		paramTemp = bundle.getString("pageHeight");
		if (paramTemp != null) {
			pageHeight = Integer.parseInt(paramTemp);
		}

		paramTemp = bundle.getString("pagePos");
		if (paramTemp != null) {
			pagePos = Integer.parseInt(paramTemp);
		}
		
		// A missing, zero or negative size falls back to the full plugin width or half the plugin
		// height. Other values are scaled, so a pageHeight of "200" with SCALE_RATIO 1.5 becomes
		// 300.
		if (pageWidth <= 0) {
			pageWidth = ObveLiaGlobal.nPluginWidth;
		} else {
			pageWidth = (int) (pageWidth * ObveLiaSkinManager.SCALE_RATIO);
		}

		if (pageHeight <= 0) {
			pageHeight = ObveLiaGlobal.nPluginHeight / 2;
		} else {
			pageHeight = (int) (pageHeight * ObveLiaSkinManager.SCALE_RATIO);
		}
		
		// pagePos 1 selects the centred layout and 2 the top one. Any other value, including a
		// missing extra (0), selects the bottom layout.
		switch (pagePos) {
			case 1: {
				showLayoutID = R.layout.obvelia_activity_unfull_center;
			}
			break;
			case 2: {
				showLayoutID = R.layout.obvelia_activity_unfull_top;
			}
			break;
			default: {
				showLayoutID = R.layout.obvelia_activity_unfull_bottom;
			}
			break;
		}

		this.setContentView(showLayoutID);

		ScrollView scrollLayout = (ScrollView) this.findViewById(R.id.contentScrollView);
		// The params are edited in place during onCreate, before the first layout pass, so the new
		// size applies when the window is laid out.
		ViewGroup.LayoutParams param = scrollLayout.getLayoutParams();
		
		param.width = pageWidth;
		param.height = pageHeight;
		
		Button clickBtn = (Button) this.findViewById(R.id.clickButton);
		if (clickBtn != null) {
			clickBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ObveLiaUnFullActivity.this.finish();
				}
			});
		}
		
		// A pending request URL is handed to this activity once and then cleared. onDestroy resets
		// the context URL info to null.
		if (ServerInterface.currRequestUrl != null) {
			ServerInterface.SetContextUrlInfo(this, ServerInterface.currRequestUrl, false);
			ServerInterface.currRequestUrl = null;
		}
		
		this.getWindow().setBackgroundDrawableResource(R.drawable.transparent_background1);
		
		webView = (CustomWebView) this.findViewById(R.id.webView);
		if (this.webView != null) {
			this.webView.initCustomData(this, null, pageWidth, pageHeight);			
			this.webView.SetDelegate(this);
			this.webView.setCurrPageUrl(bundle.getString("contenturl"));

			String openNewPage = bundle.getString("openNewPage");
			// Only a value of "false", in any letter case, changes the flag. Otherwise the web
			// view keeps its default.
			if ((openNewPage != null) && (openNewPage.equalsIgnoreCase("false"))) {
				this.webView.openNewPage = false;
			}

			this.webView.pageParam = bundle.getString("pageparam");
			String contentFile = bundle.getString("contentfile");
			// The page loaded is contentfile. contenturl is only recorded as the current page URL.
			this.webView.loadUrl(contentFile);
		}
	}
	
	@Override
	public void onDestroy() {
		ServerInterface.SetContextUrlInfo(this, null, false);
		
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void CustomWebViewEvent(CustomWebView webView, int eventType) {
		switch (eventType) {
			case CustomWebView.CustomWebViewEvent_GoBack: {
				ObveLiaUnFullActivity.this.finish();
			}
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * When the web view says it cannot go back, the back key runs the page's goBack() script and
	 * is consumed. Otherwise the normal back handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!this.webView.canGoBack) {
				this.webView.loadUrl("javascript:goBack()");
				bReturn = true;
			} else {
				bReturn = super.onKeyDown(keyCode, event);
			}
		} else {
			bReturn = super.onKeyDown(keyCode, event);
		}

		return bReturn;
	}

	public CustomWebView getWebView() {
		return webView;
	}

	public void setWebView(CustomWebView webView) {
		this.webView = webView;
	}
}
