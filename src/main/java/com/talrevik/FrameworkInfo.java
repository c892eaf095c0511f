/*
 * Holds process-wide session and device state in public static fields, such as user identity,
 * login type, SMS counters, plugin settings and update info, together with the helpers that fill,
 * persist and use that state. InitGlobalParams is the entry point: on the first call it records
 * screen and plugin sizes, sets storage paths, creates directories, reads the saved user XML,
 * picks a login type, and loads channel and package IDs from assets and server settings from
 * string resources. saveUserInfo and SaveGlobalParams write hand-built XML into private files,
 * which readUserInfo and ReadGlobalParams pass to XmlParseEngine. Hash and AES/Base64 helpers
 * derive values from VersionInfo constants. The SMS helpers and ShowBlockDialog share blockThread
 * and blockThreadDialogResult to get a yes/no answer before sending.
 */
package com.talrevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.SmsManager;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.common.AES;
import com.common.HBase64;
import com.common.MD5;
import com.common.StringConverEngine;
import com.common.TelephonyInfo;
import com.common.TelephonyInfo.PhoneInfo;
import com.common.ZipUtils;
import com.renledor.Network;
import com.renledor.Network.NetworkType;
import com.obvelia.BlockThread;
import com.obvelia.BookItemInfo;
import com.obvelia.R;
import com.obvelia.ObveLiaGlobal;
import com.obvelia.ObveLiaLogAndException;
import com.obvelia.ObveLiaSkinManager;
import com.obvelia.SEEBReadPageGlobalParam;
import com.obvelia.XmlParseEngine;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Every member is static, so all callers in the process share one copy of this state;
 * resetFrameworkInfo returns the login-related part to its defaults.
 */
public class FrameworkInfo
{
	public static final String channel_of_store="channel_of_store";
	public static final String channel_of_bookshelf="channel_of_bookshelf";
	/**
	 * Values for loginType: readUserInfo chooses among CMWAP, SMSDIRECT and ACCOUNT, while GUEST
	 * is the starting value and the one resetFrameworkInfo restores.
	 */
	public static final int LOGIN_TYPE_CMWAP = 1;
	public static final int LOGIN_TYPE_SMSDIRECT = 2;
	public static final int LOGIN_TYPE_ACCOUNT = 3;
	public static final int LOGIN_TYPE_GUEST = 4;
	
	public static final String messagePort = "10658421";
	/**
	 * Destination number used by sendMessageToRegisterOrReset.
	 */
	public static final String registerMessagePort = "106580808";
	
	/**
	 * Starting and reset value of userId; makeClientHash mixes userId into the hash, so a guest
	 * hash is built from this value.
	 */
	public static final String defaultUserID = "0";
	public static final int supportCMCCFeeType = 0;
	public static String userId = defaultUserID;	// 用户ID
	/**
	 * getClientHash computes this only while it is null, so after userId changes it has to be
	 * nulled (resetFrameworkInfo does this) for the new ID to be used.
	 */
	public static String clientHash = null;	// Client Hash信息
	public static String cookie = null;
	public static int loginType = LOGIN_TYPE_GUEST;
	public static String userAccount = "";
	public static String userPassword = "";
	public static String channelID = "00000000";
	public static String currentCid = "";
	
	public static String pluginChannelID = null;
	public static String pluginUserlID = null;
	public static String pluginToken = null;
	/**
	 * Decides in readUserInfo whether SMS-direct login may be chosen, and in isLogined() which
	 * flag counts as logged in.
	 */
	public static int pluginSupportFeeType = 0;	// 0为CMCC类型，其它为Account类型
	public static String pluginPackageID = null;
	public static String pluginUserType = null;
	
	public static int storeSwitch = 1;	// 默认打开书城入口
	
	public static int sendSMSCount = 0;
	/**
	 * ConfirmSendSMSMessage asks before sending while this is nonzero, then sets it and the stored
	 * preference to "0" once the user confirms.
	 */
	public static int showSendSMSDialog = 0;	// 0不显示，非0显示
	/**
	 * Set by ShowBlockDialog while its dialog is up; each button or cancel handler takes it, nulls
	 * it, stores a result and tells the thread to quit.
	 */
	public static BlockThread blockThread = null;
	/**
	 * -1 until a dialog handler stores 0 (refuse or cancel) or 1 (confirm); ShowBlockDialog resets
	 * it to -1 before each dialog.
	 */
	public static int blockThreadDialogResult = -1;	// 没有结果
	
	public static boolean isLogined = false;	//是否登录了
	public static boolean isCMCCLogined = false;	// SMDIRECT or CMWAP
	public static boolean isCMCCAutoLogin = true;	// SMDIRECT or CMWAP自动登录
	
	/**
	 * Maps server result codes to message text for getErrorText; this file only reads it.
	 */
	public static Map<String,String> errorCode=null;
	
	public static String userAgent = null;
	public static String msisdn = null;
	/**
	 * counter and stoken are tied to the SIM whose IMSI hash is in simsi; readUserInfo clears both
	 * when that hash changes.
	 */
	public static int counter = 0;
	/**
	 * Holds the MD5 of the IMSI, never the raw IMSI, and is written to userinfo.data by
	 * saveUserInfo.
	 */
	public static String simsi = null;
	public static String stoken = null;
	/**
	 * Filled by makeRandom with a 32-digit decimal string.
	 */
	public static String random = null;
	
	/**
	 * Also serves as the "already initialised" marker: InitGlobalParams runs its path, user-info
	 * and settings setup only while this is null.
	 */
	public static SEEBReadPageGlobalParam readPageParam = null;	// 用于阅读器全局设置
	
	public static boolean showUpdateMessage = true;
	public static String updateVersion = null;
	public static UpdateInfo updateInfo = null;
	public static String resourceVersion = null;
	public static ResourceInfo resourceInfo = null;
	
	public static String imei = null;
	public static String imsi = null;
	/**
	 * Refreshed on every InitGlobalParams call, unlike most fields here, which are set once.
	 */
	public static NetworkType networkType = NetworkType.NetworkType_NONE;
	public static PhoneInfo phoneInfo = null;
	
	public static int pushSwitch = -1;
	public static int pushMode = 0;
	public static int pushInterval = 0;
	public static int pushTimeBegin = 0;
	public static int pushTimeEnd = 1;
	
	public static int gobookShelfView = 0;
	
	public static String startImageUrl = null;
	public static String schemeId = null;
	public static boolean firstStart = false;
	
	/**
	 * Plain holder of update details; resetFrameworkInfo drops the current instance.
	 */
	public static class UpdateInfo
	{
		public String updateUrl = null;
		public String updateVersion = null;
		public String updateMessage = null;
		public boolean forceUpdate = false;
	}
	
	/**
	 * Plain holder of resource-package details; resetFrameworkInfo drops it as well.
	 */
	public static class ResourceInfo
	{
		public String resourceUrl = null;
		public String resourceVersion = null;
		public String resourceID = null;
		public String resourceName = null;
	}
	
	/**
	 * Total bytes of the data partition, from block count times block size; for example 1,000,000
	 * blocks of 4096 bytes gives 4,096,000,000. Both factors are long, so the product does not
	 * wrap at the int range.
	 */
	public static long getTotalInternalMemorySize() 
	{
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}
	
	/**
	 * Rewrites an existing downloadinfos/<contentID>.info with the item's current XML and does
	 * nothing when that file is absent. For content ID "123", the XML goes to 123_temp.info,
	 * 123.info is deleted, and the temp file is renamed to 123.info. An IOException is logged; if
	 * it happens before the delete, the old file stays.
	 */
	public static void updateSerialBookItemInfo(BookItemInfo itemInfo)
	{
		File oldXml = new File(ObveLiaGlobal.K_DOWNLOADINFO_PATH+"/downloadinfos"+"/"+itemInfo.getContentID()+".info");
		if(oldXml.exists())
		{
			File newFile = new File(ObveLiaGlobal.K_DOWNLOADINFO_PATH+"/downloadinfos"+"/"+itemInfo.getContentID()+"_temp"+".info");
			try
			{
				newFile.deleteOnExit();
				newFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(newFile);
				OutputStreamWriter writer = new OutputStreamWriter(fos);
				BufferedWriter bufferedWriter = new BufferedWriter(writer);
				bufferedWriter.write(itemInfo.getBookItemInfoXml());
				bufferedWriter.close();
				writer.close();
				fos.close();
				// The old file is removed first so the temp file can take its name in the rename
				// below.
				oldXml.delete();
				newFile.renameTo(oldXml);
			}
			catch (IOException e)
			{
				ObveLiaLogAndException.PrintException(e);
			}
		}
	}
	
	/**
	 * Returns whatever XmlParseEngine.parseSavedUserInfo returns for the saved file, or 0 when the
	 * file does not exist. With bSetLoginType it also picks loginType from the network and SIM
	 * state, so the saved fields (userAccount, simsi) have to be loaded first, as they are here.
	 */
	public static int readUserInfo(Context context, boolean bSetLoginType)
	{
		int nResult = 0;
		String strFileName = context.getFilesDir().getAbsolutePath() + "/" + "userinfo.data";
		File dataFile = new File(strFileName);
		if (dataFile.exists()) 
		{
			nResult = XmlParseEngine.parseSavedUserInfo(strFileName);
		}
		
		//设置登录类型
		if (bSetLoginType)
		{
			NetworkType netType = Network.getNetworkType(context);
			// A CMWAP network wins over every other rule: the HTTP proxy is set and the login type
			// becomes CMWAP whatever account is saved.
			if (netType == NetworkType.NetworkType_CMWAP)	// CMWAP类型
			{
				Network.SetHttpProxy("10.0.0.172", 80, null);
				loginType = LOGIN_TYPE_CMWAP;
			}
			else if((pluginSupportFeeType == 0) && ((userAccount == null) || (userAccount.length() <= 0)))	//SmsDirect类型,首先判断userAccount是否为空
			{
				//判断是否有sim卡
				String tempsimsi = null;
				tempsimsi = TelephonyInfo.GetImsi(context);
				if (tempsimsi != null)
				{
					// Only the MD5 of the IMSI is kept and compared, which lets a saved hash be
					// matched against the current SIM.
					tempsimsi = MD5.toMD5(tempsimsi);
				}
				// When no IMSI can be read, loginType keeps its previous value instead of falling
				// through to ACCOUNT.
				if (tempsimsi != null && tempsimsi.length() > 0)
				{
					if (simsi == null)
					{
						simsi = tempsimsi;
					}
					else if (!simsi.equals(tempsimsi))	// sim卡更新，counter与stoken等相关信息需要重置
					{
						stoken = null;
						counter = 0;
						simsi = tempsimsi;
					}
					loginType = LOGIN_TYPE_SMSDIRECT;
				}
			}
			else
			{
				// Reached when the fee type is nonzero or an account name is saved.
				loginType = LOGIN_TYPE_ACCOUNT;
			}
		}
		
		return nResult;
	}
	
	/**
	 * Serialises the session fields into userinfo.data in the app's private files directory, the
	 * same path readUserInfo reads. A null field becomes an empty element. Returns 1 on success
	 * and 0 if any exception occurs, and the exception is discarded.
	 */
	public static int saveUserInfo(Context activity)
	{
		int nResult = 0;
		FileOutputStream fout = null;
		try
		{
			String writeContent = "<?xml version=\"1.0\" encoding=\"utf-8\"?><UserInfo>";
			writeContent += "<userId>";
			if (userId != null)
			{
				writeContent += userId;
			}
			writeContent += "</userId>";
			
			writeContent += "<userAccount>";
			if (userAccount != null)
			{
				writeContent += userAccount;
			}
			writeContent += "</userAccount>";
			
			writeContent += "<userPassword>";
			if (userPassword != null)
			{
				writeContent += userPassword;
			}
			writeContent += "</userPassword>";
			
			writeContent += "<msisdn>";
			if (msisdn != null)
			{
				writeContent += msisdn;
			}
			writeContent += "</msisdn>";
			
			writeContent += "<simsi>";
			if (simsi != null)
			{
				writeContent += simsi;
			}
			writeContent += "</simsi>";
			
			writeContent += "<stoken>";
			if (stoken != null)
			{
				writeContent += stoken;
			}
			writeContent += "</stoken>";
			
			writeContent += "<counter>";
			// counter is always written, even when it is 0, because it is an int and cannot be
			// null.
			writeContent += String.valueOf(counter);
			writeContent += "</counter>";
			
			writeContent += "<pluginUserId>";
			if (pluginUserlID != null)
			{
				writeContent += pluginUserlID;
			}
			writeContent += "</pluginUserId>";
			
			writeContent += "<showUpdateMessage>";
			// Written as the literal text true or false for the parser to read back.
			if (showUpdateMessage)
			{
				writeContent += "true";
			}
			else
			{
				writeContent += "false";
			}
			writeContent += "</showUpdateMessage>";
			
			writeContent += "<updateVersion>";
			if (updateVersion != null)
			{
				writeContent += updateVersion;
			}
			writeContent += "</updateVersion>";
			
			writeContent += "<resourceVersion>";
			if (resourceVersion != null)
			{
				writeContent += resourceVersion;
			}
			writeContent += "</resourceVersion>";
			
			writeContent += "<pluginUserType>";
			if (pluginUserType != null)
			{
				writeContent += pluginUserType;
			}
			writeContent += "</pluginUserType>";
			
			writeContent += "</UserInfo>";
			
			//本地保存数据
			fout = activity.openFileOutput("userinfo.data", Context.MODE_PRIVATE);
			fout.write(writeContent.getBytes());
			
			nResult = 1;
		}
		catch (Exception e)
		{
			
		}
		finally 
		{
			try 
			{
				if (fout != null) 
				{
					fout.close();
				}
			}
			catch (Exception e2) 
			{
			}
			fout = null;
		}
		
		return nResult;
	}
	
	
	/**
	 * 初始化必需的全局数据结构
	 * @param activity
	 */
	public static void InitGlobalParams(Activity activity, Bundle bundle)
	{
		// Becomes true when the screen or plugin size was still unset, which happens on the first
		// call in a process; only then are the server settings below copied from resources into
		// VersionInfo.
		boolean bGetServerInfo = false;	// 是否需获取PLUGIN_SERVER_ADDRES等参数
		
		//屏幕宽高
		if (ObveLiaGlobal.nScreenWidth == 0)
		{
    		WindowManager wmManager = activity.getWindowManager();
    		ObveLiaGlobal.nScreenWidth = wmManager.getDefaultDisplay().getWidth();
    		ObveLiaGlobal.nScreenHeight = wmManager.getDefaultDisplay().getHeight();
    		
    		bGetServerInfo = true;	// 第一次进入
		}
		
		if (ObveLiaGlobal.nPluginWidth == 0)
		{
			// A launching activity passes the sizes under "width", "height" and "statusBarHeight",
			// and they are saved at once so that later launches without a bundle can restore them.
			// Bundle.getInt returns 0 for a missing key.
			if (bundle != null)	// 从启动Activity传过来的参数
			{
				ObveLiaGlobal.nPluginWidth = bundle.getInt("width");
				ObveLiaGlobal.nPluginHeight = bundle.getInt("height");
				ObveLiaGlobal.nPluginStatusHeight = bundle.getInt("statusBarHeight");
				
				SaveGlobalParams(activity);
			}
			else	// 已保存的数据
			{
				// Restores the sizes from globalparams.data. If that file is missing they stay 0,
				// and the next call tries again.
				ReadGlobalParams(activity);
			}
			
			bGetServerInfo = true;	// 第一次进入
		}
		
		//初始化默认皮肤
		if (ObveLiaSkinManager.currSkinInfo == null)
		{
			ObveLiaSkinManager.InitSkin(ObveLiaGlobal.nScreenWidth, ObveLiaGlobal.nScreenHeight, 1, true);
		}
		
		if (readPageParam == null) 
		{
			// 阅读需要数据
			//指定一个默认的DownloadInfo路径
			String defaultPath = activity.getFilesDir().getAbsolutePath();
			// Download info always goes to internal storage, while book and image downloads go to
			// external storage when it is mounted.
			ObveLiaGlobal.K_DOWNLOADINFO_PATH = defaultPath;
			//指定一个默认的SDCard路径
			defaultPath = GetSdcardPath();
			if (defaultPath == null)
			{
				//指定默认值为内部数据存储路径
				defaultPath = activity.getFilesDir().getAbsolutePath();
			}
			// K_DOWNLOADINFO_PATH and K_DOWNLOAD_PATH must be set before createDownloadPath below,
			// which builds its directories under them.
			ObveLiaGlobal.K_DOWNLOAD_PATH = defaultPath;
			
			ObveLiaGlobal.pageCachePath = activity.getFilesDir().getAbsolutePath() + "/pageCache";
			File cachePage = new File(ObveLiaGlobal.pageCachePath);
			if (!cachePage.exists())
			{
				cachePage.mkdir();
			}
			
			ObveLiaGlobal.bookmarkPath = activity.getFilesDir().getAbsolutePath() + "/seebbookmarks";
			File bookmarkDir = new File(ObveLiaGlobal.bookmarkPath);
			if (!bookmarkDir.exists())
			{
				bookmarkDir.mkdir();
			}
			
			// 获取userAgent
			FrameworkInfo.getUserAgent(activity);
			
			//读取用户信息
			FrameworkInfo.readUserInfo(activity, true);
			
			//创建缓存目录
			FrameworkInfo.createDownloadPath(null);
			
			//阅读设置
			readPageParam = new SEEBReadPageGlobalParam();
			// Once readPageParam is non-null, this whole block is skipped on later calls.
			SEEBReadPageGlobalParam.ReadSettingData(readPageParam, activity);
			
			//IMEI,IMSI
			imei = TelephonyInfo.GetImei(activity);
			// Raw IMEI and IMSI are stored here, unlike simsi, which holds only a hash.
			imsi = TelephonyInfo.GetImsi(activity);
		}
		
		//Phone信息
		if (phoneInfo == null)
		{
			phoneInfo = TelephonyInfo.GetPhoneInfo(activity);
		}
		
		networkType = Network.getNetworkType(activity);
		
		//pluginChannelID
		if (pluginChannelID == null)
		{
			// Reads at most 35 bytes of channel.txt in a single read and decodes them as GBK; for
			// example, a file of 8 ASCII digits yields an 8-character ID. Any exception, such as a
			// missing asset, is discarded and leaves the field null, so the next call tries again.
			AssetManager assetManager = activity.getAssets();
			InputStream is = null;
			try
			{
				byte[] data = new byte[35];
				is = assetManager.open("channel.txt");
				int count = is.read(data);
				is.close();
				if (count > 0)
				{
					String strChannelID = new String(data, 0, count, "GBK");
					pluginChannelID = strChannelID;
				}
			}
			catch (Exception e)
			{
				
			}
		}
		
		//packageId
		if (pluginPackageID == null)
		{
			// Same procedure as the channel ID, applied to package.txt.
			AssetManager assetManager = activity.getAssets();
			InputStream is = null;
			try
			{
				byte[] data = new byte[35];
				is = assetManager.open("package.txt");
				int count = is.read(data);
				is.close();
				if(count>0)
				{
					pluginPackageID = new String(data, 0, count, "GBK");
				}
			}
			catch (Exception e)
			{
			}
		}
		
		if (bGetServerInfo)
		{
			String pluginVersion = activity.getString(R.string.pluginVersion);
			// A resource string replaces the VersionInfo value only when it is non-empty, and the
			// default is kept otherwise.
			if (pluginVersion != null && pluginVersion.length() > 0)
			{
				VersionInfo.PLUGIN_CLIENT_VERSION = pluginVersion;
			}
			
			String routeUrl = activity.getString(R.string.pluginRouteUrl);
			if (routeUrl != null && routeUrl.length() > 0)
			{
				VersionInfo.PLUGIN_ROUTE_URL = routeUrl;
			}
			
			String serverAddress = activity.getString(R.string.pluginServerAddres);
			if (serverAddress != null && serverAddress.length() > 0)
			{
				VersionInfo.PLUGIN_SERVER_ADDRES = serverAddress;
			}
			
			String cmccServerUrl = activity.getString(R.string.cmccServerUrl);
			if (cmccServerUrl != null && cmccServerUrl.length() > 0)
			{
				VersionInfo.CMCC_SERVER_URL = cmccServerUrl;
			}
			
			// Runs whether or not PLUGIN_SERVER_ADDRES was overridden above, so it always receives
			// the final value.
			VersionInfo.SetSeverAddress(VersionInfo.PLUGIN_SERVER_ADDRES);
			
			String strStoreSwitch = activity.getString(R.string.storeSwitch);
			// Only the exact string "0" turns the store entry off; an empty or any other value
			// leaves it on.
			if (strStoreSwitch != null && strStoreSwitch.equals("0"))	// 关闭书城入口
			{
				storeSwitch = 0;
			}
			else
			{
				storeSwitch = 1;
			}
		}
	}
	
	/**
	 * Same pattern as readUserInfo: returns the parser's result, or 0 when globalparams.data does
	 * not exist.
	 */
	public static int ReadGlobalParams(Context context)
	{
		int nResult = 0;
		String strFileName = context.getFilesDir().getAbsolutePath() + "/" + "globalparams.data";
		File dataFile = new File(strFileName);
		if (dataFile.exists()) 
		{
			nResult = XmlParseEngine.parseSavedGlobalParams(strFileName);
		}
		
		return nResult;
	}
	
	/**
	 * Writes the plugin sizes as decimal text, plus webPageGlobalParam (through string
	 * concatenation) only when it is non-null. Returns 1 on success and 0 on any exception.
	 */
	public static int SaveGlobalParams(Context activity)
	{
		int nResult = 0;
		FileOutputStream fout = null;
		try
		{
			String writeContent = "<?xml version=\"1.0\" encoding=\"utf-8\"?><GlobalParams>";
			
			writeContent += "<pluginWidth>";
			writeContent += ObveLiaGlobal.nPluginWidth;
			writeContent += "</pluginWidth>";
			
			writeContent += "<pluginHeight>";
			writeContent += ObveLiaGlobal.nPluginHeight;
			writeContent += "</pluginHeight>";
			
			writeContent += "<pluginStatusHeight>";
			writeContent += ObveLiaGlobal.nPluginStatusHeight;
			writeContent += "</pluginStatusHeight>";
			
			if (ObveLiaGlobal.webPageGlobalParam != null)
			{
				writeContent += "<pluginWebPageGlobalParam>";
				writeContent += ObveLiaGlobal.webPageGlobalParam;
				writeContent += "</pluginWebPageGlobalParam>";
			}
			
			writeContent += "</GlobalParams>";
			
			//本地保存数据
			fout = activity.openFileOutput("globalparams.data", Context.MODE_PRIVATE);
			fout.write(writeContent.getBytes());
			
			nResult = 1;
		}
		catch (Exception e)
		{
			
		}
		finally 
		{
			try 
			{
				if (fout != null) 
				{
					fout.close();
				}
			}
			catch (Exception e2) 
			{
			}
			fout = null;
		}
		
		return nResult;
	}
	
	/**
	 * Example: with a plugin user ID present and fee type 0, the result is just isCMCCLogined.
	 * With fee type 1, the isLogined field must be true and userAccount non-empty, so isLogined =
	 * true with userAccount "" gives false. An empty plugin user ID always gives false.
	 */
	public static boolean isLogined()
	{
		boolean bLogined = false;
		
		if (pluginUserlID != null && pluginUserlID.length() > 0)
		{
			if (pluginSupportFeeType == 0)
			{
				if (isCMCCLogined)	// SMDIRECT or CMWAP
				{
					bLogined = true;
				}
			}
			else
			{
				// Inside this method, FrameworkInfo.isLogined names the static field, not the
				// method.
				if (FrameworkInfo.isLogined)
				{
					if ((FrameworkInfo.userAccount != null) && (FrameworkInfo.userAccount.length() > 0))
					{
						bLogined = true;
					}
				}
			}
		}
	
		return bLogined;
	}
	
	/**
	 * Clears only the login and session fields. Device data, paths, readPageParam, channel and
	 * package IDs, showSendSMSDialog and the saved version strings are kept, and userinfo.data is
	 * untouched until saveUserInfo runs.
	 */
	public static void resetFrameworkInfo()
	{
		FrameworkInfo.userId = FrameworkInfo.defaultUserID;
		FrameworkInfo.clientHash = null;
		FrameworkInfo.cookie = null;
		FrameworkInfo.loginType = FrameworkInfo.LOGIN_TYPE_GUEST;
		FrameworkInfo.userAccount = "";
		FrameworkInfo.userPassword = "";
		FrameworkInfo.isLogined = false;
		FrameworkInfo.isCMCCLogined = false;
		FrameworkInfo.pluginUserlID = null;
		FrameworkInfo.pluginToken = null;
		FrameworkInfo.pluginSupportFeeType = 0;
		FrameworkInfo.pluginUserType = null;
		FrameworkInfo.storeSwitch = 1;
		FrameworkInfo.pushSwitch = -1;
		
		FrameworkInfo.sendSMSCount = 0;
		FrameworkInfo.msisdn = null;
		FrameworkInfo.counter = 0;
		FrameworkInfo.simsi = null;
		FrameworkInfo.stoken = null;
		FrameworkInfo.random = null;
		FrameworkInfo.updateInfo = null;
		FrameworkInfo.resourceInfo = null;
	}
	
	
	/**
	 * mkdirs creates any missing parents and leaves existing directories alone, so calling this
	 * repeatedly is harmless.
	 */
	public static void createDownloadPath(String userName)
	{
		String path = ObveLiaGlobal.K_DOWNLOADINFO_PATH+"/downloadinfos";
		File file = new File(path);
		if (file != null && !file.exists())
		{
			file.mkdirs();
		}
		
		path = ObveLiaGlobal.K_DOWNLOAD_PATH+"/seebdownload/downloadbooks";
		File bookPath = new File(path);
		if (bookPath != null && !bookPath.exists())
		{
			bookPath.mkdirs();
		}
		
		path = ObveLiaGlobal.K_DOWNLOAD_PATH+"/seebdownload/downloadimages";
		File imagePath = new File(path);
		if (imagePath != null && !imagePath.exists())
		{
			imagePath.mkdirs();
		}
	}
	
	/**
	 * An unknown code or an empty mapping falls back to a fixed "unknown error" text, so the
	 * result is never null or empty.
	 */
	public static String getErrorText(String resultCode)
	{
		String error=FrameworkInfo.errorCode.get(resultCode);
		if(error==null || error.equals(""))
		{
			error="未知错误";
		}
		return error;
	}
	/**
	 * Computes the hash on first use and caches it in clientHash.
	 */
	public static String getClientHash()
	{
		if(FrameworkInfo.clientHash==null)
			FrameworkInfo.makeClientHash();
		return FrameworkInfo.clientHash;
	}

	/**
	 * Hashes CLIENT_VERSION followed by CLIENT_PASSWORD with MD5, turns the hex digest back into
	 * its 16 bytes, and Base64-encodes those bytes.
	 */
	public static String calcHash()
	{
		// 版本号 + 密钥，做MD5后转Base64
		String strTemp = VersionInfo.CLIENT_VERSION + VersionInfo.CLIENT_PASSWORD;
		strTemp = MD5.toMD5(strTemp);
		
		strTemp = HBase64.encode(StringConverEngine.hexStringToByte(strTemp));
		return strTemp;
	}
	
	/**
	 * Same recipe as calcHash, with userId placed between version and password; the clientHash
	 * field holds each intermediate value until the final Base64 string.
	 */
	public static void makeClientHash()
	{
		// 版本号 + 用户ID + 密钥，做MD5后转Base64
		FrameworkInfo.clientHash = VersionInfo.CLIENT_VERSION+FrameworkInfo.userId+VersionInfo.CLIENT_PASSWORD;
		FrameworkInfo.clientHash = MD5.toMD5( FrameworkInfo.clientHash );
		String tempstr = HBase64.encode(StringConverEngine.hexStringToByte( FrameworkInfo.clientHash ));
		FrameworkInfo.clientHash = tempstr;
	}
	
	/**
	 * The AES key is the MD5 hex of version plus password. The cipher output comes back as hex, is
	 * converted to bytes and is Base64-encoded. Returns null if any step throws.
	 */
	public static String makePassword(String password)
	{
		String mdPwd = VersionInfo.CLIENT_VERSION + VersionInfo.CLIENT_PASSWORD;
		mdPwd = MD5.toMD5(mdPwd);
		
		try
		{
			mdPwd = AES.getEncrypt(password, mdPwd);
			mdPwd = HBase64.encode(StringConverEngine.hexStringToByte(mdPwd));
		}
		catch (Exception e)
		{
			ObveLiaLogAndException.PrintException(e);
			mdPwd = null;
		}
		return mdPwd;
	}
	
	/**
	 * Builds a 32-character string of digits 0 to 9 from SecureRandom. Because the result is a
	 * string, leading zeros are kept, as in "0472…".
	 */
	public static void makeRandom()
	{
		String result = "";
		Random rand = new SecureRandom();
		for (int i = 0; i < 32; i++ )
		{
			int randInt = rand.nextInt(10);
			result += randInt;
		}
		
		FrameworkInfo.random = result;
	}
	
	/**
	 * Creates a throwaway WebView just to read its default user-agent string; WebView has to be
	 * created on the UI thread.
	 */
	public static void getUserAgent(Context activity)
	{
		WebView webViewPage = new WebView(activity);
		String userAgentStr = webViewPage.getSettings().getUserAgentString();
		FrameworkInfo.userAgent = userAgentStr;
	}
	
	/**
	 * Key is the MD5 of token; the AES hex output is converted to bytes and then Base64-encoded.
	 * Returns null on any failure.
	 */
	public static String makePluginEncode(String sourceString, String token)
	{
		String mdToken = MD5.toMD5(token);
		try
		{
			sourceString = AES.getEncrypt(sourceString, mdToken);
			sourceString = HBase64.encode(StringConverEngine.hexStringToByte(sourceString));
		}
		catch (Exception e)
		{
			ObveLiaLogAndException.PrintException(e);
			sourceString = null;
		}
		
		return sourceString;
	}
    
    /**
     * Runs the steps of makePluginEncode in reverse: Base64-decodes to bytes, then AES-decrypts
     * with the MD5 of the same token. Returns null on any failure.
     */
    public static String makePluginDecode(String sourceString, String token)
    {
    	String mdToken = MD5.toMD5(token);
    	try
		{
    		byte[] dataByte = HBase64.decode(sourceString);
			sourceString = AES.getDecrypt(dataByte, mdToken);
		}
		catch (Exception e)
		{
			ObveLiaLogAndException.PrintException(e);
			sourceString = null;
		}
    	
    	return sourceString;
    }
	
	/**
	 * Copies a raw resource to filePath when forceUpdate is set or filePath does not exist yet.
	 * When isZip is set, it then unpacks the copy into destPath and deletes the copied archive.
	 */
	public static void ProcessResourceData(Context context, String filePath, final int resourceId, boolean isZip, String destPath, boolean forceUpdate)
	{
		boolean updateFile = forceUpdate;
		if (updateFile == false)
		{
			File updateFlagFile = new File(filePath);
			if (updateFlagFile.exists() == false)
			{
				updateFile = true;
			}
		}
		
		if (updateFile)	// 资源文件需要更新
		{
			InputStream fstream = null;
			FileOutputStream fout = null;
			boolean bGoon = false;
			try
			{
				fstream = context.getResources().openRawResource(resourceId);
				byte[] data = new byte[1024];
				int count = fstream.read(data);
				// An empty resource leaves bGoon false, so no output file is opened or created.
				if (count > 0)
				{
					bGoon = true;
				}
				
				if (bGoon)
				{
					fout = new FileOutputStream(filePath);
					// Writes in 1024-byte chunks; a 2500-byte resource is written as 1024, 1024
					// and 452 bytes, and the loop stops when read returns -1.
					while(bGoon)
					{
						fout.write(data, 0, count);
						count = fstream.read(data);
						if (count <= 0)
						{
							break;
						}
						
						bGoon = true;
					}
					
					fout.flush();
				}
			}
			catch (Exception ex)
			{
				ObveLiaLogAndException.PrintException(ex);
				
			}
			finally
			{
				try 
				{
					if (fstream != null) 
					{
						fstream.close();
					}
				}
				catch (Exception e2) 
				{
				}
				
				if (fout != null)
				{
					try
					{
						fout.close();
						fout = null;
					}
					catch (Exception e2)
					{
						
					}
				}
				
				fstream = null;
			}
			
			if (isZip)	// 资源文件是ZIP文件，需要解压
			{
				// The copied archive is only an intermediate file, so it is deleted after
				// extraction.
				ZipUtils.UnZipFolder(filePath, null, destPath);
				File resourceFile = new File(filePath);
				resourceFile.delete();
			}
		}
	}
	
	/**
	 * Reads builtinbook.xml (at most 10240 bytes, in one read) and, for each BookInfo element,
	 * copies the assets named by infoFileName, imgFileName and bookFileName into the
	 * downloadinfos, downloadimages and downloadbooks directories. createDownloadPath must have
	 * run first, because createNewFile does not create parent directories. Every exception is
	 * caught, so a failing entry leaves its partial file and the loop moves on.
	 */
	public static void ProcessBuiltInBook(Context context)
	{
		try
		{
			byte[] data = new byte[10240];
			AssetManager assetManager = context.getAssets();
			InputStream is = assetManager.open("builtinbook.xml");
			int count = is.read(data);
			is.close();
			if (count > 0)
			{
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
				try
				{
					Document document;
					DocumentBuilder builder = builderFactory.newDocumentBuilder();
					is = new ByteArrayInputStream(data, 0, count);
					document = builder.parse(is);
					
					Element root = document.getDocumentElement();
					String rootnodeName = root.getNodeName();
					NodeList node = root.getChildNodes();
					// Only a root element named BuiltInBook is processed; any other document is
					// ignored silently.
					if (node != null && rootnodeName != null && rootnodeName.equals("BuiltInBook"))
					{
						String infoFilePath = ObveLiaGlobal.K_DOWNLOADINFO_PATH+"/downloadinfos";
						String imageFilePath = ObveLiaGlobal.K_DOWNLOAD_PATH+"/seebdownload/downloadimages";
						String bookFilePath = ObveLiaGlobal.K_DOWNLOAD_PATH+"/seebdownload/downloadbooks";
						for (int i = 0; i < node.getLength(); i++)	//遍历根节点的子节点
						{
							Node bookInfoNode = node.item(i);
							if (bookInfoNode.getNodeType() == Node.ELEMENT_NODE)
							{
								if (bookInfoNode.getNodeName().equals("BookInfo"))
								{
									NodeList itemNodeList = bookInfoNode.getChildNodes();
									if (itemNodeList != null)
									{
										for (int j = 0; j < itemNodeList.getLength(); j++)
										{
											Node childNode = itemNodeList.item(j);
											if (childNode.getNodeType() == Node.ELEMENT_NODE)
											{
												String savePath = null;
												String assetFileName = null;
												boolean isNotBook = false;
											
												// Each child element is handled on its own, so a
												// BookInfo may list any subset of the three file
												// kinds.
												if (childNode.getNodeName().equals("infoFileName"))
												{
													if (childNode.getFirstChild() != null)
													{
														String fileName = childNode.getFirstChild().getNodeValue();
														if (fileName != null && fileName.length() > 0)
														{
															savePath = infoFilePath + "/" + fileName;
															isNotBook = true;
															assetFileName = fileName;
														}
													}
												}
												else if (childNode.getNodeName().equals("imgFileName"))
												{
													if (childNode.getFirstChild() != null)
													{
														String fileName = childNode.getFirstChild().getNodeValue();
														if (fileName != null && fileName.length() > 0)
														{
															savePath = imageFilePath + "/" + fileName;
															assetFileName = fileName;
														}
													}
												}
												else if (childNode.getNodeName().equals("bookFileName"))
												{
													if (childNode.getFirstChild() != null)
													{
														String fileName = childNode.getFirstChild().getNodeValue();
														if (fileName != null && fileName.length() > 0)
														{
															savePath = bookFilePath + "/" + fileName;
															assetFileName = fileName;
														}
													}
												}
												
												if (savePath != null && assetFileName != null)
												{
													try
													{
														File bookInfoFile = new File(savePath);
														bookInfoFile.createNewFile();
														FileOutputStream fos = new FileOutputStream(bookInfoFile);
														
														is = assetManager.open(assetFileName);
														if(isNotBook)	// 更换内置Book对应的info中的BookPath
														{
															try
															{
																// available() sizes the buffer, so the whole info
																// asset is read in one go and decoded as UTF-8.
																int length = is.available();
																byte[] byteBuf = new byte[length];
																int nRet = is.read(byteBuf);
																if (nRet > 0)
																{
																	String strResult = new String(byteBuf, 0, nRet, "UTF-8");
																	String filePathName = "<fileName>";
																	int startPos = strResult.indexOf(filePathName);
																	// The book directory is inserted right after the
																	// first "<fileName>" tag. With
																	// "<fileName>/x.txt</fileName>" and a book directory
																	// P, the result is "<fileName>P/x.txt</fileName>".
																	// Without the tag nothing is written, and the file
																	// created above stays empty.
																	if (startPos != -1)
																	{
																		String firstPart = strResult.substring(0, filePathName.length() + startPos);
																		String endPart = strResult.substring(filePathName.length() + startPos);
																		String resultString = firstPart + bookFilePath + endPart;
																		fos.write(resultString.getBytes());
																	}
																}
															}
															catch (Exception ex)
															{
																
															}
														}
														else
														{
															// Reuses the data buffer and count, which is
															// possible because the XML was already parsed from a
															// copy of those bytes.
															while((count = is.read(data)) > 0)
															{
																fos.write(data, 0, count);
															}
														}
														
														fos.close();
														is.close();
													}
													catch (Exception e1)
													{
														
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				catch (ParserConfigurationException e)
				{
					ObveLiaLogAndException.PrintException(e);
				}
				catch (SAXException e)
				{
					ObveLiaLogAndException.PrintException(e);
				}
				catch (IOException e)
				{
					ObveLiaLogAndException.PrintException(e);
				}
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Fixed texts for four server codes; any other code returns null, so callers must handle null.
	 */
	public static String getResultCodeMessage(int nResultCode)
	{
		String strMessage = null;
		
		switch (nResultCode)
		{
		case 4002:
			strMessage = "用户注册失败,请稍候重试";
			break;
			
		case 7074:
			strMessage = "旧密码输入错误";
			break;
			
		case 7075:
			strMessage = "帐号已经被锁定,请发送短信内容zhjs到10658080解锁";
			break;
			
		case 7076:
			strMessage = "用户名或密码错误,请确认后再次输入";
			break;
		}
		
		return strMessage;
	}
	
	/**
	 * The left button is the dialog's positive button and the right one its negative; passing a
	 * null title omits that button.
	 */
	public static void ShowDialog(Context context, String msg, String title, String leftTitle, String rightTitle, DialogInterface.OnClickListener leftClick, DialogInterface.OnClickListener rightClick)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setTitle(title);
		if (leftTitle != null)
		{
			builder.setPositiveButton(leftTitle, leftClick);
		}
		if (rightTitle != null)
		{
			builder.setNegativeButton(rightTitle, rightClick);
		}
		builder.show();
	}
	
	//返回桌面
	public static void goHome(Context context)
	{
		Intent localIntent = new Intent();
		localIntent.setAction(Intent.ACTION_MAIN);
		localIntent.addCategory(Intent.CATEGORY_HOME);
		context.startActivity(localIntent);
	}
	
	public static void startBrowser(Context context, String uri)
	{
		Uri getUri = Uri.parse(uri);
		Intent viewIntent = new Intent(Intent.ACTION_VIEW, getUri);
		context.startActivity(viewIntent);
	}
	
	/**
	 * Returns null unless external storage is in MEDIA_MOUNTED state; InitGlobalParams then falls
	 * back to internal storage.
	 */
	public static String GetSdcardPath()
	{
		String sdcardDir = null;
		
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED))
		{
			File sdDir = Environment.getExternalStorageDirectory();//获取根目录
			sdcardDir = sdDir.toString();
		}
		
		return sdcardDir;
	}
	
	/**
	 * FLAG_FULLSCREEN is set or cleared on the attributes object, and FLAG_LAYOUT_NO_LIMITS is
	 * added or cleared on the window, so both change together.
	 */
	public static void ChangeFullScreenState(Activity activity, boolean fullState)
	{
		Window myWindow = activity.getWindow();
		WindowManager.LayoutParams params = myWindow.getAttributes();
		if (fullState) // 全屏
		{
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			myWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		else
		{
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			myWindow.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}
	
	/**
	 * Sends immediately, with no confirmation, whenever a SIM is present. A true result only means
	 * the message was handed to SmsManager, not that it was delivered. Without a SIM it shows a
	 * prompt and returns false.
	 */
	public static boolean SendSMSMessage(Context context, String portNO, String msgContent)
	{
		boolean isSucceed = false;
		if (TelephonyInfo.HasSimCard(context))
		{
			PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, new Intent("seeb.sendBroadCastSuccess"), 0);
			PendingIntent backIntent = PendingIntent.getBroadcast(context, 0, new Intent("seeb.acceptBroadCastSuccess"), 0);
			
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(portNO, null, msgContent, sentIntent, backIntent);
			isSucceed = true;
		}
		else
		{
			ShowDialog(context, "请插入SIM卡后再试", "提示信息", "确定", null, null, null);
		}
		
		return isSucceed;
	}
	
	/**
	 * When the prompt flag is set, the user must confirm; that answer is stored in the "TorsaRio"
	 * preferences so the prompt is not shown again. notSendMsg runs the confirmation step only and
	 * still returns true. isBack suppresses the no-SIM prompt. A refused or cancelled dialog
	 * returns false.
	 */
	public static boolean ConfirmSendSMSMessage(Context context, String portNO, String msgContent, boolean isBack, boolean notSendMsg)
	{
		if (TelephonyInfo.HasSimCard(context))
		{
			boolean isOk = false;
			if (showSendSMSDialog != 0)	// 需要显示提示对话窗口
			{
				int dialogResult = ShowBlockDialog(context, 1);
				if (dialogResult == 1)	// 确认发送
				{
					isOk = true;
					String strKey = "showSendSMSDialog";
					SharedPreferences myPrefs = context.getSharedPreferences("TorsaRio", Context.MODE_PRIVATE);
					myPrefs.edit().putString(strKey, "0").commit();
					
					showSendSMSDialog = 0;
				}
			}
			else	// 直接发送
			{
				isOk = true;
			}
			
			if (isOk)
			{
				if (!notSendMsg)
				{
					PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0,
							new Intent("seeb.sendBroadCastSuccess"), 0);
					PendingIntent deliveryIntent = PendingIntent.getBroadcast(context, 0,
							new Intent("seeb.acceptBroadCastSuccess"), 0);
					
					SmsManager smsManager = SmsManager.getDefault();
					smsManager.sendTextMessage(portNO, null, msgContent, sentIntent, deliveryIntent);
				}
				
				return true;
			}
		}
		else
		{
			if (!isBack)
			{
				ShowDialog(context, "请插入SIM卡后再试", "提示信息", "确定", null, null, null);
			}
		}
		
		return false;
	}
	
	/**
	 * MD5 of the IMEI, or null when the IMEI cannot be read.
	 */
	public static String GetImeiMD5Data(Context context)
	{
		String imeiString = TelephonyInfo.GetImei(context);
		if (imeiString != null)
		{
			imeiString = MD5.toMD5(imeiString);
		}
		
		return imeiString;
	}
	
	/**
	 * Example: with an expiry of 3,600,000 ms and a file modified 30 minutes ago, 1,800,000 <
	 * 3,600,000 returns false. A missing file always returns true.
	 */
	public static boolean CheckFileNeedUpdate(String strFilePath, long lExpireTime)
	{
		boolean bNeedUpdate = true;
		
		File checkFile = new File(strFilePath);
		if (checkFile.exists())
		{
			long oldTime = checkFile.lastModified();
			long newTime = System.currentTimeMillis();
			if ((newTime - oldTime) < lExpireTime)
			{
				bNeedUpdate = false;
			}
		}
		
		return bNeedUpdate;
	}
	
	/**
	 * True only for a non-null string whose length lies within the inclusive range and whose
	 * characters are all ASCII digits or letters. With a range of 4 to 8, "abc12" passes, while
	 * "ab_1" fails because '_' (0x5F) lies in none of the three ranges.
	 */
	public static boolean IsPasswordValidate(String strPass, int minLenth, int maxLenth)	// 密码是否合法, 数字、字母组合
	{
		boolean isValidate = false;
		if (strPass != null)
		{
			int strLenth = strPass.length();
			if (strLenth >= minLenth && strLenth <= maxLenth)
			{
				boolean allValid = true;
				for (int i = 0 ; i < strLenth; i ++)
				{
					char charString = strPass.charAt(i);
					if (charString < 0x30 || charString > 0x39)	//0-9
					{
						if (charString < 0x61 || charString > 0x7A)	//a-z
						{
							if (charString < 0x41 || charString > 0x5A) //A-Z
							{
								allValid = false;
								isValidate = allValid;
								break;	//不合法
							}
						}
					}
				}
				
				isValidate = allValid;
			}
		}
		
		return isValidate;
	}
	
	/**
	 * The message text itself must be 4 to 8 ASCII letters or digits before it is sent to
	 * registerMessagePort; otherwise a format prompt is shown and false is returned.
	 */
	public static boolean sendMessageToRegisterOrReset(Context context, String msgContent)
	{
		boolean isSucceed = false;
		if (TelephonyInfo.HasSimCard(context))
		{
			if (IsPasswordValidate(msgContent, 4, 8))
			{
				PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0,
						new Intent("seeb.sendBroadCastSuccess"), 0);
				PendingIntent backIntent = PendingIntent.getBroadcast(context, 0,
						new Intent("seeb.acceptBroadCastSuccess"), 0);
				
				SmsManager smsManager = SmsManager.getDefault();
				smsManager.sendTextMessage(FrameworkInfo.registerMessagePort, null, msgContent, sentIntent, backIntent);
				isSucceed = true;
			}
			else
			{
				ShowDialog(context, "请输入正确格式的密码", "提示信息", "确定", null, null, null);
			}
		}
		else
		{
			ShowDialog(context, "请插入SIM卡后再试", "提示信息", "确定", null, null, null);
		}
		
		return isSucceed;
	}
	
	/**
	 * Pairs with BlockThread through two static fields. The positive (left) button and cancel
	 * store 0, and the negative (right, confirming) button stores 1. Each handler nulls
	 * blockThread and asks the thread to quit. The result is reset to -1 before Start and read
	 * after Start returns, so -1 is returned if no handler has run by then.
	 */
	static public int ShowBlockDialog(Context context, int type)	// type==2，显示使用网络提示；否则，显示是否发送短信窗口
	{
		int nResult = -1;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (builder != null)
		{
			String strMessage = null;
			String strTitle = null;
			String strLeftButtonTitle = null;
			String strRightButtonTitle = null;
			if (type == 2)
			{
				strTitle = "温馨提示";
				strMessage = "亲，琅琅阅读需要使用网络或收发数据哦！";
				strLeftButtonTitle = "取消";
				strRightButtonTitle = "确定";
			}
			else
			{
				strTitle = "提示信息";
				strMessage = "亲爱的琅友，琅琅阅读需要发送一条短信为您注册会员并登录，是否确认发送？";
				strLeftButtonTitle = "不发送";
				strRightButtonTitle = "确认";
			}
			builder.setMessage(strMessage);
			builder.setTitle(strTitle);
			builder.setPositiveButton(strLeftButtonTitle, new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					BlockThread tempThread = FrameworkInfo.blockThread;
					FrameworkInfo.blockThread = null;
					FrameworkInfo.blockThreadDialogResult = 0;
					tempThread.SendQuitMessage();
				}
			});
			builder.setNegativeButton(strRightButtonTitle, new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					BlockThread tempThread = FrameworkInfo.blockThread;
					FrameworkInfo.blockThread = null;
					FrameworkInfo.blockThreadDialogResult = 1;
					tempThread.SendQuitMessage();
				}
			});
			
			builder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				
				@Override
				public void onCancel(DialogInterface dialog)
				{
					BlockThread tempThread = FrameworkInfo.blockThread;
					FrameworkInfo.blockThread = null;
					FrameworkInfo.blockThreadDialogResult = 0;
					tempThread.SendQuitMessage();
				}
			});
			
			BlockThread blockThread = new BlockThread(context, null, null, null, false);
			if (blockThread != null)
			{
				blockThread.SetAlertDialog(builder);
				FrameworkInfo.blockThreadDialogResult = -1;
				FrameworkInfo.blockThread = blockThread;
				blockThread.SetShowFrameworkDialog(1);
				blockThread.Start();
				nResult = FrameworkInfo.blockThreadDialogResult;
			}
		}
		
		return nResult;
	}
	
	/**
	 * Scans the installed-package list for an exact package-name match; a null context or
	 * packageId returns false without querying.
	 */
	public static boolean CheckAppInstalled(Context context, String packageId)
	{
		boolean isInstalled = false;
		if (context != null && packageId != null)
		{
			final PackageManager packageManager = context.getPackageManager();
			List<PackageInfo> packageList = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
			if (packageList != null)
			{
				for (int i = 0; i < packageList.size(); i ++)
				{
					ApplicationInfo appInfo = packageList.get(i).applicationInfo;
					if (appInfo.packageName != null && appInfo.packageName.equals(packageId))
					{
						isInstalled = true;
						break;
					}
				}
			}
		}
		
		return isInstalled;
	}
	
}
