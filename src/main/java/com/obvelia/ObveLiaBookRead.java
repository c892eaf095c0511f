/*
 * Opens a book, lays one page file of the current chapter out into screen views inside
 * PagesScrollView, and moves between screens, page files and chapters on swipes, volume keys and
 * menu events. OpenBook chooses the local or online path. OpenChapter checks purchase and whether
 * the chapter's files exist, unpacking or downloading them, then ShowRequested and ShowPage
 * display the request held in requestChapterID, requestOffset and requestAtEnd; downloads resume
 * that request through ReceivedNetworkData. Static fields carry purchase and reading state to and
 * from other screens, and the position is written to theBookItemInfo on chapter change and on
 * pause.
 */
package com.obvelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorletix.ReadTextDefine;
import com.galvelor.GalveLorBook;
import com.galvelor.GalveLorIndex;
import com.talrevik.FrameworkInfo;
import com.talrevik.InterfaceRequest;
import com.talrevik.VersionInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Reading screen: a local .seeb book (unpacked beside the file) or an online book (chapters fetched
 * into files/contentonline), laid out per page file and paged through PagesScrollView. A position
 * is a paragraph index within the chapter.
 */
public class ObveLiaBookRead extends ObveLiaBaseActivity implements ObveLiaOnlineBook.ObveLiaOnlineBookDelegate,
		PagesScrollView.ScrollToScreenCallback, DrawView.DrawViewDelegate {
	/**
	 * Cleared in onDestroy only if it still points at this instance, since a newer reader may have
	 * replaced it.
	 */
	public static ObveLiaBookRead theBookRead = null;
	/**
	 * Shelf entry updated by SavePosition; when it is null, no position is saved.
	 */
	public static BookItemInfo theBookItemInfo = null;
	// -1 waiting on the main activity, 0 idle, 1 price page open, 2 bought
	public static int orderState = 0;
	// 0 normal, 1 single-chapter purchase pending, 2 auto-purchase
	public static int showFeePage = 0;
	/**
	 * Passed to PurchaseChapter and cleared by ResetParam.
	 */
	public static String payType = null;
	public static String readChapterID = null;
	public static String readFeeChapterID = null;

	public TextView bottomTextView = null;

	private String openedFileName = null;
	private String contentID = null;
	private String bookName = null;
	private String feeChapterID = null;
	private boolean isLocalFile = true;
	private boolean isSerial = false;
	private boolean seebMode = false;
	private String rootPath = null;
	private GalveLorBook seebBook = null;
	private ObveLiaOnlineBook onlineBook = null;
	private ObveLiaCatalog catalog = null;
	private ObveLiaBookmark bookmark = null;
	private ObveLiaReadSettingView readSettingView = null;
	private BookCatalogView catalogView = null;

	private ObveLiaChapter chapter = null;
	/**
	 * pageIndex is the page file shown within chapter, and pageOffset is the paragraph count of
	 * the page files before it, which makes offsets chapter-wide. paraScreen[k] is the screen on
	 * which paragraph k of this page file begins.
	 */
	private int pageIndex = 0;
	private int pageOffset = 0;
	private int[] paraScreen = null;
	/**
	 * The pending target, stored before any download so ShowRequested can finish it when the data
	 * arrives.
	 */
	private String requestChapterID = null;
	private int requestOffset = 0;
	private boolean requestAtEnd = false;
	/**
	 * Set by the settings view and used by menu event 4 with a positive value.
	 */
	private int readOffset = 0;
	/**
	 * Direction of the last swipe, applied by Turn on the EScroll_To event.
	 */
	private boolean scrollNext = true;
	/**
	 * The chosen background, kept apart from the night background that ApplyBackground may show
	 * instead.
	 */
	private int backImgType = 0;

	private FrameLayout rootView = null;
	private PagesScrollView scrollView = null;
	private TextView chapterNameView = null;
	private TextView timeView = null;
	private DrawView batteryView = null;
	private View bookmarkImgView = null;
	private View lightView = null;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context c, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// level * 100 / scale gives a percentage, e.g. level 45 of scale 50 gives 90;
				// scale defaults to 100 when the extra is absent.
				batteryView.SetUserData(intent.getIntExtra("level", 0) * 100 / intent.getIntExtra("scale", 100));
				batteryView.invalidate();
			}
			// Runs for both battery and minute-tick broadcasts, so the clock refreshes every
			// minute.
			timeView.setText(DateFormat.format("kk:mm", new Date()));
		}
	};

	/**
	 * Lets the screen sleep again; ApplySettings posts it for timeout settings 1 and 2.
	 */
	private Runnable screenOff = new Runnable() {
		public void run() {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	};

	public static void ResetParam(boolean resetAll) {
		// orderState stays: a purchase started from the price page still needs it
		showFeePage = 0;
		payType = null;
		if (resetAll) {
			readChapterID = null;
			readFeeChapterID = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameworkInfo.ChangeFullScreenState(this, true);
		setContentView(R.layout.obvelia_activity_bookread);
		theBookRead = this;

		Bundle bundle = getIntent().getExtras();
		openedFileName = bundle.getString(ObveLiaGlobal.K_READING_PARAM_FILENAME);
		contentID = bundle.getString(ObveLiaGlobal.K_READING_PARAM_CONTENTID);
		String contentName = bundle.getString(ObveLiaGlobal.K_READING_PARAM_CONTENTNAME);
		bookName = bundle.getString(ObveLiaGlobal.K_READING_PARAM_BOOKNAME);
		feeChapterID = bundle.getString(ObveLiaGlobal.K_READING_PARAM_FEECHAPTERID);
		isLocalFile = bundle.getBoolean(ObveLiaGlobal.K_READING_PARAM_ISLOCAL, true);
		isSerial = bundle.getBoolean(ObveLiaGlobal.K_READING_PARAM_ISSERIAL);
		requestChapterID = bundle.getString(ObveLiaGlobal.K_READING_PARAM_CHAPTERID);
		requestOffset = bundle.getInt(ObveLiaGlobal.K_READING_PARAM_POSITION);

		// The bookmark list starts from the online bookmark store's entry for this book.
		onlineBookmark.ChangeBook(contentID, contentName);
		bookmark = new ObveLiaBookmark(contentName, contentID, onlineBookmark.GetCurrentBookmark());
		// Without a login the server keeps no list; the local .mark file holds it
		if (!FrameworkInfo.isLogined() && bookmark.bookmarkInfos != null && bookmark.bookmarkInfos.size() == 0) {
			ObveLiaBookmark saved = new ObveLiaBookmark(null, contentID, null);
			// A result of 1 means the file parsed; otherwise the list stays empty.
			if (XmlParseEngine.parseBookmarkData(ObveLiaGlobal.bookmarkPath + "/" + contentID + ObveLiaGlobal.bookmarkExtName, saved) == 1)
				bookmark.bookmarkInfos.addAll(saved.bookmarkInfos);
		}

		ObveLiaSkinInfo skin = ObveLiaSkinManager.currSkinInfo;
		SEEBReadPageGlobalParam param = FrameworkInfo.readPageParam;
		rootView = (FrameLayout) findViewById(R.id.FrameLayoutReadView);
		ViewGroup titleView = (ViewGroup) findViewById(R.id.FrameLayoutTitleView);
		titleView.getLayoutParams().height = (int) skin.ReadActivity_TopTextViewHeight;
		chapterNameView = (TextView) findViewById(R.id.chapterName);
		chapterNameView.setTextSize(skin.ReadActivity_TopTextViewFontHeight);
		chapterNameView.setPadding((int) skin.ReadActivity_LeftMargin, 0, 0, 0);
		bookmarkImgView = findViewById(R.id.bookmarkImgView);
		((ViewGroup.MarginLayoutParams) bookmarkImgView.getLayoutParams()).rightMargin = (int) skin.ReadActivity_BookmarkImageViewRightMargin;
		findViewById(R.id.bottomLineLayout).getLayoutParams().height = (int) skin.ReadActivity_BottomTextViewHeight;
		timeView = (TextView) findViewById(R.id.timeText);
		timeView.setTextSize(skin.ReadActivity_BottomTextViewFontHeight);
		bottomTextView = (TextView) findViewById(R.id.bottomText);
		bottomTextView.setTextSize(skin.ReadActivity_BottomTextViewFontHeight);
		batteryView = (DrawView) findViewById(R.id.batteryView);
		batteryView.getLayoutParams().width = (int) skin.ReadActivity_BatteryViewWidth;
		batteryView.SetDelegate(this);
		lightView = findViewById(R.id.LightView);

		param.setChapterNameTextView(chapterNameView);
		param.setTimeTextView(timeView);
		param.setBottomTextView(bottomTextView);
		param.setBatteryView(batteryView);
		// The skin margins go into the shared page parameters that the layout engine reads.
		param.nLeftMargin = (int) skin.ReadActivity_LeftMargin;
		param.nRightMargin = (int) skin.ReadActivity_RightMargin;
		param.nTopMargin = (int) skin.ReadActivity_TopMargin;
		param.nBottomMargin = (int) skin.ReadActivity_BottomMargin;
		param.nLineMargin = (int) skin.ReadActivity_LineMargin;
		// Copied so night mode in ApplyBackground can swap the image without losing this choice.
		backImgType = param.nBackImgType;

		final ViewGroup readLayout = (ViewGroup) findViewById(R.id.LineLayoutReadView);
		scrollView = new PagesScrollView(this);
		scrollView.setScrollToScreenCallback(this);
		readLayout.addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		readSettingView = new ObveLiaReadSettingView(this);
		rootView.addView(readSettingView.contentView);
		readSettingView.contentView.setVisibility(View.GONE);

		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_TIME_TICK);
		// The battery broadcast is sticky, so registering delivers the current level at once.
		registerReceiver(receiver, filter);
		timeView.setText(DateFormat.format("kk:mm", new Date()));

		// The page size is known once the layout has run
		readLayout.post(new Runnable() {
			public void run() {
				FrameworkInfo.readPageParam.nViewWidth = readLayout.getWidth();
				FrameworkInfo.readPageParam.nViewHeight = readLayout.getHeight();
				OpenBook();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// States 1 and 2 were set while the price page was open; both are reset to 0 so a later
		// resume does nothing.
		if (orderState == 2) {
			// bought on the price page: fetch the chapter again
			orderState = 0;
			if (onlineBook != null && requestChapterID != null) {
				onlineBook.ResetPurchaseParam();
				onlineBook.DownloadChapter(contentID, requestChapterID, false, true, true);
			}
		} else if (orderState == 1) {
			// price page closed without buying: stay where we are
			orderState = 0;
		}
		// Runs on every return, so changes made in the more-settings screen take effect.
		ApplySettings();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saved here because the activity may be killed once it is in the background.
		SavePosition();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The pending screen-off callback is removed so it never runs against a destroyed window.
		unregisterReceiver(receiver);
		scrollView.removeCallbacks(screenOff);
		if (onlineBook != null)
			onlineBook.Destroy();
		if (theBookRead == this) {
			theBookRead = null;
			// Only the current reader resets orderState, so a replaced reader leaves the newer
			// one's state alone.
			orderState = 0;
		}
	}

	private void OpenBook() {
		catalog = new ObveLiaCatalog();
		if (isLocalFile) {
			// A local book is unpacked into a folder named after the file without its extension,
			// e.g. books/a.seeb into books/a.
			rootPath = openedFileName.substring(0, openedFileName.lastIndexOf('.'));
			String ncx = rootPath + "/META-INF/book.ncx";
			// The catalog package is unpacked only the first time; later openings reuse the files.
			if (!new File(ncx).exists())
				UnpackSEEB(null, "/META-INF/");
			catalog.ObveLiaParseCatalogFile(ncx);
			OpenChapter(requestChapterID, requestOffset, false);
			return;
		}
		// In seebMode nothing is opened here; display waits for ReceivedNetworkData.
		seebMode = openedFileName != null && openedFileName.startsWith("http") && openedFileName.endsWith(".seeb");
		onlineBook = new ObveLiaOnlineBook(seebMode ? openedFileName : null, this, requestChapterID, this, null);
		rootPath = onlineBook.GetFilePath();
		if (!seebMode) {
			// the store may already have saved the catalog and the chapter
			catalog.ObveLiaParseCatalogFile(onlineBook.GetOnlineCatalogFileName());
			// A missing or empty saved catalog leads to a download, whose result arrives in
			// ReceivedNetworkData.
			if (catalog.catalogChapters != null && catalog.catalogChapters.size() > 0)
				OpenChapter(requestChapterID, requestOffset, false);
			else
				onlineBook.DownloadChapter(contentID, requestChapterID, true, true, true);
		}
	}

	/** Unpacks the package of chapterPath (null: the catalog) of the local .seeb into rootPath + dir. */
	private void UnpackSEEB(String chapterPath, String dir) {
		try {
			// The header is parsed once per reader: 46 bytes first to learn the header length,
			// then header plus index read again from offset 0, as ParserSEEBIndex requires.
			RandomAccessFile file = new RandomAccessFile(openedFileName, "r");
			if (seebBook == null) {
				seebBook = new GalveLorBook();
				byte[] data = new byte[46];
				file.readFully(data);
				seebBook.ParserSEEBHeader(data, data.length);
				data = new byte[seebBook.GetSEEBHeaderLen()];
				file.seek(0);
				file.readFully(data);
				seebBook.ParserSEEBIndex(data, data.length, true);
			}
			GalveLorIndex index = seebBook.GetSEEBIndex(chapterPath);
			if (index != null) {
				// Only the package's own byte range is read, located past the header and index
				// area.
				byte[] data = new byte[index.GetFileIndexDataLen()];
				file.seek(index.GetFileIndexDataOffset(seebBook.GetSEEBHeaderLen()));
				file.readFully(data);
				seebBook.DecompressFileIndex(index, data, data.length, rootPath + dir);
			}
			file.close();
		} catch (Exception e) {
			// Failures are only logged; ShowRequested later finds the page file missing and
			// reports it.
			ObveLiaLogAndException.PrintException(e);
		}
	}

	/**
	 * An ID counts as a fee chapter if it is longer than feeChapterID or not lexically smaller;
	 * e.g. with "100", "1000" and "101" are fee and "050" is free. An absent or empty feeChapterID
	 * makes every chapter free.
	 */
	private boolean IsFeeChapter(String id) {
		return feeChapterID != null && feeChapterID.length() > 0
				&& (id.length() > feeChapterID.length() || id.compareTo(feeChapterID) >= 0);
	}

	/**
	 * Page sources are relative to rootPath, the unpack or download folder.
	 */
	private File PageFile(ObveLiaChapter ch, int index) {
		return new File(rootPath + ch.chapterPages.get(index).src);
	}

	/** Opens chapter id (empty: the first) at offset, or at its end; online it is fetched or bought first. */
	private void OpenChapter(String id, int offset, boolean atEnd) {
		// A null or empty id means the first catalog chapter.
		if (id == null || id.length() == 0)
			id = catalog.GetFirstChapterID();
		ObveLiaChapter ch = catalog.GetChapter(id);
		// A chapter missing from the catalog is a failure, which closes the reader if nothing is
		// shown yet.
		if (ch == null || ch.chapterPages == null) {
			OnFailed(0);
			return;
		}
		// Stored before any purchase or download, so whichever callback completes can show it
		// through ShowRequested.
		requestChapterID = id;
		requestOffset = offset;
		requestAtEnd = atEnd;
		// a fee chapter is bought and fetched by itself even from a .seeb, as in chapter mode
		boolean fromSeeb = seebMode && !IsFeeChapter(id);
		if (!isLocalFile) {
			// Fee chapters need a login; the current screen stays while authentication runs.
			if (IsFeeChapter(id) && !FrameworkInfo.isLogined()) {
				ObveLiaMainActivity.DoAuthenticate();
				return;
			}
			// false: the price page is loading; onResume goes on
			if (!fromSeeb && !onlineBook.PurchaseChapter(contentID, id, payType))
				return;
		}
		// Only the first page file is checked; if it exists, the chapter is shown without
		// unpacking or downloading.
		if (!PageFile(ch, 0).exists()) {
			if (isLocalFile)
				UnpackSEEB(catalog.GetChapterPath(id), "/OEBPS/");
			else if (fromSeeb) {
				// A true result is reported as request 905, for which OnFailed shows no toast
				// while a chapter is on screen.
				if (onlineBook.DownloadChapter(id, true))
					OnFailed(905);
				return;
			} else {
				// Display resumes in ReceivedNetworkData when the download ends.
				onlineBook.DownloadChapter(contentID, id, false, true, true);
				return;
			}
		}
		ShowRequested();
	}

	private void ShowRequested() {
		// Repeated because the download callbacks reach here without passing through OpenChapter.
		if (requestChapterID == null || requestChapterID.length() == 0)
			requestChapterID = catalog.GetFirstChapterID();
		ObveLiaChapter ch = catalog.GetChapter(requestChapterID);
		// Checked again because a download may end without writing the page file.
		if (ch == null || ch.chapterPages == null || !PageFile(ch, 0).exists()) {
			OnFailed(0);
			return;
		}
		// Opening at the end takes the last page file; otherwise the catalog maps the paragraph
		// offset to its page file.
		ObveLiaChapterPage page = requestAtEnd ? ch.chapterPages.lastElement() : catalog.GetChapterPage(requestChapterID, requestOffset);
		ShowPage(ch, ch.chapterPages.indexOf(page), requestOffset, requestAtEnd);
	}

	private void OnFailed(int requestType) {
		// With nothing shown yet the reader closes; later failures only toast, and request type
		// 905 is silent.
		if (chapter == null) {
			Toast.makeText(this, "打开书籍失败", Toast.LENGTH_SHORT).show();
			finish();
		} else if (requestType != 905) {
			Toast.makeText(this, "章节加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	/** Lays out page file index of ch into screens and shows the screen of offset (or the last one). */
	private void ShowPage(ObveLiaChapter ch, int index, int offset, boolean atEnd) {
		ObveLiaChapterContent content = new ObveLiaChapterContent();
		// A result of 1 means the page file parsed.
		if (content.ObveLiaParseChapterContentFile(PageFile(ch, index).getPath()) != 1) {
			OnFailed(0);
			return;
		}
		// Compared before chapter is replaced; the save and preload at the end run only on a
		// chapter change.
		boolean chapterChanged = chapter == null || !ch.chapterID.equals(chapter.chapterID);
		chapter = ch;
		pageIndex = index;
		pageOffset = 0;
		// e.g. page files of 12 and 9 paragraphs before index 2 give pageOffset 21.
		for (int i = 0; i < index; i++)
			pageOffset += ch.chapterPages.get(i).len;

		Vector<ObveLiaChapterContentItem> items = content.chapterContentItems;
		int count = items.size();
		// At least one slot, so an empty page file still maps to screen 0.
		paraScreen = new int[Math.max(count, 1)];
		SEEBChapterPage chapterPage = new SEEBChapterPage(FrameworkInfo.readPageParam);
		ReadTextDefine.INIT_LAYOUTPARAM = true;
		chapterPage.PrepareCalc();
		int height = 0;
		for (int k = 0; k < count; k++) {
			// Paragraph k's start screen is the page count before it is laid out.
			paraScreen[k] = chapterPage.GetPageCount();
			// The returned height is carried into the next paragraph's layout.
			height = chapterPage.CalcStringLines(items.get(k).src, height, k == count - 1);
		}
		scrollView.removeAllViews();
		for (int i = 0; i < chapterPage.GetPageCount(); i++) {
			SEEBPageView pageView = new SEEBPageView(this, FrameworkInfo.readPageParam);
			pageView.SetStringLines(chapterPage.GetPageTexts(i));
			scrollView.addView(pageView);
		}
		// offset is chapter-wide, so pageOffset is subtracted and the index clamped into
		// paraScreen; e.g. offset 25 with pageOffset 21 picks paragraph 4's screen.
		int screen = atEnd ? chapterPage.GetPageCount() - 1 : paraScreen[Math.max(0, Math.min(offset - pageOffset, paraScreen.length - 1))];
		scrollView.SetInitScreenIndex(screen);
		scrollView.scrollToScreen(screen, false);
		chapterNameView.setText(ch.chapterName);
		UpdateFooter();

		// After a chapter change the position is saved and the next chapter is prefetched if its
		// first page file is missing, through the .seeb route for free chapters in seebMode and
		// per chapter otherwise.
		if (chapterChanged) {
			SavePosition();
			ObveLiaChapter next = ch.nextChapter;
			if (!isLocalFile && next != null && next.chapterPages != null && !PageFile(next, 0).exists()) {
				if (seebMode && !IsFeeChapter(next.chapterID))
					onlineBook.PreloadChapter(next.chapterID);
				else
					onlineBook.PreloadChapter(contentID, next.chapterID);
			}
		}
	}

	/** Offset in the chapter of the first paragraph shown on screen s. */
	private int OffsetOf(int s) {
		// Finds the first paragraph that does not start before screen s, then steps back one if it
		// starts after s, since s then begins inside the previous paragraph. E.g. paraScreen {0,
		// 0, 2, 3} with s = 1: k stops at 2, whose screen 2 > 1, drops to 1, and gives pageOffset
		// + 1.
		int k = 0;
		while (k < paraScreen.length - 1 && paraScreen[k] < s)
			k++;
		if (paraScreen[k] > s && k > 0)
			k--;
		return pageOffset + k;
	}

	private int GetOffset() {
		return OffsetOf(scrollView.GetCurrScreenIndex());
	}

	/** The bookmark that falls on the current screen, or null. */
	private BookmarkInfo FindBookmark() {
		if (chapter == null || bookmark.bookmarkInfos == null)
			return null;
		int s = scrollView.GetCurrScreenIndex();
		int from = OffsetOf(s);
		// The screen's range ends where the next screen's first paragraph begins, at least one
		// past from; on the last screen it runs to the end of this page file.
		int to = s >= scrollView.getChildCount() - 1 ? pageOffset + paraScreen.length : Math.max(OffsetOf(s + 1), from + 1);
		for (BookmarkInfo info : bookmark.bookmarkInfos) {
			// info.position is chapter-wide, like the offsets it is compared with.
			if (chapter.chapterID.equals(info.chapterID) && info.position >= from && info.position < to)
				return info;
		}
		return null;
	}

	private void UpdateFooter() {
		if (chapter == null)
			return;
		int offset = GetOffset();
		// Percentage of the chapter by paragraph: offset 30 of totalCount 120 gives 25%; a zero
		// total shows 0%.
		bottomTextView.setText((chapter.totalCount > 0 ? offset * 100 / chapter.totalCount : 0) + "%");
		bookmarkImgView.setVisibility(FindBookmark() != null ? View.VISIBLE : View.GONE);
	}

	private void SavePosition() {
		// With no shelf entry or no chapter shown, there is nothing to save.
		if (theBookItemInfo == null || chapter == null)
			return;
		theBookItemInfo.setChapterID(chapter.chapterID);
		theBookItemInfo.setChapterName(chapter.chapterName);
		theBookItemInfo.setBookmarkOffset(GetOffset());
		if (ObveLiaMainActivity.mainActivity != null)
			ObveLiaMainActivity.mainActivity.AddSystemBookmark(theBookItemInfo, true);
	}

	private void Turn(boolean next) {
		if (chapter == null)
			return;
		int s = scrollView.GetCurrScreenIndex();
		// Forward moves to the next screen, else the first screen of the next page file, else the
		// start of the next chapter; at the end of the book nothing happens.
		if (next) {
			if (s < scrollView.getChildCount() - 1)
				scrollView.scrollToScreen(s + 1, false);
			else if (pageIndex < chapter.chapterPages.size() - 1)
				ShowPage(chapter, pageIndex + 1, 0, false);
			else if (chapter.nextChapter != null)
				OpenChapter(chapter.nextChapter.chapterID, 0, false);
		} else {
			// Backward mirrors this but lands on the last screen, so reading continues from the
			// end.
			if (s > 0)
				scrollView.scrollToScreen(s - 1, false);
			else if (pageIndex > 0)
				ShowPage(chapter, pageIndex - 1, 0, true);
			else if (chapter.prevChapter != null)
				OpenChapter(chapter.prevChapter.chapterID, 0, true);
		}
		UpdateFooter();
	}

	private void ApplyBackground() {
		SEEBReadPageGlobalParam param = FrameworkInfo.readPageParam;
		boolean night = false;
		if (param.autoChangeMode == 1) {
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// Automatic mode uses the dark background from 22:00 through 05:59.
			night = hour >= 22 || hour < 6;
		}
		param.SetBackImageType(this, night ? SEEBReadPageGlobalParam.BACKIMGTYPE_BLACK : backImgType);
		param.nBackImgType = backImgType;	// night mode is not saved
		rootView.setBackgroundDrawable(new BitmapDrawable(getResources(), param.backImage));
		// Page views are invalidated so they redraw over the new background.
		for (int i = 0; i < scrollView.getChildCount(); i++)
			scrollView.getChildAt(i).invalidate();
	}

	/** Applies background, brightness and the more-settings screen's screen timeout. */
	private void ApplySettings() {
		ApplyBackground();
		lightView.setBackgroundColor(Color.argb(FrameworkInfo.readPageParam.nLight, 0, 0, 0));
		// The old timer is cancelled first, so only one screen-off callback is ever pending.
		scrollView.removeCallbacks(screenOff);
		int timeOut = FrameworkInfo.readPageParam.screen_time_out;
		if (timeOut > 0) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Setting 1 allows 180000 ms (3 minutes) and setting 2 allows 300000 ms (5 minutes)
			// after the last touch; 3 and above keep the screen on with no timer.
			if (timeOut < 3)
				scrollView.postDelayed(screenOff, timeOut == 1 ? 180000 : 300000);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Reapplying on every touch restarts the timer for the timed settings.
		if (FrameworkInfo.readPageParam.screen_time_out == 1 || FrameworkInfo.readPageParam.screen_time_out == 2)
			ApplySettings();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the catalog, then the settings panel; only with neither shown does
			// it leave the reader.
			if (catalogView != null && catalogView.contentView.getVisibility() == View.VISIBLE) {
				enterReadingPageFromCatalog(null, null, null, 0, false);
				return true;
			}
			if (readSettingView.contentView.getVisibility() == View.VISIBLE) {
				ProcessMenuEvent(8, 0, 0);
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			ShowMenu();
			return true;
		} else if (FrameworkInfo.readPageParam.volumeKeyChangePage == 1
				&& (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			// Volume down turns forward and volume up turns back; the key is consumed, so the
			// volume does not change.
			Turn(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void enterReadingPageFromCatalog(String fileName, String chapterID, String chapterName, int position, boolean isBookmark) {
		catalogView.contentView.setVisibility(View.GONE);
		// A chosen chapter opens at the given paragraph position.
		if (chapterID != null)
			OpenChapter(chapterID, position, false);
		else
			UpdateFooter();	// bookmarks may have been deleted there
	}

	public void clearBookmark() {
		onlineBookmark.DeleteBookmark(null, true);
		bookmark.SaveBookmark();
		UpdateFooter();
		readSettingView.SetBookmarkState(false);
	}

	public void setReadConentOffset(int offset) {
		readOffset = offset;
	}

	public int ProcessMenuEvent(int eventType, int value, int reserved) {
		SEEBReadPageGlobalParam param = FrameworkInfo.readPageParam;
		// Every event except closing the menu (8) needs a chapter on screen.
		if (chapter == null && eventType != 8)
			return 0;
		switch (eventType) {
		case 1: {
			// Value 1 shrinks the font by one step and any other value grows it; a size outside
			// [min, max] is refused with 0.
			int height = param.nFontHeight + (value == 1 ? -SEEBReadPageGlobalParam.stepFontHeight : SEEBReadPageGlobalParam.stepFontHeight);
			if (height < SEEBReadPageGlobalParam.minFontHeight || height > SEEBReadPageGlobalParam.maxFontHeight)
				return 0;
			// The offset is read before the font changes, so the same paragraph stays in view
			// after relayout.
			int offset = GetOffset();
			param.SetFontHeight(height);
			SEEBReadPageGlobalParam.SaveSettingData(param, this);
			ShowPage(chapter, pageIndex, offset, false);
			break;
		}
		case 2:
			if (catalogView == null) {
				catalogView = new BookCatalogView(this, bookName);
				rootView.addView(catalogView.contentView);
			}
			catalogView.setOpenedFileName(openedFileName);
			catalogView.setLocalBook(isLocalFile);
			catalogView.setGalveLorName(openedFileName);
			catalogView.setContentID(contentID);
			catalogView.setFilePath(rootPath);
			catalogView.setBookName(bookName);
			catalogView.setAuthorName(getIntent().getStringExtra(ObveLiaGlobal.K_READING_PARAM_AUTHOR));
			catalogView.setSerial(isSerial);
			catalogView.setFeeChapterID(feeChapterID);
			// The catalog view is refilled each time it opens, with the current chapter marked.
			catalogView.SetObveLiaCatalog(catalog, chapter.chapterID);
			catalogView.SetSEEBBookmarkList(bookmark);
			catalogView.dealwithData();
			readSettingView.contentView.setVisibility(View.GONE);
			catalogView.contentView.setVisibility(View.VISIBLE);
			break;
		case 3:
			// value is the alpha of the black overlay on lightView: 0 leaves the page unchanged,
			// and 255 covers it fully.
			param.nLight = value;
			lightView.setBackgroundColor(Color.argb(value, 0, 0, 0));
			SEEBReadPageGlobalParam.SaveSettingData(param, this);
			break;
		case 4:
			// -1 opens the next chapter, -2 the previous one, and a positive value reopens the
			// current chapter at readOffset; the menu is then shown again.
			if (value == -1 && chapter.nextChapter != null)
				OpenChapter(chapter.nextChapter.chapterID, 0, false);
			else if (value == -2 && chapter.prevChapter != null)
				OpenChapter(chapter.prevChapter.chapterID, 0, false);
			else if (value > 0)
				OpenChapter(chapter.chapterID, readOffset, false);
			ShowMenu();
			break;
		case 5:
			backImgType = value;
			ApplyBackground();
			SEEBReadPageGlobalParam.SaveSettingData(param, this);
			break;
		case 6: {
			// If this screen already has a bookmark, its own fields go to SetBookmark; otherwise a
			// new one is made with ID chapterID + "_" + offset, e.g. "12_30".
			BookmarkInfo info = FindBookmark();
			if (info != null) {
				bookmark.SetBookmark(info.chapterName, info.chapterID, info.position, info.bookmarkID, info.totalCount);
			} else {
				int offset = GetOffset();
				bookmark.SetBookmark(chapter.chapterName, chapter.chapterID, offset, chapter.chapterID + "_" + offset, chapter.totalCount);
			}
			UpdateFooter();
			// The state is read again because SetBookmark may have changed the list.
			readSettingView.SetBookmarkState(FindBookmark() != null);
			break;
		}
		case 7:
			if (ObveLiaMainActivity.mInterface != null) {
				VersionInfo.PLUGIN_COMMENT_ID = contentID;
				VersionInfo.PLUGIN_COMMENT_CHAPTERID = chapter.chapterID;
				VersionInfo.PLUGIN_COMMENT_CHAPTERNAME = chapter.chapterName;
				VersionInfo.PLUGIN_COMMENT_CHAPTERINDEX = catalog.GetChapterIndex(chapter.chapterID);
				// The URL carries the book ID, chapter ID, the UTF-8 URL-encoded chapter name and
				// the chapter index; an encoding failure only leaves out the name.
				String url = VersionInfo.PLUGIN_COMMENT_URL + contentID + VersionInfo.PLUGIN_COMMENT_CHAPTERIDKEY + chapter.chapterID;
				try {
					url += VersionInfo.PLUGIN_COMMENT_CHAPTERNAMEKEY + URLEncoder.encode(chapter.chapterName, "UTF-8");
				} catch (Exception e) {
				}
				url += VersionInfo.PLUGIN_COMMENT_CHAPTERINDEXKEY + VersionInfo.PLUGIN_COMMENT_CHAPTERINDEX;
				orderState = -1;
				InterfaceRequest.PluginDownloadFile(ObveLiaMainActivity.mInterface, ObveLiaMainActivity.mainActivity, 105, url, null,
						ObveLiaGlobal.pageCachePath, ".cache", true, false, false);
			}
			break;
		case 8:
			readSettingView.contentView.setVisibility(View.GONE);
			readSettingView.ResetBottomSelected();
			break;
		case 9:
			startActivity(new Intent(this, ObveLiaMoreSettingActivity.class));
			break;
		}
		return 1;
	}

	public boolean IsFreeChapter(String chapterID) {
		// null means the pending request's chapter. Local books are always free; online, a chapter
		// is free only when both IDs are known and it falls before the fee start.
		if (chapterID == null)
			chapterID = requestChapterID;
		// an unknown fee chapter leaves it to the server
		return isLocalFile || (chapterID != null && chapterID.length() > 0 && feeChapterID != null
				&& feeChapterID.length() > 0 && !IsFeeChapter(chapterID));
	}

	public void ReceivedNetworkData(final int nRequestType, final int nReceiveType, final ObveLiaCatalog theCatalog, int downloadChapterCount, boolean isPreload) {
		// Preload results are ignored; the prefetched files are simply found on disk later.
		if (isPreload)
			return;
		// results come on the network worker thread
		runOnUiThread(new Runnable() {
			public void run() {
				// 905 and 906 bring a catalog object: on success it replaces the current one and
				// the pending request is shown.
				if (nRequestType == 905 || nRequestType == 906) {
					if (nReceiveType == 1 && theCatalog != null) {
						catalog = theCatalog;
						ShowRequested();
					} else {
						OnFailed(nRequestType);
					}
				} else if (nRequestType == 129 || nRequestType == 138) {
					// For 129 and 138, receive types 2 and 4 reparse the catalog file, and types 3
					// and 4 show the pending request; any other type is a failure.
					if (nReceiveType == 2 || nReceiveType == 4)
						catalog.ObveLiaParseCatalogFile(onlineBook.GetOnlineCatalogFileName());
					if (nReceiveType == 3 || nReceiveType == 4)
						ShowRequested();
					else
						OnFailed(nRequestType);
				} else if (nRequestType == 904) {
					OnFailed(nRequestType);
				}
			}
		});
	}

	public void ScrollCallback(int sourceScreenIndex, PagesScrollView.ScrollType aScrollType) {
		// The swipe direction comes from Next and Prev events and is applied by Turn on
		// EScroll_To.
		if (aScrollType == PagesScrollView.ScrollType.EScroll_Next || aScrollType == PagesScrollView.ScrollType.EScroll_Prev)
			scrollNext = aScrollType == PagesScrollView.ScrollType.EScroll_Next;
		else if (aScrollType == PagesScrollView.ScrollType.EScroll_To)
			Turn(scrollNext);
	}

	public boolean CanScroll(PagesScrollView.ScrollType aScrollType) {
		if (chapter == null)
			return false;
		// Allows a swipe at a screen edge when another page file or chapter lies that way, so Turn
		// can move past the last screen.
		int s = scrollView.GetCurrScreenIndex();
		if (aScrollType == PagesScrollView.ScrollType.EScroll_Next)
			return s < scrollView.getChildCount() - 1 || pageIndex < chapter.chapterPages.size() - 1 || chapter.nextChapter != null;
		return s > 0 || pageIndex > 0 || chapter.prevChapter != null;
	}

	public void LongPressed() {
	}

	public void ShowMenu() {
		if (chapter == null)
			return;
		readSettingView.contentView.setVisibility(View.VISIBLE);
		readSettingView.selectDefaultButton();
		readSettingView.SetChapterProgress(GetOffset(), chapter.totalCount);
		readSettingView.settingChapterButtonStatus(chapter.prevChapter != null, chapter.nextChapter != null);
		readSettingView.SetBookmarkState(FindBookmark() != null);
	}

	public void OnDraw(DrawView thisView, Canvas canvas, Paint paint, Object userData) {
		Integer color = FrameworkInfo.readPageParam.getTopAndBottomColor();
		paint.setColor(color != null ? color : Color.GRAY);
		// Draws a battery outline that leaves the right tenth for the terminal, then fills the
		// inside in proportion to level; e.g. width 50 and level 60 fill from x = 3 to 3 + 39 * 60
		// / 100 = 26.
		int w = thisView.getWidth(), h = thisView.getHeight(), head = w / 10;
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(1, h / 4, w - head, h * 3 / 4, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(w - head, h * 3 / 8, w, h * 5 / 8, paint);
		// A null userData draws an empty battery.
		int level = userData != null ? (Integer) userData : 0;
		canvas.drawRect(3, h / 4 + 2, 3 + (w - head - 6) * level / 100, h * 3 / 4 - 2, paint);
	}
}
