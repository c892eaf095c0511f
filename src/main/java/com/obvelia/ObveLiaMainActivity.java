/*
 * Builds and drives the main screen of a reading client: a horizontal scroller holds a left
 * channel menu, a center page and a right settings menu, and the center page shows either a local
 * bookshelf view or a web view loaded from channel URLs. Bottom tabs and an optional strip of top
 * store channels pick what the center shows. Clicks on tabs and menu items start server requests
 * through the shared ServerInterface. Their results arrive in InterfaceNotify and ProcessNotify,
 * which open detail activities, load cached files into the web view, or post messages to the
 * handler that rebuilds menus and shows update dialogs. Static fields expose this instance, the
 * request interface and the process object to static helpers and to other classes, so they only
 * work once onCreate has run initData.
 */
package com.obvelia;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.refreshview.PullToRefreshWebView;
import com.renledor.NetworkDelegate;
import com.talrevik.FrameworkInfo;
import com.talrevik.InterfaceRequest;
import com.talrevik.RequestType;
import com.talrevik.ServerInterface;
import com.talrevik.VersionInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class ObveLiaMainActivity extends ObveLiaBaseActivity implements
		ObveLiaCommonProcess.ObveLiaCommonProcessDelegate, ServerInterface.ServerInterfaceDelegate,
		ObveLiaTitleView.ObveLiaTitleViewDelegate {
	/**
	 * Weibo SSO handler set from outside; onActivityResult forwards results to it only while it is
	 * non-null.
	 */
	private SsoHandler mSsoHandler;

	public SsoHandler getmSsoHandler() {
		return mSsoHandler;
	}

	public void setmSsoHandler(SsoHandler mSsoHandler) {
		this.mSsoHandler = mSsoHandler;
	}
	
	private ArrayList<ObveLiaChannelData> bottomChannelDatas = null;
	/**
	 * Rebuilds the four bottom tabs in a fixed order: bookshelf, store, search page, purchase
	 * record. Other methods read entries 0 and 1 by index as the bookshelf and store tabs, so this
	 * order must not change. The first two URLs are local markers that channelButtonClicked
	 * matches by name, not real addresses.
	 */
	public void create_bottomChannelDatas() {
		if (null != bottomChannelDatas) {
			bottomChannelDatas.clear();
			bottomChannelDatas = null;
		}
		// Any previous list was cleared above, so adapters still holding the old list see it
		// emptied rather than duplicated.
		bottomChannelDatas = new ArrayList<ObveLiaChannelData>();
		ObveLiaChannelData channelDataOfBookshelf = new ObveLiaChannelData();
		channelDataOfBookshelf.setChannelName("书架");
		channelDataOfBookshelf.setChannelUrl("channel_of_bookshelf");
		bottomChannelDatas.add(channelDataOfBookshelf);
		ObveLiaChannelData channelDataOfBookStroe = new ObveLiaChannelData();
		channelDataOfBookStroe.setChannelName("书城");
		channelDataOfBookStroe.setChannelUrl("channel_of_store");
		bottomChannelDatas.add(channelDataOfBookStroe);
		ObveLiaChannelData channelDataOfSearch = new ObveLiaChannelData();
		channelDataOfSearch.setChannelName("和阅读");
		channelDataOfSearch
				.setChannelUrl(VersionInfo.PLUGIN_CONTENT_SEARCH_URL);
		bottomChannelDatas.add(channelDataOfSearch);
		ObveLiaChannelData channelDataOfMine = new ObveLiaChannelData();
		channelDataOfMine.setChannelName("我的");
		channelDataOfMine
				.setChannelUrl(VersionInfo.PLUGIN_PURCHASE_RECORD_URL);
		bottomChannelDatas.add(channelDataOfMine);
	}

	/**
	 * Cancels any request still running on the process's server interface, then downloads the
	 * login page into the page cache. InterfaceNotify opens it in a detail activity when
	 * Request_PluginLogin completes. Nothing happens before initData has created mProcess.
	 */
	public static void DoAuthenticate()
	{
		if(mProcess != null)
		{
			ServerInterface serverInterface = mProcess.GetServerfInterface();
			if(serverInterface != null)
			{
				serverInterface.CancelRequest();
			}
			// Uses the static mInterface, so InterfaceNotify of this activity receives the result.
			InterfaceRequest.PluginDownloadFile( mInterface,  mainActivity, 
					RequestType.Request_PluginLogin, VersionInfo.PLUGIN_LOGIN_URL,null,
					ObveLiaGlobal.pageCachePath,".cache",true,false,false);
		}
	}
	
	/**
	 * Same pattern as DoAuthenticate for the password page, but without cancelling the running
	 * request; the result is handled under Request_PluginModifyPassword.
	 */
	public static void DoModifyPassword()
	{
		if(mProcess != null)
		{
			InterfaceRequest.PluginDownloadFile( mInterface,  mainActivity, 
					RequestType.Request_PluginModifyPassword, VersionInfo.PLUGIN_MODIFYPASSWORD_URL,null,
					ObveLiaGlobal.pageCachePath,".cache",true,false,false);
		}
	}
	
	/**
	 * These statics are filled by onCreate and initData and read by static helpers and other
	 * classes; they keep pointing at the last created main activity.
	 */
	public static Context applicationContext = null;
	public static ObveLiaMainActivity mainActivity = null;
	public static ObveLiaMainActivity thisInstance = null;
	/**
	 * Created in initData; its null check is what keeps DoAuthenticate and DoModifyPassword inert
	 * before then.
	 */
	public static ObveLiaCommonProcess mProcess = null;
	/**
	 * Set to true just before CMCCAuthenticate runs, and back to false if that call returns false
	 * or once ProcessNotify reports.
	 */
	public static boolean isDoCMCCAuthenticate = false;
	/**
	 * Store channels with their child channels. When null or empty the screen starts on the
	 * bookshelf and the top strip is hidden.
	 */
	public static ArrayList<ObveLiaChannelData> storeTopChannelDatas = null;
	FileOutputStream outStream = null;
	/**
	 * Request interface for page downloads started from this screen; created in initData and
	 * destroyed in onDestroy.
	 */
	public static ServerInterface mInterface = null;
	/**
	 * Pixel sizes copied from the current skin in onCreate. topTabHeight and bottomTabHeight
	 * change later when the top strip is hidden or the store is switched off, and the web view
	 * height is recomputed from them.
	 */
	int topBarHeight = 0;
	int bottomTabHeight = 0;
	int topTabHeight = 0;
	int leftMenuWidth = 0;
	int rightMenuWidth = 0;
	
	/**
	 * Handler message codes; each is one more than the previous, so 10086 to 10090.
	 */
	final int MSG_WHAT_FOR_LOGIN = 10086;
	final int MSG_WHAT_FOR_CHANNEL = MSG_WHAT_FOR_LOGIN + 1;
	final int MSG_WHAT_FOR_GOHOME = MSG_WHAT_FOR_CHANNEL + 1;
	final int MSG_WHAT_FOR_UPDATE = MSG_WHAT_FOR_GOHOME + 1;
	final int MSG_WHAT_FOR_SHOW_MINE = MSG_WHAT_FOR_UPDATE + 1;
	private SEEBHorizontalScrollView scrollView = null;
	private LeftMenuScrollView leftMenu = null;
	private RightMenuScrollView rightMenu = null;
	private View centerView = null;
	private int current_leftMenu_item_selected_indx = 0;
	private int current_top_item_selected_index = 0;
	/**
	 * True when the current channel has at most one child, so only the right menu may slide in.
	 * updateLeftMenuAndTitle sets it and callers then pass its inverse to the web view.
	 */
	private boolean isOnlyRightMenu = true;

	private ObveLiaTitleView titleView = null;
	private ObveLiaBookShelfView bookShelfView = null;
	/**
	 * Tracks whether the bookshelf content view is attached to mainLayout, so it is added or
	 * removed at most once.
	 */
	private boolean bookShelfViewVisible = false;

	private GoBackFromMenuView goBackFromMenuView = null;
	private GoBackFromMenuView goBackFromMenuBottomView = null;
	/**
	 * Whether the two cover views that block the page while a menu is open are attached.
	 */
	private boolean goBackFromMenuViewVisible = false;
	private FrameLayout mainLayout = null;
	private FrameLayout bottomFrameLayout = null;
	private ChannelAdapter channelAdapter = null;
	private ChannelAdapterOfStoreTop storeTopChannelAdapter = null;
	private HorizontalSlideTab channelTab = null;
	private HorizontalSlideTabOfStoreTop storeTopHorizontalSlideTab = null;
	private Handler handler = null;
	private Toast goHomeToast = null;
	/**
	 * Armed by the first back press; a second press within about one second, before
	 * MSG_WHAT_FOR_GOHOME clears it, goes to the home screen.
	 */
	private boolean goHome = false;
	private float fontSize = 0;
	private View doodleView = null;
	ObveLiaLoginActivity loginactivity = null;

	private int right_menu_head_color = 0xff888888;
	/**
	 * Preference key holding the client version for which the doodle layer was last recorded.
	 */
	public static final String IS_NEED_SHOW_DOODLE_key = "isTheSameVersion";

	public boolean isBookShelfViewVisible() {
		return bookShelfViewVisible;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which happens later inside initData, or Android rejects
		// the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.activityBGColor);
		current_top_item_selected_index = 0;	// 第一个首页频道

		// Clears the shared request URL and context before any page request is made from this
		// screen.
		ServerInterface.currRequestUrl = null;
		ServerInterface.SetContextUrlInfo(this, null, true);	
		// Skin sizes are read before initData because the layout, menus and web view are sized
		// from them there.
		topBarHeight = (int) ObveLiaSkinManager.currSkinInfo.Activity_TitleBarHeight;
		bottomTabHeight = (int) ObveLiaSkinManager.currSkinInfo.MainActivity_Bottom_Channel_Height;
		topTabHeight = (int) ObveLiaSkinManager.currSkinInfo.MainActivity_Store_Top_Channel_Height;
		leftMenuWidth = (int) ObveLiaSkinManager.currSkinInfo.MainActivity_LeftMenuWidth;
		rightMenuWidth = (int) ObveLiaSkinManager.currSkinInfo.MainActivity_RightMenuWidth;
		fontSize = ObveLiaSkinManager.currSkinInfo.MainActivity_MenuFontHeight;
		final String DoodleState = "DoodleState";
		final SharedPreferences myPrefs = this.getSharedPreferences(DoodleState, MODE_PRIVATE);
		// Falls back to a fixed default when nothing is stored, so a first run gives a string that
		// is not the client version.
		final String savedVersion = myPrefs.getString(IS_NEED_SHOW_DOODLE_key, "goodluck");
		// 涂鸦层目前始终不显示
		boolean hasPreferences = true;	
		boolean isShowDoodle = false;
		// This check can only set hasPreferences to true again, so isShowDoodle stays false on
		// every path and the doodle block below is skipped.
		if (null != savedVersion && savedVersion.equalsIgnoreCase(VersionInfo.PLUGIN_CLIENT_VERSION)) {
			hasPreferences = true;
		}
		isShowDoodle = !hasPreferences;
		initData(isShowDoodle);
		
		// 应用程序更新后添加涂鸦层
		if (!hasPreferences) {
			// Would overlay the doodle layer on the root layout; RemoveDoodleView takes it off
			// again.
			FrameLayout mainLayout = (FrameLayout) findViewById(R.id.mainLayout);
			if (null != mainLayout) {
				LayoutInflater inflater = LayoutInflater.from(this);
				doodleView = inflater
						.inflate(R.layout.doodle_view, null);
				if (doodleView != null) {
					mainLayout.addView(doodleView);
				}
			}
			// Stores the current version so the doodle would be skipped on the next start of the
			// same version.
			myPrefs.edit().putString(IS_NEED_SHOW_DOODLE_key, VersionInfo.PLUGIN_CLIENT_VERSION)
					.commit();
		}
		
		// Set after initData, so code run inside initData sees only mainActivity, not
		// thisInstance.
		thisInstance = this;
		// A start image URL from the framework triggers a one-time download; any old file is
		// deleted first so the download writes a fresh copy.
		if (FrameworkInfo.startImageUrl != null) {
			String fileName = getFilesDir().getAbsolutePath();
			fileName += "/torsarioStartImage.png";
			File file = new File(fileName);
			if (file.exists()) {
				file.delete();
			}

			// Separate interface for the image so onDestroy can release it independently of
			// mInterface.
			imageInterface = new ServerInterface(this, this);
			InterfaceRequest.PluginDownloadFile(imageInterface, this,
					RequestType.Request_PluginImage,
					FrameworkInfo.startImageUrl, fileName, null, null, false,
					true, false);
			// Cleared so later creations of this activity in the same process do not fetch the
			// image again.
			FrameworkInfo.startImageUrl = null;
		}
		// A cached login-reward page, if present, is opened in a detail activity on top of the
		// main screen with the loginReward extra set.
		String pageFileName = ObveLiaGlobal.pageCachePath + "/loginReward"
				+ ".cache";
		File file = new File(pageFileName);
		if (file.exists()) {
			this.startActivity(new Intent(this,
					ObveLiaBookDetailActivity.class)
					.putExtra("contenturl", "")
					.putExtra("contentfile", "file://" + pageFileName)
					.putExtra("loginReward", "1")
					.setAction(Intent.ACTION_VIEW)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result on to the Weibo SSO handler so it can finish authorization.
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Inflates the layout, sizes the bars from the skin, picks the starting channel, creates the
	 * handler, request interface, process object and bookshelf view, then builds both menus and
	 * places left, center and right into the scroller. Most other methods assume these fields are
	 * non-null afterwards.
	 */
	private void initData(boolean showDoodleView) {
		setContentView(R.layout.obvelia_activity_main);
		current_leftMenu_item_selected_indx = 0;
		applicationContext = getApplicationContext();
		mainActivity = this;
		// The bottom tab list must exist before channelAdapter is built below.
		create_bottomChannelDatas();
		LayoutInflater inflater = LayoutInflater.from(this);
		// The center page is inflated detached and only added to the scroller by
		// addLeftCenterRightView at the end.
		centerView = inflater.inflate(R.layout.book_store_main, null);
		String channelUrl = null;

		channelTab = (HorizontalSlideTab) centerView
				.findViewById(R.id.HorizontalSlideTab1);
		channelTab.setContex(this);
		// 首页的频道按钮
		storeTopHorizontalSlideTab = (HorizontalSlideTabOfStoreTop) centerView
				.findViewById(R.id.store_top);
		storeTopHorizontalSlideTab.setContex(this);

		PullToRefreshWebView mPullRefreshWebView = (PullToRefreshWebView) centerView.findViewById(R.id.pull_refresh_webview);
		// The real web view inside the pull-to-refresh wrapper; all page loading goes through it.
		webView=mPullRefreshWebView.getRefreshableView();
		titleView = (ObveLiaTitleView) centerView
				.findViewById(R.id.titleView);
		if (null != titleView) {
			titleView.SetDelegate(this);
			titleView.SetButtonResource(ObveLiaTitleView.ButtonType_Left, R.drawable.category,
					R.drawable.category_sel);
			titleView.SetButtonResource(ObveLiaTitleView.ButtonType_Right, R.drawable.more,
					R.drawable.more_sel);
		}
		// Assumes titleView was found, since the title bar height is forced to topBarHeight here.
		RelativeLayout rl = (RelativeLayout) titleView
				.findViewById(R.id.relativeLayoutTitle);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
		params.height = topBarHeight;
		// Both tab strips span the full plugin width; the bottom strip takes bottomTabHeight and
		// the top strip topTabHeight.
		ViewGroup.LayoutParams param = channelTab.getLayoutParams();
		param.width = ObveLiaGlobal.nPluginWidth;
		param.height = bottomTabHeight;
		channelTab.setLayoutParams(param);
		// 设置首页的顶部频道高度
		ViewGroup.LayoutParams top_param = storeTopHorizontalSlideTab.getLayoutParams();
		top_param.width = ObveLiaGlobal.nPluginWidth;
		top_param.height = topTabHeight;
		storeTopHorizontalSlideTab.setLayoutParams(top_param);
		
		ObveLiaChannelData _channelData = null;
		String mainTitle = null;
		// Picks the first store channel and the first of its children as the start page. For store
		// channel "A" with a first child whose URL has cid=5, channelUrl becomes that URL and
		// currentCid becomes "5".
		if (null != storeTopChannelDatas
				&& storeTopChannelDatas.size() > current_top_item_selected_index) {
			_channelData = storeTopChannelDatas
					.get(current_top_item_selected_index);
			// 获取标题
			mainTitle = _channelData.getChannelName();
			// Without children channelUrl stays null, so no page is requested below and the
			// bookshelf is not forced either.
			if (null != _channelData
					&& _channelData.getChildChannelCount() > current_leftMenu_item_selected_indx) {
				ObveLiaChannelData _topChannelData = _channelData
						.getChildChannelData(current_leftMenu_item_selected_indx);
				if (null != _topChannelData) {
					channelUrl = _topChannelData.getChannelUrl();
					// currentCid follows the page shown; getCidFromUrl returns an empty string
					// when the URL has no cid parameter.
					FrameworkInfo.currentCid = getCidFromUrl(_topChannelData
							.getChannelUrl());
				}
			}

		} else {
			// 如果没有storeTopChannelDatas，那么从书架开始进入程序
			ObveLiaCommonProcess.ProcessChannelDatas(null);
		}

		// The horizontal scroller that hosts left menu, center and right menu.
		scrollView = (SEEBHorizontalScrollView) findViewById(R.id.myScrollView);

		// Created on the activity's thread, so messages posted from the callbacks below run their
		// UI work here.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// After login: refresh push state and rebuild the right menu, whose login row
				// depends on login state.
				case MSG_WHAT_FOR_LOGIN:
					ObveLiaLoginActivity.SetPushState(thisInstance);
					mainActivity.addRightMenu();
					break;
				// Sent by ProcessNotify when channelAdapter exists. The bottom tabs are refilled
				// only if the adapter is still empty, and then the first store channel's URL is
				// loaded.
				case MSG_WHAT_FOR_CHANNEL: {
					mainActivity.addRightMenu();
					// Assumes channelAdapter is set, which ProcessNotify checks before sending
					// this code.
					if (channelAdapter.getCount() == 0) {
						channelAdapter.ResetChannels(bottomChannelDatas);
						channelTab.setAdapter(channelAdapter);
						channelTab.requestLayout();
						channelTab.invalidate();
						// 切换频道地址
						ObveLiaChannelData channelData = null;
						if (null != storeTopChannelDatas
								&& storeTopChannelDatas.size() > 0) {
							channelData = storeTopChannelDatas.get(0);
						}
						if (null != channelData) {
							String channelUrl = channelData.getChannelUrl();
							if (null != channelUrl) {
								webView.setCurrPageUrl(channelUrl);
								// Request type 0 with the page cache path; the result comes back
								// to InterfaceNotify.
								InterfaceRequest.PluginDownloadFile(mInterface,
										mainActivity, 0, channelUrl, null,
										ObveLiaGlobal.pageCachePath,
										".cache",
										false, true, true);
							}
						}
					}
					break;
				}
				// Fires one second after the first back press, ending the double-press window.
				case MSG_WHAT_FOR_GOHOME:
					goHomeToast.cancel();
					goHome = false;
					break;
				// Sent after a version check reply with a status field. A parsed updateInfo opens
				// a dialog; otherwise a toast says the app is current.
				case MSG_WHAT_FOR_UPDATE:
					if (null != FrameworkInfo.updateInfo) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mainActivity);
						if (builder != null) {
							builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface arg0) {
									CancelUpdate();
								}
							});
							String messageText = FrameworkInfo.updateInfo.updateMessage;
							if (messageText == null) {
								// The cancel button is added only when the server sent no message
								// and the update is optional. Back dismisses only an optional
								// update's dialog, and onCancel then clears updateInfo.
								if (FrameworkInfo.updateInfo.forceUpdate) {
									messageText = "发现新版本，需要升级后才能继续使用!";
								} else {
									messageText = "发现新版本，是否现在升级？";
									builder.setPositiveButton("取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface arg0,int arg1) {
													CancelUpdate();
												}
											});
								}
							}
							// A forced update makes the dialog not cancellable, so back cannot
							// dismiss it.
							builder.setCancelable(!FrameworkInfo.updateInfo.forceUpdate);
							builder.setMessage(messageText);
							builder.setTitle("升级提示");
							// The negative slot carries the confirm label; it opens the update URL
							// in a browser, clears updateInfo and ends the process.
							builder.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											// updateInfo is read here before being cleared on the
											// next line.
											FrameworkInfo.startBrowser(mainActivity,FrameworkInfo.updateInfo.updateUrl);
											FrameworkInfo.updateInfo = null;
											ObveLiaMainActivity.this.finish();
											System.exit(0);
										}
									});
							builder.show();
						}
					} else {
						Toast.makeText(mainActivity, "您使用的已经是最新版本",
								Toast.LENGTH_LONG).show();
					}
					break;
				// msg.obj must be a String URL or null; changeWebviewUrl ignores null.
				case MSG_WHAT_FOR_SHOW_MINE: {
					String htmlContent = (String) msg.obj;
					changeWebviewUrl(htmlContent);
					break;
				}
				default:
					break;
				}
			}
		};

		// Shared request interface; this activity is its delegate, so every request started with
		// it reports to InterfaceNotify.
		mInterface = new ServerInterface(this, this);

		mainLayout = (FrameLayout) centerView
				.findViewById(R.id.FrameLayoutStoreMain);
		bottomFrameLayout = (FrameLayout) centerView
				.findViewById(R.id.FrameLayoutBottom);
		NotificationManager notificationManager = null;
		// The page cover view covers the height between title bar and bottom tabs; the
		// notification manager is only fetched when mainLayout exists, and the bookshelf view
		// below needs it.
		if (mainLayout != null) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			goBackFromMenuView = new GoBackFromMenuView(this,
					ObveLiaGlobal.nPluginWidth, ObveLiaGlobal.nPluginHeight
							- bottomTabHeight - topBarHeight);
		}

		if (bottomFrameLayout != null) {
			// Second cover view sized to the bottom tab strip, so tabs are also blocked while a
			// menu is open.
			goBackFromMenuBottomView = new GoBackFromMenuView(this,
					ObveLiaGlobal.nPluginWidth, bottomTabHeight);
		}

		// Created before the CMCC check because it performs that authentication.
		mProcess = new ObveLiaCommonProcess(this, this);
		// Only for fee type 0, a logged-in user and a non-guest login type.
		if (mProcess != null && FrameworkInfo.pluginSupportFeeType == 0
				&& FrameworkInfo.isLogined
				&& FrameworkInfo.loginType != FrameworkInfo.LOGIN_TYPE_GUEST) {
			isDoCMCCAuthenticate = true;
			if (!mProcess.CMCCAuthenticate(false, true, false, false)) {
				isDoCMCCAuthenticate = false;
			}
		}
		System.out.println("FrameworkInfo.storeSwitch: " + FrameworkInfo.storeSwitch);
		// Zeroing comes after the cover views were sized, so they keep the skin height while the
		// bookshelf and web view use 0.
		if (FrameworkInfo.storeSwitch == 0) {
			bottomTabHeight = 0;
		}
		// The bookshelf view is only created when mainLayout was found, since that is when the
		// notification manager was fetched.
		if (notificationManager != null) {
			bookShelfView = new ObveLiaBookShelfView(this,
					ObveLiaGlobal.nPluginWidth, ObveLiaGlobal.nPluginHeight
							- bottomTabHeight, topBarHeight,
					notificationManager);
		}
		webView.setLeft_menu_width(leftMenuWidth);
		webView.setRight_menu_width(rightMenuWidth);
		// The offset equal to leftMenuWidth is the centered position with neither menu showing;
		// the page height excludes title bar and both tab strips.
		if (webView != null) {
			webView.setCurrent_scrollView_offset(leftMenuWidth);
			webView.setLeftMenuSholdVisibile(!isOnlyRightMenu);
			webView.initCustomData(this, scrollView, ObveLiaGlobal.nPluginWidth,	ObveLiaGlobal.nPluginHeight - topBarHeight - bottomTabHeight - topTabHeight);
				// Only a logged-in user with a start channel gets the first page requested at
				// startup.
				if (FrameworkInfo.isLogined && channelUrl != null) {
					webView.setCurrPageUrl(channelUrl);
					Log.i("tag", channelUrl);
					// The fifth argument is the inverse of showDoodleView, which is false here, so
					// it is true.
					InterfaceRequest.PluginDownloadFile(mInterface, this,
							0, channelUrl,
							null, ObveLiaGlobal.pageCachePath,
							".cache", !showDoodleView, false, true);
				}
		}
		// With store channels, a logged-in user and no plugin package ID, the store tab (index 1)
		// is selected; otherwise the bookshelf tab (index 0) is selected and the bookshelf view is
		// attached and refreshed.
		if (bottomChannelDatas != null && bottomChannelDatas.size() > 0) {
			// 设置底部书架，书城，和阅读，我的
			channelAdapter = new ChannelAdapter(bottomChannelDatas, this,
					channelTab);
			// 有首页频道并且用户已经登录时，默认选择书城
			if (null == FrameworkInfo.pluginPackageID && FrameworkInfo.isLogined && null != storeTopChannelDatas && storeTopChannelDatas.size() > 0) {
				// Repeats the store channel test already made by the enclosing condition, so it
				// always passes here.
				if ((null != storeTopChannelDatas && storeTopChannelDatas.size() > 0)) {
					channelAdapter.setCurrentSelectedChannelName(bottomChannelDatas.get(1).getChannelName());
				}
			} else {
				// Starting on the bookshelf: attach its view once, clear edit mode, load cover
				// images from the download folder and ask for serial book updates.
				channelAdapter.setCurrentSelectedChannelName(bottomChannelDatas.get(0).getChannelName());
				if (!bookShelfViewVisible && bookShelfView != null) {
					isOnlyRightMenu = true;
					webView.setCurrent_scrollView_offset(leftMenuWidth);
					mainLayout.addView(bookShelfView.GetContentView());
					bookShelfViewVisible = true;
					String downloadImagePath = ObveLiaGlobal.K_DOWNLOAD_PATH
							+ "/seebdownload/downloadimages";
					bookShelfView.resetEditStatus();
					bookShelfView.downloadCoverImage(downloadImagePath);
					bookShelfView.getSerialBooksUpdateInfo();
				}
			}
			channelTab.setAdapter(channelAdapter);
		}
		// Top strip shows every store channel on one screen, first one selected; with no store
		// channels it is hidden.
		if (storeTopChannelDatas != null && storeTopChannelDatas.size() > 0) {
			// 设置首页频道
			storeTopChannelAdapter = new ChannelAdapterOfStoreTop(
					storeTopChannelDatas, this, storeTopHorizontalSlideTab);
			storeTopChannelAdapter
					.setCurrentSelectedChannelName(storeTopChannelDatas.get(0)
							.getChannelName());
			// Item count per screen equals the channel count, so the strip never pages.
			storeTopHorizontalSlideTab
					.setOne_screen_item_count(storeTopChannelDatas.size());
			storeTopHorizontalSlideTab.setAdapter(storeTopChannelAdapter);
		} else {
			// 设置为不可见
			storeTopHorizontalSlideTab.setVisibility(View.GONE);
		}
		// 设置左边菜单的内容
		leftMenu = (LeftMenuScrollView) inflater.inflate(R.layout.book_store_left_menu, null);
		// 设置右边菜单内容
		rightMenu = (RightMenuScrollView) inflater.inflate(R.layout.book_store_right_menu, null);
		// 设置左边标题和内容
		updateLeftMenuAndTitle(mainTitle, _channelData);
		// 设置右边菜单
		addRightMenu();
		// Must follow both menu builds, since it places the inflated left and right menus into the
		// scroller.
		addLeftCenterRightView();
		// 书城关闭时只显示书架
		if (FrameworkInfo.storeSwitch == 0) {
			// 将底部隐藏
			FrameLayout frameLayoutBottom = (FrameLayout) findViewById(R.id.FrameLayoutBottom);
			// With the store switched off only the bookshelf remains: both strips are hidden and
			// the bookshelf is attached if the branch above did not already do so.
			if (null != frameLayoutBottom) {
				frameLayoutBottom.setVisibility(View.GONE);
			}
			channelTab.setVisibility(View.GONE);
			// 设置首页频道不可见
			storeTopHorizontalSlideTab.setVisibility(View.GONE);
			// bookShelfViewVisible keeps the view from being added twice when the earlier branch
			// already attached it.
			if (!bookShelfViewVisible && bookShelfView != null) {
				isOnlyRightMenu = true;
				webView.setCurrent_scrollView_offset(leftMenuWidth);
				mainLayout.addView(bookShelfView.GetContentView());
				bookShelfViewVisible = true;
				String downloadImagePath = ObveLiaGlobal.K_DOWNLOAD_PATH
						+ "/seebdownload/downloadimages";
				bookShelfView.resetEditStatus();
				bookShelfView.downloadCoverImage(downloadImagePath);
				bookShelfView.getSerialBooksUpdateInfo();
			}
		}
	}

	/**
	 * Removes the doodle view from the root layout; harmless when it was never added.
	 */
	public void RemoveDoodleView() {
		// 涂鸦层的移除
		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.mainLayout);
		if (null != mainLayout) {
			mainLayout.removeView(doodleView);
		}
	}

	/**
	 * Sets the two arrow images on the bottom tab strip for the given first visible index. With N
	 * items per screen and count tabs: count not above N shows no arrows; index 0 shows only the
	 * right arrow; a middle index shows both; any positive index that fails the middle test has
	 * index at least count - N and so passes the last test, showing only the left arrow.
	 */
	public void currentScreenIndex(int screenIndex) {
		if (bottomChannelDatas != null && bottomChannelDatas.size() > 0) {
			int count = bottomChannelDatas.size();
			Resources res = getResources();
			Drawable left_arrow_Image = res
					.getDrawable(R.drawable.left_arrow);
			Drawable right_arrow_Image = res
					.getDrawable(R.drawable.right_arrow);
			Drawable arrow_position_Image = res
					.getDrawable(R.drawable.arrow_position);
			ImageView leftArrow_ImageView = (ImageView) centerView
					.findViewById(R.id.leftArrow);
			ImageView rightArrow_ImageView = (ImageView) centerView
					.findViewById(R.id.rightArrow);
			// Example with count 4 and N 4: the first branch applies and both arrows show the
			// plain position image whatever the index.
			if (count <= ObveLiaGlobal.CHANNEL_ITEMS_FOR_ONE_SCRENN) {
				leftArrow_ImageView
						.setBackgroundDrawable(arrow_position_Image);
				rightArrow_ImageView
						.setBackgroundDrawable(arrow_position_Image);
			} else if (screenIndex <= 0) {
				leftArrow_ImageView
						.setBackgroundDrawable(arrow_position_Image);
				rightArrow_ImageView.setBackgroundDrawable(right_arrow_Image);
			} else if (screenIndex > 0
					&& (screenIndex + ObveLiaGlobal.CHANNEL_ITEMS_FOR_ONE_SCRENN - 1) < (count - 1)) {
				leftArrow_ImageView.setBackgroundDrawable(left_arrow_Image);
				rightArrow_ImageView.setBackgroundDrawable(right_arrow_Image);
			} else if (screenIndex >= (count - ObveLiaGlobal.CHANNEL_ITEMS_FOR_ONE_SCRENN - 1)) {
				leftArrow_ImageView.setBackgroundDrawable(left_arrow_Image);
				rightArrow_ImageView
						.setBackgroundDrawable(arrow_position_Image);
			}
		} else {
			// No tabs: both arrow views are cleared to transparent.
			ImageView leftArrow_ImageView = (ImageView) centerView
					.findViewById(R.id.leftArrow);
			ImageView rightArrow_ImageView = (ImageView) centerView
					.findViewById(R.id.rightArrow);
			leftArrow_ImageView.setBackgroundColor(Color.TRANSPARENT);
			rightArrow_ImageView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Touch on the cover view: scroll back to the centered offset and report the menu as hidden.
	 */
	public void coverContentViewTouched() {
		webView.setCurrent_scrollView_offset(leftMenuWidth);
		webView.scrollIt(leftMenuWidth, false);
	}

	// 菜单显示时加上遮罩层，隐藏时移除
	public void showOrHiddenCover(boolean isToShowMenuNow) {
		if (isToShowMenuNow) {
			showCoverContentViewWhenShowMenu();
		} else {
			hiddenCoverContentViewWhenShowMenu();
		}
	}

	/**
	 * Adds both cover views once; the visible flag keeps a second call from adding them again.
	 */
	public void showCoverContentViewWhenShowMenu() {
		if (!goBackFromMenuViewVisible) {
			mainLayout.addView(goBackFromMenuView.getContentView());
			bottomFrameLayout.addView(goBackFromMenuBottomView.getContentView());
			goBackFromMenuViewVisible = true;
		}
	}

	/**
	 * Mirror of the show method; does nothing when the covers are not attached.
	 */
	public void hiddenCoverContentViewWhenShowMenu() {
		if (goBackFromMenuViewVisible) {
			mainLayout.removeView(goBackFromMenuView.getContentView());
			bottomFrameLayout.removeView(goBackFromMenuBottomView
					.getContentView());
			goBackFromMenuViewVisible = false;
		}
	}

	/**
	 * Title bar buttons: left toggles the left menu unless the bookshelf is shown; right toggles
	 * the right menu unless the bookshelf is in edit mode.
	 */
	@Override
	public void DoTitleViewAction(ObveLiaTitleView theView,int viewType) {
		if (viewType == ObveLiaTitleView.ButtonType_Left) {
			if (!bookShelfViewVisible) {
				ShowLeftMenu();
			}
		} else if (viewType == ObveLiaTitleView.ButtonType_Right) {
			if (!bookShelfViewVisible || !bookShelfView.isEditing) {
				ShowRightMenu();
			}
		}
	}

	/**
	 * Closes or opens a menu for the back and menu keys. Offset 0 means the left menu is open,
	 * leftMenuWidth means centered, leftMenuWidth plus rightMenuWidth means the right menu is
	 * open. Returns false only when centered, so the caller knows nothing was done.
	 */
	public boolean ChangeMenuState() {
		boolean processed = true;
		int webViewCurrentOffset = webView.getCurrent_scrollView_offset();
		if (isOnlyRightMenu) {
			if (webViewCurrentOffset == leftMenuWidth) {
				processed = false;
			} else {
				ShowRightMenu();
			}
		} else {
			if (webViewCurrentOffset == 0) {
				ShowLeftMenu();
			} else if (webViewCurrentOffset == leftMenuWidth) {
				processed = false;
			} else {
				ShowRightMenu();
			}
		}

		return processed;
	}

	/**
	 * Toggles between offset 0 and centered; isShowMenuNow tells scrollIt whether a menu is being
	 * opened.
	 */
	private void ShowLeftMenu() {
		int webViewCurrentOffset = webView.getCurrent_scrollView_offset();
		boolean isShowMenuNow = false;
		if (webViewCurrentOffset == 0) {
			webView.setCurrent_scrollView_offset(leftMenuWidth);
		} else {
			webView.setCurrent_scrollView_offset(0);
			isShowMenuNow = true;
		}
		webView.scrollIt(webView.getCurrent_scrollView_offset(), isShowMenuNow);
	}

	/**
	 * Toggles between centered and fully right; with widths 100 and 200 it moves between offsets
	 * 100 and 300.
	 */
	private void ShowRightMenu() {
		int webViewCurrentOffset = webView.getCurrent_scrollView_offset();
		boolean isShowMenuNow = false;
		if (webViewCurrentOffset == leftMenuWidth + rightMenuWidth) {
			webView.setCurrent_scrollView_offset(leftMenuWidth);
		} else {
			webView.setCurrent_scrollView_offset(leftMenuWidth + rightMenuWidth);
			isShowMenuNow = true;
		}
		webView.scrollIt(webView.getCurrent_scrollView_offset(), isShowMenuNow);
	}

	// 设置主标题和副标题
	private void updateLeftMenuAndTitle(String mainTitle, ObveLiaChannelData _channelData) {
		// Builds the title and the left menu for a channel and sets isOnlyRightMenu, which callers
		// read right after.
		String top_title = mainTitle;
		if (null != _channelData
				&& _channelData.getChildChannelCount() > current_leftMenu_item_selected_indx) {
			// Title becomes "main-child", e.g. "A" and first child "B" give "A-B"; a null
			// mainTitle turns into the text "null".
			top_title = new StringBuilder(String.valueOf(mainTitle))
					.append("-")
					.append(_channelData
							.getChildChannelData(
									current_leftMenu_item_selected_indx)
							.getChannelName()).toString();
		}
		// The left menu only gets items when the channel has more than one child; with one or none
		// it is emptied and the left button hidden.
		int leftMenuItemCount = 0;
		if (null != _channelData && _channelData.getChildChannelCount() > 1) {
			isOnlyRightMenu = false;
			leftMenuItemCount = _channelData.getChildChannelCount();
		} else {
			isOnlyRightMenu = true;
		}
		if (null != titleView) {
			titleView.SetTitle(top_title, 0, 0, false);
			titleView.SetButtonVisible(ObveLiaTitleView.ButtonType_Left, !isOnlyRightMenu);
		}
		if (_channelData != null) {
			Resources res = getResources();
			LayoutInflater inflater = LayoutInflater.from(this);
			// Shared by all item listeners so one click can reset every button's background.
			final View[] leftMenuItems = new View[leftMenuItemCount];
			final Drawable normalImage = res.getDrawable(R.drawable.left_menu_item_normal);
			final Drawable selectedImage = res.getDrawable(R.drawable.left_menu_item_selected);
			final String _mainTitle = mainTitle;
			// Each item is a button with the child's name; the currently selected index starts
			// highlighted.
			for (int i = 0; i < leftMenuItemCount; i++) {
				View item = inflater.inflate(R.layout.left_menu_item, null);
				// 设置标题
				Button button = (Button) item.findViewById(R.id.item_title_button);
				button.setHeight(topBarHeight);
				ObveLiaChannelData tempChannelData = _channelData.getChildChannelData(i);
				String name = tempChannelData.getChannelName();
				final String tempChannelUrl = tempChannelData.getChannelUrl();
				final String tempChannelName = tempChannelData.getChannelName();
				button.setText(name);
				button.setTextSize(fontSize);
				if (current_leftMenu_item_selected_indx == i) {
					button.setBackgroundDrawable(selectedImage);
				}
				leftMenuItems[i] = item;
				final int index = i;
				// A click on a new item updates the selection, rehighlights all items, sets the
				// title to main plus child name, updates currentCid and loads the child's URL. A
				// click on the selected item does nothing.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (current_leftMenu_item_selected_indx != index) {
							current_leftMenu_item_selected_indx = index;
							for (int i = 0; i < leftMenuItems.length; i++) {
								View view = leftMenuItems[i];
								Button tempButton = (Button) view.findViewById(R.id.item_title_button);
								tempButton.setBackgroundDrawable(normalImage);
								if (current_leftMenu_item_selected_indx == i) {
									tempButton.setBackgroundDrawable(selectedImage);
								}
							}
							if (null != titleView) {
								titleView.SetTitle(new StringBuilder(String.valueOf(_mainTitle)).append("-").append(tempChannelName).toString(), 0, 0, false);
							}
							FrameworkInfo.currentCid = getCidFromUrl(tempChannelUrl);
							mainActivity.changeWebviewUrl(tempChannelUrl);
						}
					}
				});
				// Shows a pressed item as selected and the current one as normal during the press,
				// and reverts on cancel.
				button.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent ev) {
						Button tempButton01 = (Button) view;
						View itemView = leftMenuItems[current_leftMenu_item_selected_indx];
						Button nowButton = (Button) itemView
								.findViewById(R.id.item_title_button);
						if (ev.getAction() == MotionEvent.ACTION_DOWN) {
							nowButton.setBackgroundDrawable(normalImage);
							tempButton01.setBackgroundDrawable(selectedImage);
						} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
							nowButton.setBackgroundDrawable(selectedImage);
							tempButton01.setBackgroundDrawable(normalImage);
						}
						// Returns false so the click listener above still receives the click.
						return false;
					}
				});
			}
			
			// The menu's first child is its item container; it is emptied before the new items are
			// added.
			ViewGroup viewGroup = (ViewGroup) leftMenu.getChildAt(0);
			viewGroup.removeAllViews();
			leftMenu.addAllSubViews(leftMenuItems, leftMenuWidth, topBarHeight);
		}
	}

	/**
	 * Opens the login activity with the login view type; CLEAR_TOP reuses an existing instance in
	 * the task.
	 */
	private void DoPluginLogin() {
		mainActivity.startActivity(new Intent(mainActivity.getApplicationContext(),
				ObveLiaLoginActivity.class).putExtra("viewtype", ObveLiaGlobal.TO_LOGIN_VIEW)
				.setAction(Intent.ACTION_VIEW)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	// 设置右边菜单
	public void addRightMenu() {
		// Rebuilds the right menu from scratch; called whenever login state or channel changes,
		// because items depend on it.
		ViewGroup viewGroup = (ViewGroup) rightMenu.getChildAt(0);
		// 清空所有的子视图
		viewGroup.removeAllViews();
		RightMenuItemsObject rightMenuItemsObject = componentRightMenu();
		rightMenu.addAllSubViews(rightMenuItemsObject.getRightMenuItemViews(),
				rightMenuItemsObject.getHeights(), rightMenuWidth);
	}

	/**
	 * Logged in by the method check: ask to log out. Otherwise, if only the isLogined field is
	 * set, run DoAuthenticate; if neither, open login.
	 */
	private void rightMenuLoginButtonClicked() {
		if (FrameworkInfo.isLogined()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
			builder.setMessage("确认注销？");
			builder.setTitle("提示信息");
			builder.setPositiveButton("取消", null);
			builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					// 标记需要重新登录
					SharedPreferences sharedPreferences=getSharedPreferences("relogin", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor=sharedPreferences.edit(); 
					editor.putBoolean("relogin", true);
					editor.commit();
					// 用户注销后，停止消息推送服务
					Intent intent = new Intent(ObveLiaMainActivity.this,PushService.class);
					stopService(intent);
					// Framework info is reset and saved before the menus are rebuilt, so the right
					// menu built below shows the logged-out state.
					FrameworkInfo.resetFrameworkInfo();
					FrameworkInfo.saveUserInfo(mainActivity);
					// 得到记录书架的名称
					String selected_key = null;
					ObveLiaChannelData _channelData = null;
					String mainTitle = null;
					// Keeps the bookshelf tab if it is shown; otherwise selects the store tab and
					// reloads the current store channel's child page, or falls back to the
					// bookshelf label when no store channel fits.
					if (bookShelfViewVisible) {
						selected_key = bottomChannelDatas.get(0).getChannelName();
					} else {
						if (null != storeTopChannelDatas
								&& storeTopChannelDatas.size() > current_top_item_selected_index) {
							selected_key = bottomChannelDatas.get(1).getChannelName();
							storeTopHorizontalSlideTab.setOne_screen_item_count(storeTopChannelDatas.size());
							_channelData = storeTopChannelDatas.get(current_top_item_selected_index);
							// 获取标题
							mainTitle = _channelData.getChannelName();
							if (null != _channelData	&& _channelData.getChildChannelCount() > current_leftMenu_item_selected_indx) {
								ObveLiaChannelData _topChannelData = _channelData.getChildChannelData(current_leftMenu_item_selected_indx);
								if (null != _topChannelData) {
									String channelUrl = _topChannelData.getChannelUrl();
									// Restores the top strip height and shows the strip, since the
									// purchase record page may have hidden it.
									topTabHeight = (int)ObveLiaSkinManager.currSkinInfo.MainActivity_Store_Top_Channel_Height;
									storeTopHorizontalSlideTab.setVisibility(View.VISIBLE);
									changeWebviewUrl(channelUrl);
								}
							}
						} else {
							selected_key = bottomChannelDatas.get(0).getChannelName();
							mainTitle = selected_key;
						}
					}
					// 设置左边标题和内容
					updateLeftMenuAndTitle(mainTitle, _channelData);
					// 设置右边菜单
					addRightMenu();
					// Order matters: updateLeftMenuAndTitle has just set isOnlyRightMenu.
					webView.setLeftMenuSholdVisibile(!isOnlyRightMenu);
					channelAdapter.refreshSelectedItemByManual(selected_key);
					DoPluginLogin();
				}
			});
			builder.show();
		} else {
			// The isLogined field without the isLogined method means a session needing
			// authentication rather than a full login.
			if (FrameworkInfo.isLogined) {
				DoAuthenticate();
			} else {
				DoPluginLogin();
			}
		}
	}

	/**
	 * Swaps the login button background: selected while pressed, normal on release or cancel.
	 */
	private void loginButtonTouched(View view, MotionEvent ev) {
		Resources res = getResources();
		Drawable normalImage = res.getDrawable(R.drawable.login_bt_normal);
		Drawable selectedImage = res.getDrawable(R.drawable.login_bt_selected);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			view.setBackgroundDrawable(selectedImage);
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			view.setBackgroundDrawable(normalImage);
		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
			view.setBackgroundDrawable(normalImage);
		}
	}


	/**
	 * Builds the right menu rows and their heights in display order. Ten rows are fixed; an
	 * eleventh, change password, is added for fee type 0 with account login while logged in,
	 * matching the array size. Headers use the title height, all other rows the item height.
	 */
	private RightMenuItemsObject componentRightMenu() {
		/** 拼接RightMenuItems **/
		RightMenuItemsObject rightMenuItemsObject = new RightMenuItemsObject();
		Resources res = getResources();
		LayoutInflater inflater = LayoutInflater.from(this);
		int titleItemheight = (int) ObveLiaSkinManager.currSkinInfo.MainActivity_MenuTitleHeight;
		int menuItemheight = (int) ObveLiaSkinManager.currSkinInfo.MainActivity_Right_Menu_ItemHeight;
		// 移动用户在线登录时增加修改密码
		int rightMenuItem_count = 10;
		// This condition must match the one around the password row below, or the arrays and the
		// rows filled would disagree in size.
		if (FrameworkInfo.pluginSupportFeeType == 0
				&& FrameworkInfo.loginType == FrameworkInfo.LOGIN_TYPE_ACCOUNT
				&& FrameworkInfo.isLogined()) {
			rightMenuItem_count++;
		}
		// index is advanced before each row is stored, so slot 0 is login, 1 the square header, 2
		// recharge, then the optional password row, then settings and the rest.
		int index = 0;
		View[] rightMenuItemViews = new View[rightMenuItem_count];
		int heights[] = new int[rightMenuItem_count];

		// 登录/注销栏
		View login_view = inflater.inflate(R.layout.right_menu_login_item,null);
		// Row and button both trigger the login action, so a tap anywhere on the row works.
		login_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				rightMenuLoginButtonClicked();
			}
		});
		final Button loginButton = (Button) login_view.findViewById(R.id.loginButton);
		loginButton.setTextColor(Color.WHITE);
		TextView userInfoTextView = (TextView) login_view.findViewById(R.id.userInfo);
		userInfoTextView.setTextSize(fontSize + 1);
		userInfoTextView.setTextColor(right_menu_head_color);
		// Three states: logged in shows logout and the user ID; only the isLogined field set shows
		// login with a guest greeting; neither shows online and offline labels.
		if (FrameworkInfo.isLogined()) {
			loginButton.setText("注销");
			userInfoTextView.setText(FrameworkInfo.pluginUserlID);
		} else {
			// Field and method are read separately; they can differ.
			if (FrameworkInfo.isLogined) {
				loginButton.setText("登录");
				userInfoTextView.setText("游客您好");
			} else {
				loginButton.setText("在线");
				userInfoTextView.setText("离线");
			}
		}
		loginButton.setTextSize(fontSize - 1);
		// Touching the row also animates the button's background.
		login_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				loginButtonTouched(loginButton, ev);
				return false;
			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				rightMenuLoginButtonClicked();
			}
		});
		loginButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				loginButtonTouched(view, ev);
				return false;
			}
		});
		// Login row uses the item height, not the header height.
		rightMenuItemViews[index] = login_view;
		heights[index] = menuItemheight;
		index++;

		// 1
		View item_icon_head_view_1 = inflater.inflate(
				R.layout.right_menu_item_head, null);
		ImageView item_icon_head_1 = (ImageView) item_icon_head_view_1
				.findViewById(R.id.item_icon);
		item_icon_head_1.setBackgroundDrawable(res
				.getDrawable(R.drawable.square));
		TextView right_menu_item_title_1 = (TextView) item_icon_head_view_1
				.findViewById(R.id.right_menu_item_title);
		right_menu_item_title_1.setText("广场");
		right_menu_item_title_1.setTextSize(fontSize);
		right_menu_item_title_1.setTextColor(right_menu_head_color);
		rightMenuItemViews[index] = item_icon_head_view_1;
		heights[index] = titleItemheight;
		index++;

		// 2
		// 充值栏
		View square_content_view_2 = inflater.inflate(R.layout.right_menu_item,	null);
		// Recharge needs the method check for login; otherwise it authenticates or opens login
		// like the login row.
		square_content_view_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (FrameworkInfo.isLogined()) {
					InterfaceRequest.PluginDownloadFile(mInterface,
							mainActivity,
							RequestType.Request_PluginRecharge,
							VersionInfo.PLUGIN_RECHARGE_URL, null,
							ObveLiaGlobal.pageCachePath,
							".cache", true, false,
							false);
				} else {
					if(FrameworkInfo.isLogined) {
						DoAuthenticate();
					}
					else {
						DoPluginLogin();
					}
				}
			}
		});
		TextView square_content_textView_2 = (TextView) square_content_view_2
				.findViewById(R.id.right_menu_item_content);
		square_content_textView_2.setText("充值");
		square_content_textView_2.setTextSize(fontSize);
		rightMenuItemViews[index] = square_content_view_2;
		// index is not advanced here; the password block or the settings header advances it first.
		heights[index] = menuItemheight;

		// 如果是移动用户在登录联网状态下增加修改密码
		if (FrameworkInfo.pluginSupportFeeType == 0
				&& FrameworkInfo.loginType == FrameworkInfo.LOGIN_TYPE_ACCOUNT	&& FrameworkInfo.isLogined()) {
			// Without this row the settings header goes to slot 3; with it, to slot 4.
			index++;
			View square_content_view = inflater.inflate(R.layout.right_menu_item, null);
			square_content_view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					/** 修改密码 **/
					DoModifyPassword();
				}
			});
			TextView square_content_textView = (TextView) square_content_view.findViewById(R.id.right_menu_item_content);
			square_content_textView.setText("修改密码");
			square_content_textView.setTextSize(fontSize);
			rightMenuItemViews[index] = square_content_view;
			heights[index] = menuItemheight;
		}
		// 3
		index++;
		View item_icon_head_view_3 = inflater.inflate(R.layout.right_menu_item_head,null);
		ImageView item_icon_head_3 = (ImageView) item_icon_head_view_3.findViewById(R.id.item_icon);
		item_icon_head_3.setBackgroundDrawable(res.getDrawable(R.drawable.setting));
		TextView right_menu_item_title_3 = (TextView) item_icon_head_view_3.findViewById(R.id.right_menu_item_title);
		right_menu_item_title_3.setText("设置");
		right_menu_item_title_3.setTextSize(fontSize);
		right_menu_item_title_3.setTextColor(right_menu_head_color);
		rightMenuItemViews[index] = item_icon_head_view_3;
		heights[index] = titleItemheight;

		// 无图模式开关
		index++;
		View onImageModeContentView = inflater.inflate(R.layout.right_menu_item, null);

		OnOffButton no_image_mode_button = (OnOffButton) onImageModeContentView.findViewById(R.id.no_image_mode);
		no_image_mode_button.setVisibility(View.VISIBLE);
		// readPageParam.nd 1 means the switch shows on; each click flips it between 1 and 0 and
		// saves the reading settings.
		if (FrameworkInfo.readPageParam.nd == 1) {
			no_image_mode_button.setButtonOn();
		} else {
			no_image_mode_button.setButtonOff();
		}
		// The state is saved on every change, not only when the menu closes.
		no_image_mode_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnOffButton button = (OnOffButton) v;
				if (button.isOff()) {
					button.setButtonOn();
					FrameworkInfo.readPageParam.nd = 1;
				} else {
					button.setButtonOff();
					FrameworkInfo.readPageParam.nd = 0;
				}
				SEEBReadPageGlobalParam.SaveSettingData(FrameworkInfo.readPageParam, mainActivity);								
			}
		});
		TextView onImageModeContentTextView = (TextView) onImageModeContentView.findViewById(R.id.right_menu_item_content);
		onImageModeContentTextView.setText("无图模式");
		onImageModeContentTextView.setTextSize(fontSize);
		rightMenuItemViews[index] = onImageModeContentView;
		heights[index] = menuItemheight;

		// 4
		index++;
		View update_content_view = inflater.inflate(R.layout.right_menu_item, null);
		update_content_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Clearing updateInfo first means a reply without an update object leaves it null,
				// so the handler shows the already-current toast rather than an old dialog.
				FrameworkInfo.updateInfo = null;
				if (FrameworkInfo.isLogined) {
					InterfaceRequest.PluginCheckUpdate(mInterface,
							mainActivity, true, false);
				} else {
					DoPluginLogin();
				}
			}
		});
		TextView update_content_textView = (TextView) update_content_view.findViewById(R.id.right_menu_item_content);
		update_content_textView.setText("检查更新");
		update_content_textView.setTextSize(fontSize);
		rightMenuItemViews[index] = update_content_view;
		heights[index] = menuItemheight;

		// 5
		index++;
		View item_icon_head_view_5 = inflater.inflate(R.layout.right_menu_item_head,null);
		ImageView item_icon_head_5 = (ImageView) item_icon_head_view_5
				.findViewById(R.id.item_icon);
		item_icon_head_5.setBackgroundDrawable(res
				.getDrawable(R.drawable.about));
		TextView right_menu_item_title_5 = (TextView) item_icon_head_view_5
				.findViewById(R.id.right_menu_item_title);
		right_menu_item_title_5.setText("关于");
		right_menu_item_title_5.setTextSize(fontSize);
		right_menu_item_title_5.setTextColor(right_menu_head_color);
		rightMenuItemViews[index] = item_icon_head_view_5;
		heights[index] = titleItemheight;

		// 6
		index++;
		View contact_content_view = inflater.inflate(R.layout.right_menu_item,null);
		contact_content_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (FrameworkInfo.isLogined) {
					InterfaceRequest.PluginDownloadFile(mInterface,
							mainActivity,
							RequestType.Request_PluginFeedback,
							VersionInfo.PLUGIN_FEEDBACK_URL, null,
							ObveLiaGlobal.pageCachePath,
							".cache", true, false,
							false);
				} else {
					DoPluginLogin();
				}
			}
		});
		TextView contact_content_textView = (TextView) contact_content_view.findViewById(R.id.right_menu_item_content);
		contact_content_textView.setText("意见反馈");
		contact_content_textView.setTextSize(fontSize);
		rightMenuItemViews[index] = contact_content_view;
		heights[index] = menuItemheight;

		// 7
		index++;
		View about_content_view = inflater.inflate(R.layout.right_menu_item, null);
		about_content_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				ObveLiaMainActivity.this.startActivity(new Intent(
						mainActivity,
						ObveLiaAboutActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP).setAction(
						Intent.ACTION_VIEW));
			}
		});
		TextView about_content_textView = (TextView) about_content_view.findViewById(R.id.right_menu_item_content);
		about_content_textView.setText("版本信息");
		about_content_textView.setTextSize(fontSize);
		rightMenuItemViews[index] = about_content_view;
		heights[index] = menuItemheight;

		// 8
		index++;
		// Exit asks for confirmation, then finishes this activity and ends the process.
		View exit_content_view = inflater.inflate(R.layout.right_menu_item, null);
		exit_content_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mainActivity);
				builder.setMessage("确认退出？");
				builder.setTitle("提示信息");
				builder.setPositiveButton("取消", null);
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ObveLiaMainActivity.this.finish();
								System.exit(0);
							}
						});
				builder.show();
			}
		});
		TextView exit_content_textView = (TextView) exit_content_view.findViewById(R.id.right_menu_item_content);
		exit_content_textView.setText("退出");
		exit_content_textView.setTextSize(fontSize);
		rightMenuItemViews[index] = exit_content_view;
		heights[index] = menuItemheight;
		/**** 拼接RightMenuItems end **/
		rightMenuItemsObject.setHeights(heights);
		rightMenuItemsObject.setRightMenuItemViews(rightMenuItemViews);
		return rightMenuItemsObject;
	}

	/**
	 * Starts centered and adds the three panes in left, center, right order with their widths.
	 */
	private void addLeftCenterRightView() {
		webView.setCurrent_scrollView_offset(leftMenuWidth);
		webView.setLeftMenuSholdVisibile(!isOnlyRightMenu);
		View[] childView = { leftMenu, centerView, rightMenu };
		scrollView.addAllSubViews(childView, leftMenuWidth, rightMenuWidth);
	}

	/**
	 * Dropping updateInfo makes the next update message report the app as current.
	 */
	private void CancelUpdate() {
		FrameworkInfo.updateInfo = null;
	}

	/**
	 * Centers the scroller, sets the page URL, loads the initial page, then refreshes so the new
	 * URL loads; a null URL changes nothing.
	 */
	private void changeWebviewUrl(String url) {
		if (null != url) {
			webView.setCurrent_scrollView_offset(leftMenuWidth);
			webView.scrollIt(leftMenuWidth, false);
			webView.setCurrPageUrl(url);
			Log.i("tag", "url=" + url);
			CustomWebView.LoadInitPage(webView,this);
			webView.Refresh(true, true);
		}
	}

	/**
	 * Called after login state changes: refreshes push state and right menu, refills the bottom
	 * tabs if empty and logged in, recenters the scroller and repeats the CMCC check if not yet
	 * done.
	 */
	public void UpdateChannelData() {
		ObveLiaLoginActivity.SetPushState(this);
		mainActivity.addRightMenu();
		// When the bookshelf is shown its tab stays selected after the refresh.
		if (bookShelfViewVisible && (null != channelAdapter)) {
			channelAdapter.setCurrentSelectedChannelName(bottomChannelDatas.get(0).getChannelName());
		}
		// Assumes channelAdapter exists whenever the bottom list is non-empty, which initData
		// ensures.
		if ((FrameworkInfo.isLogined)
				&& (null != bottomChannelDatas && bottomChannelDatas.size() > 0)
				&& (channelAdapter.getCount() == 0)) {
			channelAdapter.ResetChannels(bottomChannelDatas);
			channelTab.setAdapter(channelAdapter);
			channelTab.requestLayout();
			channelAdapter.notifyDataSetChanged();
		}
		webView.setCurrent_scrollView_offset(leftMenuWidth);
		webView.scrollIt(webView.getCurrent_scrollView_offset(), false);
		// Differs from the startup check by also requiring that CMCC login has not happened yet.
		if (!FrameworkInfo.isCMCCLogined
				&& null != mProcess
				&& FrameworkInfo.pluginSupportFeeType == 0
				&& FrameworkInfo.isLogined
				&& FrameworkInfo.loginType != FrameworkInfo.LOGIN_TYPE_GUEST) {
			isDoCMCCAuthenticate = true;
			if (!mProcess.CMCCAuthenticate(false, true, false, false)) {
				isDoCMCCAuthenticate = false;
			}
		}
	}

	/**
	 * Adds a downloaded book to the shelf; -1 when there is no shelf or no book. The third
	 * argument is -1, where SetUpdate passes 1 or 0.
	 */
	public int AddNewDownload(BookItemInfo bookItemInfo) {
		if (bookShelfView != null && bookItemInfo != null) {
			return bookShelfView.AddNewBookItem(bookItemInfo, false, -1);
		}
		return -1;
	}

	/**
	 * Records the book's content ID as the last read book, then adds it to the shelf with the
	 * bookmark flag.
	 */
	public int AddSystemBookmark(BookItemInfo bookItemInfo, boolean setSystemBookmark) {
		if (null != bookItemInfo) {
			SharedPreferences reading_history = this.getSharedPreferences("reading_history", MODE_PRIVATE);
			// The default is the key name itself, so the first call finds a different value and
			// writes the ID.
			String reading_history_key = reading_history.getString("reading_history_key", "reading_history_key");
			if (null != reading_history_key && !reading_history_key.equalsIgnoreCase(bookItemInfo.getContentID())) {
				reading_history.edit().putString("reading_history_key", bookItemInfo.getContentID()).commit();
			}
		}
		// The history is written even when there is no shelf view.
		if (bookShelfView != null && bookItemInfo != null) {
			return bookShelfView.AddNewBookItem(bookItemInfo, setSystemBookmark, -1);
		}
		return -1;
	}

	/**
	 * Passes setUpdate as 1 or 0 to the shelf's add call.
	 */
	public int SetUpdate(BookItemInfo bookItemInfo, boolean setUpdate) {
		if (bookShelfView != null && bookItemInfo != null) {
			return bookShelfView.AddNewBookItem(bookItemInfo, false,setUpdate ? 1 : 0);
		}
		return -1;
	}

	/**
	 * Looks up a shelf book by content ID; null without a shelf or ID.
	 */
	public BookItemInfo GetBookItemInfo(String contentID) {
		if (bookShelfView != null && contentID != null) {
			return bookShelfView.GetBookItemInfo(contentID);
		}
		return null;
	}

	/**
	 * 退出应用程序释放资源
	 */
	@Override
	public void onDestroy() {
		// Releases the process, both request interfaces and the shelf view before the base class
		// tears down.
		if (null != mProcess) {
			mProcess.Destroy();
		}
		if (null != mInterface) {
			mInterface.Destroy();
		}
		if (null != bookShelfView)
			bookShelfView.Destroy();
		if (null != imageInterface)
			imageInterface.Destroy();
		super.onDestroy();
	}

	/**
	 * On each resume the back-press window is reset, the shelf list refreshed and the push service
	 * started or stopped from the saved switch.
	 */
	@Override
	public void onResume() {
		super.onResume();
		goHome = false;
		if (bookShelfView != null)
			bookShelfView.UpdateListView(false);

		// Runs before the push switch is read.
		notify_conn();
		SharedPreferences pushSharePreference =null;
		pushSharePreference = context.getSharedPreferences("PushState",MODE_PRIVATE);
		// Defaults to 0, so with no saved value the push service is stopped; values other than 0
		// and 1 leave it as it is.
		int pushSwitchState =pushSharePreference.getInt("pushSwitch", 0);
		Intent intent_send = new Intent(this,PushService.class);
		if(pushSwitchState==1){
			//开启消息推送
			startService(intent_send);
		}else if(pushSwitchState==0){
			//关闭消息推送
			stopService(intent_send);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Back always returns true and is consumed here; other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean superResult = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// First priority: close an open menu.
			boolean processed = ChangeMenuState();
			if (!processed) {
				// Next, leave bookshelf edit mode through its left button.
				if (bookShelfViewVisible && bookShelfView.isEditing) {
					bookShelfView.leftButtonClicked();
				} else if (goHome) {
					goHome = false;
					this.goHomeToast.cancel();
					FrameworkInfo.goHome(mainActivity);
				} else {
					// The toast is created once and reused; its one-second duration matches the
					// delayed message that disarms goHome.
					if (goHomeToast == null) {
						goHomeToast = Toast.makeText(
								ObveLiaMainActivity.this, "再按一次返回桌面",
								Toast.LENGTH_LONG);
					}
					if (goHomeToast != null) {
						goHome = true;
						// Posted with a 1000 ms delay so goHome is cleared and the toast cancelled
						// if no second press comes.
						Message msg = handler.obtainMessage();
						msg.what = MSG_WHAT_FOR_GOHOME;
						handler.sendMessageDelayed(msg, 1000);
						goHomeToast.setDuration(1000);
						goHomeToast.show();
					}
				}
			}
		} else {
			superResult = super.onKeyDown(keyCode, event);
		}
		return superResult;
	}

	/**
	 * The menu key toggles menus: closes one if open, otherwise opens the right menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean processed = ChangeMenuState();
		if (!processed) {
			ShowRightMenu();
		}
		// Returning false keeps Android from showing its own options menu.
		return false;
	}

	/**
	 * Selects a top store channel by index, resets the left menu to its first child and loads that
	 * child's page. Example: index 2 with children B and C loads B's URL and titles the page
	 * "name-B".
	 */
	public void topChannelButtonClicked(ObveLiaChannelData _channelData,
			int screenIndex) {
		String mainTitle;
		// The index given is used to read storeTopChannelDatas, while the channel data passed in
		// builds the left menu and title.
		current_top_item_selected_index = screenIndex;
		current_leftMenu_item_selected_indx = 0; // 第一个首页频道
		String current_channel_url = null;
		// 设置首页频道对应的地址
		ObveLiaChannelData channelData = null;
		current_channel_url = null;
		mainTitle=null;
		// With no matching channel or no children, current_channel_url stays null and
		// changeWebviewUrl leaves the page as it is.
		if (null != storeTopChannelDatas
				&& storeTopChannelDatas.size() > current_top_item_selected_index) {
			channelData = storeTopChannelDatas
					.get(current_top_item_selected_index);
			if (null != channelData
					&& channelData.getChildChannelCount() > current_leftMenu_item_selected_indx) {
				ObveLiaChannelData leftMenuSelectedChannelData = channelData
						.getChildChannelData(current_leftMenu_item_selected_indx);
				if (null != leftMenuSelectedChannelData) {
					mainTitle = channelData.getChannelName();
					current_channel_url = leftMenuSelectedChannelData.getChannelUrl();
					FrameworkInfo.currentCid = getCidFromUrl(leftMenuSelectedChannelData.getChannelUrl());
				}
			}
		}
		// Page loads first, then the title, menus and left-menu visibility follow the new channel.
		changeWebviewUrl(current_channel_url);// 切换频道的时候加载主url
		updateLeftMenuAndTitle(mainTitle, _channelData);// 设置主标题和副标题
		addRightMenu(); // 设置右侧菜单
		webView.setLeftMenuSholdVisibile(!isOnlyRightMenu); // 没有左侧菜单时隐藏
	}

	/**
	 * 底部频道按钮的点击处理
	 **/
	public int channelButtonClicked(ObveLiaChannelData _channelData) {
		// Reset on each tab click; only the search-type branch sets it back to true.
		webView.isExternalPage = false;
		if (null != _channelData) {
			String current_channel_url = _channelData.getChannelUrl();
			String mainTitle = _channelData.getChannelName();
			// 点击了书架
			if ((current_channel_url.equalsIgnoreCase("channel_of_bookshelf"))) {
				// The bookshelf tab needs no network or login: it attaches the shelf once,
				// refreshes it and resizes the web view from the current heights.
				FrameworkInfo.currentCid = "";
				// Covers and list are refreshed only when the shelf was not already showing.
				if (!bookShelfViewVisible && bookShelfView != null) {
					/***** 底部书架对应内容 *****/
					webView.setCurrent_scrollView_offset(leftMenuWidth);
					mainLayout.addView(bookShelfView.GetContentView());
					bookShelfViewVisible = true;
					String downloadImagePath = ObveLiaGlobal.K_DOWNLOAD_PATH
							+ "/seebdownload/downloadimages";
					bookShelfView.resetEditStatus();
					bookShelfView.downloadCoverImage(downloadImagePath);
					bookShelfView.UpdateListView(true);
					bookShelfView.getSerialBooksUpdateInfo();
				}
				// 设置主题标题
				updateLeftMenuAndTitle(mainTitle, _channelData);
				addRightMenu(); // 设置右侧菜单
				webView.setLeftMenuSholdVisibile(!isOnlyRightMenu); // 没有左侧菜单时隐藏
				// Height is plugin height minus title bar, bottom strip and top strip;
				// topTabHeight may be 0 here when the strip was hidden earlier.
				ViewGroup.LayoutParams param = webView.getLayoutParams();
				param.width = ObveLiaGlobal.nPluginWidth;
				param.height = ObveLiaGlobal.nPluginHeight - topBarHeight - bottomTabHeight - topTabHeight;
				webView.setLayoutParams(param);
			} else {
				// 点击网络试图，如果网络无连接，那么提示用户没有网络连接
				boolean isConnected = isNetworkConnected(mainActivity);
				// Web tabs stop here without network and return 0, so the caller knows the tab was
				// not switched.
				if (!isConnected) {
					Toast.makeText(mainActivity, "当前无网络,请检查后重试!",Toast.LENGTH_SHORT).show();
					return 0;
				}
				// Any web tab needs the isLogined field; without it login opens and 0 is returned.
				if (FrameworkInfo.isLogined) {
					String loadingUrl = null;
					// Purchase record tab: needs the isLogined method too, hides the shelf and the
					// top strip, sets the title, and downloads the record page; InterfaceNotify
					// loads it into the web view.
					if (current_channel_url.equalsIgnoreCase(VersionInfo.PLUGIN_PURCHASE_RECORD_URL)) {
						FrameworkInfo.currentCid = "";
						// 弹出登录界面
						if (!FrameworkInfo.isLogined()) {
							// Same authenticate-or-login choice as the login row; 0 is returned
							// either way.
							if (FrameworkInfo.isLogined) {
								DoAuthenticate();
							} else {
								DoPluginLogin();
							}
							return 0;
						}
						// The shelf is removed before the layout resize so the web view shows.
						if (bookShelfViewVisible) {
							mainLayout.removeView(bookShelfView.GetContentView());
							bookShelfViewVisible = false;
						}
						// Zero top height gives the page the strip's room in the height below.
						topTabHeight = 0;
						mainTitle = "我的";
						// 首页频道隐藏
						storeTopHorizontalSlideTab.setVisibility(View.GONE);
						updateLeftMenuAndTitle(mainTitle, null);
						addRightMenu(); // 动态添加右侧的图标
						webView.setLeftMenuSholdVisibile(!isOnlyRightMenu);
						// Example: height 800, title bar 60, bottom 80, top 0 gives a page height
						// of 660.
						ViewGroup.LayoutParams param = webView.getLayoutParams();
						param.width = ObveLiaGlobal.nPluginWidth;
						param.height = ObveLiaGlobal.nPluginHeight - topBarHeight - bottomTabHeight - topTabHeight;
						webView.setLayoutParams(param);
						CustomWebView.LoadInitPage(webView, this);
						webView.setCurrPageUrl(VersionInfo.PLUGIN_PURCHASE_RECORD_URL);
						// 我的
						InterfaceRequest.PluginDownloadFile(mInterface, mainActivity,
								RequestType.Request_PluginGetConsumeHistoryList,
								VersionInfo.PLUGIN_PURCHASE_RECORD_URL, null,
								ObveLiaGlobal.pageCachePath,
								".cache", true,	false, false);
						// Returns before the shared code below, so this tab does not call
						// changeWebviewUrl.
						return 1;
					}
					// 点击了底部的书城频道
					else if (current_channel_url.equalsIgnoreCase("channel_of_store")) {
						// 携带首页频道
						if (null != storeTopChannelDatas
								&& storeTopChannelDatas.size() > current_top_item_selected_index) {
							// Store tab: restores the strip, picks the current top channel and its
							// selected child's URL, and creates the strip adapter if initData
							// skipped it.
							topTabHeight = (int) ObveLiaSkinManager.currSkinInfo.MainActivity_Store_Top_Channel_Height;
							storeTopHorizontalSlideTab.setVisibility(View.VISIBLE);
							storeTopHorizontalSlideTab.setOne_screen_item_count(storeTopChannelDatas.size());
							// 设置首页频道对应的地址
							ObveLiaChannelData channelData = storeTopChannelDatas.get(current_top_item_selected_index);
							mainTitle = channelData.getChannelName();
							_channelData = channelData;
							if (null != channelData
									&& channelData.getChildChannelCount() > current_leftMenu_item_selected_indx) {
								ObveLiaChannelData leftMenuSelectedChannelData = channelData
										.getChildChannelData(current_leftMenu_item_selected_indx);
								if (null != leftMenuSelectedChannelData) {
									FrameworkInfo.currentCid = getCidFromUrl(leftMenuSelectedChannelData.getChannelUrl());
									loadingUrl = leftMenuSelectedChannelData.getChannelUrl();
								}
							}
							// The adapter is missing when startup had no store channels, so it is
							// built on the first store visit.
							if (storeTopChannelAdapter == null) {
								storeTopChannelAdapter = new ChannelAdapterOfStoreTop(storeTopChannelDatas, this, storeTopHorizontalSlideTab);
								storeTopChannelAdapter.setCurrentSelectedChannelName(storeTopChannelDatas.get(0).getChannelName());
								storeTopHorizontalSlideTab.setAdapter(storeTopChannelAdapter);
							}
						}// 没有携带首页频道，跳转到登录界面
						else {
							// No store channels: the login activity opens, while the shared code
							// below still runs with a null URL.
							DoPluginLogin();
						}
					} else { // 其他频道（如搜索）
						// Other tabs, such as search, are marked external and load their own URL
						// without the top strip.
						webView.isExternalPage = true;
						FrameworkInfo.currentCid = "";
						topTabHeight = 0;
						// 首页频道隐藏
						storeTopHorizontalSlideTab.setVisibility(View.GONE);
						loadingUrl = _channelData.getChannelUrl();
					}
					// Shared tail for store and other tabs: hide the shelf, load the URL, rebuild
					// title and menus, and resize the page.
					if (bookShelfViewVisible) {
						/**** 用户点击了除了书架频道之外的其他地方 ****/
						mainLayout.removeView(bookShelfView.GetContentView());
						bookShelfViewVisible = false;
					}
					// 设置主题标题，动态改变webview中内容
					changeWebviewUrl(loadingUrl);
					// _channelData may now be the store channel chosen above, so the left menu
					// shows its children.
					updateLeftMenuAndTitle(mainTitle, _channelData);
					addRightMenu(); // 设置右侧菜单
					webView.setLeftMenuSholdVisibile(!isOnlyRightMenu);
					// Resize follows the height changes made in the branch above.
					ViewGroup.LayoutParams param = webView.getLayoutParams();
					param.width = ObveLiaGlobal.nPluginWidth;
					param.height = ObveLiaGlobal.nPluginHeight - topBarHeight - bottomTabHeight - topTabHeight;
					webView.setLayoutParams(param);
				} // 不是登陆状态
				else {
					// Not logged in at all: open login and report the tab as not switched.
					DoPluginLogin();
					return 0;
				}
			}
		}
		return 1;
	}

	public String getCidFromUrl(String url) {
		String cid = "";
		// Null or empty URLs give an empty string, so callers can store the result directly.
		if (url != null && url.length() > 0) {
			int index = url.indexOf("cid=");
			// A match at position 0 is skipped too, so a string that starts with "cid=" yields "".
			if (index > 0) {
				String tempString = url.substring(index);
				int index2 = tempString.indexOf("&");
				int index3 = tempString.indexOf("=");
				if (index2 > 0) {
					cid = tempString.substring(index3 + 1, index2);
				} else {
					cid = tempString.substring(index3 + 1, tempString.length());
				}
			}
		}
		return cid;
	}

	/**
	 * Posts MSG_WHAT_FOR_LOGIN instead of touching views here, so the rebuild runs on the
	 * handler's thread.
	 */
	public void UpdateLoginState() {
		Message msg = handler.obtainMessage();
		msg.what = MSG_WHAT_FOR_LOGIN;
		handler.sendMessage(msg);
	}

	/**
	 * Result of a CMCC authentication by the process object. Success with tabs built posts the
	 * channel message; success without them posts the login message; a non-zero result only clears
	 * the flag.
	 */
	@Override
	public void ProcessNotify(ObveLiaCommonProcess theInstance,
			int requestType, int nResult) {
		// The authentication finished whatever the result, so the in-progress flag drops.
		isDoCMCCAuthenticate = false;
		if (nResult == 0) {
			if (channelAdapter != null) {
				Message msg = handler.obtainMessage();
				msg.what = MSG_WHAT_FOR_CHANNEL;
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage();
				msg.what = MSG_WHAT_FOR_LOGIN;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Set only when a start image download began in onCreate.
	 */
	private ServerInterface imageInterface;

	/**
	 * Callback for every request made with either interface. Only completed requests with result 0
	 * are handled, by request type; afterwards any waiting book order state is reported to the
	 * reading engine.
	 */
	@Override
	public void InterfaceNotify(ServerInterface theInterface,
			NetworkDelegate.NetworkState nNetworkState, int nResultCode, int requestType,
			byte[] data, int dataLen, String fileName,
			Header[] receivedHeaders) {
		switch (nNetworkState) {
		case NetworkState_Complete: {
			// Non-zero result codes and other network states fall through to the book order check
			// below.
			if (nResultCode == 0) {
				switch (requestType) {
				case RequestType.Request_PluginFeedback: {
					if (fileName != null) {
						startActivity(new Intent(this,
								ObveLiaBookDetailActivity.class)
								.putExtra("contenturl",
										VersionInfo.PLUGIN_FEEDBACK_URL)
								.putExtra("contentfile", "file://" + fileName)
								.putExtra("contentname", "反馈")
								.setAction(Intent.ACTION_VIEW)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
					break;
				}
				// Generic page download: the pending request URL, if any, becomes the context URL
				// once before the cached file is shown in the web view.
				case RequestType.Request_DownloadFile:
					if (null != fileName) {
						// Clearing currRequestUrl after use keeps a later download from setting
						// the same context again.
						if (null != ServerInterface.currRequestUrl) {
							ServerInterface.SetContextUrlInfo(this,
									ServerInterface.currRequestUrl, false);
							ServerInterface.currRequestUrl = null;
						}
						webView.loadUrl("file://" + fileName);
					}

					break;
				// The page URL is set again before loading so the web view records the record page
				// as current.
				case RequestType.Request_PluginGetConsumeHistoryList: {
					if (fileName != null) {
						webView.setCurrPageUrl(VersionInfo.PLUGIN_PURCHASE_RECORD_URL);
						webView.loadUrl("file://" + fileName);
					}
					break;
				}
				// Opens a comment page built from the comment URL parts, with the chapter name
				// URL-encoded in UTF-8.
				case RequestType.Request_PluginGetComment: {
					if (fileName != null) {
						String encodeChapterName = null;
						try {
							// UTF-8 is always supported, so the catch is not expected to run;
							// encodeChapterName would then stay null.
							encodeChapterName = URLEncoder.encode(
									VersionInfo.PLUGIN_COMMENT_CHAPTERNAME,
									"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// No CLEAR_TOP here, unlike several other detail pages, and openNewPage is
						// passed as "false".
						startActivity(new Intent(this,
								ObveLiaBookDetailActivity.class)
								.putExtra(
										"contenturl",
										VersionInfo.PLUGIN_COMMENT_URL
												+ VersionInfo.PLUGIN_COMMENT_ID
												+ VersionInfo.PLUGIN_COMMENT_CHAPTERIDKEY
												+ VersionInfo.PLUGIN_COMMENT_CHAPTERID
												+ VersionInfo.PLUGIN_COMMENT_CHAPTERNAMEKEY
												+ encodeChapterName
												+ VersionInfo.PLUGIN_COMMENT_CHAPTERINDEXKEY
												+ VersionInfo.PLUGIN_COMMENT_CHAPTERINDEX)
								.putExtra("contentfile", "file://" + fileName)
								.putExtra("openNewPage", "false")
								.setAction(Intent.ACTION_VIEW));
					}
					break;
				}
				// The login, password, recharge and help cases each open the downloaded file in a
				// detail activity with their own URL and title.
				case RequestType.Request_PluginLogin: {
					if (fileName != null) {
						startActivity(new Intent(this,
								ObveLiaBookDetailActivity.class)
								.putExtra("contenturl",
										VersionInfo.PLUGIN_LOGIN_URL)
								.putExtra("contentfile", "file://" + fileName)
								.putExtra("contentname", "登录")
								.setAction(Intent.ACTION_VIEW));
					}
					break;
				}
				case RequestType.Request_PluginModifyPassword: {
					if (fileName != null) {
						startActivity(new Intent(this,
								ObveLiaBookDetailActivity.class)
								.putExtra("contenturl",
										VersionInfo.PLUGIN_MODIFYPASSWORD_URL)
								.putExtra("contentfile", "file://" + fileName)
								.putExtra("contentname", "修改密码")
								.setAction(Intent.ACTION_VIEW));
					}
					break;

				}
				case RequestType.Request_PluginRecharge: {
					if (fileName != null) {
						startActivity(new Intent(this,
								ObveLiaBookDetailActivity.class)
								.putExtra("contenturl",
										VersionInfo.PLUGIN_RECHARGE_URL)
								.putExtra("contentfile", "file://" + fileName)
								.putExtra("contentname", "充值")
								.setAction(Intent.ACTION_VIEW)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
					break;
				}
				case RequestType.Request_PluginToHelpPage: {
					if (fileName != null) {
						startActivity(new Intent(this,
								ObveLiaBookDetailActivity.class)
								.putExtra("contenturl",
										VersionInfo.PLUGIN_HELP_PAGE_URL)
								.putExtra("contentfile", "file://" + fileName)
								.putExtra("contentname", "帮助")
								.setAction(Intent.ACTION_VIEW)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
					break;
				}
				// Parses the version check reply as UTF-8 JSON; errors at any step are swallowed
				// and simply end processing.
				case RequestType.Request_PluginCheckUpdate:
					if (data != null && dataLen > 0) {
						String result = null;
						try {
							// A decoding error leaves result null and the reply is ignored.
							result = new String(data, "UTF-8");
						} catch (Exception e) {
						}
						if (result != null) {
							try {
								// A reply that is not valid JSON throws into the outer catch, so
								// no message is sent.
								JSONObject json = new JSONObject(result);
								if (json != null) {
									try {
										JSONObject jsonData = json.getJSONObject("data");
										if (jsonData != null) {
											JSONObject jsonUpdate = jsonData.getJSONObject("update");
											if (jsonUpdate != null) {
												FrameworkInfo.UpdateInfo updateInfo = new FrameworkInfo.UpdateInfo();
												if (updateInfo != null) {
													// updateInfo is published once "isForce" and "url"
													// are parsed; a reply lacking either leaves it null.
													// If a later getString throws, it stays with only the
													// earlier fields set. A null message then falls back
													// to the handler's default text. forceUpdate becomes
													// true only when "isForce" is not "0".
													String forceString = jsonUpdate.getString("isForce");
													// Example: "isForce" "1" or "true" gives a forced
													// update, "0" an optional one.
													if (forceString != null
															&& !forceString.equalsIgnoreCase("0")) {
														updateInfo.forceUpdate = true;
													}
													updateInfo.updateUrl = jsonUpdate.getString("url");
													FrameworkInfo.updateInfo = updateInfo;
													updateInfo.updateVersion = jsonUpdate.getString("versionNo");
													updateInfo.updateMessage = jsonUpdate.getString("message");
												}
											}
										}
									} catch (Exception e) {
									}
									// 没有status字段时不提示
									json.getLong("status");
									// Reached only when "status" was read without throwing; the
									// handler then shows either the update dialog or the
									// up-to-date toast.
									Message msg = handler.obtainMessage();
									msg.what = MSG_WHAT_FOR_UPDATE;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
							}
						}
					}
					break;
				// Opens the updated book's detail page, building its URL from the server URL and
				// the book ID held by the login activity.
				case RequestType.Request_Notification:
					if (fileName != null) {
						startActivity(new Intent(this,ObveLiaBookDetailActivity.class)
								.putExtra("contenturl", VersionInfo.PLUGIN_SERVER_URL + "template/content/book_detail.vhtml?id=" + ObveLiaLoginActivity.bookid)
								.putExtra("contentfile", "file://" + fileName)
								.putExtra("contentname", "书籍更新")
								.setAction(Intent.ACTION_VIEW)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
					break;
					
				default:
					break;
				}
			}
			break;
		}
		default:
			break;
		}
		
		// 如果网络请求完成，但是书还没有下载，那么通知阅读引擎给出提示
		// 先要判断阅读引擎是不是有状态在等待
		if (ObveLiaBookRead.orderState == -1) {
			// Runs after every notification regardless of state or result: a waiting order state
			// of -1 is reported to the reading engine if one exists.
			if (null != ObveLiaBookRead.theBookRead) {
				ObveLiaBookRead.theBookRead.ReceivedNetworkData(905,0,null,0,false);
			}
			// Reset even when no reader exists, so the report happens at most once per waiting
			// state.
			ObveLiaBookRead.orderState = 0;
		}
	}
}
