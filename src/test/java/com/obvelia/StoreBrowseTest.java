/*
 * Runs the store inside the main screen against the book server the rule starts, reading each page
 * the web view loads as a local file and checking its text. setUp launches the app and takes the
 * main activity and its web view. shows() polls until the last loaded file holds the expected
 * text, so each step waits for its page before the next click. The tests cover tab and channel
 * switching, the two-hour page cache and pull to refresh. They also cover the detail screen,
 * search, a 404 page, link routing and a direct page download.
 */
package com.obvelia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bookserver.BookServer;
import com.refreshview.PullToRefreshWebView;
import com.talrevik.InterfaceRequest;
import com.talrevik.ServerInterface;
import com.torsario.AppHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Store jobs against the book server replacement: tabs, channels, page cache, refresh, detail, search, a missing page. */
@RunWith(RobolectricTestRunner.class)
public class StoreBrowseTest {
	@Rule
	public final TestRule server = AppHost.server();
	/**
	 * Root of the server's interface paths; the page URLs below are built on it.
	 */
	private static final String IF = BookServer.BASE + "/interface/";
	private ObveLiaMainActivity main;
	private CustomWebView web;

	@Before
	public void setUp() throws Exception {
		AppHost.launch();
		main = (ObveLiaMainActivity) AppHost.next(ObveLiaMainActivity.class);
		// The web view sits inside the pull-to-refresh wrapper and is taken out of it.
		web = ((PullToRefreshWebView) main.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
	}

	/** The file the view shows, once it holds text. */
	private static File shows(CustomWebView w, String text) throws Exception {
		// Pages are written to files and loaded from there, so this waits for the file to hold the
		// text; the assertion then reports the file's contents if the wait ended without it.
		AppHost.waitFor(() -> read(w).contains(text));
		assertTrue(read(w), read(w).contains(text));
		return new File(shadowOf(w).getLastLoadedUrl().substring(7));
	}

	private static String read(CustomWebView w) {
		// Any failure, such as no URL loaded yet or a file not yet written, reads as empty, so
		// polling simply tries again.
		String u = shadowOf(w).getLastLoadedUrl();
		try {
			return new String(Files.readAllBytes(new File(u.substring(7)).toPath()), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static void click(ObveLiaMainActivity a, int strip, int i) {
		((ViewGroup) a.findViewById(strip)).getChildAt(i).performClick();
	}

	@Test
	public void browsesTabsChannelsCacheAndRefresh() throws Exception {
		ViewGroup strip = (ViewGroup) main.findViewById(R.id.myScrollView);
		// Scrolled past the left menu by exactly its width, so the store is the page in view.
		assertEquals(main.leftMenuWidth, strip.getScrollX()); // the store page fills the screen
		File featured = shows(web, "<h3>Featured</h3>");
		click(main, R.id.store_top, 1);
		assertEquals(IF + "template/content/channel.vhtml?cid=21", web.getCurrPageUrl());
		shows(web, "<h3>Novels</h3>");
		// The strip's first child leads through two wrappers to the left menu; its second item's
		// title button opens the Serials channel.
		ViewGroup left = (ViewGroup) ((ViewGroup) ((ViewGroup) strip.getChildAt(0)).getChildAt(0)).getChildAt(0);
		left.getChildAt(1).findViewById(R.id.item_title_button).performClick();
		shows(web, "<h3>Serials</h3>");
		click(main, R.id.HorizontalSlideTab1, 0);
		assertTrue(main.isBookShelfViewVisible());
		click(main, R.id.HorizontalSlideTab1, 1);
		assertFalse(main.isBookShelfViewVisible());
		// a page is taken from its cache for two hours
		Files.write(featured.toPath(), "<h3>cached</h3>".getBytes());
		click(main, R.id.store_top, 0);
		shows(web, "cached");
		// Ageing the file by 7200000 ms, two hours, makes it stale; switching tabs away and back
		// then loads the server's page again.
		featured.setLastModified(System.currentTimeMillis() - 7200000L);
		click(main, R.id.store_top, 1);
		click(main, R.id.store_top, 0);
		shows(web, "<h3>Featured</h3>");
		// pull to refresh fetches it again
		Files.write(featured.toPath(), "<h3>cached</h3>".getBytes());
		View pull = main.findViewById(R.id.pull_refresh_webview);
		// Each pair is an action and a y position at x 50: press at 10, drag through 300 to 1000,
		// release, a long downward pull.
		int[][] events = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 300 },
				{ MotionEvent.ACTION_MOVE, 1000 }, { MotionEvent.ACTION_UP, 1000 } };
		for (int[] e : events) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
		}
		shows(web, "<h3>Featured</h3>");
		// 我的 as a guest asks to log in
		click(main, R.id.HorizontalSlideTab1, 3);
		// The login page opens in a new detail activity, not in the store view.
		shows(((ObveLiaBookDetailActivity) AppHost.next(ObveLiaBookDetailActivity.class)).getWebView(), "DoTorsaRioLogin");
	}

	@Test
	public void opensBookDetailGoesBackAndSearches() throws Exception {
		shows(web, "<h3>Featured</h3>");
		// Opening a detail starts a new activity whose web view loads the given URL and whose
		// title bar shows the given name.
		web.OpenBookDetail("10000001", "The Quiet Harbour", IF + "template/content/book_detail.vhtml?bookid=10000001");
		ObveLiaBookDetailActivity detail = (ObveLiaBookDetailActivity) AppHost.next(ObveLiaBookDetailActivity.class);
		shows(detail.getWebView(), "A fishing town waits");
		assertEquals("The Quiet Harbour", detail.getWebView().titleView.getText().toString());
		detail.findViewById(R.id.leftButton).performClick();
		assertTrue(detail.isFinishing());
		// a link to a book the server does not have (404) leaves the store working
		web.SearchBooks(IF + "template/content/book_detail.vhtml?bookid=99999999");
		// The failure is shown as a dialog instead of a page.
		AppHost.waitFor(() -> "网络不给力，稍候再试试".equals(AppHost.dialogMessage()));
		assertEquals("网络不给力，稍候再试试", AppHost.dialogMessage());
		String search = IF + "template/content/search.vhtml?key=night";
		web.SearchBooks(search);
		shows(web, "Results: night");
		assertTrue(read(web).contains("Night Train") && !read(web).contains("Garden"));
		assertEquals(search, web.getCurrPageUrl());
		// a link to the server opens in the view; one to another site opens in the browser, away from the app's interface
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, search);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/");
		// shouldOverrideUrlLoading is called straight on the client, so the last loaded URL shows
		// that the server link went to the view.
		assertEquals(search, shadowOf(web).getLastLoadedUrl());
		assertEquals("http://example.org/", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void savedPageIsHandedOverWithItsLength() throws Exception {
		// The callback may run off the test thread while the test polls the list, hence a
		// thread-safe list.
		List<Integer> lengths = new CopyOnWriteArrayList<Integer>();
		// The page is saved under the app's files directory; the callback records its length
		// argument, which must equal the saved file's size.
		File saved = new File(main.getFilesDir(), "channel21.cache");
		InterfaceRequest.PluginDownloadFile(new ServerInterface(main, null), (i, s, r, t, d, n, f, h) -> lengths.add(n), 900,
				IF + "template/content/channel.vhtml?cid=21", saved.getPath(), null, null, false, true, false);
		AppHost.waitFor(() -> !lengths.isEmpty());
		assertTrue(saved.length() > 0);
		assertEquals(Arrays.asList((int) saved.length()), lengths);
	}
}
