/*
 * Downloads an online SEEB book in pieces, unpacks it into a contentonline folder under the app's
 * files directory, and reports each outcome to an ObveLiaOnlineBookDelegate. Construction requests
 * the first 4096 bytes. InterfaceNotify parses the header and index table from them, then requests
 * the catalog entry, unpacks it into META-INF and parses book.ncx, then requests the opened
 * chapter's entry into OEBPS. Chapters can also come from a JSON read-chapter request, whose reply
 * may carry a catalog, a zipped chapter, and pay or price-page data. Two ServerInterface objects
 * share all this state, and each callback's isPreload flag comes from which one answered.
 */
package com.obvelia;

import android.content.Context;
import android.content.Intent;

import com.common.FileEngine;
import com.common.ZipUtils;
import com.galvelor.GalveLorBook;
import com.galvelor.GalveLorIndex;
import com.renledor.NetworkDelegate;
import com.talrevik.InterfaceRequest;
import com.talrevik.RequestType;
import com.talrevik.ServerInterface;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 在线SEEB电子书，负责下载书籍头部、目录和章节，并通过回调返回网络请求的结果
 * 
 */
public class ObveLiaOnlineBook implements ServerInterface.ServerInterfaceDelegate, ObveLiaDialogDelegate {
    /**
     * 定义需要的回调函数
     */
    interface ObveLiaOnlineBookDelegate
    {
    	
    	/**
    	 * 判断指定章节是否免费
    	 * @param chapterID 指定章节的ID，可能为null
    	 * @return 免费返回true，否则返回false
    	 */
        boolean IsFreeChapter(String chapterID);
        
        /**
         * 回调网络请求的结果
         * 
         * @param nRequestType 指定请求的类型
         * @param nReceiveType 0表示请求失败，其他值表示成功
         *        对于书籍索引的下载，1表示目录已经解析，catalog为解析后的结构
         *        对于章节请求，2表示有目录，3表示有章节，4表示目录和章节都有，1表示两者都没有
         * @param catalog 章节索引结构，可能为null
         * @param downloadChapterCount 附加的状态值，章节请求成功时为1，否则为0
         * @param isPreload 标记是预加载的请求，还是普通的请求
         */
        void ReceivedNetworkData(int nRequestType, int nReceiveType, ObveLiaCatalog catalog, int downloadChapterCount, boolean isPreload);
    }

    /**
     * Address of the whole book file. Every index download is a byte-range request against it, and
     * when it is null or empty the constructor starts no download and fileBook stays null.
     */
    private String onlineUrl = null;
    /**
     * Carries header, index, chapter, purchase and price-page requests; replies arriving on it are
     * reported with isPreload false.
     */
    private ServerInterface mInterface = null;
    /**
     * Created only by the first PreloadChapter call. InterfaceNotify compares the answering
     * interface with it to tell preload replies apart, so it must stay the same object while its
     * requests are pending.
     */
    private ServerInterface mPreloadInterface = null;
    private Context context = null;
    /**
     * Root folder for unpacked content: catalog files go under META-INF and chapter files under
     * OEBPS.
     */
    private String filePath = null;
    /**
     * Becomes true once the header and index table are parsed. InterfaceNotify uses it to decide
     * whether an index-download reply is the header or an index entry.
     */
    private boolean hasHeader = false;
    private GalveLorBook fileBook = null;
    private ObveLiaOnlineBookDelegate onlineBookDelegate = null;
    /**
     * Chapter to open after the catalog arrives; when it is null or empty and isOpenCatalog is
     * false, the catalog's first chapter is used.
     */
    private String openedChapterID = null;
    /**
     * Index entry whose data range was last requested. The next index-download reply is
     * decompressed with it, so only one such download can be pending across both interfaces.
     */
    private GalveLorIndex downloadFileIndex = null;
    /**
     * Read only when the catalog is parsed; when true and no chapter was given, no chapter is
     * downloaded after the catalog.
     */
    private boolean isOpenCatalog = false;
    /**
     * Price page address taken from a chapter reply whose data has a non-empty priceUrl and a
     * positive height.
     */
    private String priceUrl = null;
    /**
     * Page height from the same reply, passed as text in the pageHeight extra of the price-page
     * activity.
     */
    private int height = 0;
    private ObveLiaCatalog catalog = null;
    /**
     * Chapter of the last preload; a preload reply is checked and marked against it.
     */
    private String preloadChapterID = null;
    /**
     * Set when a preload reply carried a price page, tying priceUrl to that chapter for
     * PurchaseChapter.
     */
    private String priceUrlChapterID = null;
    /**
     * Set by a purchase reply with status 1012 and cleared by status 1000 or 1011.
     */
    private boolean outOfMoney = false;
    
    /**
     * 构造一个SEEBPluginOnlineBook的类，并开始下载书籍头部
     * 
     * @param fileUrl 指定在线的SEEB电子书的地址，这个地址是可以直接下载的
     * @param theContext 指定当前Activity的context
     * @param chapterID - 章节的ID，当isOpenCatalog=false时，打开这个ID指定的内容，如果没有传递这个参数，那么就打开第一章
     * @param delegate 一个接口类，需要将返回值转到这个类中进行处理
     * @param initOnlineBook 一个Online的对象，如果指定了该对象，将直接使用其中的catalog和contentFile，如果为null，则重新下载
     */
    public ObveLiaOnlineBook(String fileUrl, Context theContext, String chapterID, ObveLiaOnlineBookDelegate delegate, ObveLiaOnlineBook initOnlineBook)
    {
        onlineUrl = fileUrl;
        context = theContext;
        onlineBookDelegate = delegate;
        openedChapterID = chapterID;
        
        // mInterface is created even when an existing book is reused, so this object can still
        // send its own chapter and purchase requests.
        mInterface = new ServerInterface(context, this);
        
        if (initOnlineBook == null)
        {
            File fileDir = context.getFilesDir();
            // The folder path is the same for every instance, so all online books unpack into one
            // place.
            filePath = fileDir.getAbsolutePath() + "/" + "contentonline";
            
            if (onlineUrl != null && onlineUrl.length() > 0)
            {
                fileBook = new GalveLorBook();
                File contentFile = new File(filePath);
                // Earlier unpacked content is deleted before a fresh download, so files from a
                // previously opened book are not mixed with this one.
                FileEngine.delDir(contentFile);
                
                if (mInterface != null)
                {
                    // Requests bytes 0 through 4095 inclusive, the first 4096 bytes, with a
                    // dialog. The reply is parsed as the header because hasHeader is still false.
                    InterfaceRequest.PluginOnlineDownloadFile(mInterface, this, onlineUrl, 0, 0, 4095, null, true, true);
                }
            }
        }
        else
        {
            // The other book's parsed file, folder, catalog and header flag are shared, not
            // re-downloaded, so both objects work on the same unpacked files.
            fileBook = initOnlineBook.GetFileBook();
            filePath = initOnlineBook.GetFilePath();
            catalog = initOnlineBook.GetCatalog();
            
            hasHeader = initOnlineBook.HasHeader();
        }
    }
    
    /**
     * 销毁网络请求接口
     */
    public void Destroy()
    {
        // Both interfaces are destroyed; the preload one exists only after a PreloadChapter call.
        if (mInterface != null)
        {
            mInterface.Destroy();
        }
        
        if (mPreloadInterface != null)
        {
        	mPreloadInterface.Destroy();
        }
    }
    
    /**
     * 获取对应SEEB电子书的路径
     * 
     * @return 返回SEEB书籍的网络url路径，这个url是可以直接下载的
     */
    public String GetOnlineUrl()
    {
        return onlineUrl;
    }
    
	/**
	 * 返回书本对应的catalog结构
	 * 
	 * @return 返回catalog结构
	 */
    public ObveLiaCatalog GetCatalog()
    {
        return catalog;
    }
    
	/**
	 * 设置书本对应的catalog结构
	 */
    public void SetCatalog(ObveLiaCatalog catalog)
    {
        this.catalog = catalog;
    }
    
    /**
     * 获取对应SEEB电子书的路径
     * 
     * @return SEEB书籍的本地路径
     */
    public String GetFilePath()
    {
        return filePath;
    }
    
	/**
	 * 返回是否已经下载头部
	 * 
	 * @return 如果已经下载头部返回true，否则返回false
	 */
    public boolean HasHeader()
    {
        return hasHeader;
    }
    
    /**
	 * 获取书本对应的文件
	 * 
	 * @return 返回书本对应的文件
	 */
    public GalveLorBook GetFileBook()
    {
        return fileBook;
    }
    
    /**
     * 隐藏下载对话框
     */
    public void HideDialog()
    {
        if (mInterface != null)
        {
            mInterface.HideDialog();
        }
    }
    
    public String GetOnlineCatalogFileName()
    {
        // Points at the same book.ncx that the catalog index reply unpacks and the read-chapter
        // reply writes.
        return filePath + "/" + "META-INF" + "/" + "book.ncx";
    }
    
    /**
     * Returns true when no request could be started, for instance when no catalog is loaded yet or
     * the chapter ID has no path in it.
     */
    public boolean DownloadChapter(String chapterID, boolean showDialog)
    {
        // A pending preload is cancelled first, because its response would be unpacked with the
        // downloadFileIndex this download sets.
        if (mPreloadInterface != null)
        {
            mPreloadInterface.CancelRequest();
        }
        return DownloadChapter(mInterface, chapterID, showDialog);
    }
    
    /**
	 * 下载一个章节的内容，下载的结果回调过程，见ReceivedNetworkData
	 * 
	 * @param contentID 指定内容的ID
	 * @param chapterID 指定需要下载内容的章节的ID
	 * @param needCatalog true表示需要服务器下载完成后，填充catalog字段，false只下载chapter本身
	 * @param showDialog true表示显示下载对话框，false表示不显示下载对话框
	 * @param cancelPrevRequest true表示先取消之前的所有请求，false表示不取消之前的请求
	 */
    public void DownloadChapter(String contentID, String chapterID, boolean needCatalog, boolean showDialog, boolean cancelPrevRequest)
    {
        // Nothing is sent, and no pending preload is cancelled, when mInterface is null.
        if (mInterface != null)
        {
        	if (mPreloadInterface != null)
        	{
        		mPreloadInterface.CancelRequest();
        	}
        	
            // The fifth flag is true unless ObveLiaBookRead.showFeePage is 2, and the payment type
            // comes from ObveLiaBookRead.payType; the reply is handled in the read-chapter branch
            // of InterfaceNotify.
            InterfaceRequest.PluginReadChapter2(mInterface, this, contentID, chapterID, needCatalog, ObveLiaBookRead.showFeePage != 2, ObveLiaBookRead.payType, false, showDialog, cancelPrevRequest);
        }
    }
    
    /**
     * 预加载在线的电子书章节
     * 
     * @param chapterID 指定需要下载内容的章节的ID
     */
    public void PreloadChapter(String chapterID)
    {
        // A null chapter ID is ignored; a missing catalog or path also sends nothing, and that
        // error result is dropped here.
        if (chapterID != null)
        {
            if (mPreloadInterface == null)
            {
                mPreloadInterface = new ServerInterface(context, this);
            }
            
            if (mPreloadInterface != null)
            {
            	// Recorded so that a price page or a free-chapter check in the reply can be tied
            	// to this chapter.
            	preloadChapterID = chapterID;
                // The range download sets the shared downloadFileIndex, which is why a later
                // DownloadChapter cancels this preload before replacing it.
                DownloadChapter(mPreloadInterface, chapterID, false);
            }
        }
    }
    
    /**
     * 预加载在线的电子书章节，支持指定contentID
     * @param contentID 内容ID
     * @param chapterID 指定需要下载内容的章节的ID
     */
    public void PreloadChapter(String contentID, String chapterID)
    {
    	if (contentID != null && chapterID != null)
    	{
   	        if (mPreloadInterface == null)
            {
                mPreloadInterface = new ServerInterface(context, this);
            }
            
            if (mPreloadInterface != null)
            {
            	preloadChapterID = chapterID;
            	// Asks the server for the chapter as JSON without a catalog and without a dialog.
            	// The reply is handled with isPreload true, so no catalog is written and no order
            	// is started from it.
            	InterfaceRequest.PluginReadChapter2(mPreloadInterface, this, contentID, chapterID, false, false, null, true, false, true);
            }
    	}
    }
    
    /**
     * 购买指定ID的章节，需要展示价格页时下载价格页并返回false
     * 
     * @param contentID 指定内容的ID
     * @param chapterID 指定需要购买的章节的ID
     * @param payType 指定购买的类型
     */
    public boolean PurchaseChapter(String contentID, String chapterID, String payType)
    {
        boolean result = true;
        // Acts only when a preload earlier recorded a price page for this same chapter, compared
        // ignoring case; otherwise it returns true without sending anything.
        if (priceUrlChapterID != null && priceUrl != null && priceUrlChapterID.equalsIgnoreCase(chapterID))
        {
            // Purchase goes ahead only when showFeePage is 2 and the pay type is null, or is
            // neither 2 nor 1, or is 1 while outOfMoney is false. For example, type 1 after a 1012
            // reply, or type 2, takes the price-page branch.
            if (ObveLiaBookRead.showFeePage == 2 && (payType == null || !payType.equals("2") && (!payType.equals("1") || !outOfMoney)))
            {
                // The stored price page is cleared first, so a second call for this chapter no
                // longer matches and returns true.
                priceUrl = null;
                priceUrlChapterID = null;
                InterfaceRequest.PluginPreloadPurchase(mInterface, this, contentID, chapterID, payType, false, true);
            }
            else
            {
                // false tells the caller that the price page is being fetched instead; its reply
                // arrives as request 904 and opens the price-page activity, while the stored page
                // stays set.
                result = false;
                InterfaceRequest.PluginDownloadFile(mInterface, this, 904, priceUrl, null, ObveLiaGlobal.pageCachePath, ".cache", true, false, false);
            }
        }
        
        return result;
    }
    
    /**
     * @return 获取需要购买的章节ID，如果预加载的章节返回了价格页，将返回非空的章节ID
     */
    public String GetPurchaseChapterID()
    {
    	return priceUrlChapterID;
    }
    
    /**
     * 清除待购买章节的参数
     */
    public void ResetPurchaseParam()
    {
    	priceUrlChapterID = null;
    	priceUrl = null;
    }
    
    /**
     * 下载指定章节，出错时返回true
     */
    private boolean DownloadChapter(ServerInterface serverInterface, String chapterID, boolean showDialog)
    {
        boolean bHasError = true;
        // Requires the catalog to be loaded already, so a chapter cannot be fetched this way
        // before the catalog reply has been handled.
        if (chapterID != null && catalog != null)
        {
            String chapterPath = catalog.GetChapterPath(chapterID);
            if (chapterPath != null)
            {
                bHasError = DownloadFileIndex(serverInterface, chapterPath, showDialog);
            }
        }
        
        return bHasError;
    }
    
    /**
     * 通过文件的相对路径，发起下载对应索引文件数据的请求，出错时返回true
     */
    private boolean DownloadFileIndex(ServerInterface serverInterface, String chapterPath, boolean showDialog)
    {
        boolean bHasError = true;
        if (fileBook != null)
        {
            // GetSEEBIndex looks the path up in the index table parsed from the header; the entry
            // is kept in downloadFileIndex for the reply.
            downloadFileIndex = fileBook.GetSEEBIndex(chapterPath);
            if (downloadFileIndex != null)
            {
                // The data offset is derived from the header length; a negative offset or a
                // non-positive length makes this return true without a request.
                int nOffset = downloadFileIndex.GetFileIndexDataOffset(fileBook.GetSEEBHeaderLen());
                int nDataLen = downloadFileIndex.GetFileIndexDataLen();
                if (nOffset > -1 && nDataLen > 0)
                {
                    bHasError = false;
                    // The range end is inclusive: an entry at offset 1000 with 500 bytes asks for
                    // bytes 1000 through 1499.
                    InterfaceRequest.PluginOnlineDownloadFile(serverInterface, this, onlineUrl, 0, nOffset, nOffset + nDataLen - 1, null, showDialog, true);
                }
            }
        }
        
        return bHasError;
    }

    /**
     * 接收网络请求返回的结果
     */
    @Override
    public void InterfaceNotify(ServerInterface theInterface, NetworkDelegate.NetworkState nNetworkState, int nResultCode, int requestType, byte []data, int dataLen, String fileName, Header []receivedHeaders)
    {
        // Only Error, Canceled and Complete are handled; any other state is ignored without a
        // callback.
        switch (nNetworkState)
        {
        case NetworkState_Error:
            // 下载失败都不继续下载
            downloadFileIndex = null;
            // Failures of request type 139 are not passed to the delegate; other types are
            // reported with receive type 0, and the pending index entry is dropped.
            if (onlineBookDelegate != null && requestType != 139)
            {
                onlineBookDelegate.ReceivedNetworkData(requestType, 0, null, 0, theInterface == mPreloadInterface);
            }
            break;
        case NetworkState_Canceled:
            // Cancellation is reported like a failure, but downloadFileIndex is kept.
            if (onlineBookDelegate != null && requestType != 139)
            {
                onlineBookDelegate.ReceivedNetworkData(requestType, 0, null, 0, theInterface == mPreloadInterface);
            }
            break;
        case NetworkState_Complete:
            // A completed reply with a non-zero result code is ignored without any callback.
            if (nResultCode == 0)
            {
                switch (requestType)
                {
                case RequestType.Request_OnlineDownloadFile:
                case RequestType.Request_OnlineDownloadFile2:
                    // 书籍头部和索引文件的下载
                    boolean bHasError = false;
                    if (hasHeader)
                    {// 已经下载了头部了，可能是第二次触发下载的
                        if (downloadFileIndex != null)
                        {
                            String deCompressPath = null;
                            // Index type 1 marks the catalog entry; every other type is treated as
                            // chapter content.
                            if (downloadFileIndex.nIndexType == 1)
                            {// 目录文件
                                deCompressPath = filePath + "/" + "META-INF" + "/";
                            }
                            else
                            {
                                deCompressPath = filePath + "/" + "OEBPS" + "/";
                            }
                            
                            // Decompresses this entry's bytes from the reply into the chosen
                            // folder; the catalog is then read from the book.ncx written there.
                            fileBook.DecompressFileIndex(downloadFileIndex, data, dataLen, deCompressPath);
                            
                            boolean continueDownload = false;
                            if (downloadFileIndex.nIndexType == 1)
                            {// 目录文件
                                // The freshly unpacked catalog replaces any earlier one, including
                                // one shared from another book.
                                catalog = new ObveLiaCatalog();
                                if (catalog != null)
                                {
                                    catalog.ObveLiaParseCatalogFile(deCompressPath + "book.ncx");
                                    // The empty branch keeps a chapter the caller chose, or no
                                    // chapter when isOpenCatalog is set; only otherwise is the
                                    // first chapter chosen.
                                    if (isOpenCatalog || openedChapterID != null && openedChapterID.length() > 0)
                                    {
                                    }
                                    else
                                    {
                                        openedChapterID = catalog.GetFirstChapterID();
                                    }
                                }
                                
                                // When a chapter is to be opened, the catalog download is not
                                // reported. Instead the chapter's range is requested on the same
                                // interface, and its reply comes back here as a non-catalog entry,
                                // which ends in the receive type 1 callback.
                                if (openedChapterID != null)
                                {
                                    continueDownload = true;
                                    downloadFileIndex = null;
                                    if (catalog != null)
                                    {
                                        String chapterPath = catalog.GetChapterPath(openedChapterID);
                                        if (chapterPath != null)
                                        {
                                            bHasError = DownloadFileIndex(theInterface, chapterPath, true);
                                        }
                                        else
                                        {
                                            bHasError = true;
                                        }
                                    }
                                    else
                                    {
                                        bHasError = true;
                                    }
                                }
                            }
                            
                            // Reached for a chapter entry, or for a catalog with no chapter to
                            // open; both report receive type 1 with the current catalog.
                            if (!continueDownload)
                            {// 只有当continueDownload=false，才需要设置回调
                                downloadFileIndex = null;
                                if (onlineBookDelegate != null)
                                {
                                    onlineBookDelegate.ReceivedNetworkData(requestType, 1, catalog, 0, theInterface == mPreloadInterface);
                                }
                            }
                        }
                        else
                        {
                            // An index reply with no pending entry counts as an error.
                            bHasError = true;
                        }
                    }
                    else
                    {
                        if (fileBook != null)
                        {
                            // A positive header length means an earlier partial reply already
                            // parsed the header, so only the index table is parsed now from the
                            // combined data.
                            int nHeaderLen = fileBook.GetSEEBHeaderLen();
                            if (nHeaderLen > 0)
                            {
                                if (dataLen >= nHeaderLen)
                                {
                                    if (fileBook.ParserSEEBIndex(data, dataLen, true) != 0)
                                    {
                                        hasHeader = true;
                                    }
                                    else
                                    {
                                        bHasError = true;
                                    }
                                }
                                else
                                {
                                    bHasError = true;
                                }
                            }
                            else
                            {
                                // First reply: the header is parsed to learn its length, then
                                // checked against the bytes received.
                                if (fileBook.ParserSEEBHeader(data, dataLen) != 0)
                                {
                                    nHeaderLen = fileBook.GetSEEBHeaderLen();
                                    // For a 3000-byte header the 4096 bytes already suffice; for a
                                    // 6000-byte header they do not, and the rest is requested.
                                    if (dataLen >= nHeaderLen)
                                    {
                                        if (fileBook.ParserSEEBIndex(data, dataLen, true) != 0)
                                        {
                                            hasHeader = true;
                                        }
                                        else
                                        {
                                            bHasError = true;
                                        }
                                    }
                                    else
                                    {
                                        // 头部数据不完整，继续下载剩余部分
                                        mInterface.SetInitData(data, dataLen);
                                        // Asks for bytes dataLen through nHeaderLen - 1, for
                                        // example 4096 through 5999, after giving the received
                                        // bytes to SetInitData. bHasError stays false, so no
                                        // callback is made until that reply takes the branch
                                        // above.
                                        InterfaceRequest.PluginOnlineDownloadFile(mInterface, this, onlineUrl, 906, dataLen, nHeaderLen - 1, null, true, true);
                                    }
                                }
                                else
                                {
                                    bHasError = true;
                                }
                            }
                            
                            if (hasHeader)
                            {
                                // 头部下载好了之后，应该触发目录的索引下载
                                bHasError = DownloadFileIndex(theInterface, null, true);
                            }
                        }
                        else
                        {
                            bHasError = true;
                        }
                    }
                    
                    // Every failure in the header and index path ends here: the pending entry is
                    // dropped and receive type 0 is reported.
                    if (bHasError)
                    {
                        downloadFileIndex = null;
                        if (onlineBookDelegate != null)
                        {
                            onlineBookDelegate.ReceivedNetworkData(requestType, 0, null, 0, theInterface == mPreloadInterface);
                        }
                    }
                    break;
                case 904:
                    // 价格页下载完成
                	if (fileName != null)
                    {
                    	// orderState is set to 1 before the price page is shown.
                    	ObveLiaBookRead.orderState = 1;
						
                    	// Opens the price page through the static main activity, passing the
                    	// remote address, the cached local file as a file URL, and the stored
                    	// height as text.
                    	ObveLiaMainActivity.mainActivity.startActivity(new Intent(context, ObveLiaUnFullActivity.class).putExtra("contenturl", priceUrl)
                                .putExtra("contentfile", "file://" + fileName)
                                .putExtra("openNewPage", "true")
                                .putExtra("pageHeight", "" + height).setAction(Intent.ACTION_VIEW));
                    }
                	else
                	{
                		// A price page with no stored file is reported as a failure of request
                		// 904.
                		if (onlineBookDelegate != null)
                        {
	                    	onlineBookDelegate.ReceivedNetworkData(requestType, 0, null, 0, theInterface == mPreloadInterface);
	                    }
                	}
						
                    break;
                case RequestType.Request_PluginReadChapter:
                case RequestType.Request_PluginReadChapter2:
                    // 章节内容的请求
                    String decodeString = null;
                    // Starts as an error, so any parse failure, unknown status or missing delegate
                    // leads to the receive type 0 callback below.
                    bHasError = true;
                    
                    if (data != null && dataLen > 0)
                    {
                        try
                        {
                            decodeString = new String(data, "UTF-8");
                        }
                        catch(Exception e)
                        {
                        }
                    }
                    
                    if (decodeString != null)
                    {
                        try
                        {
                            JSONObject rootObject = new JSONObject(decodeString);
                            if (rootObject != null)
                            {
                                long status = rootObject.getLong("status");
                                // Statuses 1000 and 1011 are both handled as success.
                                if (status == 1000 || status == 1011)
                                {
                                	// interfaceState builds the receive type: 1 when nothing was
                                	// stored, 2 for the catalog, 3 for the chapter, 4 for both.
                                	int interfaceState = 1;
                                	// Only normal replies write the catalog. A preload reply
                                	// starts at 2 without writing anything, so a stored chapter
                                	// makes it report 4.
                                	if (theInterface != mPreloadInterface)
                                	{
                                		try
                                    	{
                                    		String catalogData = rootObject.getString("catalog");
	                                        String catalogPath = filePath + "/" + "META-INF";
	                                        File contentFile = new File(catalogPath);
	                                        contentFile.mkdir();
	                                        
	                                        catalogPath += "/" + "book.ncx";
	                                        FileOutputStream mOutputStream = new FileOutputStream(catalogPath);
	                                        // ISO-8859-1 maps each char from 0 to 255 back to one
	                                        // byte, so the JSON string is written out as the
	                                        // file's raw bytes.
	                                        mOutputStream.write(catalogData.getBytes("ISO-8859-1"));
	                                        mOutputStream.close();
	                                        // Reached only when the catalog field existed and the
	                                        // file was written; any exception leaves the state at
	                                        // 1.
	                                        interfaceState = 2;
                                    	}
                                    	catch(Exception e)
                                    	{
                                    	}
                                	}
                                	else
                                	{
                                		interfaceState = 2;
                                	}
                                    
                                    try
                                    {
                                        String chapterData = rootObject.getString("chapter");
                                        String chapterPath = filePath + "/" + "OEBPS";
                                        File contentFile = new File(chapterPath);
                                        contentFile.mkdir();
                                        
                                        // The chapter string is turned into bytes the same way and
                                        // extracted as a zip archive into OEBPS.
                                        ZipUtils.UnZipFolder(null, chapterData.getBytes("ISO-8859-1"), chapterPath);
                                        // A catalog plus chapter gives 4; a chapter alone gives 3;
                                        // a failed chapter leaves 1 or 2.
                                        if (interfaceState == 2)
                                        {
                                        	interfaceState = 4;
                                        }
                                        else
                                        {
                                        	interfaceState = 3;
                                        }
                                    }
                                    catch(Exception e)
                                    {
                                    }
                                    
                                    try
                                    {
                                    	String checkChapterID = null;
	                                    if (theInterface == mPreloadInterface)
	                                    {
	                                    	checkChapterID = preloadChapterID;
	                                    }
	                                    
	                                    // For a normal reply the delegate is asked with a null
	                                    // chapter ID, for a preload with the preloaded chapter. A
	                                    // missing delegate or a paid chapter leads to the pay and
	                                    // price handling.
	                                    if (onlineBookDelegate == null || !onlineBookDelegate.IsFreeChapter(checkChapterID))
	                                    {
	                                    	JSONObject dataObject = rootObject.getJSONObject("data");
	                                        if (dataObject != null)
	                                        {
	                                        	// Orders are started only for normal replies. The
	                                        	// subscribe call on ObveLiaMainActivity.mProcess
	                                        	// needs servOrderSeq, and the content, name, chapter
	                                        	// and count fields are read only when the pay object
	                                        	// has no url.
	                                        	if (theInterface != mPreloadInterface)
		                                		{
		                                        	try
		                                        	{
			                                        	JSONObject payObject = dataObject.getJSONObject("pay");
			                                        	if (payObject != null)
			                                        	{
			                                        		String servOrderSeq = null;
			                                        		String servOrderUrl = null;
			                                        		String interfaceName = null;
			                                        		String contentID = null;
			                                        		String chapterID = null;
			                                        		String chapterCount = null;
			                                        		
			                                        		try
			                                        		{
			                                        			servOrderSeq = payObject.getString("servOrderSeq");
			                                        			servOrderUrl = payObject.getString("url");
			                                        		}
			                                        		catch(Exception e)
			                                        		{
			                                        		}
			                                        		
			                                        		if (servOrderUrl == null)
			                                        		{
				                                                try
				                                        		{
				                                                	contentID = payObject.getString("contentId");
				                                                	interfaceName = payObject.getString("name");
					                                        		chapterID = payObject.getString("chapterId");
					                                        		chapterCount = payObject.getString("chapterNum");
				                                        		}
			                                                	catch(Exception e)
				                                        		{
				                                        		}
			                                        		}
			                                        		
			                                        		if (ObveLiaMainActivity.mProcess != null && servOrderSeq != null)
			                                        		{
			                                        			ObveLiaMainActivity.mProcess.CMCCSubscribeContent(servOrderSeq, servOrderUrl, interfaceName, contentID, chapterID, chapterCount, false, true);
			                                        		}
			                                        	}
		                                        	}
		                                        	catch(Exception e)
		                                        	{
		                                        	}
		                                		}
	                                        	
	                                            // getString and getLong throw when a field is
	                                            // missing, and the outer catch swallows that, so a
	                                            // reply without price data still reaches the success
	                                            // callback.
	                                            String priceUrl = dataObject.getString("priceUrl");
	                                            long height = dataObject.getLong("height");
	                                            
	                                            // A price page is kept only with a non-empty address
	                                            // and a positive height.
	                                            if (priceUrl != null && priceUrl.length() > 0 && height > 0)
	                                            {   
	                                            	this.priceUrl = priceUrl;
	                                                this.height = (int)height;
	                                                
	                                                if (theInterface != mPreloadInterface)
	                                                {
	                                                	// 需要购买时先下载价格页，不再回调章节结果
	                                                	InterfaceRequest.PluginDownloadFile(mInterface, this, 904, priceUrl, null, ObveLiaGlobal.pageCachePath, ".cache", true, false, false);
	                                                	// This break leaves the request-type switch, so
	                                                	// neither the success nor the error callback runs;
	                                                	// the 904 reply takes over.
	                                                	break;
	                                                }
	                                                else
	                                                {
	                                                	// For a preload the chapter is only marked, and the
	                                                	// success callback still follows; PurchaseChapter
	                                                	// for that chapter later fetches the page or sends
	                                                	// the purchase.
	                                                	priceUrlChapterID = preloadChapterID;
	                                                }
	                                            }
	                                        }
	                                    }
                                    }
                                    catch(Exception e)
                                    {
                                    }
                                    
                                    if (onlineBookDelegate != null)
                                    {
                                        bHasError = false;
                                        // The success callback carries the receive type built
                                        // above and 1 as the download count. Without a delegate,
                                        // bHasError stays true, but the error branch also needs a
                                        // delegate, so nothing is called.
                                        onlineBookDelegate.ReceivedNetworkData(requestType, interfaceState, null, 1,  theInterface == mPreloadInterface);
                                    }
                                }
                            }
                        }
                        catch(Exception e)
                        {
                            ObveLiaLogAndException.PrintException(e);
                        }
                    }
                    
                    if (bHasError)
                    {
                        if (onlineBookDelegate != null)
                        {
                            onlineBookDelegate.ReceivedNetworkData(requestType, 0, null, 0, theInterface == mPreloadInterface);
                        }
                    }
                    break;
                case 139:
                    // 章节购买的请求
                    String decodeString1 = null;
                    
                    if (data != null && dataLen > 0)
                    {
                        try
                        {
                        	decodeString1 = new String(data, "UTF-8");
                        }
                        catch(Exception e)
                        {
                        }
                    }
                    
                    if (decodeString1 != null)
                    {
                        try
                        {
                            JSONObject rootObject = new JSONObject(decodeString1);
                            
                            if (rootObject != null)
                            {
                                long status = rootObject.getLong("status");
                                
                                // On 1000 or 1011 the out-of-money mark is cleared and an order is
                                // started from the pay data, under the same rules as for chapter
                                // replies.
                                if (status == 1000 || status == 1011)
                                {
                                	outOfMoney = false;
                                	
                                	JSONObject dataObject = rootObject.getJSONObject("data");
                                	if (dataObject != null)
                                	{
	                                	JSONObject payObject = dataObject.getJSONObject("pay");
	                                	if (payObject != null)
	                                	{
	                                		String servOrderSeq = null;
	                                		String servOrderUrl = null;
	                                		String interfaceName = null;
	                                		String contentID = null;
	                                		String chapterID = null;
	                                		String chapterCount = null;
	                                		
	                                		try
	                                		{
	                                			servOrderSeq = payObject.getString("servOrderSeq");
	                                			servOrderUrl = payObject.getString("url");
	                                		}
	                                		catch(Exception e)
	                                		{
	                                		}
	                                		
	                                		if (servOrderUrl == null)
	                                		{
		                                        try
		                                		{
		                                        	contentID = payObject.getString("contentId");
		                                        	interfaceName = payObject.getString("name");
			                                		chapterID = payObject.getString("chapterId");
			                                		chapterCount = payObject.getString("chapterNum");
		                                		}
	                                        	catch(Exception e)
		                                		{
		                                		}
	                                		}
	                                		
	                                		if (ObveLiaMainActivity.mProcess != null && servOrderSeq != null)
	                                		{
	                                			ObveLiaMainActivity.mProcess.CMCCSubscribeContent(servOrderSeq, servOrderUrl, interfaceName, contentID, chapterID, chapterCount, false, true);
	                                		}
	                                	}
                                	}
                                }
                                else if (status == 1012)
                                {
                                	// With this mark set, PurchaseChapter with pay type 1 fetches
                                	// the price page instead of purchasing.
                                	outOfMoney = true;
                                }
                            }
                        }
                        catch(Exception e)
                        {
                        }
                    }
                    
                    // Purchase replies never reach the delegate, whether they succeed or fail.
                    break;
                default:
                    break;
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * 下载对话框被取消时通知回调
     */
    @Override
    public void DialogCanceled(ObveLiaDialog dialog)
    {
        if (onlineBookDelegate != null)
        {
            // A cancelled dialog is reported as request 905, receive type 0, with isPreload always
            // false.
            onlineBookDelegate.ReceivedNetworkData(905, 0, null, 0, false);
        }
    }
}
