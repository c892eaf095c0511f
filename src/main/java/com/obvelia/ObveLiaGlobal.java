package com.obvelia;

/**
 * Process-wide settings kept in static fields. The mutable ones start as 0 or null and must be set
 * before use; ObveLiaImage scales to nPluginWidth and crops against nPluginHeight. The online
 * header length 0x1000 is 4096. Download states run from 1 to 5, so 0 matches none of them.
 */
public class ObveLiaGlobal {

    //屏幕宽
	public static int nScreenWidth = 0;
    //屏幕高
	public static int nScreenHeight = 0;
	
	//插件的宽
	public static int nPluginWidth = 0;
	
	//插件的高
	public static int nPluginHeight = 0;
	
	//状态栏高度
	public static int nPluginStatusHeight = 0;
	
	//缓存路径
	public static String pageCachePath = null;
	
	//网页传过来的参数
	public static String webPageGlobalParam = null;
	
	//打开数字书时的相关参数(key值)
	public static final String K_READING_PARAM_CONTENTID = "contentID";
	/**
	 * Key names for the book-opening parameters; each must stay unique, or two parameters would
	 * share one entry.
	 */
	public static final String K_READING_PARAM_CONTENTNAME = "contentName";
	public static final String K_READING_PARAM_FILENAME = "openedFileName";
	public static final String K_READING_PARAM_SEEBFILENAME = "openedGalveLorName";
	public static final String K_READING_PARAM_ISLOCAL = "isLocalFile";
	public static final String K_READING_PARAM_BOOKNAME = "bookName";
	public static final String K_READING_PARAM_CHAPTERID = "openedChapterID";
	public static final String K_READING_PARAM_AUTHOR = "authorName";
	public static final String K_READING_PARAM_POSITION = "position";
	public static final String K_READING_PARAM_FEECHAPTERID = "feeChapterID";
	public static final String K_READING_PARAM_ISSERIAL = "isSerial";
	public static final String K_READING_PARAM_ISORDERED = "isOrdered";
	
	//线上阅读的子文件夹的名称
	public static final String K_READING_ONLINE_DIRNAME = "contentonline";
	//线上阅读头数据长度
	public static final int K_READING_ONLINE_HEADERLEN = 0x1000;
	
	//#############################################################
	//缓存目录信息
	public static final String pageCacheDirName = "pageCache";
	/**
	 * Extension includes its leading dot so it can be appended straight to a file name.
	 */
	public static final String pageCacheExtName = ".cache";
	
	//书签存储路径
	public static String bookmarkPath = null;
	
	//书签后缀名
	public static final String bookmarkExtName = ".mark";
	
	//用户操作后，每次滚动的距离(单位：像素值)
	public static final int K_MOVE_DISTANCE_TO_SCROLL = 20;
	
	//每屏的items的数量
	public static final int CHANNEL_ITEMS_FOR_ONE_SCRENN = 4;
	
	//书籍下载的目录
	public static String K_DOWNLOAD_PATH = "/sdcard";
	/**
	 * Sub-paths start with a slash and K_DOWNLOAD_PATH has none at its end, so joining gives e.g.
	 * /sdcard/seebdownload/downloadbooks. K_DOWNLOAD_PATH is not final and may be replaced at run
	 * time.
	 */
	public static final String K_DOWNLOAD_BOOKPATH = "/seebdownload/downloadbooks";
	public static final String K_DOWNLOAD_CERPATH = "/seebdownload/downloadcers";
	public static final String K_DOWNLOAD_IMAGEPATH = "/seebdownload/downloadimages";
	//书签路径
	public static final String K_BOOKMARK_PATH = "/seebbookmarks";
	
	//文件后缀
	public static final String K_DOWNLOAD_BOOKEXT = ".seeb";
	/**
	 * These extensions also carry the leading dot.
	 */
	public static final String K_DOWNLOAD_CEREXT = ".cer";
	public static final String K_DOWNLOAD_IMAGEEXT = ".png";
	public static final String K_DOWNLOAD_INFOEXT = ".info";
	
	//下载的info路径
	public static String K_DOWNLOADINFO_PATH = "/sdcard";
	//下载的info目录
	public static final String K_DOWNLOAD_INFOPATH = "/downloadinfos";
	
	
	//下载状态的枚举
	//下载完成
	public static final int K_DOWNLOAD_FINISHED = 1;
	//下载中
	public static final int K_DOWNLOAD_ING = 2;
	//等待下载
	public static final int K_DOWNLOAD_WATING = 3;
	//下载暂停
	public static final int K_DOWNLOAD_PAUSE = 4;
	//下载停止
	public static final int K_DOWNLOAD_STOPED = 5;

    /* 设置用户号使用的code */
	public static final int SELECT_USER_NUMBER_CODE = 109988;
	public static final String SELECT_USER_NUMBER_KEY = "user_number";
	
	//弹出登录界面
	public static final int TO_LOGIN_VIEW = 0;
	
	//弹出注册界面
	public static final int TO_REGISTER_VIEW = 1;
	
	//弹出重置密码
	public static final int TO_RESET_VIEW = 2;
}
