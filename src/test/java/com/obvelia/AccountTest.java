/*
 * Drives the account pages through the web view bridge calls under Robolectric, with the server
 * rule serving the pages. start launches the app and returns the store web view. page waits for
 * the next started activity and builds it as a detail activity, consuming that intent, so each
 * call takes the next page in the order the pages were started. Tests call the bridge methods the
 * pages would call, then wait on login state, toasts or finishing flags, because that work
 * completes on other threads.
 */
package com.obvelia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.bookserver.BookServer;
import com.refreshview.PullToRefreshWebView;
import com.talrevik.FrameworkInfo;
import com.torsario.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Register, password change and partner login from the server's account pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Rule
	public final TestRule server = AppHost.server();
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the web view held by the main activity's pull-to-refresh container.
	 */
	private static CustomWebView start() throws Exception {
		AppHost.launch();
		ObveLiaMainActivity main = (ObveLiaMainActivity) AppHost.next(ObveLiaMainActivity.class);
		return ((PullToRefreshWebView) main.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
	}

	/** The next page the app opens, created as the system would. */
	private ActivityController<ObveLiaBookDetailActivity> page() throws Exception {
		// Polls until some activity has been started, then takes its intent; setup then runs the
		// new activity through create, start and resume.
		AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(ObveLiaBookDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	@Test
	public void smsRegistrationLogsInAsTheSendingNumber() throws Exception {
		// The registration sends an SMS, so the device gets a ready SIM first.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
		start().DoLogin();
		FrameworkInfo.imsi = "460001234567890";  // the SIM's, as the device reads it
		// The first page() call is the login page opened by DoLogin. The register page is opened
		// from it, and the second page() call picks that one up.
		page().get().webView.TorsaRioOpenNewPage("0", BookServer.BASE + "/interface/template/user/register.vhtml", "");
		ObveLiaBookDetailActivity reg = page().get();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// The log is cleared so that the wait below sees only the message this registration sends.
		sms.clearLastSentTextMessageParams();
		reg.webView.DoTorsaRioRegister("0", "", "sms12345", "10650000", "REG", "");
		AppHost.waitFor(() -> sms.getLastSentTextMessageParams() != null);
		assertEquals("10650000", sms.getLastSentTextMessageParams().getDestinationAddress());
		// The server is told the text arrived from 13900000009, and the assertions below expect
		// the app's number to become that sender.
		BookServer.sms("13900000009", sms.getLastSentTextMessageParams().getText());
		AppHost.waitFor(() -> FrameworkInfo.isLogined() && reg.isFinishing()); // logged in on the network thread, closed on the main one
		assertEquals("13900000009", FrameworkInfo.msisdn);
		assertTrue(reg.isFinishing());
	}

	@Test
	public void modifyPasswordPageChangesIt() throws Exception {
		BookServer.setting("supportFeeType", "0");
		start().DoLogin();
		ActivityController<ObveLiaBookDetailActivity> login = page();
		login.get().webView.DoTorsaRioLogin("13800000002", "read5678");
		AppHost.waitFor(FrameworkInfo::isLogined);
		// The login page's lifecycle is ended the way its own finish would end it.
		login.destroy(); // the page closed itself
		ObveLiaMainActivity.DoModifyPassword(); // right menu 修改密码
		ObveLiaBookDetailActivity p = page().get();
		// The new password comes first and the old one second; after the success toast, the stored
		// password is the new one.
		p.webView.DoTorsaRioModifyPassword("new12345", "read5678");
		AppHost.waitFor(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals("new12345", FrameworkInfo.userPassword);
		assertTrue(p.isFinishing());
	}

	@Test
	public void partnerLoginCancelledAtSignInStaysLoggedOut() throws Exception {
		// A package entry under this name goes into the shadow package manager before partner type
		// 1 is tried.
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(app.getPackageManager()).installPackage(qq);
		start().DoLogin();
		ObveLiaBookDetailActivity login = page().get();
		login.webView.PartnerAuth("1", ""); // QQ cancels, and frees the page for the next call
		// Idling the main looper runs the posted partner callbacks before the next call and before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();
		login.webView.PartnerAuth("2", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(login.getmSsoHandler()); // Weibo sign-in started, then cancelled
		// Both cancellations must leave no login, no partner user type and no newly started page.
		assertFalse(FrameworkInfo.isLogined());
		assertNull(FrameworkInfo.pluginUserType);
		assertNull(shadowOf(app).peekNextStartedActivity());
	}
}
