/*
 * Startup and login screen that runs startup, sign-in and the update check, then hands over to
 * ObveLiaMainActivity. On first start onCreate seeds bundled resources and resets the stored
 * server address after a client version change, then runs doStart, either at once or after the
 * start image. doStart may ask about network use before doInit, which either authenticates through
 * ObveLiaCommonProcess or shows the login view. Results come back through ProcessNotify, which
 * picks the update dialog, a resource update or the main screen. View swaps, dialogs and hand-over
 * all go through messages to one Handler, so the screen state in viewType and the two views is
 * changed on the main thread.
 */
package com.obvelia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrevik.FrameworkInfo;
import com.talrevik.InterfaceRequest;
import com.talrevik.RequestType;
import com.talrevik.ServerInterface;
import com.talrevik.VersionInfo;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ObveLiaLoginActivity extends ObveLiaBaseActivity implements ObveLiaCommonProcess.ObveLiaCommonProcessDelegate {
	/**
	 * Copied from the launching intent's extras in onCreate; a missing key leaves null here,
	 * because Bundle.getString returns null for an absent key.
	 */
	static String contentname = "";
	static String bookid = "";
	static String userinfo = "";
	static String buyflag = "";
	static String chapterid = "";
	static String contenturl = "";
	static String contenttype = "";
	static String feeChapterid = "";

	/**
	 * Created in onCreate with this activity as its delegate, so ObveLiaCommonProcess reports
	 * request results through ProcessNotify.
	 */
	private ObveLiaCommonProcess mProcess = null;
	private LinearLayout mLayout = null;
	private ObveLiaUserLoginView loginView = null;
	private ObveLiaUserRegistView registView = null;

	/**
	 * 1: login
	 * 2: regist
	 */
	private int viewType = 0;
	/**
	 * Message arg1 selects the action: 0 hides login, 1 shows login (dropping any register view),
	 * 2 swaps login for register, 3 shows the update dialog, 4 opens the main screen, 5 asks about
	 * network use, 6 ends the start-image delay.
	 */
	private Handler handler = null;
	private ImageView startImage = null;
	public static ServerInterface mInterface =null;
	private ObveLiaLoginActivity thisInstance = null;
	private ObveLiaServerAddress serverAddress = null;

	/**
	 * FrameworkInfo.pushSwitch of -1 means nothing is pending; any other value is saved once to
	 * the "PushState" preferences and then reset to -1, so repeated calls do not write it again.
	 */
	public static void SetPushState(Context context) {
		if (FrameworkInfo.pushSwitch != -1) {
			String key = "pushSwitch";
			SharedPreferences myPrefs = context.getSharedPreferences("PushState", Context.MODE_PRIVATE);
        	SharedPreferences.Editor editor = myPrefs.edit();

        	editor.putInt(key, FrameworkInfo.pushSwitch);
        	editor.commit();
        	FrameworkInfo.pushSwitch = -1;
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate so the flag is already in place while the base class's
    	// onCreate runs.
    	initGlobalParams = false;
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.obvelia_activity_login);
        thisInstance = this;

        mProcess = new ObveLiaCommonProcess(this, this);
        // Automatic authentication is off here because doInit or ProcessNotify start
        // ObveLiaAuthenticate themselves once a server URL is known.
        if (mProcess != null) {
        	mProcess.SetAutoPluginAuthenticate(false);
        }

        boolean firstStart = false;
        boolean processBuiltInBook = false;
        Bundle bundle = this.getIntent().getExtras();
        // Without extras every static field keeps its previous value, viewType stays 0 and
        // firstStart stays false.
        if (bundle != null) {
        	contentname = bundle.getString("contentname");
            bookid = bundle.getString("bookid");
            buyflag = bundle.getString("buyflag");
            chapterid = bundle.getString("chapterid");
            contenturl = bundle.getString("contenturl");
            contenttype = bundle.getString("contenttype");
            feeChapterid = bundle.getString("feeChapterid");
            viewType = bundle.getInt("viewtype");

            firstStart =  bundle.getBoolean("firstStart");
            FrameworkInfo.firstStart = firstStart;
        }

		startImage = null;
        Bundle setBundle = null;
        // Only a first start passes the launch extras to InitGlobalParams; other launches pass
        // null.
        if (firstStart) {
        	setBundle = bundle;
        }

        FrameworkInfo.InitGlobalParams(this, setBundle);
        if (firstStart) {
            String filesDir = this.getFilesDir().getAbsolutePath();
            String resourceFilesDir = filesDir + "/resources";

            File file = new File(resourceFilesDir);
            boolean doResource = false;
            // Resources are seeded when the resources directory had to be created or when the
            // "initialized" flag is still unset; the flag is written at once, so this happens only
            // once per install unless the preferences are cleared.
            SharedPreferences myPrefs = this.getSharedPreferences("ResourceState", MODE_PRIVATE);;
            if (file.exists() == false) {
            	file.mkdir();

            	doResource = true;
            	myPrefs.edit().putBoolean("initialized", true).commit();
            } else {
	        	boolean initialized = myPrefs.getBoolean("initialized", false);
	        	if (initialized == false) {
	            	doResource = true;
	            	myPrefs.edit().putBoolean("initialized", true).commit();
	            }
            }

        	// Copies the raw resources into the files directory, records the bundled
        	// resourceVersion and saves user info; processBuiltInBook then makes
        	// ProcessBuiltInBook run after the layout setup below.
        	if (doResource == true) {
                processBuiltInBook = true;
        		FrameworkInfo.ProcessResourceData(this, resourceFilesDir + "/nd_banner.jpg", R.raw.nd_banner, false, null, true);
        		FrameworkInfo.ProcessResourceData(this, resourceFilesDir + "/nd_book.jpg", R.raw.nd_book, false, null, true);
        		FrameworkInfo.ProcessResourceData(this, resourceFilesDir + "/nd_double.jpg", R.raw.nd_double, false, null, true);
        		FrameworkInfo.ProcessResourceData(this, resourceFilesDir + "/obvelia_actions.js", R.raw.obvelia_actions, false, null, true);
        		FrameworkInfo.ProcessResourceData(this, resourceFilesDir + "/initpage.htm", R.raw.initpage, false, null, true);

        		FrameworkInfo.ProcessResourceData(this, filesDir + "/resources.zip", R.raw.resources, true, filesDir, true);

        		FrameworkInfo.resourceVersion = this.getString(R.string.resourceVersion);

        		FrameworkInfo.saveUserInfo(this);
        	}

        	// When a stored address exists and the recorded version is missing or differs from
        	// PLUGIN_CLIENT_VERSION, serverAddress.data is deleted and the current version
        	// recorded. With no stored address, the version is recorded only if none is stored.
        	serverAddress = ObveLiaCommonProcess.ProcessServerAddress(this, null);
			String key = "routerServerAddressVersion";
			myPrefs = this.getSharedPreferences("ServerAddress", MODE_PRIVATE);;
        	String serverAddressversion = myPrefs.getString(key, null);;
			if (serverAddress != null) {
				if ((serverAddressversion == null) || (serverAddressversion.equalsIgnoreCase(VersionInfo.PLUGIN_CLIENT_VERSION) == false)) {
					String filePathName = this.getFilesDir().getAbsolutePath() + "/" + "serverAddress.data";
			    	File addressFile = new File(filePathName);
			    	addressFile.delete();

					myPrefs.edit().putString(key, VersionInfo.PLUGIN_CLIENT_VERSION).commit();
	        	}

				// Cleared so doInit and ProcessNotify reload the address instead of using the one
				// read here before its file may have been deleted.
				serverAddress = null;
			} else {
				if (serverAddressversion == null) {
					myPrefs.edit().putString(key, VersionInfo.PLUGIN_CLIENT_VERSION).commit();
				}
			}

        	// show the downloaded start image, if there is one
            int startImageHeight = (int)(160 * ObveLiaSkinManager.SCALE_RATIO);
            resourceFilesDir = filesDir + "/torsarioStartImage.png";
            File imageFile = new File(resourceFilesDir);
	        if (imageFile.exists()) {
                // The image height is 160 times SCALE_RATIO; with a ratio of 1.5 it is 240.
                startImage = ObveLiaImage.GetImageView(this, 0, resourceFilesDir, startImageHeight);
	        }
        }

        // Runs only when resources were seeded above.
        if (processBuiltInBook == true) {
        	FrameworkInfo.ProcessBuiltInBook(this);
        }

        // The root layout is resized to the global plugin width and height before any view is
        // added.
        mLayout = (LinearLayout) findViewById(R.id.LinearLayoutLogin);
        if (mLayout != null) {
    		ViewGroup.LayoutParams param = mLayout.getLayoutParams();
        	param.width = ObveLiaGlobal.nPluginWidth;
        	param.height = ObveLiaGlobal.nPluginHeight;
        	mLayout.setLayoutParams(param);
        }

        handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int nViewType = msg.arg1;

				switch (nViewType) {
				// Taken when ShowLoginView(false) drops viewType from 1 to 0.
				case 0:
					mLayout.removeView(loginView.contentView);
					break;
				// Reached from ShowLoginView or from ShowRegistView(false); the register view is
				// removed and released before login is re-added.
				case 1:
					if (registView != null) {
						mLayout.removeView(registView.contentView);
						registView = null;
					}

					mLayout.addView(loginView.contentView);
					break;
				case 2:
					mLayout.removeView(loginView.contentView);
					mLayout.addView(registView.contentView);
					break;
				// Built on the main thread from FrameworkInfo.updateInfo, using its own message
				// when it has one, else a built-in one for the forced or optional case.
				case 3: {
						AlertDialog.Builder builder = new AlertDialog.Builder(thisInstance);
				        if (builder != null) {
				        	String message = null;

							builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface arg0) {
									CancelUpdate();
								}
							});

				        	if (FrameworkInfo.updateInfo.updateMessage != null) {
				        		message = FrameworkInfo.updateInfo.updateMessage;
				        	} else {
				        		if (FrameworkInfo.updateInfo.forceUpdate) {
				        			message = "发现新版本，需要升级后才能继续使用!";
				        		} else {
				        			message = "发现新版本，是否现在升级？";

				        			// Only an optional update gets this button; like cancelling
				        			// the dialog, it goes through CancelUpdate, which records the
				        			// version as skipped.
				        			builder.setPositiveButton("不再提示", new DialogInterface.OnClickListener() {
				     					public void onClick(DialogInterface dialog, int which) {
				     						CancelUpdate();
				     					}
				     				});
				        		}
				        	}

				        	builder.setMessage(message);
				     		builder.setTitle("升级提示");
				     		// Confirming opens the update URL in a browser and then ends the whole
				     		// process, for both forced and optional updates.
				     		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				     			public void onClick(DialogInterface dialog, int which) {
				     				FrameworkInfo.startBrowser(thisInstance, FrameworkInfo.updateInfo.updateUrl);
				     				FrameworkInfo.updateInfo = null;
				     				finish();
				     			    System.exit(0);
				     			}
				     		});

				     		builder.show();
				     	}
					}
					break;
				case 4:
					showMainActivity();
					break;
				// A result of 1 stores "0" under showUseNetworkDialog so doStart never asks again,
				// then continues with doInit; any other result skips startup and opens the main
				// screen.
				case 5:
					int ret = FrameworkInfo.ShowBlockDialog(thisInstance, 2);
					if (ret == 1) {
						String key = "showUseNetworkDialog";
				    	SharedPreferences myPrefs = context.getSharedPreferences("TorsaRio", MODE_PRIVATE);
				    	myPrefs.edit().putString(key, "0").commit();

						doInit();
					} else {
						showMainActivity();
					}
					break;
				case 6:
					// Back during the start image finishes this screen, or its host when it is
					// embedded: then the user has left and nothing starts.
					if (!isFinishing() && (getParent() == null || !getParent().isFinishing())) {
						doStart();
					}
					break;
				}
			}
		};

        // FrameworkInfo.showSendSMSDialog becomes 1 only when the resource flag is "1" and the
        // preference has never been written; showMainActivity consumes it.
        String showSendSMSDialog = this.getString(R.string.showSendSMSDialog);
        if ((showSendSMSDialog != null) && (showSendSMSDialog.equals("1"))) {
	        String key = "showSendSMSDialog";
        	SharedPreferences myPrefs = this.getSharedPreferences("TorsaRio", MODE_PRIVATE);
	        String value = myPrefs.getString(key, null);

	        if (value == null) {
	        	FrameworkInfo.showSendSMSDialog = 1;
	        }
        }

        // With a start image, doStart runs 5000 ms later unless the user has left by then. The
        // timer thread cannot touch views, so it posts message 6 instead of calling doStart itself.
        if (startImage != null) {
    		mLayout.addView(startImage);
            TimerTask startTask = new TimerTask() {
                public void run() {
                	Message msg = handler.obtainMessage();
                	msg.arg1 = 6;
        			handler.sendMessage(msg);
                }
            };

            Timer startTimer = new Timer();
            startTimer.schedule(startTask, 5000);
        } else {
        	doStart();
        }
    }

    public void goBack() {
    	finish();
    }

    /**
     * The network-use question is asked only when the resource flag is "1" and no answer is
     * stored; it is posted 500 ms later and doInit is then left to message 5.
     */
    private void doStart() {
        boolean usedNetwork = false;
        String showUseNetworkDialog = this.getString(R.string.showUseNetworkDialog);
        if ((showUseNetworkDialog != null) && (showUseNetworkDialog.equals("1"))) {
	        String key = "showUseNetworkDialog";
        	SharedPreferences myPrefs = this.getSharedPreferences("TorsaRio", MODE_PRIVATE);
	        String value = myPrefs.getString(key, null);

	        if (value == null) {
	        	usedNetwork = true;

	        	Message msg = handler.obtainMessage();
            	msg.arg1 = 5;
                handler.sendMessageDelayed(msg, 500);	// delay to display
	        }
        }

        if (usedNetwork == false) {
        	doInit();
        }
    }

    /**
     * viewType 0 means an automatic start; any other value from the intent goes straight to the
     * login form without contacting the server here.
     */
    private void doInit() {
    	if (viewType == 0) {
    		if (mProcess != null) {
    			// use the stored server address if there is one, otherwise ask for it
    			serverAddress = ObveLiaCommonProcess.ProcessServerAddress(this, null);
    	        String url = ObveLiaServerAddress.GetServerUrl(serverAddress);
        		if ((url != null) && (url.length() > 0)) {
        			VersionInfo.SetSeverAddress(url);
        			mProcess.ObveLiaAuthenticate(false);
        		} else {
        			mProcess.ObveLiaGetServerAddress(false);
        		}
    		}
    	} else {
    		loginView = new ObveLiaUserLoginView(this);
       	 	if ((loginView != null) && (loginView.contentView != null)) {
       	 		mLayout.addView(loginView.contentView);
       	 	}
    	}
    }

    /**
     * Shows the SMS confirmation at most once: it needs flag value 1, fee type 0 and a logged-in
     * user, and sets the flag to 2 first.
     */
    private void showMainActivity() {
    	if ((FrameworkInfo.showSendSMSDialog == 1) && (FrameworkInfo.pluginSupportFeeType == 0) && (FrameworkInfo.isLogined == true)) {
    		FrameworkInfo.showSendSMSDialog = 2;

			FrameworkInfo.ConfirmSendSMSMessage(thisInstance, null, null, true, true);
    	}

    	// With no main screen yet, a new one is started with the content name; otherwise the
    	// existing one gets its right menu and, after an automatic start, fresh channel data.
    	if (ObveLiaMainActivity.mainActivity == null) {
    		thisInstance.startActivity(new Intent(getApplicationContext(), ObveLiaMainActivity.class)
    		.setAction(Intent.ACTION_VIEW)
    		.putExtra("Text", contentname)
    		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    	} else {
    		ObveLiaMainActivity.mainActivity.addRightMenu();
    		if (viewType == 0) {
    			ObveLiaMainActivity.mainActivity.UpdateChannelData();
    		}
    	}

    	// This screen always closes, whichever branch ran.
    	finish();
    }

    /**
     * Handles declining an update. If updateInfo is missing or optional, its version is stored as
     * skipped and, unless a resource update starts, the main screen is opened. A forced update
     * ends the process instead.
     */
    private void CancelUpdate() {
    	if ((FrameworkInfo.updateInfo == null) || (FrameworkInfo.updateInfo.forceUpdate == false)) {
    		if (FrameworkInfo.updateInfo != null) {
    			FrameworkInfo.updateVersion = FrameworkInfo.updateInfo.updateVersion;
    			FrameworkInfo.showUpdateMessage = false;
    			FrameworkInfo.saveUserInfo(this);
    			FrameworkInfo.updateInfo = null;
    		}

			boolean result = UpdateResource();
			if (result == false) {
				// With a main screen already present and a manual login, nothing more is posted,
				// so the screen stays as it is.
				if ((ObveLiaMainActivity.mainActivity == null) || (viewType == 0)) {
		        	Message msg = handler.obtainMessage();
		        	msg.arg1 = 4;
		        	handler.sendMessage(msg);
				}
			}
    	} else {
    		FrameworkInfo.updateInfo = null;

    		finish();
		    System.exit(0);
    	}
    }

    /**
     * Starts a resource update only when the offered URL and version are non-empty and the local
     * version is null or different; local "3" with offered "3" starts nothing, clears resourceInfo
     * and returns false.
     */
    private boolean UpdateResource() {
		boolean result = false;

    	if ((FrameworkInfo.resourceInfo != null) &&
    			(FrameworkInfo.resourceInfo.resourceUrl != null) &&
    			(FrameworkInfo.resourceInfo.resourceUrl.length() > 0) &&
    			(FrameworkInfo.resourceInfo.resourceVersion != null) &&
    			(FrameworkInfo.resourceInfo.resourceVersion.length() > 0) &&
    			((FrameworkInfo.resourceVersion == null) ||
    					(FrameworkInfo.resourceVersion.equals(FrameworkInfo.resourceInfo.resourceVersion) == false))) {
    		mProcess.PluginUpdateResource();
    		result = true;
    	} else {
    		FrameworkInfo.resourceInfo = null;
    	}

    	return result;
    }

    /**
     * Lets ObveLiaCommonProcess release its resources before the activity's own teardown.
     */
    public void onDestroy() {
        if (mProcess != null) {
        	mProcess.Destroy();
        }

        super.onDestroy();
    }

    /**
     * Called with viewType 1 and false, this hides login and drops to state 0; ShowLoginView(true)
     * while already in state 1 does nothing. From any other state the login view is built once and
     * shown via message 1.
     */
    public void ShowLoginView(boolean showView) {
    	if (viewType == 1) {
    		if (showView == false) {
    			viewType = 0;

	        	Message msg = handler.obtainMessage();
	        	msg.arg1 = viewType;
	        	handler.sendMessage(msg);
    		}
    	} else {
    		viewType = 1;
        	if (loginView == null) {
        		loginView = new ObveLiaUserLoginView(this);
        	}
    	 	if ((loginView != null) && (loginView.contentView != null)) {
	        	Message msg = handler.obtainMessage();
	        	msg.arg1 = viewType;
	        	handler.sendMessage(msg);
    	 	}
    	}
    }

    /**
     * Same pattern one level up: leaving state 2 returns to login via message 1, otherwise the
     * register view is built once with enterViewType and swapped in via message 2.
     */
    public void ShowRegistView(boolean showView, int enterViewType) {
    	if (viewType == 2) {
    		if (showView == false) {
    			viewType = 1;

	        	Message msg = handler.obtainMessage();
	        	msg.arg1 = viewType;
	        	handler.sendMessage(msg);
    		}
    	} else {
    		viewType = 2;
    		if (registView == null) {
    			registView = new ObveLiaUserRegistView(this, enterViewType);
    		}
    		if ((registView != null) && (registView.contentView != null)) {
	        	Message msg = handler.obtainMessage();
	        	msg.arg1 = viewType;
	        	handler.sendMessage(msg);
    		}
    	}
    }

    /**
     * Checks user name, then password, then, when reset is non-null (the registration form), the
     * confirmation; the first failure shows its message and stops. For example "abc" with
     * confirmation "abd" fails the last check.
     */
    public void DoRequest(boolean regist, String name, String passwd, String reset,
    		DialogInterface.OnClickListener buttonListener, DialogInterface.OnClickListener buttonListenerNo) {
    	if (mProcess != null) {
    		boolean result = false;
    		if ((name == null) || (name.length() <= 0)) {
    			FrameworkInfo.ShowDialog(this, "请输入用户名", "提示信息", "确定", null, buttonListener, buttonListenerNo);
    		} else if ((passwd == null) || (passwd.length() <= 0)) {
    			FrameworkInfo.ShowDialog(this, "请输入密码", "提示信息", "确定", null, buttonListener, buttonListenerNo);
    		} else {
    			result = true;
    			if (reset != null) {
    				if (reset.length() <= 0) {
    					result = false;
    		    		FrameworkInfo.ShowDialog(this, "请输入确认密码", "提示信息", "确定", null, buttonListener, buttonListenerNo);
    				} else if (passwd.compareTo(reset) != 0) {
    					result = false;
    		    		FrameworkInfo.ShowDialog(this, "密码和确认密码不一致，请重新输入", "提示信息", "确定", null, buttonListener, buttonListenerNo);
    				}
    			}
    		}

    		// Credentials are stored in FrameworkInfo before the request, with login type set to
    		// account.
    		if (result) {
    			FrameworkInfo.userAccount = name;
    			FrameworkInfo.userPassword = passwd;
    			FrameworkInfo.loginType = FrameworkInfo.LOGIN_TYPE_ACCOUNT;
    			InterfaceRequest.Authenticate(mProcess.GetServerfInterface(), mProcess, regist, true, true, true);
    		}
    	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Back on the register screen swaps back to login at once and consumes the key; every other
     * key, and Back elsewhere, goes to the base class.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		if ((keyCode == KeyEvent.KEYCODE_BACK) && (viewType == 2)) {
			mLayout.removeView(registView.contentView);
			registView = null;
			mLayout.addView(loginView.contentView);
			viewType = 1;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

    /**
     * Called by ObveLiaCommonProcess after a request. A failed authentication may be retried and
     * return early; otherwise the progress dialog is hidden and the update, resource and
     * main-screen steps below run.
     */
    public void ProcessNotify (ObveLiaCommonProcess theInstance, int requestType, int nResult) {
    	if (mProcess != null) {
    		switch (requestType) {
	    	case RequestType.Request_PluginAuthenticate:
	    		// not logged in: retry with the next server address
	    		if ((FrameworkInfo.isLogined == false) && (nResult == -1)) {
		    		// With no address loaded yet it is read from storage and its index reset to 0
		    		// before asking for a URL; an empty URL ends the retries.
		    		if (serverAddress == null) {
		    			serverAddress = ObveLiaCommonProcess.ProcessServerAddress(this, null);
	    				if (serverAddress != null) {
	    					serverAddress.index = 0;
	    				}
	    			}
	        		String url = ObveLiaServerAddress.GetServerUrl(serverAddress);
	        		if ((url != null) && (url.length() > 0)) {
	        			VersionInfo.SetSeverAddress(url);
	        			mProcess.ObveLiaAuthenticate(false);
	        			return;
	        		}
				}

	    		// Reached after a successful or final authentication, so any pending push setting
	    		// is saved then.
	    		SetPushState(this);
	    		break;
	    	}

    		ServerInterface mInterface = mProcess.GetServerfInterface();
			if (mInterface != null) {
				mInterface.HideDialog();
			}
    	}

    	// A forced update is always shown. An optional one is shown when showUpdateMessage is set
    	// or its version differs from the skipped one: offered "2.1" with skipped "2.0" shows it,
    	// "2.0" with "2.0" clears updateInfo.
    	boolean showUpdate = false;
    	if (FrameworkInfo.updateInfo != null) {
        	if (FrameworkInfo.updateInfo.forceUpdate == true) {
    			showUpdate = true;
    		} else {
    			if ((FrameworkInfo.showUpdateMessage == true) ||
    					((FrameworkInfo.updateInfo.updateVersion != null) && (FrameworkInfo.updateVersion != null) &&
    							(FrameworkInfo.updateInfo.updateVersion.equals(FrameworkInfo.updateVersion) == false))) {
    				showUpdate = true;
    			} else {
    				FrameworkInfo.updateInfo = null;
    			}
    		}
    	}

    	// After login with no start image URL, the cached start image is deleted so the next
    	// launch goes straight to doStart.
    	if (FrameworkInfo.isLogined) {
	        if (FrameworkInfo.startImageUrl == null) {
	            String filesDir = this.getFilesDir().getAbsolutePath();
	        	String filePathName = filesDir + "/torsarioStartImage.png";
	        	File imagefile = new File(filePathName);
	        	if (imagefile.exists()) {
	        		imagefile.delete();
	        	}
	        }

	        FrameworkInfo.firstStart = false;
    	}

        if (showUpdate) {
        	Message msg = handler.obtainMessage();
        	msg.arg1 = 3;
        	handler.sendMessage(msg);
        } else {
			boolean result = UpdateResource();
			if (result == false) {
				// nResult 0 forces the hand-over even when a main screen exists and the login was
				// manual.
				if ((ObveLiaMainActivity.mainActivity == null) || (viewType == 0) || (nResult == 0)) {
		        	Message msg = handler.obtainMessage();
		        	msg.arg1 = 4;
		        	handler.sendMessage(msg);
				}
			}
        }
	}

	@Override
    public void onResume() {
		super.onResume();
	}
}
