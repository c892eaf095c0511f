/*
 * Builds the catalog and bookmark screen for an open book and sends the reader back to
 * ObveLiaBookRead through enterReadingPageFromCatalog. SetObveLiaCatalog filters the chapter
 * vector and splits it into groups of PER_GROUP_COUNT in catalogData, which the ExpandAdapter
 * reads by reference. SetSEEBBookmarkList stores bookmarkList, which BookmarkEfficientAdapter
 * reads on every call. dealwithData rebuilds the groups, reopens the group that holds the current
 * chapter, fills the "latest chapter" line and applies the catalog/bookmark tab state. A left
 * swipe on either list, or the title bar's back button, returns to reading; the isFlipping flag
 * blocks taps from the moment a swipe is seen until dealwithData runs again.
 */
package com.obvelia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrevik.FrameworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Catalog and bookmark screen for an open book. It shows chapters in expandable groups of
 * PER_GROUP_COUNT, lists local bookmarks, and hands the chosen chapter or bookmark to
 * ObveLiaBookRead. Call SetObveLiaCatalog and SetSEEBBookmarkList before dealwithData,
 * because dealwithData reads the catalog and the bookmark list that those calls store.
 */
public class BookCatalogView implements ObveLiaTitleView.ObveLiaTitleViewDelegate{
	/**
	 * 主场景
	 */
	public View contentView = null;
	public Context context = null;	

	//书籍信息参数
	private String openedFileName = null;//打开的文件的路径
	/**
	 * Shows catalogData through adapter; adapter is created once in SetObveLiaCatalog and then
	 * reset onto the list by dealwithData.
	 */
	private ExpandableListView listView = null;//书籍目录列表
	private ExpandAdapter adapter = null;//目录适配器
	private ListView bookmarkListView = null;//书签列表
	private Button no_data_button = null;//无数据时的提示View
	private BookmarkEfficientAdapter bookmarkAdapter = null;//书签适配器
	private ObveLiaCatalog catalog = null;
	private String filePath = null;
	private boolean isLocalBook = false;//是否本地书籍
	private String galveLorName = null;//文件名
	private String contentID = null;//内容ID
	private ObveLiaBookmark bookmarkList = null;
	/**
	 * Set by listTouchListener when a left swipe is seen and cleared only in dealwithData, so
	 * every chapter and bookmark tap is ignored in between.
	 */
	private boolean isFlipping = false;//是否正在滑动，滑动时不能点击
	private float touchBegin_x = 0.0f;//TOUCH开始坐标
	private float touchBegin_y = 0.0f;
	private boolean currentSelectedIsBookmark = false;//是否选中书签，否则选中目录
	/**
	 * Chapters per expandable group; 120 chapters give the groups 1~50, 51~100 and 101~120.
	 */
	private static final int PER_GROUP_COUNT = 50;
	private TextView catalogTextView = null;
	private TextView bookmarkTextView = null;
	private TextView newTextView = null;
	/**
	 * Group and child position of currentChapterId, filled by initData; -1 means no match was
	 * found yet, and dealwithData then expands nothing.
	 */
	private int currentExpandGroupIndex = -1;
	private int currentExpandGroupChildIndex = -1;
	private String currentChapterId = null;		
	private String bookName = null;
	private String authorName = null;
	private boolean isSerial = false;
	private String feeChapterID = null;
	/**
	 * Shared by reference with ExpandAdapter, so initData can clear and refill it in place without
	 * building a new adapter.
	 */
	private List<GroupViewHolder> catalogData = new ArrayList();
	/**
	 * Cleared once the "latest chapter" line has text, or once it is hidden for a non-serial book,
	 * so dealwithData sets it up only once.
	 */
	private boolean setNewTextView = true;//是否需要对“最新章节”作初始化
	private View deleteBookmarkView = null;
	private Button readBookmarkButton = null;
	private Button deleteBookmarkButton = null;
	private Button clearbookmarkButton = null;
	private Button cancelDeleteBookmarkButton = null;
	/**
	 * Row picked by the last long press on the bookmark list; the read and delete buttons of the
	 * overlay act on it, and it is not reset afterwards.
	 */
	private int userSelectedBookmarkPosition = -1;	

	public String getOpenedFileName() {
		return openedFileName;
	}
	
	public void setOpenedFileName(String openedFileName) {
		this.openedFileName = openedFileName;
	}
	
	public boolean isLocalBook() {
		return isLocalBook;
	}
	
	public void setLocalBook(boolean isLocalBook) {
		this.isLocalBook = isLocalBook;
	}
	
	public String getGalveLorName() {
		return galveLorName;
	}
	
	public void setGalveLorName(String galveLorName) {
		this.galveLorName = galveLorName;
	}
	
	public String getContentID() {
		return contentID;
	}
	
	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public String getCurrentChapterId() {
		return currentChapterId;
	}

	public void setCurrentChapterId(String currentChapterId) {
		this.currentChapterId = currentChapterId;
	}

	public String getBookName() {
		return bookName;
	}
	
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	
	public boolean isSerial() {
		return isSerial;
	}

	public void setSerial(boolean isSerial) {
		this.isSerial = isSerial;
	}
	
	public String getFeeChapterID() {
		return feeChapterID;
	}

	public void setFeeChapterID(String feeChapterID) {
		this.feeChapterID = feeChapterID;
	}
	
	public void setFilePath(String theFilePath)
	{
		filePath = theFilePath;
	}

	/*
	 * 设置目录
	 */
	public void SetObveLiaCatalog(ObveLiaCatalog theCatalog, String openedChapterID) {
		// The catalog and chapter id are always replaced, but the group data and adapter are only
		// built when no adapter exists or it has no groups; later refreshes go through
		// dealwithData.
		catalog = theCatalog;
		currentChapterId = openedChapterID;
		if (adapter == null || adapter.getGroupCount() == 0) {
			Vector<ObveLiaChapter> catalogChapters = null;
			if (catalog != null)
			{
				// 过滤掉无效目录
			    catalogChapters = getObveLiaChapters(catalog.catalogChapters);
			}
			// initData returns at once for a null or empty chapter vector, so the adapter is then
			// built over an empty catalogData.
			initData(catalogChapters);
			adapter = new ExpandAdapter(context, catalogData);
			listView.setAdapter(adapter);
		}
	}
	
	/*
	 * 设置本地书签
	 */
	public void SetSEEBBookmarkList(ObveLiaBookmark theBookmarkList)
	{
		// With no bookmark list given, one is built from the online bookmark's current entry for
		// this contentID.
		if (theBookmarkList == null) {
			bookmarkList = new ObveLiaBookmark(null, contentID, ObveLiaBaseActivity.onlineBookmark.GetCurrentBookmark());
		}
		else {
			bookmarkList = theBookmarkList;
		}
		if (bookmarkList != null) {
			// The adapter is made only once; it reads bookmarkList itself rather than the vector
			// passed in, so a later replacement of bookmarkList shows up without a new adapter.
			if (bookmarkAdapter == null) {
				Vector<BookmarkInfo> bookmarkInfos = bookmarkList.bookmarkInfos;
				bookmarkAdapter = new BookmarkEfficientAdapter(context, bookmarkInfos);
			}
			bookmarkListView.setAdapter(bookmarkAdapter);
		}
	}
	
	public BookCatalogView(ObveLiaBookRead bookRead, String theBookName)
	{
		context = bookRead;		
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.obvelia_activity_bookcatalog, null);
		newTextView = (TextView)contentView.findViewById(R.id.newChapter);		
		no_data_button = (Button)contentView.findViewById(R.id.no_data_button);
		// Fully transparent ARGB value, so the no-data button shows no background of its own.
		no_data_button.setBackgroundColor(0x00000000);
        //书签删除界面
        deleteBookmarkView = contentView.findViewById(R.id.delete_bookmark_view);
        readBookmarkButton = (Button)contentView.findViewById(R.id.read_button);
        deleteBookmarkButton = (Button)contentView.findViewById(R.id.delete_button);
        clearbookmarkButton = (Button)contentView.findViewById(R.id.clear_button);
        cancelDeleteBookmarkButton = (Button)contentView.findViewById(R.id.cancel_button);
        
        // 拦截点击，避免穿透到下层列表
        deleteBookmarkView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
            }
        });
        
        // Reads the long-pressed bookmark with the same steps as bookmarkListListener: the overlay
        // is hidden first, then a swipe, missing data or a fee chapter without login stops the
        // jump.
        readBookmarkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (userSelectedBookmarkPosition >= 0)
                {
                    deleteBookmarkView.setVisibility(View.GONE);
                    if (isFlipping || bookmarkList == null)
                        return;
                    BookmarkInfo bookmarkInfo = bookmarkList.bookmarkInfos.get(userSelectedBookmarkPosition);
                    if (filePath == null || bookmarkInfo == null || bookmarkInfo.chapterID == null)
                        return;
                    // A chapter counts as a fee chapter when its id is longer than feeChapterID or
                    // not smaller as a string; with feeChapterID "0100", "0099" is free while
                    // "0100" and "01000" are fee.
                    if (!isLocalBook && (feeChapterID != null && feeChapterID.length() > 0)
                            && (bookmarkInfo.chapterID.length() > feeChapterID.length() || bookmarkInfo.chapterID
                            .compareTo(feeChapterID) >= 0)
                            && !FrameworkInfo.isLogined()) {// 未登录
                        ObveLiaMainActivity.DoAuthenticate();
                    }
                    else {
                        ((ObveLiaBookRead) context).enterReadingPageFromCatalog(galveLorName,
                                bookmarkInfo.chapterID, bookmarkInfo.chapterName, bookmarkInfo.position, true);                            
                    }
                }
            }
        });

        deleteBookmarkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteBookmarkView.setVisibility(View.GONE);
                // The position is checked against the adapter count because the bookmark list may
                // have shrunk since the long press.
                if (userSelectedBookmarkPosition >= 0 && userSelectedBookmarkPosition < bookmarkAdapter.getCount())
                {
                    BookmarkInfo bookmarkInfo = bookmarkList.bookmarkInfos.get(userSelectedBookmarkPosition);
                    if (bookmarkInfo != null) {
                       // Hands the selected entry's chapter name, id, position, bookmark id and
                       // total count back to the bookmark list, then redraws the tab so the list
                       // and no-data button match the new contents.
                       bookmarkList.SetBookmark(bookmarkInfo.chapterName, bookmarkInfo.chapterID, bookmarkInfo.position,
                                bookmarkInfo.bookmarkID, bookmarkInfo.totalCount);
                       setCurrentSelectedStatus();
                    }
                }
            }
        });
        // Clearing goes through a confirmation dialog; the button labelled 确定 is wired as the
        // negative button and does the clear, while 取消 has no listener and only closes the dialog.
        clearbookmarkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("确认清空？");
                builder.setTitle("提示信息");
                builder.setPositiveButton("取消", null);
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteBookmarkView.setVisibility(View.GONE);
                        ((ObveLiaBookRead)context).clearBookmark();
                        setCurrentSelectedStatus();
                    }
                });
                builder.show();
            }
        });
        // Only hides the overlay; the selected position is kept.
        cancelDeleteBookmarkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteBookmarkView.setVisibility(View.GONE);
            }
        });        
		
		bookName = theBookName;
		ObveLiaTitleView titleView = (ObveLiaTitleView) contentView.findViewById(R.id.titleView);
		if (titleView != null)
		{
			titleView.SetDelegate(this);
			titleView.SetButtonResource(1, R.drawable.back, R.drawable.back_sel);
			titleView.SetButtonVisible(2, false);
			titleView.SetTitle(bookName, 0, 0, false);
		}		
		RelativeLayout rl = (RelativeLayout) titleView.findViewById(R.id.relativeLayoutTitle); 
		android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
		// Sets the title bar height from the current skin by editing its layout params in place.
		params.height = (int) (ObveLiaSkinManager.currSkinInfo.Activity_TitleBarHeight);

		listView = (ExpandableListView) contentView.findViewById(R.id.bookcatalogList);
		listView.setGroupIndicator(null);
		// The same touch listener serves both lists, so a left swipe on either one returns to
		// reading.
		listView.setOnTouchListener(listTouchListener);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView lstView, View view, int groupPosition, int childPostiion, long id) {
				ObveLiaChapter chapter = adapter.getChild(groupPosition, childPostiion);
				toReadingPage(chapter);
				// Returning false leaves the click to the list's own handling after toReadingPage
				// has run.
				return false;
			}
		});

		bookmarkListView = (ListView) contentView.findViewById(R.id.bookmarkList);
		bookmarkListView.setOnItemClickListener(bookmarkListListener);
		bookmarkListView.setDividerHeight(0);
		bookmarkListView.setOnTouchListener(listTouchListener);
		bookmarkListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                userSelectedBookmarkPosition = position;
                deleteBookmarkView.setVisibility(View.VISIBLE);
                // Returning true consumes the long press so the item click listener does not also
                // open the bookmark.
                return true;
            }
        });

		//目录TextView初始化
		catalogTextView = (TextView) contentView.findViewById(R.id.catalog);
		if (catalogTextView != null)
		{
			catalogTextView.setTextColor(Color.BLACK);
			catalogTextView.setTextSize(ObveLiaSkinManager.currSkinInfo.CatalogActivity_TextFontHeight);
			catalogTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    // While the delete overlay is visible, a tap on either tab only closes it; a
				    // second tap switches tabs.
				    if (deleteBookmarkView.getVisibility() == View.VISIBLE) {
				        deleteBookmarkView.setVisibility(View.GONE);
				    }
				    else {
				        // Switches only when the bookmark tab is active, so tapping the tab
				        // already shown does not redraw.
				        if (currentSelectedIsBookmark) {
                            currentSelectedIsBookmark = !currentSelectedIsBookmark;
                            setCurrentSelectedStatus();
                        }				    
				    }
				}
			});
		}
		//书签TextView初始化
		bookmarkTextView = (TextView) contentView.findViewById(R.id.bookmark);
		if (bookmarkTextView != null)
		{
			bookmarkTextView.setTextColor(Color.BLACK);
			bookmarkTextView.setTextSize(ObveLiaSkinManager.currSkinInfo.CatalogActivity_TextFontHeight);
			bookmarkTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    if (deleteBookmarkView.getVisibility() == View.VISIBLE) {
                        deleteBookmarkView.setVisibility(View.GONE);
                    }
                    else {
                        // Mirrors the catalog tab: flips to bookmarks only when the catalog is
                        // active.
                        if (!currentSelectedIsBookmark) {
                            currentSelectedIsBookmark = !currentSelectedIsBookmark;
                            setCurrentSelectedStatus();
                        }                   
                    }	
				}
			});
		}		
		//最新章节TextView初始化
        newTextView.setVisibility(View.VISIBLE);
        newTextView.setSingleLine(true);
        // Orange ARGB color, the same one getChildView uses for the current chapter.
        newTextView.setTextColor(0xffda4400);
        newTextView.setTextSize(ObveLiaSkinManager.currSkinInfo.CatalogActivity_TextFontHeight);
        newTextView.setBackgroundResource(R.drawable.new_chapter_selector);
        newTextView.setEllipsize(TextUtils.TruncateAt.END);
        
        newTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens the last child of the last group; with 120 chapters that is group 2, child
                // 19, the 120th chapter.
                if (adapter != null) {
                    int groups = adapter.getGroupCount();
                    if (groups > 0) {
                        int lastGroupChilds = adapter.getChildrenCount(groups-1);
                        ObveLiaChapter chapter = adapter.getChild(groups-1, lastGroupChilds-1);
                        toReadingPage(chapter);
                    }
                }
            }
        });
	}
	
	/*
	 * “最新章节”/“目录”和“书签”界面切换
	 */	
	public void dealwithData()
	{
		// Rebuilds the groups from the stored catalog on each call; with no catalog initData keeps
		// the previous catalogData.
		Vector<ObveLiaChapter> catalogChapters = null;
		if (catalog != null)
		{
			catalogChapters = getObveLiaChapters(catalog.catalogChapters);
		}
        initData(catalogChapters);
        // Setting the adapter again makes the list redraw from the refilled catalogData.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
		
		// A finished swipe is cleared here, which is what allows taps on the lists again.
		isFlipping = false;
        // Both indexes must be set, which only happens when initData found a chapter id equal to
        // currentChapterId, ignoring case.
        if ((currentExpandGroupIndex != -1) && (currentExpandGroupChildIndex != -1))
        {
        	listView.expandGroup(currentExpandGroupIndex);
            listView.setSelectedChild(currentExpandGroupIndex, currentExpandGroupChildIndex, true);
        }
        
        // Serial books show the last chapter's name once; if the catalog is still empty the flag
        // stays set so a later call can fill it.
        if (setNewTextView == true) {
            if (isSerial) {
                if (adapter != null) {
                    int groups = adapter.getGroupCount();
                    if (groups > 0) {
                        int lastGroupChilds = adapter.getChildrenCount(groups-1);
                        ObveLiaChapter chapter = adapter.getChild(groups-1, lastGroupChilds-1);
                        if (chapter != null) {
                        	setNewTextView = false;
                            newTextView.setText("        最新章节  " + chapter.chapterName);
                        }
                    }
                }
            } else {            	
                // Non-serial books never show the latest-chapter line.
                newTextView.setVisibility(View.GONE);
                setNewTextView = false;
            }
        }
        // Applies the active tab's visibility, backgrounds and no-data state after the data is in
        // place.
        setCurrentSelectedStatus();
	}
	
	/**
	 * One expandable group: its range title such as "1~50章节" and the chapters in that range.
	 */
	private class GroupViewHolder {
		String title;
		Vector<ObveLiaChapter> catalogChapters;
	}
	
	
	/**
	 * Expandable adapter over catalogData; group and child ids are plain positions and are not
	 * stable across rebuilds.
	 */
	private class ExpandAdapter extends BaseExpandableListAdapter {
	    private LayoutInflater mInflater = null;
	    private List<GroupViewHolder> mData = null;
	    private Context mContext;
	    private int chapterTextColor = 0xff000000;
	    private int volumnTextColor = 0xff888888;
	 
	    public ExpandAdapter(Context ctx, List<GroupViewHolder> list) {
	        mContext = ctx;
	        mInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // Keeps the caller's list rather than a copy, so changes made by initData appear on
	        // the next notify or setAdapter.
	        mData = list;
	    }

	    public int getGroupCount() {
	        return mData.size();
	    }
	    
	    public int getChildrenCount(int groupPosition) {
	        return mData.get(groupPosition).catalogChapters.size();
	    }
	 
	    public GroupViewHolder getGroup(int groupPosition) {
	        return mData.get(groupPosition);
	    }
	    
	    public ObveLiaChapter getChild(int groupPosition,int childPosition) {
	        return mData.get(groupPosition).catalogChapters.get(childPosition);
	    }
	 
	    public long getGroupId(int groupPosition) {
	        return groupPosition;
	    }
	 
	    public long getChildId(int groupPosition,int childPosition) {
	        return childPosition;
	    }
	 
	    public boolean hasStableIds() {
	        return false;
	    }
	 
	    public View getGroupView(int groupPosition,boolean isExpanded,View convertView,ViewGroup parent) {
	        if(convertView == null) {
	            convertView = mInflater.inflate(R.layout.bookcatalog_list_item, null);
	        }

	        TextView groupView = (TextView) convertView.findViewById(R.id.chapterName);
			groupView.setTextSize(ObveLiaSkinManager.currSkinInfo.CatalogActivity_TextFontHeight);
			groupView.setTextColor(0xff000000);

	    	// Group rows swap between the open and closed expander backgrounds to show their
	    	// state.
	    	if (isExpanded) {
	    		convertView.setBackgroundResource(R.drawable.catalog_expander_open);
	    	}
	    	else {
	    		convertView.setBackgroundResource(R.drawable.catalog_expander_normal);
	    	}
	    	
	        groupView.setText(mData.get(groupPosition).title);
	        return convertView;
	    }
	 
	    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	        if(convertView == null) {
	            convertView = mInflater.inflate(R.layout.bookcatalog_list_item, null);
	        }
	        ObveLiaChapter chapterInfo = getChild(groupPosition, childPosition);	        
	        ImageView leftRedLine = (ImageView) convertView.findViewById(R.id.leftLineImg);
	        leftRedLine.setVisibility(View.GONE);
	        ImageView freeImageView = (ImageView) convertView.findViewById(R.id.freeImg);
	        // A chapter gets the free marker only for an online book with a fee chapter id, when
	        // its id is not longer than that id and smaller as a string; this is the exact
	        // opposite of the fee test in toReadingPage.
	        if(chapterInfo.chapterID == null) {	        	
	            freeImageView.setVisibility(View.GONE);
	        } else {	        	
	        	// 收费章节之前的免费章节显示免费标识
	        	if (!isLocalBook && (feeChapterID != null && feeChapterID.length() != 0)
	        			&& chapterInfo.chapterID.length() <= feeChapterID.length() 
	        			&& chapterInfo.chapterID.compareTo(feeChapterID) < 0) {
	        		freeImageView.setVisibility(View.VISIBLE);
	        	} else {
	        		freeImageView.setVisibility(View.GONE);
	        	}
	        }
	        // Even and odd children alternate between two row backgrounds.
	        if (childPosition % 2 == 0 ){
	        	convertView.setBackgroundResource(R.drawable.a_line_1_selector);
	        } else {
	        	convertView.setBackgroundResource(R.drawable.a_line_2_selector);
	        }
	                
	        if (chapterInfo != null) {
	            TextView chapterName = (TextView) convertView.findViewById(R.id.chapterName);
	            chapterName.setTextSize(ObveLiaSkinManager.currSkinInfo.CatalogActivity_TextFontHeight);
	            chapterName.setEllipsize(TextUtils.TruncateAt.END);
	            chapterName.setSingleLine(true);
	            // Entries without pages are drawn as grey, unindented headings with no free
	            // marker; toReadingPage also ignores them when tapped.
	            if (chapterInfo.chapterPages == null) {
	                chapterName.setText(chapterInfo.chapterName);
	                chapterName.setTextColor(volumnTextColor);
	                freeImageView.setVisibility(View.GONE);
	            } else {
	                chapterName.setText("  " + chapterInfo.chapterName);
	                chapterName.setTextColor(chapterTextColor);
	                // The open chapter is matched ignoring case and marked with orange text and
	                // the left line.
	                if ((chapterInfo.chapterID != null) && (currentChapterId.equalsIgnoreCase(chapterInfo.chapterID))) {     
	                	chapterName.setTextColor(0xffda4400);
	                	leftRedLine.setVisibility(View.VISIBLE);
	                }
	            }
	        }
	 
	        return convertView;
	    }
	 
	    /**
	     * Every child can be selected, including the heading rows that toReadingPage skips.
	     */
	    public boolean isChildSelectable(int arg0, int arg1) {
	        return true;
	    }
	}
	
	/*
	 * 过滤掉章节名和ID同时为空的目录
	 */
	private Vector<ObveLiaChapter> getObveLiaChapters(
			Vector<ObveLiaChapter> allChapters)
	{
		// Builds a new vector and keeps only non-null chapters that have a name or an id, so
		// chapters with neither never reach initData.
		Vector<ObveLiaChapter> returnObveLiaChapter = new Vector<ObveLiaChapter>();
		for (int i = 0; i < allChapters.size(); i++) {	
			ObveLiaChapter obveLiaChapter = allChapters.get(i);
			if( null != obveLiaChapter  && (null != obveLiaChapter.chapterName || null != obveLiaChapter.chapterID )) {
				returnObveLiaChapter.add(obveLiaChapter);
			}
		}
		return returnObveLiaChapter;		
	}	
	
	// 向左滑动时返回阅读页
	View.OnTouchListener listTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {		
			
			// Stays false unless a swipe is seen, so ordinary taps and scrolling still reach the
			// list.
			boolean isResReture = false;
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The start point is stored on the outer class, so later MOVE events measure from
				// it.
				touchBegin_x = event.getX();
				touchBegin_y = event.getY();
				break;
			case MotionEvent.ACTION_MOVE: {
				float touchNow_x = event.getX();
				float touchNow_y = event.getY();
				// A move counts as a swipe only when it goes more than 150 pixels to the left and
				// its horizontal distance is larger than its vertical one; 200 left and 40 down
				// qualifies, 100 left does not.
				if (touchNow_x - touchBegin_x < -150
						&& Math.abs(touchNow_x - touchBegin_x) > Math
								.abs(touchNow_y - touchBegin_y)) {
					isFlipping = true;
					isResReture = true;
				}
				break;
			}
			case MotionEvent.ACTION_UP:
				// The jump back happens on release, and only if a MOVE event already set
				// isFlipping.
				if (isFlipping) {
					goBackToReadingPage();
					isResReture = true;
				}
				break;
			default:
				break;
			}
			// True consumes the event, so the list does not also act on the swipe.
			return isResReture;
		}
	};
	
	/*
	 * 切换目录/书签的选中状态
	 */
	private void setCurrentSelectedStatus()
	{
		//目录和书签的背景图
		Resources resources = context.getResources();
        // Both backgrounds for each tab are loaded on every call, and the pair for the active tab
        // is then applied.
        Drawable catalog_normalBg = resources.getDrawable(R.drawable.catalog_nor);
        Drawable catalog_selectedBg = resources.getDrawable(R.drawable.catalog_sel);
        Drawable bookmark_normalBg = resources.getDrawable(R.drawable.bookmark_nor);
        Drawable bookmark_selectedBg = resources.getDrawable(R.drawable.bookmark_sel);
        
		//选中目录
		if (!currentSelectedIsBookmark) {
			// Catalog tab: the latest-chapter line shows only for serial books, and the no-data
			// button shows when catalogData has no groups.
			catalogTextView.setBackgroundDrawable(catalog_selectedBg);
			bookmarkTextView.setBackgroundDrawable(bookmark_normalBg);
			if (isSerial) {
				newTextView.setVisibility(View.VISIBLE);
			}
			else {
				newTextView.setVisibility(View.GONE);
			}
			listView.setVisibility(View.VISIBLE);
			bookmarkListView.setVisibility(View.GONE);
			// 刷新目录
			if(adapter != null ){
				adapter.notifyDataSetChanged();
			}
			if (catalogData != null && catalogData.size() > 0) {
			    no_data_button.setVisibility(View.GONE);
			} else {
			    no_data_button.setVisibility(View.VISIBLE);
			}
		}
		//选中书签
		else {
			newTextView.setVisibility(View.GONE);
			catalogTextView.setBackgroundDrawable(catalog_normalBg);
			bookmarkTextView.setBackgroundDrawable(bookmark_selectedBg);
			bookmarkListView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			// Bookmark tab: the list is refreshed and the no-data button shows when there is no
			// bookmark list or it has no entries.
			if (bookmarkAdapter != null)
			    bookmarkAdapter.notifyDataSetChanged();
			    
			if (bookmarkList != null && bookmarkList.bookmarkInfos != null && bookmarkList.bookmarkInfos.size() > 0) {
			    no_data_button.setVisibility(View.GONE);
			} else {
			    no_data_button.setVisibility(View.VISIBLE);
			}
		}		
	}

	/*
	 * 初始化目录数据
	 */
	private void initData(Vector<ObveLiaChapter> catalogChapters) {
		// A null or empty input returns before clearing, so any earlier groups stay in place.
		if (catalogChapters == null || catalogChapters.size() <= 0) {
			return;
		}
		if (catalogData != null && catalogData.size() > 0) {
			catalogData.clear();
		}
		
		int groups;
		// Rounds the group count up; 100 chapters give 2 groups and 101 give 3.
		if (catalogChapters.size() % PER_GROUP_COUNT == 0)
			groups = catalogChapters.size() / PER_GROUP_COUNT;
		else
			groups = catalogChapters.size() / PER_GROUP_COUNT + 1;
		for (int i = 0; i < groups; ++i) {
			int start = i * PER_GROUP_COUNT;
			// The last index of a group is clamped to the last chapter, so with 120 chapters the
			// third group runs from 100 to 119.
			int end = i * PER_GROUP_COUNT + PER_GROUP_COUNT - 1;
			if (end >= catalogChapters.size())
				end = catalogChapters.size() - 1;
			GroupViewHolder groupViewHolder = new GroupViewHolder();
			// Titles are one-based and inclusive; indexes 100 to 119 become "101~120章节".
			groupViewHolder.title = new StringBuilder(String.valueOf(start + 1))
					.append("~").append(end + 1).append("章节").toString();
			
			Vector<ObveLiaChapter> groupChapters = new Vector<ObveLiaChapter>();
			for (int j = start; j <= end; j++) {
			    ObveLiaChapter obveLiaChapter = catalogChapters.get(j);
			    if (obveLiaChapter != null) {
			    	groupChapters.add(obveLiaChapter);
			    	// The stored child index is the position inside the group, so chapter index 57
			    	// gives group 1, child 7.
			    	if ((obveLiaChapter.chapterID != null) && (currentChapterId.equalsIgnoreCase(obveLiaChapter.chapterID))) {
			    		currentExpandGroupIndex = i;
			    		currentExpandGroupChildIndex = j - start;
			    	}
			    }
			}
			groupViewHolder.catalogChapters = groupChapters;
			catalogData.add(groupViewHolder);
		}
	}
	
	private void toReadingPage(ObveLiaChapter chapter)
	{
		// Taps are ignored during a swipe, before catalog or file path are set, and on heading
		// entries that have no pages.
		if (!isFlipping && catalog != null && filePath != null && chapter != null && chapter.chapterPages != null) {   
			//判断该章节是否收费，未收费和登录，则提示登录			
			if (!isLocalBook && (feeChapterID != null && feeChapterID.length() > 0)
                    && (chapter.chapterID.length() > feeChapterID.length() || chapter.chapterID
                    .compareTo(feeChapterID) >= 0) && !FrameworkInfo.isLogined())// 未登录
            {
                ObveLiaMainActivity.DoAuthenticate();
            } else {
                // The reading file is filePath followed by the src of the chapter's first page,
                // and reading starts at position 0.
                ObveLiaChapterPage chapterPage = (ObveLiaChapterPage) chapter.chapterPages.get(0);
                String fileName = new StringBuilder(String.valueOf(filePath)).append(chapterPage.src).toString();
                ((ObveLiaBookRead) context).enterReadingPageFromCatalog(fileName,
                    chapter.chapterID, chapter.chapterName, 0, false);
            }
		}
	}

	/**
	 * 从目录界面返回阅读
	 */
	private void goBackToReadingPage()
	{
		((ObveLiaBookRead)context).enterReadingPageFromCatalog(null, null, null, 0, false);
	}
	
	/**
	 * 书签点击事件响应
	 */
	AdapterView.OnItemClickListener bookmarkListListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
		{
			// Taps during a swipe or before a bookmark list exists are ignored.
			if (isFlipping || bookmarkList == null)
				return;
			BookmarkInfo bookmarkInfo = bookmarkList.bookmarkInfos.get(position);
			// Bookmarks open by galveLorName with their saved position and a true flag, unlike
			// chapter taps, which build a file from the page src and start at 0.
			if (filePath == null || bookmarkInfo == null || bookmarkInfo.chapterID == null)
				return;
			//判断该章节是否收费，未收费和登录，则提示登录			
			if (!isLocalBook && (feeChapterID != null && feeChapterID.length() > 0)
					&& (bookmarkInfo.chapterID.length() > feeChapterID.length() || bookmarkInfo.chapterID
							.compareTo(feeChapterID) >= 0) && !FrameworkInfo.isLogined())// 未登录
			{
				ObveLiaMainActivity.DoAuthenticate();
			} else {
				((ObveLiaBookRead) context).enterReadingPageFromCatalog(galveLorName,
						bookmarkInfo.chapterID, bookmarkInfo.chapterName, bookmarkInfo.position, true);				
			}
		}
	};
	
	/*
	 * 自定义书签界面适配器
	 */	
	private class BookmarkEfficientAdapter extends BaseAdapter {
	    /**
	     * Every getView call inflates a new row, and each row's contents come from the outer
	     * bookmarkList.
	     */
	    private LayoutInflater mInflater;
	    private int chapterTextColor = 0xff000000;
	    private int volumnTextColor = 0xff888888;
	    private int bookmarkTextSize = 13;
	    
	    public BookmarkEfficientAdapter(Context context, Vector<BookmarkInfo> bookmarkInfos) { 
	    	mInflater = LayoutInflater.from(context);      
	    } 
	     
	    public int getCount() {
	    	// The count follows bookmarkList at the time of the call and is 0 when there is no
	    	// list or no entries.
	    	return bookmarkList == null || bookmarkList.bookmarkInfos == null ? 0 : bookmarkList.bookmarkInfos.size(); 
	    } 

	    public Object getItem(int position) { 
	    	// Items are their own positions; click handlers read the bookmark from bookmarkList
	    	// instead.
	    	return position; 
	    } 

	    public long getItemId(int position) { 
	    	return position; 
	    } 

		public View getView(final int position, View convertView,ViewGroup parent) {
	        // Rows alternate backgrounds by position parity, matching the catalog children.
	        LinearLayout layout1 = (LinearLayout) mInflater.inflate(R.layout.bookmark_list_item, null); 
	        if (position % 2 == 0) {
	        	layout1.setBackgroundResource(R.drawable.a_line_1_selector);
	        } else {
	        	layout1.setBackgroundResource(R.drawable.a_line_2_selector);
	        }
	        if (bookmarkList == null || bookmarkList.bookmarkInfos == null)
	        	return layout1;
	        BookmarkInfo bookmarkInfo = null;
	        if (bookmarkList.bookmarkInfos.size() > 0
	        		&& position < bookmarkList.bookmarkInfos.size()) {
	        	bookmarkInfo = bookmarkList.bookmarkInfos.get(position);
	        }
	        if (bookmarkInfo != null) {	        		        	        
	            
	        	TextView chapterName = (TextView)layout1.findViewById(R.id.chapterName);	        	
	    		chapterName.setText(bookmarkInfo.chapterName);
	    		chapterName.setTextSize(ObveLiaSkinManager.currSkinInfo.CatalogActivity_TextFontHeight);
	    		chapterName.setTextColor(chapterTextColor);
	    		chapterName.setEllipsize(TextUtils.TruncateAt.END);
	    		chapterName.setSingleLine(true);
	    		
	    		TextView bookmarkInfoView = (TextView)layout1.findViewById(R.id.bookmarkInfo);
	    		// The progress is an integer percentage: position 345 of 1000 gives 345 * 100 /
	    		// 1000 = 34, shown as "位置: 34% "; with no total the time is shown instead.
	    		if (bookmarkInfo.totalCount > 0) {	            			
	    			bookmarkInfoView.setText("位置: " 
	    					+ bookmarkInfo.position * 100 / bookmarkInfo.totalCount + "% ");
	            } else {
	            	bookmarkInfoView.setText(bookmarkInfo.bookmarkTime);	            	
	            }
	    		bookmarkInfoView.setTextSize(bookmarkTextSize);
	    		bookmarkInfoView.setEllipsize(TextUtils.TruncateAt.END);
	    		bookmarkInfoView.setSingleLine(true);
	    		bookmarkInfoView.setTextColor(volumnTextColor);
	    		
	    		TextView bookmarkTimeView = (TextView)layout1.findViewById(R.id.bookmarkTime);
	    		bookmarkTimeView.setText(bookmarkInfo.bookmarkTime);
	    		bookmarkTimeView.setTextSize(bookmarkTextSize);
	    		bookmarkTimeView.setEllipsize(TextUtils.TruncateAt.END);
	    		bookmarkTimeView.setSingleLine(true);
	    		bookmarkTimeView.setTextColor(volumnTextColor);               
	        }
	        
	        return layout1;
	    }
	}

	/**
	 * 标题栏点击事件响应
	 */
	@Override
	public void DoTitleViewAction(ObveLiaTitleView titleView, int buttonType) {
		// Button 1 is the back button set in the constructor; it closes the delete overlay if
		// shown and then returns to reading.
		if (buttonType == 1)
		{
		    if (deleteBookmarkView.getVisibility() == View.VISIBLE) {
                deleteBookmarkView.setVisibility(View.GONE);
            }
		    
			// Calls enterReadingPageFromCatalog with no file or chapter, position 0 and a false
			// flag, the same call a left swipe makes.
			goBackToReadingPage();
		}		
	}
}
