package com.obvelia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Bookshelf jobs against the book server stand-in: download from the detail page, serial update check, edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class DownloadShelfTest {
	private static final String DETAIL = BookServer.BASE + "/interface/template/content/book_detail.vhtml?bookid=";
	private ObveLiaMainActivity main;
	private ObveLiaBookShelfView shelf;
	private final CountDownLatch got = new CountDownLatch(1), go = new CountDownLatch(1), done = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception {
		BookServer.start();
		FrameworkInfo.readPageParam = null;
		FrameworkInfo.resetFrameworkInfo();
		FrameworkInfo.resourceVersion = null;
		ObveLiaMainActivity.storeTopChannelDatas = null;
		ObveLiaMainActivity.mainActivity = null;
		FrameworkInfo.userAccount = "13800000001";	// the account saved by an earlier login
		FrameworkInfo.userPassword = "pass1234";
		FrameworkInfo.saveUserInfo(RuntimeEnvironment.getApplication());
		AppHost.launch();
		main = (ObveLiaMainActivity) AppHost.next(ObveLiaMainActivity.class);
		shelf = (ObveLiaBookShelfView) get(main, "bookShelfView");
	}

	@After
	public void tearDown() {
		go.countDown();
		BookServer.stop();
	}

	private static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Holds the shelf's download after its first received bytes until go opens. */
	private void holdDownload() throws Exception {
		((Network) get(shelf, "network")).SetDelegate(new NetworkDelegate() {
			public void OnLoadNetworkData(NetworkState s, int t, Header[] h, byte[] d, int n, int l) {
				shelf.OnLoadNetworkData(s, t, h, d, n, l);
				if (s == NetworkState.NetworkState_Canceled) done.countDown();
				if (s == NetworkState.NetworkState_ReceivedData && got.getCount() > 0) {
					got.countDown();
					try { go.await(); } catch (InterruptedException e) { }
				}
			}
			public void OnUpdateState(NetworkState s, int t, Header[] h, byte[] d, int n, int l) {
				shelf.OnUpdateState(s, t, h, d, n, l);
			}
		});
	}

	/** Opens a book's detail page from the store as its link does. */
	private ObveLiaBookDetailActivity detail(String id) throws Exception {
		((PullToRefreshWebView) main.findViewById(R.id.pull_refresh_webview)).getRefreshableView().OpenBookDetail(id, id, DETAIL + id);
		return (ObveLiaBookDetailActivity) AppHost.next(ObveLiaBookDetailActivity.class);
	}

	/** Shows the shelf in list style and returns its row of a book. */
	private View row(String id) {
		((ViewGroup) main.findViewById(R.id.HorizontalSlideTab1)).getChildAt(0).performClick();
		PullToChangeStyleListView list = (PullToChangeStyleListView) main.findViewById(R.id.bookshelfList);
		list.getStyle_2_button().performClick();
		ListView l = list.getRefreshableView();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			if (shelf.GetBookItemInfo(id).getLayout() == v) return v;
		}
		return null;
	}

	private static File seeb(String id) {
		return new File(ObveLiaGlobal.K_DOWNLOAD_PATH + "/seebdownload/downloadbooks/" + id + ".seeb");
	}

	@Test
	public void downloadFromDetailPausesResumesNotifiesAndOpens() throws Exception {
		holdDownload();
		detail("10000002").webView.DownloadContent("10000002", "1");
		AppHost.waitFor(() -> got.getCount() == 0);
		BookItemInfo bi = shelf.GetBookItemInfo("10000002");
		System.out.println("DBG logined=" + FrameworkInfo.isLogined() + " info=" + (bi == null ? null : bi.getContentURL() + " st=" + bi.getDownloadState()) + " uid=" + FrameworkInfo.pluginUserlID + " acct=" + FrameworkInfo.userAccount + " toast=" + ShadowToast.shownToastCount());
		assertEquals("已添加到下载中，请到书架下查看", ShadowToast.getTextOfLatestToast());
		View r = row("10000002");
		ProgressBar bar = (ProgressBar) r.findViewById(R.id.downloadProgress);
		System.out.println("PROGRESS " + bar.getProgress() + "/" + bar.getMax() + " vis " + bar.getVisibility());
		r.findViewById(R.id.pause).performClick();
		go.countDown();
		AppHost.waitFor(() -> done.getCount() == 0);
		long part = seeb("10000002").length();
		System.out.println("PART " + part + " of " + shelf.GetBookItemInfo("10000002").getContentTotalLen());
		row("10000002").findViewById(R.id.start).performClick();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		AppHost.waitFor(() -> shadowOf(nm).getNotification(10086) != null);
		Notification n = shadowOf(nm).getNotification(10086);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		ObveLiaBookRead reader = Robolectric.buildActivity(ObveLiaBookRead.class, open).setup().get();
		assertEquals("Spring", ((TextView) reader.findViewById(R.id.chapterName)).getText().toString());
	}
}
