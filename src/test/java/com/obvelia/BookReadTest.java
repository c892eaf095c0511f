/*
 * Drives ObveLiaBookRead under Robolectric on two kinds of book: the built-in book put on the
 * shelf at first start, and online books served by the book server. Helpers open a book by tapping
 * the shelf item and building the reader from the started intent. Other helpers simulate page taps
 * and menu button presses, and describe the position as chapter name, screen index and bottom
 * text. Tests that touch server bookmarks wait on the online bookmark's request state. The reader
 * controller is kept in a field so that tests can destroy it and reopen the book to check what was
 * saved.
 */
package com.obvelia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bookserver.BookServer;
import com.refreshview.PullToRefreshWebView;
import com.torsario.AppHost;
import com.talrevik.FrameworkInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Reading jobs of ObveLiaBookRead: the built-in book from the shelf, and online books from the book server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookReadTest {
	@Rule
	public final TestRule server = AppHost.server();
	private ObveLiaMainActivity main;
	private ActivityController<ObveLiaBookRead> reader;

	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
		// first start: logs in as a guest and copies the built-in book onto the shelf
		Intent i = new Intent().putExtra("firstStart", true).putExtra("width", 480).putExtra("height", 800);
		ObveLiaLoginActivity login = Robolectric.buildActivity(ObveLiaLoginActivity.class, i).setup().get();
		// The login activity starts the main one only after its first-start work, so the test
		// waits for that intent and builds the main activity from it.
		AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		main = Robolectric.buildActivity(ObveLiaMainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/** Taps the built-in book on the shelf and runs the reader it starts. */
	private ObveLiaBookRead openFromShelf() throws Exception {
		// bookShelfView is private, so it is reached by reflection. itemClicked(0) opens the first
		// shelf item: the built-in book, or the book online() has just added.
		Field f = ObveLiaMainActivity.class.getDeclaredField("bookShelfView");
		f.setAccessible(true);
		((ObveLiaBookShelfView) f.get(main)).itemClicked(0);
		return start(shadowOf(main).getNextStartedActivity());
	}

	private ObveLiaBookRead start(Intent intent) throws Exception {
		reader = Robolectric.buildActivity(ObveLiaBookRead.class, intent).setup();
		// Idling the main looper runs the work the reader posts while starting, so the first page
		// is shown before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return reader.get();
	}

	/** Puts an online book on the shelf as the store's reading history does, and opens it from there. */
	private ObveLiaBookRead online(String contentID, String feeChapterID) throws Exception {
		BookItemInfo info = new BookItemInfo();
		info.setContentID(contentID);
		info.setItemType(2);
		info.setFeeChapterID(feeChapterID);
		main.AddSystemBookmark(info, true);
		ObveLiaBookRead r = openFromShelf();
		// Online chapters come over the network, so the reader counts as ready only once a chapter
		// name shows.
		AppHost.waitFor(() -> !text(r, R.id.chapterName).isEmpty());
		return r;
	}

	private static String text(ObveLiaBookRead r, int id) {
		return ((TextView) r.findViewById(id)).getText().toString();
	}

	private static PagesScrollView pages(ObveLiaBookRead r) {
		// The page view is the first child of the read layout container.
		return (PagesScrollView) ((ViewGroup) r.findViewById(R.id.LineLayoutReadView)).getChildAt(0);
	}

	/** A tap at x on the page: left third back, right third forward, middle the menu. */
	private static void tap(ObveLiaBookRead r, float x) {
		// On the 480 px wide screen set in setUp, x = 470 falls in the right third (past 320), 10
		// in the left third (below 160), and 240 in the middle. The down and up events are 50 ms
		// apart.
		long t = SystemClock.uptimeMillis();
		pages(r).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
		pages(r).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a CustomButton of the menu (or catalog) by its id. */
	private static void press(ObveLiaBookRead r, int id) {
		// The events go to the view that GetButton returns, not to the CustomButton wrapper.
		View b = ((CustomButton) r.findViewById(id)).GetButton();
		long t = SystemClock.uptimeMillis();
		b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String where(ObveLiaBookRead r) {
		// Gives, for example, "Chapter 2 The Storm/0/0%": the chapter name, the screen index
		// within the chapter, and the bottom text.
		return text(r, R.id.chapterName) + "/" + pages(r).GetCurrScreenIndex() + "/" + text(r, R.id.bottomText);
	}

	@Test
	public void builtInBookPagesForwardAndBackAndReopensWhereLeft() throws Exception {
		ObveLiaBookRead r = openFromShelf();
		assertEquals("Chapter 1 The Lighthouse", text(r, R.id.chapterName));
		tap(r, 470);	// its second page file
		tap(r, 470);	// Chapter 2
		tap(r, 470);	// Chapter 2, second screen
		// After three forward taps the reader is on screen index 1 of Chapter 2; the whole
		// position string is kept to compare against later.
		String third = where(r);
		assertTrue(third, third.startsWith("Chapter 2 The Storm/1/"));
		// One tap back returns to that chapter's first screen at 0%, and one tap forward comes
		// back to the same position.
		tap(r, 10);
		assertEquals("Chapter 2 The Storm/0/0%", where(r));
		tap(r, 470);
		assertEquals(third, where(r));
		// A full teardown must keep the reading position, so reopening from the shelf gives the
		// same chapter, screen and bottom text.
		reader.pause().stop().destroy();
		assertEquals(third, where(openFromShelf()));
	}

	@Test
	public void catalogProgressAndChapterButtonsJump() throws Exception {
		ObveLiaBookRead r = openFromShelf();
		// The middle tap opens the menu, and the catalog button is pressed inside it.
		tap(r, 240);
		press(r, R.id.catalogButton);
		ExpandableListView list = (ExpandableListView) r.findViewById(R.id.bookcatalogList);
		list.performItemClick(null, 3, 3);	// group 0 is open: Chapter 3 is its third row
		assertEquals("Chapter 3 The Morning", text(r, R.id.chapterName));
		tap(r, 240);
		press(r, R.id.progressButton);
		press(r, R.id.prevChapter);
		assertEquals("Chapter 2 The Storm", text(r, R.id.chapterName));
		SeekBar bar = (SeekBar) r.findViewById(R.id.chapterSeekbar);
		// setProgress alone does not call onStopTrackingTouch, so the test calls the listener
		// itself. Progress 19 is expected to land on the chapter's last screen.
		bar.setProgress(19);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertTrue(pages(r).getChildCount() > 1);
		assertEquals(pages(r).getChildCount() - 1, pages(r).GetCurrScreenIndex());	// the last paragraph's screen
		// Next chapter opens at its first screen, at 0%.
		press(r, R.id.nextChapter);
		assertEquals("Chapter 3 The Morning/0/0%", where(r));
	}

	@Test
	public void bookmarkIsAddedListedJumpedToAndDeleted() throws Exception {
		ObveLiaBookRead r = openFromShelf();
		tap(r, 470);
		String marked = where(r);
		tap(r, 240);
		// As a guest, the bookmark is stored as 90000001.mark in bookmarkPath, and the mark image
		// shows on the page.
		press(r, R.id.bookmarkButton);
		assertEquals(View.VISIBLE, r.findViewById(R.id.bookmarkImgView).getVisibility());
		assertTrue(new File(ObveLiaGlobal.bookmarkPath, "90000001.mark").exists());
		// Moving one screen on makes the later jump back to the mark a real change of position.
		tap(r, 470);
		tap(r, 240);
		press(r, R.id.catalogButton);
		r.findViewById(R.id.bookmark).performClick();
		ListView list = (ListView) r.findViewById(R.id.bookmarkList);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(marked, where(r));
		tap(r, 240);
		press(r, R.id.catalogButton);
		// A long press on the row shows the delete button, and deleting empties the list.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		r.findViewById(R.id.delete_button).performClick();
		assertEquals(0, list.getAdapter().getCount());
		// After the back key, the current page no longer shows the mark image.
		r.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertEquals(View.GONE, r.findViewById(R.id.bookmarkImgView).getVisibility());
	}

	/** True once the server bookmark requests are all answered. */
	private static final BooleanSupplier idle = () -> "ENone".equals(ReflectionHelpers.getField(ObveLiaBaseActivity.onlineBookmark, "currentType").toString());

	/** Logs in on the login page and waits for the new session. */
	private void login() throws Exception {
		// The token from before the login is kept, so the wait ends only on a new session, even
		// when an earlier login is still in effect.
		String token = FrameworkInfo.pluginToken;
		((PullToRefreshWebView) main.findViewById(R.id.pull_refresh_webview)).getRefreshableView().DoTorsaRioLogin("13800000001", "pass1234");
		AppHost.waitFor(() -> FrameworkInfo.isLogined() && !java.util.Objects.equals(FrameworkInfo.pluginToken, token));
	}

	/** Reopens the built-in book once its bookmark requests are answered, and shows its bookmark list as the server sends it. */
	private ListView reopenedBookmarks() throws Exception {
		// Waits before the teardown so that the answers are in, and again after reopening so that
		// the list has been fetched.
		AppHost.waitFor(idle);
		reader.pause().stop().destroy();
		ObveLiaBookRead r = openFromShelf();
		AppHost.waitFor(idle);
		tap(r, 470);
		tap(r, 240);
		press(r, R.id.catalogButton);
		r.findViewById(R.id.bookmark).performClick();
		return (ListView) r.findViewById(R.id.bookmarkList);
	}

	@Test
	public void loggedInBookmarkIsKeptOnTheServer() throws Exception {
		((PullToRefreshWebView) main.findViewById(R.id.pull_refresh_webview)).getRefreshableView().DoTorsaRioLogin("13800000001", "pass1234");
		AppHost.waitFor(FrameworkInfo::isLogined);
		ObveLiaBookRead r = openFromShelf();
		String marked = where(r);
		tap(r, 240);
		press(r, R.id.bookmarkButton);
		ListView list = reopenedBookmarks();
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// The reopened reader is reader.get(), not r, which was destroyed.
		assertEquals(marked, where(reader.get()));
		tap(reader.get(), 240);
		press(reader.get(), R.id.catalogButton);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		reader.get().findViewById(R.id.delete_button).performClick();
		// The deletion must reach the server too, so a second reopen lists nothing.
		assertEquals(0, reopenedBookmarks().getAdapter().getCount());
	}

	@Test
	public void bookmarkSetAfterOnesCancelledOrRefusedReachesTheServer() throws Exception {
		ObveLiaBookRead r = openFromShelf();	// a guest
		// As a guest, a blank bookmark is sent, and ChangeBook runs before its answer, which
		// leaves a request pending when the login happens.
		ObveLiaBaseActivity.onlineBookmark.AddBookmark(new BookmarkInfo());	// sent, and the book opened again before the answer
		ObveLiaBaseActivity.onlineBookmark.ChangeBook("90000001", null);
		login();
		// Restarting the server drops its sessions, so the next bookmark is refused; logging in
		// again must let the following one through.
		BookServer.stop();
		BookServer.start();	// the server forgets the session and refuses the next bookmark
		tap(r, 470);
		r.ProcessMenuEvent(6, 0, 0);	// the bookmark button: refused
		login();
		tap(r, 470);
		r.ProcessMenuEvent(6, 0, 0);	// and again: kept
		// Only the bookmark set after the second login reaches the server, so the list has one
		// entry.
		assertEquals(1, reopenedBookmarks().getAdapter().getCount());
	}

	@Test
	public void bookmarkSetOrDeletedWhileTheListIsFetchedShowsOnce() throws Exception {
		login();
		ObveLiaBookRead r = openFromShelf();
		ObveLiaOnlineBookmark online = ObveLiaBaseActivity.onlineBookmark;
		AppHost.waitFor(idle);
		// Menu event 6 toggles the mark on the current page: this press sets it, the next deletes
		// it, and the third sets it again.
		r.ProcessMenuEvent(6, 0, 0);	// the bookmark button
		AppHost.waitFor(idle);
		// The list fetched after setting the mark holds it once, not twice.
		online.GetBookmark();	// the list fetched again holds it once
		AppHost.waitFor(idle);
		assertEquals(1, online.GetCurrentBookmark().size());
		online.GetBookmark();
		// A delete sent while a fetch is out must still leave the list empty once both are
		// answered.
		r.ProcessMenuEvent(6, 0, 0);	// deleted while the list is fetched
		AppHost.waitFor(idle);
		assertEquals(0, online.GetCurrentBookmark().size());
		online.GetBookmark();
		r.ProcessMenuEvent(6, 0, 0);	// set again while the list is fetched
		// Set again during a fetch, the mark image shows at once.
		assertEquals(View.VISIBLE, r.findViewById(R.id.bookmarkImgView).getVisibility());
	}

	@Test
	public void fontBackgroundAndBrightnessStayAfterReopening() throws Exception {
		ObveLiaBookRead r = openFromShelf();
		// This is the font size before the change; one press of fontSizeIncrease is expected to
		// add 5.
		int font = FrameworkInfo.readPageParam.nFontHeight;
		tap(r, 240);
		press(r, R.id.settingButton);
		press(r, R.id.fontSizeIncrease);
		((ViewGroup) r.findViewById(R.id.BackimgSlideView)).getChildAt(4).performClick();
		// Child 4 of the background strip is expected to select BACKIMGTYPE_BLACK.
		HorizontalSlideView slide = (HorizontalSlideView) r.findViewById(R.id.BackimgSlideView);
		// A type-1 SettingAdapter with no item images must still build a view.
		assertNotNull(new SettingAdapter(r, null, 1, null, slide).getView(0, null, slide));	// a type without item images
		((SeekBar) r.findViewById(R.id.brightSeekbar)).setProgress(130);
		reader.pause().stop().destroy();
		// Clearing readPageParam makes the reopened reader load it from the saved settings, which
		// checks that they were stored.
		FrameworkInfo.readPageParam = null;	// read back from the saved settings
		r = openFromShelf();
		assertEquals(font + 5, FrameworkInfo.readPageParam.nFontHeight);
		assertEquals(SEEBReadPageGlobalParam.BACKIMGTYPE_BLACK, FrameworkInfo.readPageParam.nBackImgType);
		// Brightness progress 130 is expected to come back as an overlay alpha of 100.
		assertEquals(100, ((ColorDrawable) r.findViewById(R.id.LightView).getBackground()).getAlpha());
	}

	@Test
	public void catalogAndChapterParsingKeepEveryChapterAndParagraph() throws Exception {
		ObveLiaCatalog c = new ObveLiaCatalog();
		// b has an empty label and is nested with c inside a. All three must be kept, with nested
		// siblings linked in order.
		c.ObveLiaParseCatalog(("<ncx><navMap><navPoint id=\"a\"><content src=\"a.html\"/>"
				+ "<navPoint id=\"b\"><navLabel><text></text></navLabel><content src=\"b.html\"/></navPoint>"
				+ "<navPoint id=\"c\"><content src=\"c.html\"/></navPoint></navPoint></navMap></ncx>").getBytes("UTF-8"));
		assertEquals("b", c.GetChapter("c").prevChapter.chapterID);	// nested siblings follow each other
		ObveLiaChapterContent content = new ObveLiaChapterContent();
		// Inline tags are flattened into the paragraph text.
		content.ObveLiaParseChapterContent("<html><body><p><b>Bold</b> start</p><p>Text <i>in</i> line</p></body></html>".getBytes("UTF-8"), null);
		String paras = "";
		for (ObveLiaChapterContentItem item : content.chapterContentItems)
			paras += item.src + "|";
		assertEquals("Bold start|Text in line|", paras);
	}

	@Test
	public void pagesAreMeasuredToThePageSize() throws Exception {
		PagesScrollView p = pages(openFromShelf());
		View page = p.getChildAt(0);
		// Measure specs of 0 are UNSPECIFIED, and the page still reports the page view's own size.
		page.measure(0, 0);	// the page keeps its own size whatever it is offered
		assertEquals(p.getWidth() + "x" + p.getHeight(), page.getMeasuredWidth() + "x" + page.getMeasuredHeight());
		View plain = new View(p.getContext());
		// A plain child view is also laid out at the full page size.
		p.addView(plain);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(p.getWidth() + "x" + p.getHeight(), plain.getMeasuredWidth() + "x" + plain.getMeasuredHeight());
	}

	@Test
	public void moreSettingsOpenFromTheMenu() throws Exception {
		ObveLiaBookRead r = openFromShelf();
		tap(r, 240);
		press(r, R.id.moreButton);
		// The more button starts ObveLiaMoreSettingActivity.
		assertEquals(ObveLiaMoreSettingActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlineBookIsReadChapterByChapter() throws Exception {
		// This online book has no fee chapter; its chapters are named Spring, Summer and Autumn.
		ObveLiaBookRead r = online("10000002", "");
		assertEquals("Spring", text(r, R.id.chapterName));
		// Waits for the second chapter's file to be downloaded before turning to it.
		AppHost.waitFor(() -> new File(r.getFilesDir(), "contentonline/OEBPS/c0002/p1.html").exists());
		tap(r, 470);
		assertEquals("Summer", text(r, R.id.chapterName));
		tap(r, 470);
		// The third chapter loads asynchronously, so the test waits for its name; the reader's
		// chapter id is then 0003.
		AppHost.waitFor(() -> text(r, R.id.chapterName).equals("Autumn"));
		assertEquals("Autumn", text(r, R.id.chapterName));
		assertEquals("0003", ObveLiaBookRead.theBookItemInfo.getChapterID());
	}

	@Test
	public void feeChapterFromTheStoreShowsPriceStaysClosedUnpaidAndOpensOncePaid() throws Exception {
		CustomWebView web = ((PullToRefreshWebView) main.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
		web.DoTorsaRioLogin("13800000001", "pass1234");	// login page
		AppHost.waitFor(FrameworkInfo::isLogined);
		// Opens the detail page for 10000001 and asks it to read chapter 0002, which starts the
		// reader from the main activity.
		web.OpenBookDetail("10000001", "The Quiet Harbour", BookServer.BASE + "/interface/template/content/book_detail.vhtml?bookid=10000001");
		((ObveLiaBookDetailActivity) AppHost.next(ObveLiaBookDetailActivity.class)).getWebView().ReadChapter("10000001", "", "0002");	// Read
		AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		ObveLiaBookRead r = start(shadowOf(main).getNextStartedActivity());
		AppHost.waitFor(() -> !text(r, R.id.chapterName).isEmpty());
		// Reading starts at chapter 1, which is free.
		assertEquals("Chapter 1 The Fog", text(r, R.id.chapterName));
		Intent price = pricePage(r);
		// The price page's file tells the user the chapter costs 20.
		assertTrue(new String(Files.readAllBytes(Paths.get(price.getStringExtra("contentfile").substring(7))), "UTF-8").contains("costs 20"));
		ObveLiaUnFullActivity page = Robolectric.buildActivity(ObveLiaUnFullActivity.class, price).setup().get();
		page.getWebView().PurchaseChapter("10000001", "0002", "1", "20");	// Buy chapter
		AppHost.waitFor(() -> BookServer.received("ajax/boss/purchase.ajax", "Token") != null
				&& !ShadowDialog.getLatestDialog().isShowing());	// answered 1012, not paid
		// The unpaid purchase leaves the price page open.
		assertFalse(page.isFinishing());
		// Resuming the reader after the page closes without a purchase resets orderState to 0,
		// keeps chapter 1, and leaves chapter 2 undownloaded.
		reader.pause().resume();	// the price page closes without a purchase
		assertEquals(0, ObveLiaBookRead.orderState);
		assertEquals("Chapter 1 The Fog", text(r, R.id.chapterName));
		assertFalse(new File(r.getFilesDir(), "contentonline/OEBPS/c0002/p1.html").exists());
		// Marking 0002 as paid makes the server answer the next purchase as already ordered.
		BookServer.setPaid(FrameworkInfo.pluginUserlID, "10000001", "0002");
		page = Robolectric.buildActivity(ObveLiaUnFullActivity.class, pricePage(r)).setup().get();
		page.getWebView().PurchaseChapter("10000001", "0002", "1", "20");	// answered 1011, already ordered
		AppHost.waitFor(page::isFinishing);
		// orderState is 2 after the purchase, and resuming the reader then loads chapter 2.
		assertEquals(2, ObveLiaBookRead.orderState);
		reader.pause().resume();
		AppHost.waitFor(() -> text(r, R.id.chapterName).startsWith("Chapter 2"));
		assertTrue(text(r, R.id.chapterName).startsWith("Chapter 2"));
	}

	/** Turns past the last free page and returns the price page it opens. */
	private Intent pricePage(ObveLiaBookRead r) throws Exception {
		// One forward tap from chapter 1's last free screen opens the price page, and orderState 1
		// marks the order as pending.
		tap(r, 470);
		AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent price = shadowOf(main).getNextStartedActivity();
		assertEquals(ObveLiaUnFullActivity.class.getName(), price.getComponent().getClassName());
		assertEquals(1, ObveLiaBookRead.orderState);
		return price;
	}
}
