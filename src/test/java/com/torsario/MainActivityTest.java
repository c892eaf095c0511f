package com.torsario;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.view.ViewGroup;

import com.bookserver.BookServer;
import com.bookshelfpulldown.PullToChangeStyleListView;
import com.obvelia.CustomWebView;
import com.obvelia.ObveLiaMainActivity;
import com.obvelia.R;
import com.refreshview.PullToRefreshWebView;
import com.talrevik.FrameworkInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;

/** Starts of the app through its host, as a tap on the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public final TestRule server = AppHost.server();
	private final File files = RuntimeEnvironment.getApplication().getFilesDir();

	/** Starts the app in a new process: the statics of the one before are gone. */
	private static ObveLiaMainActivity start() throws Exception {
		AppHost.launch();
		return (ObveLiaMainActivity) AppHost.next(ObveLiaMainActivity.class);
	}

	/**
	 * Taps the first child of HorizontalSlideTab1, then switches the shelf to list style, so the
	 * adapter's count equals the number of books.
	 */
	private static int shelfBooks(ObveLiaMainActivity main) {
		((ViewGroup) main.findViewById(R.id.HorizontalSlideTab1)).getChildAt(0).performClick();
		PullToChangeStyleListView shelf = (PullToChangeStyleListView) main.findViewById(R.id.bookshelfList);
		shelf.getStyle_2_button().performClick(); // list style: a row a book
		return shelf.getRefreshableView().getAdapter().getCount();
	}

	@Test
	public void startOpensStoreWithFirstChannelAndBuiltInBook() throws Exception {
		ObveLiaMainActivity main = start();
		assertTrue(FrameworkInfo.isLogined);
		CustomWebView web = ((PullToRefreshWebView) main.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
		// The expected page is the first child of the first top channel in the login reply; the
		// web view must have loaded exactly that one.
		String first = ObveLiaMainActivity.storeTopChannelDatas.get(0).getChildChannelData(0).getChannelUrl();
		assertEquals(first, web.getCurrPageUrl());
		assertFalse(main.isBookShelfViewVisible());
		assertTrue(new File(files, "resources/initpage.htm").exists());
		assertTrue(new File(files, "serverAddress.data").exists());
		assertEquals(1, shelfBooks(main));
	}

	@Test
	public void secondStartSkipsUnpackingAndReusesSavedAddress() throws Exception {
		start();
		File page = new File(files, "resources/initpage.htm");
		// If the second start unpacked the resources again, this page would come back.
		page.delete();
		long saved = new File(files, "serverAddress.data").lastModified();
		// Waiting more than a second means a rewrite would show a new modification time, even
		// where timestamps have one-second resolution.
		Thread.sleep(1100);
		start();
		assertFalse(page.exists());
		assertEquals(saved, new File(files, "serverAddress.data").lastModified());
		assertTrue(FrameworkInfo.isLogined);
	}

	@Test
	public void startOnWifiOnlyTabletLogsIn() throws Exception {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Removing the mobile entry from ShadowConnectivityManager's static map leaves wifi as the
		// only network, and the next two lines make it connected and active.
		ReflectionHelpers.<Map<Integer, NetworkInfo>>getStaticField(ShadowConnectivityManager.class, "networkTypeToNetworkInfo")
				.remove(ConnectivityManager.TYPE_MOBILE);	// no mobile radio
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		start();
		assertTrue(FrameworkInfo.isLogined);
	}

	@Test
	public void withServerStoppedOpensOnBookshelf() throws Exception {
		// With the server stopped before the launch, the login request cannot reach it.
		BookServer.stop();
		ObveLiaMainActivity main = start();
		assertFalse(FrameworkInfo.isLogined);
		assertTrue(main.isBookShelfViewVisible());
		assertEquals(1, shelfBooks(main));
	}

	@Test
	public void firstStartSendsShortcutBroadcastOnce() throws Exception {
		start();
		start();
		// Broadcasts from both launches are recorded on the same application, so a count of one
		// shows the second launch did not send the shortcut broadcast again.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(1, sent.stream().filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());
	}

	@Test
	public void offeredStartImageIsShownOnNextStart() throws Exception {
		start();
		File image = new File(files, "torsarioStartImage.png");
		// The image is fetched in the background after login. waitFor gives up silently after
		// about 10 s, so the assertion after it does the failing.
		AppHost.waitFor(image::exists);
		assertTrue(image.exists());
		// launch is used rather than start, so the host stays on its own login screen, where the
		// saved image is shown.
		MainActivity host = AppHost.launch();
		Activity login = (Activity) host.mLocalActivityManager.getActivity("one");
		LinearLayout layout = (LinearLayout) login.findViewById(R.id.LinearLayoutLogin);
		// The start image is the last child of the login layout.
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof ImageView);
		login.onBackPressed();	// left during the start image: nothing starts after it
		// This waits 5.5 s of real time, then up to another 10 s of looper idling. Any screen
		// still pending after back would be queued by then, and none may be.
		Thread.sleep(5500);
		AppHost.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		assertNull(shadowOf(host).peekNextStartedActivity());
	}
}
