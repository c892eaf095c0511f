/*
 * Builds a bookshelf from the per-book .info files on disk and shows it through one list view
 * whose adapter is swapped between a row-per-book list and a grid of cover rows, both reading the
 * shared bookItemInfos list and the index-aligned icons list. Edit mode ticks books by position
 * and deletes their files. Downloads run one at a time: itemToDownload starts or queues a book,
 * startDownloadBook sends a ranged GET, OnLoadNetworkData buffers bytes into the .seeb file and
 * records progress in the .info file, and OnUpdateState refreshes the row and starts the next
 * queued book. Cover fetches and serial-book updates end in Handler messages that refresh both
 * adapters.
 */
package com.obvelia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bookshelfpulldown.InternalListView;
import com.bookshelfpulldown.PullToChangeStyleListView;
import com.common.FileEngine;
import com.common.ImageEngine;
import com.renledor.Network;
import com.renledor.NetworkDelegate;
import com.talrevik.FrameworkInfo;
import com.talrevik.InterfaceRequest;
import com.talrevik.RequestType;
import com.talrevik.ServerInterface;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the delegate of three sources at once: server replies arrive in InterfaceNotify,
 * download bytes and state changes arrive in OnLoadNetworkData and OnUpdateState from the Network
 * object created in the constructor, and title bar taps arrive in DoTitleViewAction. The context
 * passed in is cast to Activity, ObveLiaBaseActivity and ObveLiaMainActivity in different methods,
 * so it has to be an activity of a type that satisfies every cast that is reached.
 */
public class ObveLiaBookShelfView implements ServerInterface.ServerInterfaceDelegate, NetworkDelegate, ObveLiaTitleView.ObveLiaTitleViewDelegate {
    
    /**
     * Books shown on the shelf, newest first. Entry i pairs with icons.get(i), and both adapters
     * read this field directly rather than the list handed to their constructors, so every insert
     * or removal has to be mirrored in icons at the same index.
     */
    private List<BookItemInfo> bookItemInfos = null;
    /**
     * Cover drawables kept parallel to bookItemInfos; an entry holds either the saved PNG cover or
     * the default cover drawable.
     */
    private List<Drawable> icons ;
    //等待下载的任务
    private List<BookItemInfo> watingDownloadBookItemInfos = null;
    /**
     * The pull-down wrapper whose style buttons switch the adapter; its inner list view is the one
     * that actually holds the adapters.
     */
    private PullToChangeStyleListView pullToChangeStyleListView;
    private InternalListView bookListView = null;
    
    /**
     * Bar with the delete and select-all buttons, visible only while isEditing is true.
     */
    private LinearLayout editBarLayout = null;
    
    // 当前样式
    private int current_style = COVER_STYLE;
    private Button style_1_Button = null;
    private Button style_2_Button = null;
    
    /**
     * Row-per-book adapter; notified together with coverStyleAdapter after every data change
     * because either of the two may be attached at that moment.
     */
    private EfficientAdapter adapter = null;
    private CoverStyleAdapter coverStyleAdapter = null;
    
    //当前下载的的任务
    private BookItemInfo currentDownloadBookItemInfo = null;
    /**
     * Last progress bar found for the active download; OnUpdateState looks it up again from the
     * book's row on every chunk.
     */
    private ProgressBar currentDownloadProgressBar = null;
    /**
     * Byte count of the active file, starting at the book's stored current length and grown by
     * each received chunk; it feeds the Range header and the progress bar.
     */
    private int currentFileLength = 0;
    private Network network = null;
    /**
     * Collects received chunks so the file is written in blocks of up to bufferSize bytes instead
     * of once per chunk.
     */
    private byte[] buffer = null;
    /**
     * A single toast reused for the no-network message so repeated taps update one toast instead
     * of queuing several.
     */
    private Toast tempToast = null;
    //每写入一次文件，buffer中存的总的size。超过32k，就写一次
    private int storedSize = 0;

    //被选择了的图书列表
    private List<Integer> currentCheckedBookList = null;
    //是否处于编辑状态
    public boolean isEditing = false;
    private Button leftButton = null;
    private Button rightButton = null;
    private Button deleteButton = null;
    private Button selectAllButton = null;
    //选择图书的总数
    private int total_selected_items = 0;
    
    
    /**
     * Capacity of buffer in bytes; writeDataToFileNow is called before a chunk would make the
     * stored total reach this size.
     */
    private static final int bufferSize = 32768;
    
    /**
     * Preference key and its two values, stored in the "Bookshelf_Style" preferences by the style
     * buttons and read back in the constructor.
     */
    public static final String BOOKSHELF_STYLE_KEY = "bookshelf_style_key";
    public static final String BOOKSHELF_STYLE_OF_COVER = "bookshelf_style_of_cover";
    public static final String BOOKSHELF_STYLE_OF_ALINE = "bookshelf_style_of_aline";
    
    
    public static final String DOWNLOAD_ACTION = "START_DOWNLOAD";
    
    /**
     * The two style ids compared against current_style; they only need to differ from each other.
     */
    public static final int LIST_STYLE = 0x00000109;
    public static final int COVER_STYLE = 0x00000110;
    
    /**
     * Flags for itemToDownload: the shelf flag lets a tapped book take over or pause the active
     * download, while the detail-page flag only queues the book when another download is active.
     */
    private static final int HIT_BOOK_AT_BOODSHELF = 0;
    private static final int ADD_TO_QUEEN_AT_BOOKDETIAL = 1;
    
    
    /**
     * Created lazily in downloadCoverImage; the cover thread and InterfaceNotify post messages
     * only when it is non-null.
     */
    private Handler handler = null;
    
    //固定的业务消息
    //开始下载封面
    public static final int DOWNLOAD_COVER = 257;
    //更新连载图书信息
    public static final int UPDATE_SERIAL_BOOKINFO = 258;
    
    /**
     * Removes the book file <dir>/<contentID>.seeb and, when it is a directory, <dir>/<contentID>
     * with all of its contents through FileEngine.delDir. For dir ".../downloadbooks" and id "123"
     * that is ".../downloadbooks/123.seeb" and ".../downloadbooks/123". Both shelf deletion and
     * startDownloadBook, when restarting from byte 0, go through here, so a restart never appends
     * to an old file.
     */
    private void deleteGalveLor(String tempDownloadFilePath,BookItemInfo deleteBookItemInfo)
    {
        //删除seeb文件
        StringBuffer bookPackageSb = new StringBuffer();
        bookPackageSb.append(tempDownloadFilePath);
        bookPackageSb.append("/");
        bookPackageSb.append(deleteBookItemInfo.getContentID());
        bookPackageSb.append(".seeb");
        String bookFileName = bookPackageSb.toString();
        ObveLiaLogAndException.PrintLog("deleteBookItem bookFileName: " + bookFileName);
        File bookFile = new File(bookFileName);
        if (bookFile.exists()) {
            bookFile.delete();
        }
        
        //删除目录以及目录下的所有文件
        StringBuffer bookPackageAllSb = new StringBuffer();
        bookPackageAllSb.append(tempDownloadFilePath);
        bookPackageAllSb.append("/");
        bookPackageAllSb.append(deleteBookItemInfo.getContentID());
        String bookAllFileName = bookPackageAllSb.toString();
        ObveLiaLogAndException.PrintLog("deleteBookAll bookFileName: " + bookAllFileName);
        File bookAllFile = new File(bookAllFileName);
        if(bookAllFile.isDirectory()&&bookAllFile.exists()){
            FileEngine.delDir(bookAllFile);
        }
    }
    
    
    //修改删除按钮的状态
    public void changeDeleteButtonStatus(boolean enable)
    {
        deleteButton.setEnabled(enable);
        
        Resources resources = context.getResources();
        Drawable del_normalImage = resources.getDrawable(R.drawable.book_shelf_edit_bt_del_normal);
        Drawable del_unenable_normalImage = resources.getDrawable(R.drawable.book_shelf_edit_bt_normal);
        if(enable)
        {
            deleteButton.setBackgroundDrawable(del_normalImage);
            deleteButton.setTextColor(Color.WHITE);
        }
        else
        {
            deleteButton.setBackgroundDrawable(del_unenable_normalImage);
            deleteButton.setTextColor(Color.GRAY);
        }
    }
    
    //如果处于编辑状态，则退出编辑状态
    public void resetEditStatus()
    {
        if(isEditing)
        {
            leftButtonClicked();
        }
    }
    
    /**
     * Toggles edit mode and resets everything tied to it, so the same method both enters and
     * leaves editing and also closes edit mode after a deletion. The selection list and counter
     * are cleared in both directions, so no ticks survive a toggle.
     */
    public void leftButtonClicked()
    {
        isEditing = !isEditing;
        bookListView.setEdit(isEditing);
        // Puts the pull view back at its top, sets its state field to 0 and selects the first row
        // before the height changes, so the list does not keep a pulled or scrolled offset from
        // the other mode.
        pullToChangeStyleListView.scrollTo(0, 0);
        pullToChangeStyleListView.state = 0;
        bookListView.setSelection(0);
        ObveLiaTitleView titleView = (ObveLiaTitleView)contentView.findViewById(R.id.titleView);
        //编辑状态栏变换
        if (isEditing) {
            titleView.SetButtonResource(ObveLiaTitleView.ButtonType_Left, R.drawable.complete_normal, R.drawable.complete_sel);
            
            // The list shrinks by the edit bar's height while editing so the bar fits below it,
            // and grows back when leaving; see calculateViewsHeight.
            int bookListViewHeight = thisView.calculateViewsHeight(true);
            pullToChangeStyleListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    bookListViewHeight,1));
            
            editBarLayout.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.INVISIBLE);
        } else {        
            titleView.SetButtonResource(ObveLiaTitleView.ButtonType_Left, R.drawable.edit_normal, R.drawable.edit_com_sel);
            
            int bookListViewHeight = thisView.calculateViewsHeight(false);
            pullToChangeStyleListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    bookListViewHeight,1));
            editBarLayout.setVisibility(View.GONE);
            
            rightButton.setVisibility(View.VISIBLE);
        }
        //初始化状态
        if(bookItemInfos != null && bookItemInfos.size() >=1)
        {
            changeDeleteButtonStatus(false);
            selectAllButton.setEnabled(true);
        }
        else
        {
            changeDeleteButtonStatus(false);
            selectAllButton.setEnabled(false);
        }
        total_selected_items = 0;
        currentCheckedBookList.clear();
        // Both adapters are notified so the attached one rebuilds its rows with checkboxes shown
        // or hidden according to the new isEditing.
        adapter.notifyDataSetChanged();
        coverStyleAdapter.notifyDataSetChanged();
    }
    
    //获得需要listview占的大小
    private int calculateViewsHeight(boolean isShowEditBar)
    {
        //标题栏高度
        int titleHeight = (int)ObveLiaSkinManager.currSkinInfo.Activity_TitleBarHeight;
        //屏幕高度
        int screenHeight = getScreenHeight((Activity)context);
        
        //下方编辑栏高度
        Resources resources = context.getResources();
        Drawable editBarBackground = resources.getDrawable(R.drawable.book_shelf_edit_bg);
        Bitmap  book_shelf_edit_bg_image = ImageEngine.drawableToBitmap(editBarBackground);
        int editBarHeight = book_shelf_edit_bg_image.getHeight();
        //底部频道高度
        int bottomMenuHeight = (int)ObveLiaSkinManager.currSkinInfo.MainActivity_Bottom_Channel_Height;
        // When FrameworkInfo.storeSwitch is 0 the bottom channel height is left out of the
        // subtraction.
        if(FrameworkInfo.storeSwitch == 0)
        {
            bottomMenuHeight = 0;
        }
        
        //计算控件的高度
        int validHeight;
        if(isShowEditBar)
        {
            validHeight = screenHeight - titleHeight-ObveLiaGlobal.nPluginStatusHeight-bottomMenuHeight - editBarHeight;
        }
        else
        {
            validHeight = screenHeight - titleHeight-ObveLiaGlobal.nPluginStatusHeight-bottomMenuHeight;
        }
        
        return validHeight;
    }
    
    //计算一行的封面数量
    private int calculatePerLineShowBooksOfCoverStyle(Context mContext)
    {
        LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);      
        View convertView=mInflater.inflate(R.layout.bookshelf_cover_list_item, null);
        FrameLayout frameLayout = (FrameLayout)convertView.findViewById(R.id.frameLayout_parent);
        //封面的宽度
        int width = frameLayout.getLayoutParams().width;
        
        //屏幕的宽度
        int screenWidht = getScreenWidth((Activity)context);
        
        //计算一排最多能显示多少本图书。
        int alineCovers = (screenWidht - MARGIN_OF_COVER_STYLE * 2 + MARGIN_OF_COVER_STYLE)/(width+MARGIN_OF_COVER_STYLE);
        return alineCovers;
    }
    
    //重新计算每一个cover的左边距
    private int calculateRealOffsetOfCoverStyle(Context mContext,int perLineCovers)
    {
        LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);      
        View convertView=mInflater.inflate(R.layout.bookshelf_cover_list_item, null);
        FrameLayout frameLayout = (FrameLayout)convertView.findViewById(R.id.frameLayout_parent);
        //封面的宽度
        int width = frameLayout.getLayoutParams().width;
        
        //屏幕的宽度
        int screenWidht = getScreenWidth((Activity)context);
        
        return (screenWidht - width * perLineCovers)/(perLineCovers + 1);
    }
    
    /**
     * Minimum gap in pixels assumed between covers when counting how many fit on a row.
     */
    public static final int MARGIN_OF_COVER_STYLE = 5;

    //获取最后阅读的图书
    private BookItemInfo getLastReadBook()
    {
        SharedPreferences myPrefs = context.getSharedPreferences("reading_history", Context.MODE_PRIVATE);
        String storedValue = myPrefs.getString("reading_history_key", "reading_history_key");
        String fileName = ObveLiaGlobal.K_DOWNLOADINFO_PATH + "/downloadinfos" + "/" + storedValue + ".info";
        File file = new File(fileName);
        if (file.exists()) {
            BookItemInfo info = GetBookItemInfo(storedValue);
            if (info == null) {
                XmlParseEngine.parseBookItemInfo(null, fileName);
            }
            if (info != null) {
                return info;
            }
        }
        return null;
    }

    /**
     * Used to post the download-complete notification in OnLoadNetworkData.
     */
    private NotificationManager notificationManager = null;
    
    /**
     * Alias of this, used from anonymous classes where a bare this would mean the listener object.
     */
    public final ObveLiaBookShelfView thisView = this;
    
    private Context context = null;
    private View contentView = null;
    AlertDialog homePageDialog = null;
    boolean refreshListThreadIsRuning = false;

    /**
     * Builds the whole view in a fixed order: inflate the layout, create the Network with this as
     * delegate, load the books, create both adapters, pick the saved style, wire the title bar and
     * edit bar, and finally size the list. loadInfoData must run before the adapters are used
     * because their getCount reads bookItemInfos, which is null until that call creates it.
     */
    public ObveLiaBookShelfView(Context _context, int nWidth, int nHeight, int topBarHeight,NotificationManager _notificationManager) {
        context = _context;
        notificationManager = _notificationManager;
        
        Resources resources = context.getResources();
        LayoutInflater flater = LayoutInflater.from(context);
        
        contentView = flater.inflate(R.layout.obvelia_view_bookshelf, null);
        contentView.setBackgroundColor(Color.WHITE);
        if (contentView != null) {

            // An explicit size is applied only when both dimensions are positive; otherwise the
            // inflated layout keeps its own parameters.
            if (nWidth > 0 && nHeight > 0) {

                android.view.ViewGroup.LayoutParams param = new android.view.ViewGroup.LayoutParams(nWidth, nHeight);
                contentView.setLayoutParams(param);
            }

            // 创建Network对象，并且设置回调函数
            network = new Network(context);
            network.SetDelegate(this);
            buffer = new byte[bufferSize];
            
            
            //编辑状态为false
            isEditing = false;
            total_selected_items = 0;
            currentCheckedBookList = new ArrayList<Integer>();
            
            watingDownloadBookItemInfos = new ArrayList<BookItemInfo>();
            
            //设置列表数据
            loadInfoData();
            
            pullToChangeStyleListView = (PullToChangeStyleListView) contentView.findViewById(R.id.bookshelfList);
            bookListView = pullToChangeStyleListView.getRefreshableView();
            bookListView.setBackgroundColor(Color.WHITE);
            if(adapter == null)
            {
                adapter = new EfficientAdapter(thisView,context,bookItemInfos);
            }
            // The list adapter is attached first and replaced below if the saved style is the
            // cover grid.
            bookListView.setAdapter(adapter);  
            bookListView.setDividerHeight(0);
            
            
            if(coverStyleAdapter == null)
            {
                // Its constructor measures the screen through the context cast to Activity, so the
                // cover layout is fixed from the width at this moment.
                coverStyleAdapter = new CoverStyleAdapter(thisView,context,bookItemInfos);
            }
            
            //编辑bar
            editBarLayout = (LinearLayout)contentView.findViewById(R.id.editBar);
            // 拦截点击，避免传递到下层列表
            editBarLayout.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                }
                
            });

            style_1_Button = pullToChangeStyleListView.getStyle_1_button();
            style_2_Button = pullToChangeStyleListView.getStyle_2_button();

            // Final copy of the context so the anonymous listeners below can reach the
            // preferences.
            final Context tempContext = context;
            // 封面样式
            style_1_Button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // A click on the style already shown does nothing; otherwise the adapter is
                    // swapped, the two button images flip, and the choice is committed to
                    // preferences so the next construction opens in the same style.
                    if (current_style != COVER_STYLE) {
                        current_style = COVER_STYLE;
                        bookListView.setAdapter(coverStyleAdapter);
                        coverStyleAdapter.notifyDataSetChanged();
                        style_1_Button.setBackgroundDrawable(resources.getDrawable(R.drawable.style_1_sel));
                        style_2_Button.setBackgroundDrawable(resources.getDrawable(R.drawable.style_2_nor));
                        // 将记录持久化
                        SharedPreferences myPrefs = tempContext.getSharedPreferences("Bookshelf_Style",
                                Context.MODE_PRIVATE);
                        myPrefs.edit().putString(BOOKSHELF_STYLE_KEY, BOOKSHELF_STYLE_OF_COVER).commit();
                    }
                }

            });

            // 列表样式
            style_2_Button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (current_style != LIST_STYLE) {
                        current_style = LIST_STYLE;
                        style_1_Button.setBackgroundDrawable(resources.getDrawable(R.drawable.style_1_nor));
                        style_2_Button.setBackgroundDrawable(resources.getDrawable(R.drawable.style_2_sel));
                        
                        bookListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        
                        // 将记录持久化
                        SharedPreferences myPrefs = tempContext.getSharedPreferences("Bookshelf_Style",
                                Context.MODE_PRIVATE);
                        myPrefs.edit().putString(BOOKSHELF_STYLE_KEY, BOOKSHELF_STYLE_OF_ALINE).commit();
                    }
                }

            });

            // 设置默认样式
            SharedPreferences myPrefs = tempContext.getSharedPreferences("Bookshelf_Style",Context.MODE_PRIVATE);
            // The fallback "goodluck" matches neither stored value, so a missing preference, like
            // any value other than BOOKSHELF_STYLE_OF_ALINE (compared ignoring case), gives the
            // cover grid.
            String storedValue = myPrefs.getString(BOOKSHELF_STYLE_KEY, "goodluck");
            if (storedValue != null && storedValue.equalsIgnoreCase(BOOKSHELF_STYLE_OF_ALINE)) {
                current_style = LIST_STYLE;
                bookListView.setAdapter(adapter);
                
                adapter.notifyDataSetChanged();
                
                style_1_Button.setBackgroundDrawable(resources.getDrawable(R.drawable.style_1_nor));
                style_2_Button.setBackgroundDrawable(resources.getDrawable(R.drawable.style_2_sel));

            } else {
                current_style = COVER_STYLE;
                
                bookListView.setAdapter(coverStyleAdapter);
                
                coverStyleAdapter.notifyDataSetChanged();

                style_1_Button.setBackgroundDrawable(resources.getDrawable(R.drawable.style_1_sel));
                style_2_Button.setBackgroundDrawable(resources.getDrawable(R.drawable.style_2_nor));
            }

            deleteButton = (Button)contentView.findViewById(R.id.deleteButton);
            // White is set first, but changeDeleteButtonStatus(false) right after replaces it with
            // gray for the disabled state.
            deleteButton.setTextColor(Color.WHITE);
            //初始化删除按钮的状态
            changeDeleteButtonStatus(false);

            selectAllButton = (Button)contentView.findViewById(R.id.selectAllButton);

            ObveLiaTitleView titleView = (ObveLiaTitleView) contentView.findViewById(R.id.titleView);
            // Registering this as delegate routes the title bar buttons to DoTitleViewAction; the
            // left button toggles edit mode and the right button is hidden while editing.
            if (titleView != null) {
                titleView.SetDelegate(this);
                
                titleView.SetButtonResource(ObveLiaTitleView.ButtonType_Left, R.drawable.edit_normal,R.drawable.edit_com_sel);
                titleView.SetButtonResource(ObveLiaTitleView.ButtonType_Right, R.drawable.more, R.drawable.more_sel);
                
                titleView.SetTitle("书架", 0, 0, false);
                leftButton = titleView.GetButton(ObveLiaTitleView.ButtonType_Left);
                rightButton = titleView.GetButton(ObveLiaTitleView.ButtonType_Right);
            }

            //标题栏背景
            RelativeLayout rl = (RelativeLayout)titleView.findViewById(R.id.relativeLayoutTitle);
            
            RelativeLayout.LayoutParams reParams=new RelativeLayout.LayoutParams(ObveLiaGlobal.nPluginWidth,topBarHeight);
            rl.setLayoutParams(reParams);
            
            
            //编辑按钮背景
            final Drawable normalImage = resources.getDrawable(R.drawable.book_shelf_edit_bt_normal);
            final Drawable selectedImage = resources.getDrawable(R.drawable.book_shelf_edit_bt_pressed);
            
            final Drawable del_normalImage = resources.getDrawable(R.drawable.book_shelf_edit_bt_del_normal);
            final Drawable del_selectedImage = resources.getDrawable(R.drawable.book_shelf_edit_bt_del_pressed);
            
            // Covers (.png), info files (.info) and book files (.seeb) are all named by content id
            // inside these three directories; deleting a book means removing one entry from each,
            // plus the bookmark file.
            final String tempDownloadImagePath = ObveLiaGlobal.K_DOWNLOAD_PATH + "/seebdownload/downloadimages";
            final String tempDownloadInfoPath = ObveLiaGlobal.K_DOWNLOADINFO_PATH + "/downloadinfos";
            final String tempDownloadFilePath = ObveLiaGlobal.K_DOWNLOAD_PATH + "/seebdownload/downloadbooks";
            
            // Opens a confirmation dialog. The button set with setPositiveButton has the 取消 label
            // and a null listener, so it only closes the dialog; the deletion runs from the button
            // set with setNegativeButton.
            deleteButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(tempContext);
                    builder.setMessage("确认删除？");
                    builder.setTitle("删除书籍");
                    builder.setPositiveButton("取消", null);
                    builder.setNegativeButton("确定",new android.content.DialogInterface.OnClickListener(){
                                
                        @Override
                        public void onClick(DialogInterface dialog, int j) {
                            //做删除工作
                            ObveLiaLogAndException.PrintLog("删除按钮被点击--------");
                            // Entries are gathered into temporary lists and removed from the shelf
                            // only after the loop, so the positions in currentCheckedBookList
                            // still point at the right books while files are being deleted.
                            if (currentCheckedBookList.size()>0) {
                                List<BookItemInfo> tempBookItemInfos = new ArrayList<BookItemInfo>();
                                List<Drawable> tempIcons = new ArrayList<Drawable>();
                                for (int i = 0; i < currentCheckedBookList.size(); i++) {
                                    int position = currentCheckedBookList.get(i);
                                    // Positions at or beyond the current list size are skipped.
                                    if (position < bookItemInfos.size()) {
                                        // The cover at the same position is collected too, so
                                        // icons can lose the same entries and stay aligned with
                                        // bookItemInfos.
                                        Drawable tempDrawable = icons.get(position);
                                        tempIcons.add(tempDrawable);
                                        
                                        BookItemInfo deleteBookItemInfo = bookItemInfos.get(position);
                                        tempBookItemInfos.add(deleteBookItemInfo);
                                        //删除封面
                                        StringBuffer sb = new StringBuffer();
                                        sb.append(tempDownloadImagePath);
                                        sb.append("/");
                                        sb.append(deleteBookItemInfo.getContentID());
                                        sb.append(".png");
                                        String imagefileName = sb.toString();
                                        ObveLiaLogAndException.PrintLog("deleteBookItem imagefileName: " + imagefileName);
                                        File imageFile = new File(imagefileName);
                                        if (imageFile.exists()) {
                                            imageFile.delete();
                                        }
                                        
                                        //删除图书信息文件
                                        StringBuffer infoSb = new StringBuffer();
                                        infoSb.append(tempDownloadInfoPath);
                                        infoSb.append("/");
                                        infoSb.append(deleteBookItemInfo.getContentID());
                                        infoSb.append(".info");
                                        String infoFileName = infoSb.toString();
                                        ObveLiaLogAndException.PrintLog("deleteBookItem infofileName: " + infoFileName);
                                        File infoFile = new File(infoFileName);
                                        if (infoFile.exists()) {
                                            infoFile.delete();
                                        }
                                        
                                        //删除seeb文件
                                        thisView.deleteGalveLor(tempDownloadFilePath,deleteBookItemInfo);
                                        
                                        //删除书签文件
                                        String bookmarkFileName = ObveLiaGlobal.bookmarkPath + "/" + deleteBookItemInfo.getContentID() + ".mark";
                                        File bookmarkFile = new File(bookmarkFileName);
                                        if (bookmarkFile.exists()) {
                                            bookmarkFile.delete();
                                        }
                                        
                                        //如果是正在等待队列中，则将其从等待队列中删除。
                                        //如果正在删除的是当前正在下载的
                                        removeTaskFromWaingQueue(deleteBookItemInfo);
                                        // The comparison is by identity, so only the very object
                                        // being downloaded stops its request and clears the pointer.
                                        if(deleteBookItemInfo == currentDownloadBookItemInfo)
                                        {
                                            network.CancelRequest();
                                            currentDownloadBookItemInfo = null;
                                        }
                                        
                                    }
                                }
                                
                                //如果当前正在下载的任务已经被删除
                                if(currentDownloadBookItemInfo == null)
                                {
                                    downloadWaingQueueBook();
                                }
                                
                                // The counter drops by the number of ticked positions, including
                                // any skipped as out of range.
                                total_selected_items = total_selected_items - currentCheckedBookList.size();
                                
                                //在UI中将其删除
                                if (tempBookItemInfos.size() > 0) {
                                    // List.remove(Object) drops the first element equal to the
                                    // given one from each list.
                                    for (BookItemInfo deleteBookItemInfo:tempBookItemInfos) {
                                        bookItemInfos.remove(deleteBookItemInfo);
                                    }
                                }
                                
                                if (tempIcons.size()>0) {
                                    for (Drawable deleteDrawable:tempIcons) {
                                        icons.remove(deleteDrawable);
                                    }
                                }
                                
                                // With an empty shelf nothing can be deleted, so the button is
                                // disabled.
                                if (bookItemInfos == null || bookItemInfos.size() < 1) {
                                    changeDeleteButtonStatus(false);
                                }

                                adapter.notifyDataSetChanged();
                                coverStyleAdapter.notifyDataSetChanged();
                            }
                            
                            // This dialog only opens while editing, so leftButtonClicked here
                            // leaves edit mode, clears the selection and restores the normal list
                            // height, also when nothing was ticked.
                            thisView.leftButtonClicked();
                            //初始化全选按钮的状态
                            selectAllButton.setText("全选");
                            
                        }
                        
                    });

                    builder.show();
                }
            });
            
            //删除按钮动画
            deleteButton.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View view, MotionEvent ev) {

                    if(ev.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        view.setBackgroundDrawable(del_selectedImage);
                    }
                    else if (ev.getAction() == MotionEvent.ACTION_UP)
                    {
                        view.setBackgroundDrawable(del_normalImage);
                    }
                    else if(ev.getAction() == MotionEvent.ACTION_CANCEL)
                    {
                        view.setBackgroundDrawable(del_normalImage);
                    }
                    return false;
                }
            });
            
            // Toggles between all and none by comparing the counter with the shelf size. With 3
            // books and 1 ticked, 1 differs from 3, so positions [0, 1, 2] are ticked and the
            // counter becomes 3; a second click finds 3 equal to 3 and clears everything. The
            // notify calls come before the list is refilled, which works because the attached list
            // view rebuilds its rows on its next layout pass rather than inside the call.
            selectAllButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    
                    ObveLiaLogAndException.PrintLog("全选按钮被点击--------");
                    //全选按钮的处理
                    if(total_selected_items != bookItemInfos.size())
                    {
                        total_selected_items = bookItemInfos.size();
                        selectAllButton.setText("反选");
                        changeDeleteButtonStatus(true);
                        
                        
                        adapter.notifyDataSetChanged();
                        coverStyleAdapter.notifyDataSetChanged();
                        
                        //重新生成
                        currentCheckedBookList.clear();
                        for(int i =0;i<bookItemInfos.size();i++)
                        {
                            currentCheckedBookList.add(i);
                        }
                    }
                    else
                    {
                        total_selected_items = 0;
                        selectAllButton.setText("全选");
                        changeDeleteButtonStatus(false);
                        
                        adapter.notifyDataSetChanged();
                        coverStyleAdapter.notifyDataSetChanged();
                        //全选变成未被选择
                        currentCheckedBookList.clear();
                        
                    }
                }
                
            });
            
            //按钮动画
            selectAllButton.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View view, MotionEvent ev) {

                    if(ev.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        view.setBackgroundDrawable(selectedImage);
                    }
                    else if (ev.getAction() == MotionEvent.ACTION_UP)
                    {
                        view.setBackgroundDrawable(normalImage);
                    }
                    else if(ev.getAction() == MotionEvent.ACTION_CANCEL)
                    {
                        view.setBackgroundDrawable(normalImage);
                    }
                    return false;
                }
            });
            
            //计算
            int bookListViewHeight = thisView.calculateViewsHeight(false);
            pullToChangeStyleListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    bookListViewHeight,1));
        }
    }

    /**
     * Opens the URL and decodes the response body straight into a Bitmap. The result is null for a
     * malformed address, an I/O error, or data BitmapFactory cannot decode. The call blocks on the
     * network, so it is only used from the cover thread in downloadCoverImage.
     */
    public Bitmap getPicture(String path) {
        Bitmap bm = null;
        try {

            URL url = new URL(path);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            bm = BitmapFactory.decodeStream(is);
        } catch (MalformedURLException e1) {
            ObveLiaLogAndException.PrintException(e1);
        } catch (IOException e) {
            ObveLiaLogAndException.PrintException(e);
        }

        return bm;

    }

    /**
     * Releases the Network object created in the constructor.
     */
    public void Destroy() {
        if (network != null) {
            network.Destroy();
        }
    }

    /**
     * Root view of the shelf, for the hosting activity to place in its layout.
     */
    public View GetContentView() {
        return contentView;
    }
    
    @Override
    public void DoTitleViewAction(ObveLiaTitleView titleView, int buttonType) {

        // Button 1 toggles edit mode. Button 2 is ignored in edit mode and is forwarded only when
        // context is exactly ObveLiaMainActivity, not a subclass.
        if (buttonType == ObveLiaTitleView.ButtonType_Left) {
            thisView.leftButtonClicked();
        } else if (buttonType == ObveLiaTitleView.ButtonType_Right) {//点击了更多按钮
            //编辑状态下不处理
            if(isEditing)
            {
                return;
            }
            
            if (context != null) {
                if (context.getClass().equals(ObveLiaMainActivity.class)) {
                    ObveLiaMainActivity obveLiaMainActivity = (ObveLiaMainActivity) context;
                    obveLiaMainActivity.DoTitleViewAction(titleView, ObveLiaTitleView.ButtonType_Right);
                }
            }
        }

    }

    /**
     * Registers a book coming from elsewhere and returns 1 when it was new, 0 when an .info file
     * for it already existed, and -1 when its size is not below
     * FrameworkInfo.getTotalInternalMemorySize() or it has no content id. In every case where the
     * content id is set, a book with the download bit and a download state other than 1 is then
     * started or queued.
     */
    public int AddNewBookItem(BookItemInfo bookItemInfo, boolean setSystemBookmark, int setUpdate) {

        long size = FrameworkInfo.getTotalInternalMemorySize();
        if (bookItemInfo.getContentTotalLen()>= size) {
            Toast.makeText(context, "空间不足,请清理空间后再下载", Toast.LENGTH_SHORT).show();
            return -1;
        }
        
        int result = -1;
        ObveLiaLogAndException.PrintLog("***************************AddNewDownload");
        // 将xml信息保存到文件 downloadinfos
        String contentID = bookItemInfo.getContentID();
        // A null content id skips everything below, including needUpdate, and the method returns
        // -1.
        if (contentID != null) {
            String downloadImagePath = ObveLiaGlobal.K_DOWNLOAD_PATH + "/seebdownload/downloadimages";
            String downloadInfoPath = ObveLiaGlobal.K_DOWNLOADINFO_PATH + "/downloadinfos";
            String downloadFileName = downloadInfoPath + "/" + contentID + ".info";
            File file = new File(downloadFileName);

            // 首先判断是否存在
            if (!file.exists()) {

                // 如果要下载文件
                if ((bookItemInfo.getItemType() & BookItemInfo.ITEMTYPE_DOWNLOAD) != 0) {
                    String galveLorName = ObveLiaGlobal.K_DOWNLOAD_PATH + "/seebdownload/downloadbooks"
                            + "/" + contentID + ".seeb";
                    bookItemInfo.setFileName(galveLorName);
                }

                saveBookItemInfo(bookItemInfo, downloadFileName);
                if (bookItemInfos == null) {
                    bookItemInfos = new ArrayList<BookItemInfo>();
                }
                
                if (icons == null) {
                    icons = new ArrayList<Drawable>();
                }
                
                // 最近加入的，需要显示在最前面
                bookItemInfos.add(0, bookItemInfo);

                Drawable coverDrawable = null;
                // 加载封面
                StringBuffer sb = new StringBuffer();
                sb.append(downloadImagePath);
                sb.append("/");
                sb.append(bookItemInfo.getContentID());
                sb.append(".png");
                String imagefileName = sb.toString();
                ObveLiaLogAndException.PrintLog("onCreate imagefileName: " + imagefileName);
                File imageFile = new File(imagefileName);
                // 如果文件存在
                if (imageFile.exists()) {
                    Bitmap bitmap = ImageEngine.getBitmap(null,imagefileName);
                    coverDrawable = ImageEngine.bitmapToDrawable(bitmap);
                } else {
                    coverDrawable = ImageEngine.getDrawable(context, R.drawable.default_cover);
                }
                
                icons.add(0, coverDrawable);
                result = 1;
            } else {

                // The in-memory copy is the one updated below; a missing content URL on it is
                // filled from the incoming book.
                BookItemInfo existBookItemInfo = GetBookItemInfo(contentID);

                if (existBookItemInfo != null && (existBookItemInfo.getContentURL() == null
                        || existBookItemInfo.getContentURL().length() <= 0)) {
                    existBookItemInfo.setContentURL(bookItemInfo.getContentURL());
                }

                // 如果为“文件方式”
                if ((bookItemInfo.getItemType() & BookItemInfo.ITEMTYPE_DOWNLOAD) != 0) {
                    if (existBookItemInfo == null) {
                        XmlParseEngine.parseBookItemInfo(null, downloadFileName);
                    }

                    if (existBookItemInfo != null) {
                        bookItemInfo = existBookItemInfo;
                        String galveLorName = ObveLiaGlobal.K_DOWNLOAD_PATH + "/seebdownload/downloadbooks"
                                + "/" + contentID + ".seeb";
                        // A book already known only by its info gains the download type and file
                        // name, and its info file is rewritten; a book already of the download
                        // type is rewritten only when setSystemBookmark is true.
                        if ((bookItemInfo.getItemType() & BookItemInfo.ITEMTYPE_DOWNLOAD) == 0) {
                            existBookItemInfo.setItemType(BookItemInfo.ITEMTYPE_DOWNLOAD);
                            existBookItemInfo.setFileName(galveLorName);
                            
                            //保存书籍信息
                            saveBookItemInfo(existBookItemInfo, downloadFileName);
                        } else {
                            if (setSystemBookmark) {
                                // 保存书籍信息
                                saveBookItemInfo(existBookItemInfo, downloadFileName);
                            }
                        }

                        bookItemInfo.reSetItemType(existBookItemInfo.getItemType());
                        bookItemInfo.setFileName(galveLorName);
                    }
                }
                // 如果为“信息方式”
                else if ((bookItemInfo.getItemType() & BookItemInfo.ITEMTYPE_SYSTEMBOOKMARK) != 0) {
                    if (existBookItemInfo == null) {
                        XmlParseEngine.parseBookItemInfo(null, downloadFileName);
                    }

                    if (existBookItemInfo != null) {
                        if (setSystemBookmark) {
                            existBookItemInfo.setItemType(BookItemInfo.ITEMTYPE_SYSTEMBOOKMARK);
                            existBookItemInfo.setChapterID(bookItemInfo.getChapterID());
                            existBookItemInfo.setChapterName(bookItemInfo.getChapterName());
                            existBookItemInfo.setBookmarkOffset(bookItemInfo.getBookmarkOffset());//只在更新书签是设置，其他时候不设置

                            // 保存书籍信息
                            saveBookItemInfo(existBookItemInfo, downloadFileName);
                        } 
                        else
                        {
                            if(setUpdate != -1)
                            {
                                //如果为“1”，则将其设置为服务器更新状态
                                if(setUpdate == 1)
                                {
                                    existBookItemInfo.setItemType(BookItemInfo.ITEMTYPE_UPDATE);
                                }
                                
                                existBookItemInfo.setLatestChapterID(bookItemInfo.getLatestChapterID());
                                existBookItemInfo.setLatestChapterName(bookItemInfo.getLatestChapterName());
                                existBookItemInfo.setLatestUpdateInfo(bookItemInfo.getLatestUpdateInfo());
                                
                                // 保存书籍信息
                                saveBookItemInfo(existBookItemInfo, downloadFileName);
                            }
                            
                            // The incoming object takes the stored type and bookmark offset back,
                            // so the download check below works on the stored type.
                            bookItemInfo.reSetItemType(existBookItemInfo.getItemType());
                            bookItemInfo.setBookmarkOffset(existBookItemInfo.getBookmarkOffset());
                        }
                    }
                }
                // 如果类型为空，则将其信息移除
                else if ((bookItemInfo.getItemType() & BookItemInfo.ITEMTYPE_UPDATE) == 0 && bookItemInfo.getItemType() == 0) {
                    DeleteBookItemInfo(bookItemInfo.getContentID());
                }
                result = 0;
            }

            // 需要下载文件
            if ((bookItemInfo.getItemType() & BookItemInfo.ITEMTYPE_DOWNLOAD) != 0) {
                //如果是下载完成状态，则不需要
                if(bookItemInfo.getDownloadState() != 1)
                {
                    //将其加入到等待队列中
                    if (watingDownloadBookItemInfos != null && watingDownloadBookItemInfos.size()>0) {
                        watingDownloadBookItemInfos.add(bookItemInfo);
                        ObveLiaLogAndException.PrintLog("添加任务到队列 bookItemInfo.getContentID(): " + bookItemInfo.getContentID() + " watingDownloadBookItemInfos.size():" + watingDownloadBookItemInfos.size());
                    } else {
                        itemToDownload(bookItemInfo, ADD_TO_QUEEN_AT_BOOKDETIAL);
                        ObveLiaLogAndException.PrintLog("直接下载***************************");
                    }
                }
            }

            //已经添加了，需要进行更新。
            needUpdate = true;
        }
        
        return result;
    }
    
    /**
     * Pending reload flag, set by AddNewBookItem or UpdateListView(true) and cleared after a
     * reload.
     */
    private boolean needUpdate = false ;
    //用于更新界面
    public void UpdateListView(boolean isNeed)
    {
        if(isNeed)
        {
            needUpdate = isNeed;
        }
        
        if(needUpdate)
        {
            loadInfoData();
            int bookListViewHeight = thisView.calculateViewsHeight(false);
            pullToChangeStyleListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    bookListViewHeight,1));
            
            
            adapter.notifyDataSetChanged();
            coverStyleAdapter.notifyDataSetChanged();
            
            needUpdate = false;
        }
       
    }

    /**
     * Linear search by content id, ignoring case, returning the first match. A null argument or an
     * empty or null list returns null, since equalsIgnoreCase(null) is false.
     */
    public BookItemInfo GetBookItemInfo(String contentID) {
        if (bookItemInfos != null) {
            for (int i = 0; i < bookItemInfos.size(); i++) {
                BookItemInfo bookItemInfo = bookItemInfos.get(i);
                String itemContentID = bookItemInfo.getContentID();
                if (itemContentID != null && itemContentID.equalsIgnoreCase(contentID)) {
                    return bookItemInfo;
                }
            }
        }

        return null;
    }

    /**
     * Deletes the first book whose content id matches ignoring case: its cover, info file, book
     * file and directory, and bookmark file, then its entries in both lists. Nothing happens when
     * no book matches.
     */
    public void DeleteBookItemInfo(String contentID) {
        if (bookItemInfos != null) {
            for (int i = 0; i < bookItemInfos.size(); i++) {
                BookItemInfo bookItemInfo = bookItemInfos.get(i);
                String itemContentID = bookItemInfo.getContentID();
                if (itemContentID != null && itemContentID.equalsIgnoreCase(contentID)) {

                    final String tempDownloadImagePath = ObveLiaGlobal.K_DOWNLOAD_PATH + "/seebdownload/downloadimages";
                    final String tempDownloadInfoPath = ObveLiaGlobal.K_DOWNLOADINFO_PATH + "/downloadinfos";
                    final String tempDownloadFilePath = ObveLiaGlobal.K_DOWNLOAD_PATH + "/seebdownload/downloadbooks";
                    
                    //删除封面
                    StringBuffer sb = new StringBuffer();
                    sb.append(tempDownloadImagePath);
                    sb.append("/");
                    sb.append(bookItemInfo.getContentID());
                    sb.append(".png");
                    String imagefileName = sb.toString();
                    ObveLiaLogAndException.PrintLog("deleteBookItem imagefileName: " + imagefileName);
                    File imageFile = new File(imagefileName);
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }
                    
                    //删除图书信息文件
                    StringBuffer infoSb = new StringBuffer();
                    infoSb.append(tempDownloadInfoPath);
                    infoSb.append("/");
                    infoSb.append(bookItemInfo.getContentID());
                    infoSb.append(".info");
                    String infoFileName = infoSb.toString();
                    ObveLiaLogAndException.PrintLog("deleteBookItem infofileName: " + infoFileName);
                    File infoFile = new File(infoFileName);
                    if (infoFile.exists()) {
                        infoFile.delete();
                    }
                    
                    //删除seeb文件
                    thisView.deleteGalveLor(tempDownloadFilePath,bookItemInfo);
                    
                    //删除书签文件
                    String bookmarkFileName = ObveLiaGlobal.bookmarkPath + "/" + itemContentID + ".mark";
                    File bookmarkFile = new File(bookmarkFileName);
                    if (bookmarkFile.exists())
                    {
                        bookmarkFile.delete();
                    }
                    
                    // 移除内存中的索引
                    bookItemInfos.remove(bookItemInfo);

                    // Index i is read before icons changes, so it still points at the removed
                    // book's cover.
                    Drawable deleteDrawable = icons.get(i);
                    icons.remove(deleteDrawable);
                    break;

                }
            }
        }
    }

    /**
     * Overwrites the file with the book's XML encoded in the platform default charset. Failures
     * are only logged, and the stream is closed in every case where it was opened.
     */
    private void saveBookItemInfo(BookItemInfo bookItemInfo, String downloadFileName) {
        String downloadInfo = bookItemInfo.getBookItemInfoXml();
        FileOutputStream out = null;
        try {

            out = new FileOutputStream(downloadFileName);
            out.write(downloadInfo.getBytes());
            out.flush();
        } catch (Exception e) {
            ObveLiaLogAndException.PrintException(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /** 获取屏幕高度 */
    private int getScreenHeight(Activity activity) {
        // Full display size in pixels from the default display's metrics.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
    
    private int getScreenWidth(Activity activity){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /** 获取顶部title高度 */
    public static int getTitleBarHeight(Activity activity) {
        // 获取状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        // 获取标题栏高度
        int contentTop = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        return contentTop - statusBarHeight;
        
    }
    
    /**
     * Opens or resumes the book at the given position; positions at or beyond the list size are
     * ignored.
     */
    public void itemClicked(int position)
    {
        ObveLiaLogAndException.PrintLog("goodluck-----onItemClick");

        if (position < bookItemInfos.size()) {
            
            BookItemInfo bookItemInfo = bookItemInfos.get(position);
            if (bookItemInfo != null) {
                int itemType = bookItemInfo.getItemType();
                
                // 如果为旧版本
                if (itemType == 0) {
                    itemType = BookItemInfo.ITEMTYPE_DOWNLOAD;
                }

                int openType = 1;

                // 如果有多种，优先按信息类型打开。
                if ((itemType & BookItemInfo.ITEMTYPE_SYSTEMBOOKMARK) != 0) {
                    openType = 2;
                } else if ((itemType & BookItemInfo.ITEMTYPE_DOWNLOAD) != 0) {
                    openType = 1;
                } else if ((itemType & BookItemInfo.ITEMTYPE_FAVORITE) != 0) {
                    openType = 4;
                } else if ((itemType & BookItemInfo.ITEMTYPE_UPDATE) != 0) {
                    openType = 2;
                }

                boolean isLocal = true;
                // For a book without the download bit, the "contentonline" directory under the
                // app's files directory is deleted and created again empty before opening, and the
                // book is treated as not local.
                if ((itemType & BookItemInfo.ITEMTYPE_DOWNLOAD) == 0) {
                    File fileDir = context.getFilesDir();
                    String filePath = fileDir.getAbsolutePath() + "/" + "contentonline";

                    File onlineDir = new File(filePath);

                    FileEngine.delDir(onlineDir);

                    onlineDir.mkdir();
                    isLocal = false;
                }

                String fileName = bookItemInfo.getFileName();
                File file = new File(fileName == null ? "" : fileName);

                String openedChapterID = bookItemInfo.getChapterID();
                String feeChapterID = bookItemInfo.getFeeChapterID();

                // openType 4 ends here without opening anything.
                if (openType != 4) {
                    // 文件未下载完整，则继续下载
                    if (openType == 1 && itemType == 1 && file.exists() && file.length() != bookItemInfo.getContentTotalLen()) {
                        thisView.itemToDownload(bookItemInfo,HIT_BOOK_AT_BOODSHELF);
                    }
                    else {
                        boolean canOpen = false;

                        // 如果是在线阅读的书籍，文件名为空或为网络地址
                        if (fileName == null || fileName.length() == 0 || (fileName.length() > 7 && fileName.substring(0, 7)
                                .compareToIgnoreCase("http://") == 0)) {
                            canOpen = true;
                            
                            if (feeChapterID != null && feeChapterID.length() > 0) {
                                // A chapter at or past the fee chapter needs a login; length is
                                // compared first so numeric-looking ids order correctly. Opened
                                // "12" against fee "10" has equal length and compares higher, so
                                // it is gated; "100" against "99" is longer and gated even though
                                // it compares lower as a string. Without a login, opening is
                                // refused and authentication starts.
                                if ((openedChapterID.length() > feeChapterID.length() || openedChapterID
                                        .compareTo(feeChapterID) >= 0)) {
                                    if (!FrameworkInfo.isLogined()) {
                                        canOpen = false;
                                        ObveLiaMainActivity.DoAuthenticate();
                                    }
                                }
                            }
                        } else {
                            // 如果存在此书籍，且长度完整，则可以直接打开此书籍
                            if (file.exists() && file.length() == bookItemInfo.getContentTotalLen()) {
                                canOpen = true;
                            }
                        }

                        if (canOpen) {

                            // 清除服务器更新标记
                            if (bookItemInfo.getIsSerial() == true && bookItemInfo.isToShowUpdateStauts()) {
                                bookItemInfo.setToShowUpdateStauts(false);
                                FrameworkInfo.updateSerialBookItemInfo(bookItemInfo);
                            }
                            
                            // The reader receives the book object through this static field
                            // besides the intent extras.
                            ObveLiaBookRead.theBookItemInfo = bookItemInfo;
                        
                            // This needs context to be a ObveLiaMainActivity. Online books need
                            // a connection; local books open regardless.
                            boolean isConnected = ((ObveLiaMainActivity) context).isNetworkConnected(context);
                            if (isLocal == false && !isConnected) {
                                Toast.makeText(context, "当前无网络,请检查后重试!", Toast.LENGTH_SHORT).show();
                            } else {
                                // 进入阅读
                                context.startActivity(createBookReadInent(bookItemInfo,fileName,isLocal));
                            }
                        } else {
                            ObveLiaLogAndException.PrintLog("-----下载完成再阅读");
                        }
                    }
                }
            }
        }
        
    }
    
    
    /**
     * Builds the reader intent on the application context with FLAG_ACTIVITY_CLEAR_TOP. The same
     * file name goes under two keys, and the bookmark offset under "position" so reading continues
     * where it stopped. It also backs the download-complete notification, there with isLocal true.
     */
    private Intent createBookReadInent(BookItemInfo bookItemInfo,String filename, boolean isLocal)
    {
        return new Intent(context.getApplicationContext(),ObveLiaBookRead.class)
        .setAction(Intent.ACTION_VIEW)
        .putExtra("openedGalveLorName", filename)
                .putExtra("openedFileName", filename)
                .putExtra("contentName", bookItemInfo.getContentName())
                .putExtra("contentID", bookItemInfo.getContentID())
                .putExtra("isLocalFile", isLocal)
                .putExtra("openedChapterID", bookItemInfo.getChapterID())
                .putExtra("position", bookItemInfo.getBookmarkOffset())// 如果保存了书签，直接进入到书签中，即可完成连续阅读
                .putExtra("bookName", bookItemInfo.getContentName())
                .putExtra("authorName", bookItemInfo.getWriterName())
                .putExtra("feeChapterID", bookItemInfo.getFeeChapterID())
                .putExtra("isSerial",bookItemInfo.getIsSerial())
                .putExtra("isOrdered",bookItemInfo.getIsOrdered())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    //列表样式
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ObveLiaBookShelfView obveLiaBookShelfView;
        /**
         * Fixed text sizes and colors for the title and the description lines.
         */
        private int bookNameTextSize = 16;
        private int bookNameTextColor = Color.BLACK;
        private int describeTextSize = 14;
        private int describeTextColor = Color.GRAY;
        
        public EfficientAdapter(ObveLiaBookShelfView _obveLiaBookShelfView,Context context,List<BookItemInfo> bookItemInfos) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
            obveLiaBookShelfView = _obveLiaBookShelfView;
        }

        /**
         * Reads the outer bookItemInfos field, so the count follows reloads and deletions without
         * a new adapter.
         */
        public int getCount() {
            return bookItemInfos.size();
        }

        /**
         * Item and id are both the position; callers look the book up in bookItemInfos themselves.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Captured for the listeners below, which run long after getView returns.
            final int nowIndex = position;
            
            BookItemInfo bookItemInfo = null;
            // A position outside the list produces an empty row with a fixed background color.
            if (bookItemInfos.size() > 0 && position < bookItemInfos.size()) {
                
                bookItemInfo = bookItemInfos.get(position);
            }
            
            RelativeLayout layout = null;
            
            if (bookItemInfo != null) {
                layout = (RelativeLayout)mInflater.inflate(R.layout.bookshelf_list_item, null);
                // The most recently built row for a book wins, since OnUpdateState and
                // findViewItemAndUpdateStatus use whatever row is stored here.
                bookItemInfo.setLayout(layout);
                
                //设置奇偶背景色，同时支持按压态
                if (position % 2 ==0) {
                    layout.setBackgroundResource(R.drawable.bookshelf_list_1_selector);
                }
                else
                {
                    layout.setBackgroundResource(R.drawable.bookshelf_list_2_selector);
                }
                
                //相同contentID的，以当前对象为准
                if (currentDownloadBookItemInfo != null && currentDownloadBookItemInfo.getContentID().equalsIgnoreCase(bookItemInfo.getContentID())) {
                    currentDownloadBookItemInfo = bookItemInfo;
                }

                int itemType = bookItemInfo.getItemType();
                // 如果为旧版本
                if (itemType == 0) {
                    itemType = BookItemInfo.ITEMTYPE_DOWNLOAD;
                }

                ImageView localImageView = (ImageView)layout.findViewById(R.id.local_flag_image);
                //如果是本地书籍，去显示图标
                if(bookItemInfo.getDownloadState() == 1)
                {
                    localImageView.setVisibility(View.VISIBLE);
                }
                else
                {
                    localImageView.setVisibility(View.GONE);
                }
                ImageView coverBgImageView = (ImageView)layout.findViewById(R.id.cover_bg);
                coverBgImageView.setVisibility(View.VISIBLE);
                 
                final ImageView coverImage = (ImageView)layout.findViewById(R.id.cover);
                coverImage.setBackgroundDrawable(icons.get(position));
                
                
                //---------------------------------------------------------
                //绘制标题
                TextView bookName = (TextView)layout.findViewById(R.id.bookName);
                bookName.setText(bookItemInfo.getContentName());
                bookName.setTextSize(bookNameTextSize);
                bookName.setTextColor(bookNameTextColor);
                bookName.setEllipsize(TextUtils.TruncateAt.END);
                bookName.setSingleLine(true);
                
                TextView serial_isOverView = (TextView)layout.findViewById(R.id.isOver);
                serial_isOverView.setTextSize(bookNameTextSize);
                serial_isOverView.setEllipsize(TextUtils.TruncateAt.END);
                serial_isOverView.setSingleLine(true);
                
                // Serial books show a label: red for finished, a fixed green for ongoing.
                // Non-serial rows keep the label's inflated visibility.
                if(bookItemInfo.getIsSerial() == true)
                {
                    serial_isOverView.setVisibility(View.VISIBLE);
                    if(bookItemInfo.getIsFinish())
                    {
                        serial_isOverView.setText("【完结】");
                        serial_isOverView.setTextColor(Color.RED);
                    }
                    else
                    {
                        serial_isOverView.setText("【连载】");
                        serial_isOverView.setTextColor(0xff239400);
                    }
                }
                
                //---------------------------------------------------------
                //绘制作者
                TextView writerName = (TextView)layout.findViewById(R.id.writerName);
                writerName.setText("作者: " + bookItemInfo.getWriterName());
                
                writerName.setTextSize(describeTextSize);
                writerName.setTextColor(describeTextColor);
                writerName.setLines(1);
                writerName.setEllipsize(TextUtils.TruncateAt.END);
                
                
                //---------------------------------------------------------
                //阅读至
                if(bookItemInfo.getChapterName() != null  && bookItemInfo.getChapterName().length() > 0)
                {
                    TextView last_read = (TextView)layout.findViewById(R.id.last_read);
                    last_read.setText("阅读至: " + bookItemInfo.getChapterName());
                    
                    last_read.setTextSize(describeTextSize);
                    last_read.setTextColor(describeTextColor);
                    last_read.setLines(1);
                    last_read.setEllipsize(TextUtils.TruncateAt.END);
                    last_read.setVisibility(View.VISIBLE);
                }
                //---------------------------------------------------------
                //绘制更新至
                if(bookItemInfo.getIsSerial() == true  && bookItemInfo.getLatestChapterName() != null && bookItemInfo.getLatestChapterName().length() > 0)
                {
                    
                    TextView last_update = (TextView)layout.findViewById(R.id.last_update);
                    last_update.setText("更新至: " + bookItemInfo.getLatestChapterName());
                    
                    last_update.setTextSize(describeTextSize);
                    last_update.setTextColor(describeTextColor);
                    last_update.setLines(1);
                    last_update.setEllipsize(TextUtils.TruncateAt.END);
                    last_update.setVisibility(View.VISIBLE);
                }
                
                ObveLiaLogAndException.PrintLog("加载数据--------");
                
                ImageView showUpdateImageView = (ImageView)layout.findViewById(R.id.show_update_image);
                //绘制选择框
                final CheckBox checkBox = (CheckBox)layout.findViewById(R.id.cb);
                
                // contains autoboxes nowIndex, so the lookup compares values, not list indices.
                if(currentCheckedBookList != null && currentCheckedBookList.size()>0)
                {
                    if (currentCheckedBookList.contains(nowIndex)) {
                        checkBox.setChecked(true);
                    }
                    else
                    {
                        checkBox.setChecked(false);
                    }
                }
                else
                {
                    checkBox.setChecked(false);
                }
                
                
                // While editing the checkbox replaces the update badge; otherwise the badge
                // appears only for books flagged with isToShowUpdateStauts.
                if(isEditing)
                {
                    checkBox.setVisibility(View.VISIBLE);
                    showUpdateImageView.setVisibility(View.GONE);
                }
                else
                {
                    checkBox.setVisibility(View.GONE);
                    
                    if (bookItemInfo.isToShowUpdateStauts()) {
                        showUpdateImageView.setVisibility(View.VISIBLE);
                    }
                }
                
                // In edit mode a tap toggles the tick; otherwise it opens the book through
                // itemClicked. setChecked runs the checkbox listener synchronously, so the counter
                // has already been updated when the lines after it read total_selected_items.
                layout.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View arg0) {
                        
                        if(isEditing)
                        {
                            if (currentCheckedBookList.contains(Integer.valueOf(nowIndex))) {
                                currentCheckedBookList.remove(Integer.valueOf(nowIndex));
                                checkBox.setChecked(false);
                                //状态初始化
                                selectAllButton.setText("全选");
                                if (total_selected_items == 0) {
                                    changeDeleteButtonStatus(false);
                                }
                            } else {
                                // The position is added before setChecked(true), so the listener
                                // finds it present and only increments the counter.
                                currentCheckedBookList.add(Integer.valueOf(nowIndex));
                                checkBox.setChecked(true);
                                //状态初始化
                                changeDeleteButtonStatus(true);
                                
                                if (total_selected_items == bookItemInfos.size()) {
                                    selectAllButton.setText("反选");
                                }
                            }
                                                                
                        }
                        else
                        {
                            itemClicked(nowIndex);
                            
                        }
                        
                    }
                    
                });
                
                final RelativeLayout finalLayout = layout;
                // The listener is attached after the initial setChecked above, so rebuilding rows
                // restores ticks without changing the counter.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

                    @Override
                    public void onCheckedChanged(CompoundButton checkButton, boolean isChecked) {
                        
                        if(isChecked){
                            // A tap on the row has added the position already before checking the box.
                            if(!currentCheckedBookList.contains(Integer.valueOf(nowIndex)))
                            {
                                currentCheckedBookList.add(Integer.valueOf(nowIndex));
                            }
                            total_selected_items = total_selected_items + 1;
                            changeDeleteButtonStatus(true);
                            if(total_selected_items == bookItemInfos.size())
                            {
                                selectAllButton.setText("反选");
                            }
                        }
                        else{
                            // The counter never drops below 0.
                            if(total_selected_items > 0)
                            {
                                total_selected_items = total_selected_items - 1;
                            }
                            
                            // A tap on the row has already removed the position when the box is
                            // unchecked that way; the check keeps a direct checkbox tap and a row
                            // tap ending in the same state.
                            if(currentCheckedBookList.contains(Integer.valueOf(nowIndex)))
                            {
                                currentCheckedBookList.remove(Integer.valueOf(nowIndex));
                            }
                            
                            selectAllButton.setText("全选");
                            if(total_selected_items == 0){
                                changeDeleteButtonStatus(false);
                            }
                        }
                    }

                });
                
                //下载状态按钮的点击事件
                final View.OnClickListener imageOnClickListener =  new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ObveLiaLogAndException.PrintLog("View onClicked ObveLiaBookShelf");                     
                        obveLiaBookShelfView.itemToDownload(bookItemInfos.get(nowIndex),HIT_BOOK_AT_BOODSHELF);
                    }
            
                };

                final ImageView startImageView = (ImageView)finalLayout.findViewById(R.id.start);
                startImageView.setOnClickListener(imageOnClickListener);
                
                final ImageView waitImageView = (ImageView)finalLayout.findViewById(R.id.wait);
                waitImageView.setOnClickListener(imageOnClickListener);
                
                final ImageView pauseImageView = (ImageView)finalLayout.findViewById(R.id.pause);
                pauseImageView.setOnClickListener(imageOnClickListener);
                
                final ImageView stopImageView = (ImageView)finalLayout.findViewById(R.id.stop);
                stopImageView.setOnClickListener(imageOnClickListener);
                
                // Only download books have their status icons and progress bar set; other rows
                // keep the inflated defaults.
                if ((itemType & BookItemInfo.ITEMTYPE_DOWNLOAD) != 0) {
                    //文件下载状态信息条
                    final ProgressBar progressBar = (ProgressBar)finalLayout.findViewById(R.id.downloadProgress);
                    
                    obveLiaBookShelfView.updateImageStatus(startImageView, waitImageView, pauseImageView, stopImageView, progressBar,bookItemInfo);
                    
                }
            } else {
                layout = (RelativeLayout)mInflater.inflate(R.layout.bookshelf_list_item, null);
                layout.setBackgroundColor(0xffeeecec);
                
            }
            
            // 返回列表项的布局View
            return layout;
        }
    }
    
    ////////////////////////////////封面视图/////////////////
    private class CoverStyleAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ObveLiaBookShelfView obveLiaBookShelfView;
        private int perLineCovers = 0;
        private int magin_left = 0;
        private Context _context;

        public CoverStyleAdapter(ObveLiaBookShelfView _obveLiaBookShelfView,Context context,List<BookItemInfo> bookItemInfos) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
            obveLiaBookShelfView = _obveLiaBookShelfView;
        
            _context = context;
            // Both values are computed once here from the screen width when the adapter is
            // created.
            perLineCovers = calculatePerLineShowBooksOfCoverStyle(_context);
            //有多余的预留，需要重新计算
            magin_left = calculateRealOffsetOfCoverStyle(context,perLineCovers);
        }

        /**
         * Rounds the book count up to whole rows and shows at least 6 rows. With 4 covers per row,
         * 9 books give 9 / 4 + 1 = 3 rows, raised to 6; 26 books give 26 / 4 + 1 = 7 rows; an
         * empty shelf shows 6 empty rows.
         */
        public int getCount() {
            int returnCount = 0;
            
            if(bookItemInfos.size() % perLineCovers == 0)
            {
                returnCount = bookItemInfos.size() / perLineCovers;
            }
            else
            {
                returnCount = bookItemInfos.size() / perLineCovers + 1;
            }
            
            //最少显示6条数据
            if(returnCount < 6)
            {
                returnCount = 6;
            }
            return returnCount;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            BookItemInfo bookItemInfo = null;
            
            Resources resources = ObveLiaBookShelfView.this.context.getResources();
            
            // The row background shows the shelf divider; the touch listener only resets that
            // background and returns false so the covers still receive the touches.
            LinearLayout linearLayout = new LinearLayout(_context);
            //背景
            linearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.cover_split));
            
            linearLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent ev) {
                    
                    view.setBackgroundDrawable(resources.getDrawable(R.drawable.cover_split));
                    
                    return false;
                }
            });
            
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
            
            if (bookItemInfos.size() > 0) {
                // Row 2 with 4 covers per row covers indices 8 to 11; indices past the end become
                // invisible placeholders.
                for (int i = 0; i< perLineCovers;i++) {
                    if (perLineCovers * position +i < bookItemInfos.size()) {
                        int index = perLineCovers * position + i;
                        final int nowIndex = index;
                        bookItemInfo = bookItemInfos.get(index);
                        
                        if (bookItemInfo != null) {
                            RelativeLayout layout = (RelativeLayout)mInflater.inflate(R.layout.bookshelf_cover_list_item, null);

                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Each cover gets the margin computed in
                            // calculateRealOffsetOfCoverStyle, spacing the row evenly.
                            param.setMargins(magin_left, 0, 0, 0);
                            layout.setLayoutParams(param);

                            linearLayout.addView(layout);
                            
                            // The cover is stored on the book so download progress and status
                            // updates reach this grid cell.
                            bookItemInfo.setLayout(layout);
                            
                            //相同contentID的，以当前对象为准
                            if (currentDownloadBookItemInfo != null && currentDownloadBookItemInfo.getContentID().equalsIgnoreCase(bookItemInfo.getContentID())) {
                                currentDownloadBookItemInfo = bookItemInfo;
                            }
                            
                            int itemType = bookItemInfo.getItemType();
                            // 如果为旧版本
                            if (itemType == 0) {
                                itemType = BookItemInfo.ITEMTYPE_DOWNLOAD;
                            }

                            ImageView localImageView = (ImageView)layout.findViewById(R.id.local_flag_image);
                            //如果是本地书籍，去显示图标
                            if(bookItemInfo.getDownloadState() == 1)
                            {
                                localImageView.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                localImageView.setVisibility(View.GONE);
                            }
                            
                            ImageView imageView = (ImageView)layout.findViewById(R.id.cover);
                            imageView.setBackgroundDrawable(icons.get(index));
                            
                            ObveLiaLogAndException.PrintLog("cover style 加载数据--------");
                            ImageView showUpdateImageView = (ImageView)layout.findViewById(R.id.show_update_image);
                            //绘制选择框
                            final CheckBox checkBox = (CheckBox)layout.findViewById(R.id.cb);
                            
                            // Restores the tick from the shared selection list before the listener
                            // is attached, so this does not change the counter.
                            if(currentCheckedBookList != null && currentCheckedBookList.size()>0)
                            {
                                if (currentCheckedBookList.contains(Integer.valueOf(nowIndex))) {
                                    checkBox.setChecked(true);
                                }
                                else
                                {
                                    checkBox.setChecked(false);
                                }
                            }
                            else
                            {
                                checkBox.setChecked(false);
                            }
                            
                            if(isEditing)
                            {
                                checkBox.setVisibility(View.VISIBLE);
                                showUpdateImageView.setVisibility(View.GONE);
                            }
                            else
                            {
                                checkBox.setVisibility(View.GONE);
                                if (bookItemInfo.isToShowUpdateStauts()) {
                                    showUpdateImageView.setVisibility(View.VISIBLE);
                                }
                            }
                            
                            // Same tap rule as the list rows: toggle the tick while editing,
                            // otherwise open the book at the flat index.
                            layout.setOnClickListener(new View.OnClickListener(){

                                @Override
                                public void onClick(View arg0) {
                                    
                                    if(isEditing)
                                    {
                                        if (currentCheckedBookList.contains(Integer.valueOf(nowIndex))) {
                                            currentCheckedBookList.remove(Integer.valueOf(nowIndex));
                                            checkBox.setChecked(false);
                                            //状态初始化
                                            selectAllButton.setText("全选");
                                            if (total_selected_items == 0) {
                                                changeDeleteButtonStatus(false);
                                            }
                                        } else {
                                            currentCheckedBookList.add(Integer.valueOf(nowIndex));
                                            checkBox.setChecked(true);
                                            //状态初始化
                                            changeDeleteButtonStatus(true);
                                            
                                            if (total_selected_items == bookItemInfos.size()) {
                                                selectAllButton.setText("反选");
                                            }
                                        }
                                                                            
                                    }
                                    else
                                    {
                                        itemClicked(nowIndex);
                                        
                                    }
                                    
                                }
                                
                            });
                            
                            final RelativeLayout finalLayout = layout;
                            // Mirrors the list-row listener: a check adds the position if a tap
                            // has not, and bumps the counter; an uncheck lowers the counter down
                            // to 0 and clears the position.
                            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

                                @Override
                                public void onCheckedChanged(CompoundButton checkButton, boolean isChecked) {
                                    
                                    if(isChecked){
                                        if(!currentCheckedBookList.contains(Integer.valueOf(nowIndex)))
                                        {
                                            currentCheckedBookList.add(Integer.valueOf(nowIndex));
                                        }
                                        total_selected_items = total_selected_items + 1;
                                        changeDeleteButtonStatus(true);
                                        if(total_selected_items == bookItemInfos.size())
                                        {
                                            selectAllButton.setText("反选");
                                        }
                                    }
                                    else{
                                        if(total_selected_items > 0)
                                        {
                                            total_selected_items = total_selected_items - 1;
                                        }
                                        
                                        if(currentCheckedBookList.contains(Integer.valueOf(nowIndex)))
                                        {
                                            currentCheckedBookList.remove(Integer.valueOf(nowIndex));
                                        }
                                        
                                        selectAllButton.setText("全选");
                                        if(total_selected_items == 0){
                                            changeDeleteButtonStatus(false);
                                        }
                                    }
                                }

                            });
                            
                            //下载状态按钮的点击事件
                            final View.OnClickListener imageOnClickListener =  new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    ObveLiaLogAndException.PrintLog("View onClicked ObveLiaBookShelf");                     
                                    obveLiaBookShelfView.itemToDownload(bookItemInfos.get(nowIndex),HIT_BOOK_AT_BOODSHELF);
                                }
                        
                            };

                            final ImageView startImageView = (ImageView)finalLayout.findViewById(R.id.start);
                            startImageView.setOnClickListener(imageOnClickListener);
                            
                            final ImageView waitImageView = (ImageView)finalLayout.findViewById(R.id.wait);
                            waitImageView.setOnClickListener(imageOnClickListener);
                            
                            final ImageView pauseImageView = (ImageView)finalLayout.findViewById(R.id.pause);
                            pauseImageView.setOnClickListener(imageOnClickListener);
                            
                            final ImageView stopImageView = (ImageView)finalLayout.findViewById(R.id.stop);
                            stopImageView.setOnClickListener(imageOnClickListener);
                            
                            if ((itemType & BookItemInfo.ITEMTYPE_DOWNLOAD) != 0) {
                                //文件下载状态信息条
                                final ProgressBar progressBar = (ProgressBar)finalLayout.findViewById(R.id.downloadProgress);
                                
                                obveLiaBookShelfView.updateImageStatus(startImageView, waitImageView, pauseImageView, stopImageView, progressBar,bookItemInfo);
                                
                            }
                        } 
                    }
                    else
                    {
                        //不足一行时，用不可见的占位项补齐
                        RelativeLayout layout = (RelativeLayout)mInflater.inflate(R.layout.bookshelf_cover_list_item, null);
                        
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                        param.setMargins(magin_left, 0, 0, 0);
                        layout.setLayoutParams(param);
                        layout.setVisibility(View.INVISIBLE);
                        linearLayout.addView(layout);
                    }
                }
                
            }
            
            // 返回列表项的布局View
            return linearLayout;
        }
    }
    
    /**
     * Shows the controls for a download state: 1 hides everything, 2 shows the pause icon with a
     * progress bar, 3 the wait icon, 4 the start icon and 5 the stop icon. Other values leave the
     * views as they are. Lengths are cast to int for the progress bar, so its maximum is the total
     * length truncated to int.
     */
    private void updateImageStatus(final ImageView startImageView,final ImageView waitImageView,final ImageView pauseImageView,final ImageView stopImageView,final ProgressBar progressBar,BookItemInfo bookItemInfo)
    {
        switch (bookItemInfo.getDownloadState()) {
        case 1:
            startImageView.setVisibility(View.GONE);
            waitImageView.setVisibility(View.GONE);
            pauseImageView.setVisibility(View.GONE);
            stopImageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            break;
        case 2:
            startImageView.setVisibility(View.GONE);
            waitImageView.setVisibility(View.GONE);
            pauseImageView.setVisibility(View.VISIBLE);
            stopImageView.setVisibility(View.GONE);
            
            progressBar.setVisibility(View.VISIBLE);
            // The maximum is the total length and the progress the stored current length, both in
            // bytes.
            progressBar.setMax((int)bookItemInfo.getContentTotalLen());
            progressBar.setProgress((int)bookItemInfo.getContentCurrentLen());
            break;
        case 3:
            startImageView.setVisibility(View.GONE);
            waitImageView.setVisibility(View.VISIBLE);
            pauseImageView.setVisibility(View.GONE);
            stopImageView.setVisibility(View.GONE);
            
            progressBar.setVisibility(View.GONE);
            break;
        case 4: 
            startImageView.setVisibility(View.VISIBLE);
            waitImageView.setVisibility(View.GONE);
            pauseImageView.setVisibility(View.GONE);
            stopImageView.setVisibility(View.GONE);
            
            progressBar.setVisibility(View.GONE);
            break;
        case 5:
            startImageView.setVisibility(View.GONE);
            waitImageView.setVisibility(View.GONE);
            pauseImageView.setVisibility(View.GONE);
                        
            progressBar.setVisibility(View.GONE);
            
            stopImageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            break;

        default:
            break;
        }
    }
    
    //开始下载封面，封面的格式为png的格式
    public void downloadCoverImage(String downloadImagePath)
    {
        if(bookItemInfos.size()>0)
        {
            final String tempDownloadImagePath = downloadImagePath;
            // The thread walks a copy, because the shelf changes its list while it runs.
            final List<BookItemInfo> books = new ArrayList<BookItemInfo>(bookItemInfos);
            
            Thread subThread = new Thread()
            {
                public void run()
                {
                    int count = 0;
                    if (books.size()>0) {
                        // The inner loop bumps count once per book, so after one full pass count
                        // equals the size and the while loop ends; with 3 books the for loop runs
                        // i = 0 to 2, count reaches 3 and 3 < 3 fails. Interruption is checked
                        // only before each pass.
                        while(!Thread.currentThread().isInterrupted() && count<books.size())
                        {
                            for(int i = 0;i<books.size();i++)
                            {
                                count++;
                                BookItemInfo bookItemInfo = books.get(i);
                                StringBuffer sb = new StringBuffer();
                                sb.append(tempDownloadImagePath);
                                sb.append("/");
                                sb.append(bookItemInfo.getContentID());
                                sb.append(".png");
                                String imagefileName = sb.toString();
                                ObveLiaLogAndException.PrintLog("判断图片是否存在时 imagefileName: " + imagefileName);
                                File imageFile = new File(imagefileName);
                                // Only books without a saved PNG are fetched; a null bitmap from
                                // getPicture sends nothing.
                                if (!imageFile.exists()) {
                                    Bitmap bitmap = thisView.getPicture(bookItemInfo.getCoverURL());
                                    
                                    if(bitmap != null && handler!=null)
                                    {
                                        bookItemInfo.setCoverBitmap(bitmap);
                                        //发送消息
                                        Message m = handler.obtainMessage();
                                        Bundle bundle = new Bundle();
                                        m.what = DOWNLOAD_COVER;
                                        // The book travels in a Bundle under "myBook" with its
                                        // bitmap set, so the Handler can save it without another
                                        // fetch.
                                        bundle.putSerializable("myBook", bookItemInfo);
                                        m.setData(bundle);
                                        
                                        handler.sendMessage(m);
                                        
                                        ObveLiaLogAndException.PrintLog("添加消息到队列----------------");
                                    }
                                    
                                }
                            }
                        }
                    }
                }   
            };
            
            subThread.start();
            
            if (handler == null) {
                handler = new Handler() {
                    public void handleMessage(Message msg) { 
                        switch(msg.what) {
                        case DOWNLOAD_COVER:
                            ObveLiaLogAndException.PrintLog("----------   开始   -------------");
                            //处理图片下载完成后的消息。
                            
                            BookItemInfo bookItemInfo = (BookItemInfo)msg.getData().getSerializable("myBook");
                            // A null bitmap skips both the file write and the refresh.
                            Bitmap bitmap = bookItemInfo.getCoverBitmap();
                            if(bitmap != null)
                            {
                                try {
                                    StringBuffer sb = new StringBuffer();
                                    sb.append(tempDownloadImagePath);
                                    sb.append("/");
                                    sb.append(bookItemInfo.getContentID());
                                    sb.append(".png");
                                    String imagefileName = sb.toString();
                                    ObveLiaLogAndException.PrintLog("handleMessage imagefileName: " + imagefileName);
                                    //保存封面
                                    File file = new File(imagefileName);
                                    if (!file.exists()) {
                                        file.createNewFile();
                                    }
                                    
                                    FileOutputStream outputStream = new FileOutputStream(file);
                                    
                                    if(outputStream != null)
                                    {
                                        ObveLiaLogAndException.PrintLog("保存封面---------------");
                                        // Writes the bitmap as PNG into
                                        // <downloadImagePath>/<contentID>.png, the same path
                                        // loadInfoData and AddNewBookItem read covers from.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                    }
                                    
                                    outputStream.close();
                                } catch (Exception e) {
                                    ObveLiaLogAndException.PrintException(e);
                                }
                                
                                // The fetched cover replaces the entry of the book with that content
                                // id where it is now, usually the default cover.
                                int position = bookItemInfos.indexOf(GetBookItemInfo(bookItemInfo.getContentID()));
                                // A position of -1 means the book has left the shelf, so no icon
                                // is replaced.
                                if (position >= 0) {
                                    icons.set(position, ImageEngine.bitmapToDrawable(bitmap));
                                }
                                //更新界面
                                adapter.notifyDataSetChanged();
                                coverStyleAdapter.notifyDataSetChanged();
                            }
                            ObveLiaLogAndException.PrintLog("----------   结束   -------------");
                            
                            break;
                            //更新连载图书信息
                        case UPDATE_SERIAL_BOOKINFO:
                            adapter.notifyDataSetChanged();
                            coverStyleAdapter.notifyDataSetChanged();
                            break;

                        default:
                            break;
                        }
                    } 
            
                }; 
            }
        }
    }
    
    /**
     * Makes the book the active download in state 2 and requests the bytes it does not yet have.
     * currentFileLength starts at the stored current length, so a stored 40960 gives the header
     * "bytes=40960-". With nothing stored, the old file and directory are removed first so the
     * download writes from the start of an empty file.
     */
    private void startDownloadBook(BookItemInfo bookItemInfo) {

        storedSize = 0;
        currentDownloadBookItemInfo = bookItemInfo;
        bookItemInfo.setDownloadState(2);
        
        currentFileLength = (int)bookItemInfo.getContentCurrentLen();

        // 没有已下载的数据时，先清除旧文件
        if (currentFileLength == 0) {
            ObveLiaLogAndException.PrintLog("------startDownloadBook--先清除,再下载 ");
            String tempDownloadFilePath = ObveLiaGlobal.K_DOWNLOAD_PATH + "/seebdownload/downloadbooks";
            thisView.deleteGalveLor(tempDownloadFilePath,currentDownloadBookItemInfo);
        }
        
        Map<String, String> header = new HashMap<String, String>();
        header.put("Range", "bytes=" + String.valueOf(currentFileLength) + "-");
        ObveLiaLogAndException.PrintLog("开始下载时，描述文件中显示，已经下载的大小为: -----currentFileLength: " + currentFileLength);
        ObveLiaLogAndException.PrintLog("下载地址: " + bookItemInfo.getContentURL());
        network.StartNetworkTask(bookItemInfo.getContentURL(), RequestType.Request_DownloadFile, Network.MethodType.Method_Get, header, null, false);
    }

    /**
     * Handles the data side of the active download; callbacks arriving while no book is active are
     * ignored.
     */
    @Override
    public void OnLoadNetworkData(NetworkState nState, int nDownloadType, Header[] receivedHeaders,
            byte[] receivedData, int receivedDataLen, int contentLength) {
       if(currentDownloadBookItemInfo != null) 
       {
       
            switch (nState) {
            case NetworkState_Complete: // 完成
                
                ObveLiaLogAndException.PrintLog("OnLoadNetworkData -----aaaaa-------  NetworkState_Complete    ----------");
                // Bytes still in the buffer are written before the length check, otherwise the
                // file would look short.
                if (storedSize > 0) {
                    ObveLiaLogAndException.PrintLog("NetworkDelegate.NetworkState.NetworkState_Complete ");
                    writeDataToFileNow();
                }

                File file = new File(ObveLiaGlobal.K_DOWNLOAD_PATH + "/seebdownload/downloadbooks" + "/"
                        + currentDownloadBookItemInfo.getContentID() + ".seeb");

                ObveLiaLogAndException.PrintLog("OnUpdateState====file.length():  " + file.length() + "     currentFileLength: "
                        + currentFileLength);
                // A file length different from the total marks the book failed (state 5); an equal
                // length marks it finished (state 1), saves its info, and posts a notification
                // that opens the reader.
                if (file.length() != this.currentDownloadBookItemInfo.getContentTotalLen()) {
                    ObveLiaLogAndException.PrintLog("不一样大,失败................");
                    downloadError();
                }
                else
                {
                    ObveLiaLogAndException.PrintLog("一样大,........成功........");
                    
                    //信息存储到文件
                    currentDownloadBookItemInfo.setDownloadState(1);
                    
                    updateBookItemInfo();
                    
                    BookItemInfo bookItemInfo = currentDownloadBookItemInfo;
                    // 更新状态栏
                    Notification notification = new Notification(R.drawable.download_notice, "<<"+bookItemInfo.getContentName()+">>下载完成",
                            System.currentTimeMillis());
                    // FLAG_AUTO_CANCEL removes the notification when it is tapped. Every
                    // completion uses the same notification id, so a newer one replaces the
                    // previous notification.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    
                    Intent intent = createBookReadInent(bookItemInfo,bookItemInfo.getFileName(),true);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notification.setLatestEventInfo(context, "下载完成", "<<"+bookItemInfo.getContentName()+">>下载完成,马上阅读", pendingIntent);
                    
                    notificationManager.notify(10086, notification);
                }

                break;
            case NetworkState_Error:
                // 网络错误，将已经下载的部分保存好，并变为暂停状态
                downloadToPauseByNetworkError();
                break;
            case NetworkState_ReceivedData:
                // A book with no known total takes the content length reported with the response.
                if (currentDownloadBookItemInfo.getContentTotalLen() == 0) {
                    currentDownloadBookItemInfo.setContentTotalLen(contentLength);
                }
                
                // Counted before buffering so the progress shown by OnUpdateState includes bytes
                // not yet on disk.
                currentFileLength += receivedDataLen;

                // A chunk that still fits is appended; otherwise the buffer is flushed first. With
                // 30000 bytes stored and a 4000-byte chunk, 34000 reaches bufferSize, so 30000
                // bytes are written, storedSize returns to 0 and the chunk is copied in, leaving
                // 4000.
                if (storedSize + receivedDataLen < bufferSize) {
                    System.arraycopy(receivedData, 0, buffer, storedSize, receivedDataLen);
                    storedSize += receivedDataLen;
                } else {
                    writeDataToFileNow();

                    System.arraycopy(receivedData, 0, buffer, storedSize, receivedDataLen);
                    storedSize += receivedDataLen;
                }

                break;
            default:
                break;
            }
       }
    }

    /**
     * Handles the UI side of the active download: progress while data arrives, and on completion
     * or error a refresh of the book's row from its current state, after which downloadNext clears
     * the active slot and starts the next queued book.
     */
    @Override
    public void OnUpdateState(NetworkState nState, int nDownloadType, Header[] receivedHeaders, byte[] receivedData,
            int receivedDataLen, int contentLength) {
        
        if(currentDownloadBookItemInfo != null)
        {
            switch (nState) {
            case NetworkState_ReceivedData:
                // The row comes from the book's last setLayout; with no row built yet the progress
                // is not shown.
                RelativeLayout currentDownloadLayout = currentDownloadBookItemInfo.getLayout();
                if(currentDownloadLayout != null)
                {
                    ProgressBar progressBar = (ProgressBar)currentDownloadLayout.findViewById(R.id.downloadProgress);
                    
                    if (progressBar != null) 
                    {
                        currentDownloadProgressBar = progressBar;
                        ObveLiaLogAndException.PrintLog("******************** currentDownloadProgressBar.setProgress: "+currentFileLength);
                        currentDownloadProgressBar.setMax((int)currentDownloadBookItemInfo.getContentTotalLen());
                        currentDownloadProgressBar.setProgress(currentFileLength);
                    }
                }
                
                break;
            case NetworkState_Complete: // 完成
                //更新当前的UI
                findViewItemAndUpdateStatus(currentDownloadBookItemInfo);
                //处理完成后，进行下一个下载
                downloadNext();
                break;
            case NetworkState_Error:
                //更新当前的UI
                findViewItemAndUpdateStatus(currentDownloadBookItemInfo);
                //处理完成后，进行下一个下载
                downloadNext();
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Writes the active book's XML to <contentID>.info. A new file is written directly; an
     * existing one is replaced by writing <contentID>_temp.info, deleting the original and
     * renaming the temp file onto it, so readers see the complete old file or the complete new
     * one, apart from the moment between delete and rename. deleteOnExit registers the temp name
     * for removal at VM exit if it still exists.
     */
    private void updateBookItemInfo()
    {
        File file = new File(ObveLiaGlobal.K_DOWNLOADINFO_PATH + "/downloadinfos" + "/"
                + currentDownloadBookItemInfo.getContentID() + ".info");
        
        if(!file.exists())
        {
            try {
                file.createNewFile();
                
                // 创建FileOutputStream对象
                FileOutputStream fos = new FileOutputStream(file);
                // 创建一个OutputStreamWriter对象，将文件写入
                OutputStreamWriter osw = new OutputStreamWriter(fos);
                // 创建BufferedWriter对象，用于写入文件
                BufferedWriter bw = new BufferedWriter(osw);
                // 往信息文件中写入图书xml信息
                bw.write(currentDownloadBookItemInfo.getBookItemInfoXml());
                bw.close();
                osw.close();
                fos.close();
            } catch (IOException e) {
                ObveLiaLogAndException.PrintException(e);
            }
        }
        else
        {
            File tempFile = new File(ObveLiaGlobal.K_DOWNLOADINFO_PATH + "/downloadinfos" + "/"
                    + currentDownloadBookItemInfo.getContentID() + "_temp" + ".info");
            try {
                tempFile.deleteOnExit();
                tempFile.createNewFile();
                
                // 创建FileOutputStream对象
                FileOutputStream fos = new FileOutputStream(tempFile);
                // 创建一个OutputStreamWriter对象，将文件写入
                OutputStreamWriter osw = new OutputStreamWriter(fos);
                // 创建BufferedWriter对象，用于写入文件
                BufferedWriter bw = new BufferedWriter(osw);
                // 往信息文件中写入图书xml信息
                bw.write(currentDownloadBookItemInfo.getBookItemInfoXml());
                bw.close();
                osw.close();
                fos.close();

                file.delete();
                
                tempFile.renameTo(file);
            } catch (IOException e) {
                ObveLiaLogAndException.PrintException(e);
            }
        }
    
    }
    
    //将数据缓存到本地
    private void writeDataToFileNow() {
        if (currentDownloadBookItemInfo != null) {
            File file = new File(ObveLiaGlobal.K_DOWNLOAD_PATH + "/seebdownload/downloadbooks" + "/"
                    + currentDownloadBookItemInfo.getContentID() + ".seeb");
            if (!file.exists()) {
                try {
                    ObveLiaLogAndException.PrintLog("创建-----!!!!-----文件---");
                    file.createNewFile();
                } catch (IOException e) {
                    ObveLiaLogAndException.PrintException(e);
                }
            }

            // The end of the file is where writing resumes, which matches the Range header offset
            // as long as every received byte goes through the buffer.
            long seekLength = file.length();
            try {
                RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rwd");
                // 写东西之前先seek
                randomAccessFile.seek(seekLength);
                randomAccessFile.write(buffer, 0, storedSize);
                randomAccessFile.close();

                // 需要更新下载附件的当时长度的信息
                currentDownloadBookItemInfo.setContentCurrentLen(storedSize + seekLength);

                storedSize = 0;
                
                updateBookItemInfo();
            } catch (Exception e) {
                ObveLiaLogAndException.PrintException(e);
            }
        }
    }

    /**
     * Refreshes the status icons on the book's stored row; a book with no row is skipped entirely,
     * including the adapter refresh.
     */
    private void findViewItemAndUpdateStatus(BookItemInfo bookItemInfo)
    {
        RelativeLayout layout = bookItemInfo.getLayout();
        
        if (layout != null) {
            final ImageView startImageView = (ImageView)layout.findViewById(R.id.start);
            final ImageView waitImageView = (ImageView)layout.findViewById(R.id.wait);
            final ImageView pauseImageView = (ImageView)layout.findViewById(R.id.pause);
            final ImageView stopImageView = (ImageView)layout.findViewById(R.id.stop);
            final ProgressBar progressBar = (ProgressBar)layout.findViewById(R.id.downloadProgress);
            
            updateImageStatus(startImageView, waitImageView, pauseImageView, stopImageView, progressBar,bookItemInfo);
            // Both adapters then rebuild their rows. getView sets its row's controls without this.
            adapter.notifyDataSetChanged();
            coverStyleAdapter.notifyDataSetChanged();
        }
    }
    
    private void removeTaskFromWaingQueue(BookItemInfo toRemoveBookItemInfo)
    {
        ObveLiaLogAndException.PrintLog("**************removeTaskFromWaingQueue*************");
        // A shelf reload makes new objects of the queued books, so the entry is found by its content id.
        for (int i = 0; toRemoveBookItemInfo != null && watingDownloadBookItemInfos != null && i < watingDownloadBookItemInfos.size(); i++) {
            if (toRemoveBookItemInfo.getContentID().equals(watingDownloadBookItemInfos.get(i).getContentID()))
                toRemoveBookItemInfo = watingDownloadBookItemInfos.get(i);
        }
        if (watingDownloadBookItemInfos != null && watingDownloadBookItemInfos.size()>0 && watingDownloadBookItemInfos.contains(toRemoveBookItemInfo)) {
            ObveLiaLogAndException.PrintLog("删除任务" + toRemoveBookItemInfo.getContentID() + " watingDownloadBookItemInfos.size():" + watingDownloadBookItemInfos.size());
            watingDownloadBookItemInfos.remove(toRemoveBookItemInfo);
            ObveLiaLogAndException.PrintLog("-------- watingDownloadBookItemInfos.size():" + watingDownloadBookItemInfos.size());
        
        }
    }
    
    /**
     * Removes the finished, failed or paused book from the queue, frees the active slot and starts
     * the queue head. The slot is cleared first because itemToDownload only starts a book
     * immediately when it is null.
     */
    private void downloadNext()
    {
        removeTaskFromWaingQueue(currentDownloadBookItemInfo);
        currentDownloadBookItemInfo = null;
        
        downloadWaingQueueBook();
    }
    
    /**
     * The head stays in the queue while it downloads and is removed by downloadNext once it
     * completes, fails or is paused. With no network itemToDownload only shows a toast, so the
     * slot stays empty.
     */
    private void downloadWaingQueueBook()
    {
        ObveLiaLogAndException.PrintLog("downloadWaingQueueBook***************************");
        if (watingDownloadBookItemInfos != null && watingDownloadBookItemInfos.size()>0) {
            BookItemInfo bookItemInfo = watingDownloadBookItemInfos.get(0);
            ObveLiaLogAndException.PrintLog("开始下载新的任务: " + bookItemInfo.getContentID());
            itemToDownload(bookItemInfo,HIT_BOOK_AT_BOODSHELF);
        }
    }
    
    //下载出错
    private void downloadError()
    {
        //将其当前状态改为 已经失败
        currentDownloadBookItemInfo.setDownloadState(5);
        
        //更新状态
        updateBookItemInfo();
    }
    
    //出错后变成暂停
    private void downloadToPauseByNetworkError()
    {
        network.CancelRequest();
        
        writeDataToFileNow();
        
        currentDownloadBookItemInfo.setDownloadState(4);
        
        //更新状态
        updateBookItemInfo();
    }
    
    //来自详情页面（加入队列）以及从书架直接开始
    private void itemToDownload(BookItemInfo bookItemInfo,int hitOrAddToQueenFlag)
    {
        // This method needs context to be a ObveLiaBaseActivity. With no network nothing
        // changes, and one reused toast shows the message so repeated taps do not stack toasts.
        // With no active task the given book starts at once. A different book started from the
        // shelf (HIT_BOOK_AT_BOODSHELF) takes over from the running one. A book from the detail
        // page (ADD_TO_QUEEN_AT_BOOKDETIAL) is only queued. A second tap on the active book
        // resumes it when it is paused (4) or waiting (3), and restarts it from byte 0 after
        // deleting the partial file when it has failed (5). If it is downloading (2), a shelf tap
        // pauses it and passes the connection to the next queued task.
        boolean isConnected = ((ObveLiaBaseActivity) context).isNetworkConnected(context);
        if (!isConnected) {
            if (tempToast == null) {
                tempToast = Toast.makeText(context, "当前无网络,请检查后重试!", Toast.LENGTH_SHORT);
            } else {
                tempToast.setText("当前无网络,请检查后重试!");
                tempToast.setDuration(Toast.LENGTH_SHORT);
            }
            tempToast.show();
        }
        else
        {
            //如果当前正在下载的任务为空，则直接下载当前任务
            if (currentDownloadBookItemInfo == null) {
                currentDownloadBookItemInfo = bookItemInfo;
                currentDownloadBookItemInfo.setDownloadState(2);
                //更新view的状态
                findViewItemAndUpdateStatus(currentDownloadBookItemInfo);
                
                updateBookItemInfo();
                
                startDownloadBook(currentDownloadBookItemInfo);
            }
            else if (currentDownloadBookItemInfo != bookItemInfo) {
                //非当前任务
                if (hitOrAddToQueenFlag == HIT_BOOK_AT_BOODSHELF) {
                    //前一个任务如果为正在下载状态，则先停止
                    if (currentDownloadBookItemInfo.getDownloadState() == 2) {
                         network.CancelRequest();
                         writeDataToFileNow();
                         
                         //更新上一个任务的状态
                         findViewItemAndUpdateStatus(currentDownloadBookItemInfo);
                         
                         //保存信息到描述文件中
                         updateBookItemInfo();
                     }
                    
                    currentDownloadBookItemInfo = bookItemInfo;
                    currentDownloadBookItemInfo.setDownloadState(2);
                    //开始下载新的任务
                    findViewItemAndUpdateStatus(currentDownloadBookItemInfo);
                    //保存信息到描述文件中
                    updateBookItemInfo();
                    
                    startDownloadBook(currentDownloadBookItemInfo);
                }
                else if (hitOrAddToQueenFlag == ADD_TO_QUEEN_AT_BOOKDETIAL) {
                    //需要检查是否已经存在
                    if (!watingDownloadBookItemInfos.contains(bookItemInfo)) {
                        watingDownloadBookItemInfos.add(bookItemInfo); 
                    }
                }
                
            }
            else if(currentDownloadBookItemInfo.getDownloadState() == 4
                    || currentDownloadBookItemInfo.getDownloadState() == 3)
            {
                //如果当前任务为暂停或等待状态
                currentDownloadBookItemInfo.setDownloadState(2);
                //更新UI
                findViewItemAndUpdateStatus(currentDownloadBookItemInfo);
                
                //保存信息到描述文件中
                updateBookItemInfo();
                
                //继续下载
                startDownloadBook(currentDownloadBookItemInfo);
            }
            else if(currentDownloadBookItemInfo.getDownloadState() == 5)
            {
                //如果出现过错误，则删除图书，接着重新下载
                thisView.deleteGalveLor(ObveLiaGlobal.K_DOWNLOAD_PATH + "/seebdownload/downloadbooks",currentDownloadBookItemInfo);
                //修改状态
                    currentDownloadBookItemInfo.setDownloadState(2);
                    //修改已下载的大小。
                    currentDownloadBookItemInfo.setContentCurrentLen(0);
                    
                    //更新UI
                    findViewItemAndUpdateStatus(currentDownloadBookItemInfo);
                    
                    //保存信息到描述文件中
                    updateBookItemInfo();
                    
                    //重新开始下载
                    startDownloadBook(currentDownloadBookItemInfo);
            }
            else if(currentDownloadBookItemInfo.getDownloadState() == 2 && hitOrAddToQueenFlag == HIT_BOOK_AT_BOODSHELF)
            {
                ObveLiaLogAndException.PrintLog("================  手工暂停    ================");
                network.CancelRequest();
                writeDataToFileNow();
                //手动修改为暂停状态
                currentDownloadBookItemInfo.setDownloadState(4);
                //更新UI
                findViewItemAndUpdateStatus(currentDownloadBookItemInfo);
                
                //保存信息到描述文件中
                updateBookItemInfo();
                
                //需要进行下一个下载
                downloadNext();
            }
            
        }
    }

    /**
     * Handles server replies; only a complete response with result code 0 is processed. The body
     * is decoded as UTF-8, and a decoding failure or empty body leaves str null, which skips the
     * update handling.
     */
    @Override
    public void InterfaceNotify(ServerInterface theInterface, NetworkState nNetworkState,
    int nResultCode, int requestType, byte[] data,int dataLen, String fileName, Header[] receivedHeaders){
      
        switch (nNetworkState) {
        case NetworkState_Complete: 
            if (nResultCode == 0) {
                String str = null;
                try {
                    if (data != null && dataLen > 0) {
                        str = new String(data, "UTF-8");

                    }
                } catch (Exception e) {
                }
                switch(requestType){
                // Applies serial-update results to shelf books. Only serial books with a content
                // id are candidates; each entry of data.ContentVOList is matched to a candidate by
                // "id" ignoring case. Any exception from parsing or missing keys stops the
                // processing and is only logged.
                case RequestType.Request_PluginGetUpdate:
                    try {
                        if(str != null)
                        {
                            JSONObject json_Object = new JSONObject(str);
                            
                            ArrayList<BookItemInfo> booksList = new ArrayList<BookItemInfo>();
                            if(bookItemInfos.size() > 0)
                            {
                                for (BookItemInfo bookItemInfo:bookItemInfos) {
                                    if (bookItemInfo != null && bookItemInfo.getContentID() != null && bookItemInfo.getIsSerial()) {
                                        booksList.add(bookItemInfo);
                                    }
                                }
                                
                                if (json_Object != null && booksList.size() > 0) {
                                    JSONObject json_DataObject = json_Object.getJSONObject("data");
                                    if (json_DataObject != null) {
                                        JSONArray jsonArray = json_DataObject.getJSONArray("ContentVOList");
                                        if (jsonArray != null) {
                                            int nLength = jsonArray.length();
                                            innerFor:for (int i = 0; i < nLength; i++) {
                                                JSONObject json_ChildObject = (JSONObject)jsonArray.opt(i);
                                                String contentId = json_ChildObject.getString("id");
                                                
                                                // Every candidate has been updated, so the remaining
                                                // entries are not examined.
                                                if(booksList.size() <=0)
                                                {
                                                    break innerFor;
                                                }
                                                
                                                if (contentId != null) {
                                                    for (BookItemInfo needUpdateBookItemInfo:booksList) {
                                                        if (contentId.equalsIgnoreCase(needUpdateBookItemInfo.getContentID())) {
                                                            String latestChapterID = json_ChildObject.getString("lastUpdate");
                                                            String latestChapterName = json_ChildObject.getString("chapterName");
                                                            boolean isOver = json_ChildObject.getBoolean("isOver");
                                                            
                                                            if (latestChapterID != null) {
                                                                //两个章节不相等，则需要更新状态
                                                                if (latestChapterID.equalsIgnoreCase(needUpdateBookItemInfo.getLatestChapterID())) {
                                                                    needUpdateBookItemInfo.setToShowUpdateStauts(false);
                                                                }
                                                                else
                                                                {
                                                                    needUpdateBookItemInfo.setToShowUpdateStauts(true);
                                                                }
                                                                needUpdateBookItemInfo.setLatestChapterID(latestChapterID);
                                                            }
                                                            
                                                            if (latestChapterName != null) {
                                                                needUpdateBookItemInfo.setLatestChapterName(latestChapterName);
                                                            }
                                                            
                                                            // isOver only ever sets the finished flag; a false
                                                            // value leaves it unchanged.
                                                            if(isOver ==true)
                                                            {
                                                                needUpdateBookItemInfo.setIsFinish(isOver);
                                                            }
                                                            
                                                            //进行持久化操作
                                                            FrameworkInfo.updateSerialBookItemInfo(needUpdateBookItemInfo);
                                                            
                                                            // Each candidate is updated once; the break right
                                                            // after the removal leaves the for-each loop before
                                                            // it reads the modified list again.
                                                            booksList.remove(needUpdateBookItemInfo);
                                                            break;
                                                        }
                                                    }   
                                                }
                                            }
                                            
                                            
                                            // The refresh is posted to the Handler so the adapters
                                            // are notified on its thread; before
                                            // downloadCoverImage has created the Handler no
                                            // refresh is posted.
                                            if (handler != null) {
                                                //发送消息
                                                Message m = handler.obtainMessage();
                                                m.what = UPDATE_SERIAL_BOOKINFO;
                                                
                                                handler.sendMessage(m);
                                                
                                            }
                                        }
                                        
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        ObveLiaLogAndException.PrintException(e);
                    }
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
     * Sends one update request listing the content ids of all serial books, comma-separated: ids
     * "a" and "b" give "a,b". The reply comes back to InterfaceNotify through thisView as
     * delegate. Nothing is sent when the shelf holds no serial books.
     */
    public void getSerialBooksUpdateInfo()
    {
        if(bookItemInfos.size()>0)
        {
            StringBuffer sb = new StringBuffer();
            for (BookItemInfo bookItemInfo:bookItemInfos) {
                if(bookItemInfo != null && bookItemInfo.getContentID()!=null && bookItemInfo.getIsSerial())
                {
                    if (sb.toString().length()>0) {
                        sb.append(",");
                    }
                    sb.append(bookItemInfo.getContentID());
                }
            }
            
            if(sb.toString().length() > 0)
            {
                InterfaceRequest.PluginGetUpdate(ObveLiaMainActivity.mInterface, thisView, sb.toString(),false,false);
            }
        }
    }
    
    /**
     * Rebuilds both lists from the .info files on disk. The existing list objects are cleared
     * rather than replaced, so the adapters, which read these fields, see the new content. When
     * the directory cannot be listed, files is null and the shelf ends up empty.
     */
    private  void loadInfoData()
    {
        String downloadFilePath = "";
        String downloadImagePath = "";
        if (icons==null) {
            icons = new ArrayList<Drawable>();
        }
        else
        {
            icons.clear();
        }
        
        if (bookItemInfos == null) {
            bookItemInfos = new ArrayList<BookItemInfo>();
        }
        else
        {
            bookItemInfos.clear();
        }
        

        downloadFilePath = ObveLiaGlobal.K_DOWNLOADINFO_PATH + "/downloadinfos";
        downloadImagePath = ObveLiaGlobal.K_DOWNLOAD_PATH + "/seebdownload/downloadimages";
        File path = new File(downloadFilePath);
        File[] files = path.listFiles();
        
        //按照修改时间排序，最新的排在前面
        if (files != null) {
            // Swaps any later file with a newer modification time into place, giving newest first.
            // Times [1, 3, 2] become [3, 1, 2] after the first outer step and [3, 2, 1] after the
            // second.
            for (int i =0;i<files.length-1;i++) {
                for (int j =i+1;j<files.length;j++) {
                    if (files[i].lastModified() <files[j].lastModified()) {
                        File temp = null;
                        temp = files[i];
                        files[i] = files[j];
                        files[j] = temp;
                    }
                }
            }
        }
        
        if (files != null) {
            for (File file : files) {
                if (!file.isDirectory()) {
                    String fileName = file.getName();
                    if (fileName.endsWith(".info")) {
                        String fullName = file.getAbsolutePath();
                        ObveLiaLogAndException.PrintLog("fullName : " + fullName);
                        // Files that fail to parse are skipped, and both lists gain entries only
                        // together, so icons stays aligned with bookItemInfos.
                        BookItemInfo bookItemInfo = XmlParseEngine.parseBookItemInfo(null, fullName);

                        if (bookItemInfo != null) {
                            bookItemInfos.add(bookItemInfo);
                            Drawable coverDrawable = null;

                            // 加载封面
                            StringBuffer sb = new StringBuffer();

                            sb.append(downloadImagePath);
                            sb.append("/");
                            sb.append(bookItemInfo.getContentID());
                            sb.append(".png");

                            String imagefileName = sb.toString();
                            ObveLiaLogAndException.PrintLog("onCreate imagefileName: " + imagefileName);
                            File imageFile = new File(imagefileName);

                            // 如果文件存在
                            if (imageFile.exists()) {
                                Bitmap bitmap = ImageEngine.getBitmap(null, imagefileName);
                                coverDrawable = ImageEngine.bitmapToDrawable(bitmap);
                            } else {
                                coverDrawable = ImageEngine.getDrawable(context, R.drawable.default_cover);
                            }
                            icons.add(coverDrawable);
                        }
                    }
                }
            }
        }
        
    }
}
