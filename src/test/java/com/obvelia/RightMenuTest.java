/*
 * Runs right-menu jobs on a launched main activity: login through the login page, logout, no-image
 * mode, update check, feedback and exit. Rows are found by their visible text. A page opened from
 * the menu is taken as the next detail activity and checked by its contentname extra. The outcome
 * is read from FrameworkInfo's static login state, from what BookServer recorded, and from toasts
 * and dialogs.
 */
package com.obvelia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bookserver.BookServer;
import com.talrevik.FrameworkInfo;
import com.torsario.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Jobs of the main screen's right menu, from a start through the host, against the book server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RightMenuTest {
	@Rule
	public final TestRule server = AppHost.server();
	private ObveLiaMainActivity main;

	private void start() throws Exception {
		AppHost.launch();
		main = (ObveLiaMainActivity) AppHost.next(ObveLiaMainActivity.class);
	}

	/** The menu row showing text, null if none. */
	private View row(String text) {
		// The menu's rows are the children of its first child.
		ViewGroup items = (ViewGroup) ((ViewGroup) main.findViewById(R.id.right_menu)).getChildAt(0);
		for (int i = 0; i < items.getChildCount(); i++) {
			TextView t = (TextView) items.getChildAt(i).findViewById(R.id.right_menu_item_content);
			// contentEquals compares against the CharSequence the view holds, so a spanned text
			// still matches. Rows with no content text view are skipped.
			if (t != null && text.contentEquals(t.getText())) return items.getChildAt(i);
		}
		return null;
	}

	private TextView login() {
		return (TextView) main.findViewById(R.id.loginButton);
	}

	private static CustomWebView page(String title) throws Exception {
		ObveLiaBookDetailActivity a = (ObveLiaBookDetailActivity) AppHost.next(ObveLiaBookDetailActivity.class);
		assertEquals(title, a.getIntent().getStringExtra("contentname"));
		return (CustomWebView) a.findViewById(R.id.webView);
	}

	/** Confirms the latest dialog with its 确定 button. */
	private static void confirm(String message) throws Exception {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work the click posted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private void loginFromLoginPage() throws Exception {
		start();
		assertEquals("登录", login().getText());
		login().performClick();
		// DoTorsaRioLogin on the login page's web view sends the account. The test then waits for
		// the button to read 注销 and the page to finish.
		page("登录").DoTorsaRioLogin("13800000001", "pass1234");
		AppHost.waitFor(() -> "注销".contentEquals(login().getText()) && ObveLiaBookDetailActivity.bookDetailActivity.isFinishing());
		assertEquals("注销", login().getText());
		assertTrue(ObveLiaBookDetailActivity.bookDetailActivity.isFinishing());
	}

	@Test
	public void accountLoginThroughPluginLogin() throws Exception {
		loginFromLoginPage();
		assertEquals(BookServer.userIdOf("13800000001"), FrameworkInfo.pluginUserlID);
		// Under the server's default settings the change-password row stays absent.
		assertNull(row("修改密码"));
	}

	@Test
	public void accountLoginThroughCmccWhenServerBillsByCmcc() throws Exception {
		// supportFeeType 0 makes login go through CMCC as well, after which the change-password
		// row appears.
		BookServer.setting("supportFeeType", "0");
		loginFromLoginPage();
		assertTrue(FrameworkInfo.isCMCCLogined);
		assertNotNull(row("修改密码"));
	}

	@Test
	public void logoutReturnsToGuest() throws Exception {
		FrameworkInfo.msisdn = FrameworkInfo.userAccount = "13800000002";
		FrameworkInfo.userPassword = "read5678";
		// The user info is saved, then the in-memory state is cleared, so only the saved file can
		// log this user in on start.
		FrameworkInfo.saveUserInfo(RuntimeEnvironment.getApplication());
		FrameworkInfo.resetFrameworkInfo();
		start();
		assertEquals(BookServer.userIdOf("13800000002"), FrameworkInfo.pluginUserlID);
		login().performClick();
		confirm("确认注销？");
		// Right after confirming, the button reads 在线 and the relogin flag is stored. The login
		// screen then runs and finishes, leaving a guest.
		assertEquals("在线", login().getText());
		assertTrue(main.getSharedPreferences("relogin", Context.MODE_PRIVATE).getBoolean("relogin", false));
		android.app.Activity again = AppHost.next(ObveLiaLoginActivity.class);
		AppHost.waitFor(again::isFinishing);
		assertEquals("登录", login().getText()); // a guest again
		assertNotEquals(BookServer.userIdOf("13800000002"), FrameworkInfo.pluginUserlID);
	}

	@Test
	public void noImageModeIsSentAsNdHeader() throws Exception {
		start();
		row("无图模式").findViewById(R.id.no_image_mode).performClick();
		row("检查更新").performClick();
		// Waiting for Client-Agent ensures the update request has arrived before its nd header is
		// read.
		AppHost.waitFor(() -> BookServer.received("ajax/user/update.ajax", "Client-Agent") != null);
		assertEquals("1", BookServer.received("ajax/user/update.ajax", "nd"));
	}

	@Test
	public void checkUpdateSaysLatestThenOffersNewVersion() throws Exception {
		start();
		row("检查更新").performClick();
		AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您使用的已经是最新版本", ShadowToast.getTextOfLatestToast());
		// Changing clientVersion turns the second check from a toast into a dialog with the
		// server's message.
		BookServer.setting("clientVersion", "TORSARIO_Android_V2.00");
		row("检查更新").performClick();
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("New client available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void feedbackPageSendsFeedback() throws Exception {
		start();
		row("意见反馈").performClick();
		CustomWebView w = page("反馈");
		String form = shadowOf(w).getLastLoadedUrl();
		// Resetting the page to the feedback URL with a t query submits the text. The test then
		// waits for a different file to load.
		w.TorsaRioResetPage("0", com.talrevik.VersionInfo.PLUGIN_FEEDBACK_URL + "?t=Too%20slow");
		AppHost.waitFor(() -> !form.equals(shadowOf(w).getLastLoadedUrl()));
		// substring(7) drops the file URL prefix so the loaded page can be read from disk.
		String shown = new String(Files.readAllBytes(Paths.get(shadowOf(w).getLastLoadedUrl().substring(7))), "UTF-8");
		assertTrue(shown, shown.contains("feedback received"));
	}

	@Test
	public void exitAsksThenFinishesAndEndsProcess() throws Exception {
		start();
		row("退出").performClick();
		int[] status = { -1 };
		// This manager allows every permission but records the exit code and throws, so
		// System.exit becomes a catchable exception and the test can check status 0.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission p) {
			}

			public void checkExit(int s) {
				status[0] = s;
				throw new SecurityException();
			}
		});
		try {
			confirm("确认退出？");
		} catch (SecurityException expected) {
		} finally {
			// Cleared in finally, so later code runs without the manager.
			System.setSecurityManager(null);
		}
		assertEquals(0, status[0]);
		assertTrue(main.isFinishing());
	}
}
