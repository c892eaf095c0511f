/*
 * Drives the bookshelf view of a launched ObveLiaMainActivity. It downloads books from detail
 * pages, checks serial updates, and selects and deletes books in edit mode. stepDownload swaps the
 * shelf's Network delegate for one that passes every callback on to the shelf. After each received
 * block it holds the worker until step has a permit, counting blocks in arrived and other states
 * in ended. blocks(n) waits for n blocks, then runs the main looper. Rows are found by switching
 * the shelf to its list style, building every adapter view, and reading back the layout the shelf
 * keeps per book.
 */
package com.obvelia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bookserver.BookServer;
import com.bookshelfpulldown.PullToChangeStyleListView;
import com.refreshview.PullToRefreshWebView;
import com.renledor.Network;
import com.renledor.NetworkDelegate;
import com.talrevik.FrameworkInfo;
import com.torsario.AppHost;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Bookshelf jobs against the book server stand-in: download from the detail page, serial update check, edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class DownloadShelfTest {
	@Rule
	public final TestRule server = AppHost.server();
	/**
	 * The main activity and its private bookShelfView, both read in setUp.
	 */
	private ObveLiaMainActivity main;
	private ObveLiaBookShelfView shelf;
	/**
	 * arrived counts received blocks and ended counts every other delivered state. step hands out
	 * the permits the held worker needs to pass each block.
	 */
	private final Semaphore arrived = new Semaphore(0), step = new Semaphore(0), ended = new Semaphore(0);
	/**
	 * Each received block is stored as its type plus its bytes. The worker adds it before the
	 * shelf sees it, and it is removed when OnUpdateState reports the same block, so an update
	 * that matches no delivered block fails the assert.
	 */
	private final Queue<String> delivered = new ConcurrentLinkedQueue<String>();

	@Before
	public void setUp() throws Exception {
		// AppHost starts the app, and next returns the main activity that start opened.
		AppHost.launch();
		main = (ObveLiaMainActivity) AppHost.next(ObveLiaMainActivity.class);
		shelf = ReflectionHelpers.getField(main, "bookShelfView");
		FrameworkInfo.userAccount = "13800000001";	// downloads of fee books and follows need a logged-in account
	}

	@After
	public void tearDown() {
		// Many permits are released so a worker still held in stepDownload can run on instead of
		// hanging past the test.
		step.release(99);
	}

	/** Lets the shelf's download go on one received block at a time, as step allows. */
	private void stepDownload() throws Exception {
		((Network) ReflectionHelpers.getField(shelf, "network")).SetDelegate(new NetworkDelegate() {
			public void OnLoadNetworkData(NetworkState s, int t, Header[] h, byte[] d, int n, int l) {
				// The copy keeps only the first n bytes, the ones actually read into d.
				if (s == NetworkState.NetworkState_ReceivedData) delivered.add(t + Arrays.toString(Arrays.copyOf(d, n)));
				// The shelf handles the state before the counters move, so whenever the test sees
				// a permit, the shelf has already seen that state.
				shelf.OnLoadNetworkData(s, t, h, d, n, l);
				(s == NetworkState.NetworkState_ReceivedData ? arrived : ended).release();
				// The block is on the worker's thread, which pauses the download after each block
				// until the test releases step.
				if (s == NetworkState.NetworkState_ReceivedData) step.acquireUninterruptibly();
			}
			public void OnUpdateState(NetworkState s, int t, Header[] h, byte[] d, int n, int l) {
				if (s == NetworkState.NetworkState_ReceivedData)	// a block and type as the worker delivered them
					assertTrue(delivered.remove(t + Arrays.toString(Arrays.copyOf(d, n))));
				shelf.OnUpdateState(s, t, h, d, n, l);
			}
		});
	}

	private void blocks(int n) throws Exception {
		// Waits for n blocks, then idles the main looper so the UI work the shelf posted runs
		// before views are read.
		AppHost.waitFor(() -> arrived.availablePermits() >= n);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a book's detail page from the store as its link does. */
	private ObveLiaBookDetailActivity detail(String id) throws Exception {
		((PullToRefreshWebView) main.findViewById(R.id.pull_refresh_webview)).getRefreshableView()
				.OpenBookDetail(id, id, BookServer.BASE + "/interface/template/content/book_detail.vhtml?bookid=" + id);
		return (ObveLiaBookDetailActivity) AppHost.next(ObveLiaBookDetailActivity.class);
	}

	/** Shows the shelf in list style and returns the row of a book. */
	private View row(String id) {
		((ViewGroup) main.findViewById(R.id.HorizontalSlideTab1)).getChildAt(0).performClick();
		PullToChangeStyleListView list = (PullToChangeStyleListView) main.findViewById(R.id.bookshelfList);
		// The first tab shows the shelf, and style 2 is the list style. Building each row makes
		// the shelf record its current layout, which shown(id) returns.
		list.getStyle_2_button().performClick();
		ListView l = list.getRefreshableView();
		for (int i = 0; i < l.getAdapter().getCount(); i++) l.getAdapter().getView(i, null, l);
		return shown(id);
	}

	/** The row the shelf last built for a book, which its updates reach. */
	private View shown(String id) {
		return shelf.GetBookItemInfo(id).getLayout();
	}

	private static File seeb(String id) {
		// The .seeb file of a downloaded book, under ObveLiaGlobal.K_DOWNLOAD_PATH.
		return new File(ObveLiaGlobal.K_DOWNLOAD_PATH + "/seebdownload/downloadbooks/" + id + ".seeb");
	}

	/** How many of this process's file descriptors are open on a file. */
	private static long openHandles(File f) throws Exception {
		try (var fds = Files.list(Path.of("/proc/self/fd"))) {
			// Counts descriptor links that resolve to the file's real path. If a link cannot be
			// read, or if f is missing so toRealPath throws, the descriptor counts as not
			// matching, which gives 0 for a missing file.
			return fds.filter(fd -> { try { return Files.readSymbolicLink(fd).equals(f.toPath().toRealPath()); } catch (Exception e) { return false; } }).count();
		}
	}

	private Notification done() throws Exception {
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until notification id 10086 is posted. Its content intent is what the test opens
		// afterwards.
		AppHost.waitFor(() -> shadowOf(nm).getNotification(10086) != null);
		return shadowOf(nm).getNotification(10086);
	}

	@Test
	public void downloadFromDetailPageShowsProgressPausesResumesNotifiesAndOpens() throws Exception {
		BookServer.addChapter("10000002", "Winter", new BigInteger(300000, new Random(1)).toString(36));	// past the shelf's 32 KB write buffer
		BookServer.setPaid(FrameworkInfo.pluginUserlID, "10000002", null);
		stepDownload();
		// The web view's DownloadContent queues the book. Once the first block is in, the toast
		// confirms the add.
		detail("10000002").webView.DownloadContent("10000002", "1");
		blocks(1);
		assertEquals("已添加到下载中，请到书架下查看", ShadowToast.getTextOfLatestToast());
		// Releases one block at a time until the .seeb file on disk is no longer empty. n is the
		// number of blocks to wait for.
		for (int n = 1; seeb("10000002").length() == 0; ) {
			step.release();
			blocks(++n);
		}
		assertEquals(0, openHandles(seeb("10000002")));	// the flush closed its file
		row("10000002");
		ListView list = ((PullToChangeStyleListView) main.findViewById(R.id.bookshelfList)).getRefreshableView();
		// Counts change notices from the adapter while the rows are built again.
		int[] changes = {0};
		list.getAdapter().registerDataSetObserver(new DataSetObserver() { public void onChanged() { changes[0]++; } });
		for (int i = 0; i < list.getAdapter().getCount(); i++) list.getAdapter().getView(i, null, list);
		assertEquals(0, changes[0]);	// building a row with download controls does not rebuild the list
		ProgressBar bar = (ProgressBar) shown("10000002").findViewById(R.id.downloadProgress);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Mid-download, the bar is strictly between 0 and its maximum.
		assertTrue(bar.getProgress() > 0 && bar.getProgress() < bar.getMax());
		// After pause, every step is released so the worker gets past its held block. The request
		// then ends and ended gets a permit.
		shown("10000002").findViewById(R.id.pause).performClick();
		step.release(99);
		AppHost.waitFor(() -> ended.availablePermits() > 0);
		long part = seeb("10000002").length();
		// The partial file is non-empty and smaller than the bar's maximum.
		assertTrue(part > 0 && part < bar.getMax());
		// Leftover permits are cleared so the resumed download is stepped and counted from zero
		// again.
		step.drainPermits();
		arrived.drainPermits();
		row("10000002").findViewById(R.id.start).performClick();	// resumes with Range from the bytes on disk
		blocks(1);
		shown("10000002").findViewById(R.id.pause).performClick();	// paused and resumed while a block is on its way
		row("10000002").findViewById(R.id.start).performClick();
		step.release(99);
		Notification n = done();
		BookItemInfo info = shelf.GetBookItemInfo("10000002");
		// ObjectOutputStream throws on any field it cannot write, so this fails the test if the
		// shelf's record of the book cannot be serialized.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(info);	// with its row and cover set
		// The file on disk must match, byte for byte, what the book's content URL serves.
		assertArrayEquals(new URL(info.getContentURL()).openStream().readAllBytes(), Files.readAllBytes(seeb("10000002").toPath()));
		// Opening the notification's saved intent starts the reader, which must show the chapter
		// named Spring.
		ObveLiaBookRead reader = Robolectric.buildActivity(ObveLiaBookRead.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		assertEquals("Spring", ((TextView) reader.findViewById(R.id.chapterName)).getText().toString());
	}

	@Test
	public void updateCheckMarksSerialBookWhoseLatestChapterChanged() throws Exception {
		ObveLiaBookDetailActivity d = detail("10000003");
		// The detail page is saved to a file. Its path is the extra after its first seven
		// characters, a file URL prefix, and its var upd object is what the follow call sends.
		String page = new String(Files.readAllBytes(new File(d.getIntent().getStringExtra("contentfile").substring(7)).toPath()));
		Matcher m = Pattern.compile("var upd=(\\{.*?\\});").matcher(page);
		assertTrue(m.find());
		d.webView.UpdateContent("10000003", "1", m.group(1));	// "Follow updates"
		// Adding a chapter after following changes the book's latest chapter on the server.
		BookServer.addChapter("10000003", "Episode 4 Tunnel", "The train slowed in the dark.");
		row("10000003");	// showing the shelf checks for updates
		// Waits for the background check to flag the book, then builds the row again so the flag
		// shows.
		AppHost.waitFor(() -> shelf.GetBookItemInfo("10000003").isToShowUpdateStauts());
		View r = row("10000003");
		assertEquals(View.VISIBLE, r.findViewById(R.id.show_update_image).getVisibility());
		assertEquals("更新至: Episode 4 Tunnel", ((TextView) r.findViewById(R.id.last_update)).getText().toString());
	}

	@Test
	public void editModeSelectsAllInvertsAndDeletesFilesAndQueuedDownload() throws Exception {
		stepDownload();
		// The first download is held at its first block, so the second book waits in the queue.
		detail("10000002").webView.DownloadContent("10000002", "1");
		blocks(1);
		detail("10000001").webView.DownloadContent("10000001", "2");	// waits behind the first
		AppHost.waitFor(() -> shelf.GetBookItemInfo("10000001") != null);
		// Book 90000001 is on the shelf with its .seeb file already on disk before these
		// downloads.
		File built = seeb("90000001");
		assertTrue(built.exists());
		row("90000001");
		((ViewGroup) main.findViewById(R.id.HorizontalSlideTab1)).getChildAt(1).performClick();	// the store, then the shelf reloads its books
		// Built again after the reload so the layouts the shelf keeps belong to the new list.
		row("90000001");
		assertTrue(shelf.GetBookItemInfo("10000002").getContentDescription().contains("beans & tomatoes"));	// read back from its .info
		View shelfView = shelf.GetContentView();
		((ObveLiaTitleView) shelfView.findViewById(R.id.titleView)).GetButton(1).performClick();
		TextView all = (TextView) shelfView.findViewById(R.id.selectAllButton);
		View delete = shelfView.findViewById(R.id.deleteButton);
		// Select all switches the text to its invert label and enables delete. A second click
		// clears the selection, restores the label and disables delete.
		all.performClick();
		assertEquals("反选", all.getText().toString());
		assertTrue(delete.isEnabled());
		all.performClick();
		assertEquals("全选", all.getText().toString());
		assertFalse(delete.isEnabled());
		// In edit mode a row click toggles selection. After 10000002 is unchecked, 90000001 and
		// the queued 10000001 remain selected.
		row("90000001").performClick();
		row("10000001").performClick();
		row("10000002").performClick();
		row("10000002").findViewById(R.id.cb).performClick();	// unchecked again by its checkbox
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();	// 确定
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(built.exists());
		assertFalse(new File(ObveLiaGlobal.K_DOWNLOADINFO_PATH + "/downloadinfos/10000001.info").exists());
		assertNull(shelf.GetBookItemInfo("90000001"));
		assertNotNull(shelf.GetBookItemInfo("10000002"));
		// Releasing the held download lets the first book end. The deleted queued book must then
		// not start, so nothing is current afterwards.
		step.release(99);
		AppHost.waitFor(() -> {	// the first book ends
			BookItemInfo current = ReflectionHelpers.getField(shelf, "currentDownloadBookItemInfo");
			return current == null || !"10000002".equals(current.getContentID());
		});
		assertNull(ReflectionHelpers.getField(shelf, "currentDownloadBookItemInfo"));	// the deleted book does not start
		assertFalse(new File(ObveLiaGlobal.K_DOWNLOADINFO_PATH + "/downloadinfos/10000001.info").exists());
	}

	@Test
	public void coverFetchedWhileABookIsAddedShowsOnItsOwnBook() throws Exception {
		detail("10000001").webView.DownloadContent("10000001", "2");
		AppHost.waitFor(() -> shelf.GetBookItemInfo("10000001") != null);
		BookItemInfo book = shelf.GetBookItemInfo("10000001");
		row("10000001");	// showing the shelf fetches the missing cover in the background and reloads the books
		// Polls the background cover fetch for up to 400 × 25 ms, ten seconds.
		for (int i = 0; i < 400 && book.getCoverBitmap() == null; i++) Thread.sleep(25);
		BookItemInfo other = new BookItemInfo();
		other.setContentID("10000003");
		other.setItemType(2);
		shelf.AddNewBookItem(other, false, 0);	// goes on top before the cover is shown
		// bookItemInfos and icons run in parallel. The check looks up the book's current index and
		// requires the icon there to hold that book's own cover, not the bitmap now at its old
		// index.
		List<BookItemInfo> books = ReflectionHelpers.getField(shelf, "bookItemInfos");
		List<?> icons = ReflectionHelpers.getField(shelf, "icons");
		BooleanSupplier onItsBook = () -> ((BitmapDrawable) icons.get(books.indexOf(shelf.GetBookItemInfo("10000001")))).getBitmap() == book.getCoverBitmap();
		AppHost.waitFor(onItsBook);
		assertTrue(onItsBook.getAsBoolean());
	}

	@Test
	public void deletingTheDownloadingBookStopsItsDownload() throws Exception {
		BookServer.addChapter("10000002", "Winter", new BigInteger(300000, new Random(1)).toString(36));	// many blocks
		BookServer.setPaid(FrameworkInfo.pluginUserlID, "10000002", null);
		stepDownload();
		detail("10000002").webView.DownloadContent("10000002", "1");
		blocks(1);
		// The downloading book is selected in edit mode and its delete is confirmed while the
		// worker is held after its first block.
		row("10000002");
		((ObveLiaTitleView) shelf.GetContentView().findViewById(R.id.titleView)).GetButton(1).performClick();
		row("10000002").performClick();
		shelf.GetContentView().findViewById(R.id.deleteButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();	// 确定
		shadowOf(Looper.getMainLooper()).idle();
		// Once released, the worker must reach an end state instead of going on fetching.
		step.release(99);
		AppHost.waitFor(() -> ended.availablePermits() > 0);
		assertTrue(arrived.availablePermits() < 3);	// its request stopped: no more of the book arrives
	}
}
