/*
 * Drives ObveLiaCommonProcess and the login and change-password screens through Robolectric
 * against BookServer, then reads the static state that FrameworkInfo and VersionInfo hold
 * afterwards. Every test begins with AppHost.newProcess(). The login tests build
 * ObveLiaLoginActivity with a start intent and wait for the intent it sends to
 * ObveLiaMainActivity. The CMCC tests use process(), which builds a bare ObveLiaCommonProcess
 * whose callback stores each (type, result) pair in notified for later asserts.
 */
package com.obvelia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.torsario.AppHost;
import com.bookserver.BookServer;
import com.talrevik.FrameworkInfo;
import com.talrevik.VersionInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Start, login and CMCC jobs of ObveLiaCommonProcess against the book server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommonProcessTest {
	@Rule
	public final TestRule server = AppHost.server();
	/**
	 * The process callback fills this list, possibly from another thread, which is why it is a
	 * copy-on-write list. Each entry is {type, result}.
	 */
	private final List<int[]> notified = new CopyOnWriteArrayList<int[]>();

	@Before
	public void setUp() throws Exception {
		// Runs first in every test so the FrameworkInfo statics set by one test start from
		// AppHost's new-process state in the next.
		AppHost.newProcess();
	}

	private static ObveLiaLoginActivity login(boolean firstStart) {
		// These are the extras a start intent carries: whether this is a first start, and a 480 x
		// 800 screen.
		Intent i = new Intent().putExtra("firstStart", firstStart).putExtra("width", 480).putExtra("height", 800);
		return Robolectric.buildActivity(ObveLiaLoginActivity.class, i).setup().get();
	}

	private static Intent mainStarted(ObveLiaLoginActivity a) throws Exception {
		// peek leaves the intent queued, so the wait does not use it up. The get below removes it,
		// so the next call sees the following start.
		AppHost.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ObveLiaMainActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	private ObveLiaCommonProcess process() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// InitGlobalParams is called on the bare activity with null before the process is built on
		// that activity.
		FrameworkInfo.InitGlobalParams(a, null);
		// The listener ignores its process argument and records only type and result.
		return new ObveLiaCommonProcess(a, (p, type, result) -> notified.add(new int[] { type, result }));
	}

	@Test
	public void failingFirstAddressFallsBackToNext() throws Exception {
		File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "serverAddress.data");
		// The saved file lists a route URL on port 1 of the loopback address, then one core
		// address at BookServer.BASE. Login must still reach the main screen and keep BASE as the
		// plugin server address.
		Files.write(saved.toPath(), ("{\"status\":1000,\"data\":{\"routeurl\":\"http://127.0.0.1:1\",\"addresses\":"
				+ "[{\"url\":\"" + BookServer.BASE + "\",\"id\":1,\"isCore\":1}]}}").getBytes());
		mainStarted(login(false));
		assertTrue(FrameworkInfo.isLogined);
		assertEquals(BookServer.BASE, VersionInfo.PLUGIN_SERVER_ADDRES);
	}

	@Test
	public void newerResourceIsDownloadedAndUnpackedOnce() throws Exception {
		// A local version of 1 lets the server's resources count as newer. After login the version
		// is 2, the files are unpacked and resourceInfo is cleared.
		FrameworkInfo.resourceVersion = "1";
		ObveLiaLoginActivity a = login(false);
		mainStarted(a);
		File css = new File(a.getFilesDir(), "resources/obvelia.css");
		assertTrue(css.exists());
		assertEquals("2", FrameworkInfo.resourceVersion);
		assertNull(FrameworkInfo.resourceInfo);
		// With the version now 2, a second login must leave the deleted file absent, so the
		// resources were unpacked only once.
		css.delete();
		mainStarted(login(false));
		assertFalse(css.exists());
	}

	@Test
	public void offeredUpdateShowsItsDialog() throws Exception {
		// A changed clientVersion on the server makes the login raise an update dialog carrying
		// the server's message.
		BookServer.setting("clientVersion", "TORSARIO_Android_V2.00");
		try {
			login(false);
			AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			assertEquals("New client available", FrameworkInfo.updateInfo.updateMessage);
		} finally {
			// Runs in finally, so the server is stopped whatever the outcome after its setting
			// changed.
			BookServer.stop();
		}
	}

	@Test
	public void modifyPasswordSendsChangeAndConfirms() throws Exception {
		// Logged-in state whose stored password is the same one typed into the old-password field
		// below.
		FrameworkInfo.isLogined = true;
		FrameworkInfo.userAccount = "13800000002";
		FrameworkInfo.userPassword = "read5678";
		ObveLiaModifyPasswordActivity a = Robolectric.buildActivity(ObveLiaModifyPasswordActivity.class).setup().get();
		((EditText) a.findViewById(R.id.oldpassword)).setText("read5678");
		((EditText) a.findViewById(R.id.newpassword)).setText("new12345");
		((EditText) a.findViewById(R.id.confirmpassword)).setText("new12345");
		a.buttonClicked();
		// The toast comes later than the click, so the test waits for it. The activity then
		// finishes.
		AppHost.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void cmccPurchaseEndsUnpaid() throws Exception {
		ObveLiaCommonProcess p = process();
		FrameworkInfo.isLogined = true;
		// Content 10000001 is subscribed while logged in. The first notice must be type 110 with
		// result -1.
		p.CMCCSubscribeContent("1", null, null, "10000001", null, null, false, true);
		AppHost.waitFor(() -> !notified.isEmpty());
		assertArrayEquals(new int[] { 110, -1 }, notified.get(0));
	}

	@Test
	public void cmccSmsLoginOfANumberlessUserCompletes() throws Exception {
		ObveLiaCommonProcess p = process();
		// With automatic plugin authentication off, the login type set to direct SMS and the
		// send-SMS dialog off, authentication goes on with only simsi set.
		p.SetAutoPluginAuthenticate(false);
		FrameworkInfo.loginType = FrameworkInfo.LOGIN_TYPE_SMSDIRECT;
		FrameworkInfo.showSendSMSDialog = 0;
		FrameworkInfo.simsi = "simsi1";
		assertTrue(p.CMCCAuthenticate(false, true, false, true));
		AppHost.waitFor(() -> !notified.isEmpty());
		assertArrayEquals(new int[] { 2, 0 }, notified.get(0)); // the reply's <msisdn> is empty
		assertTrue(FrameworkInfo.isCMCCLogined);
		// An empty stoken element parses to null, not to an empty string.
		assertNull(XmlParseEngine.parseXmlData("<GetTokenRsp><stoken/></GetTokenRsp>", "stoken"));
	}
}
