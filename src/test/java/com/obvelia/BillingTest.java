/*
 * Exercises the purchase, recharge, side panel and menu page flows through the store web view's
 * bridge methods under Robolectric. Each test starts from a fresh process: the login activity on
 * first start leads to the main activity, whose web view logs in as 13800000001 before the test
 * runs. Results are read from AppHost's dialog message, toasts, the book server's record of
 * received requests, and the URLs the web views load. Every check waits first, because the answers
 * arrive on other threads.
 */
package com.obvelia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.bookserver.BookServer;
import com.refreshview.PullToRefreshWebView;
import com.talrevik.FrameworkInfo;
import com.talrevik.VersionInfo;
import com.torsario.AppHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Purchase, recharge, unfull panel, 我的 and help jobs, from the store page's bridge calls against the book server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	@Rule
	public final TestRule server = AppHost.server();
	private ObveLiaMainActivity main;
	private CustomWebView web;

	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
		Intent i = new Intent().putExtra("firstStart", true).putExtra("width", 480).putExtra("height", 800);
		Robolectric.buildActivity(ObveLiaLoginActivity.class, i).setup();
		main = (ObveLiaMainActivity) AppHost.next(ObveLiaMainActivity.class);
		web = ((PullToRefreshWebView) main.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
		web.DoTorsaRioLogin("13800000001", "pass1234");	// login page
		AppHost.waitFor(FrameworkInfo::isLogined);
	}

	private static String dialogText() throws Exception {
		// Returns the first non-empty dialog message once one is present.
		AppHost.waitFor(() -> !AppHost.dialogMessage().isEmpty());
		return AppHost.dialogMessage();
	}

	/** The server page a file:// URL holds, "" for any other URL. */
	private static String page(String url) {
		try {
			return new String(Files.readAllBytes(new File(url.substring(7)).toPath()), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static String toast(String expected) throws Exception {
		// Polls until the latest toast equals the expected text, then returns it so the assert
		// reads as a plain comparison.
		AppHost.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void purchasesEndUnpaid() throws Exception {
		web.PurchaseContent("10000001", "1", "");	// book detail page: Buy book
		// Both conditions are needed: the request must have reached the server, and the latest
		// dialog must no longer be showing once the answer is handled.
		AppHost.waitFor(() -> BookServer.received("ajax/boss/purchase.ajax", "Token") != null
				&& !ShadowDialog.getLatestDialog().isShowing());	// answered 1012, not enough balance
		assertNotNull(BookServer.received("ajax/boss/purchase.ajax", "Token"));
		// A null latest toast means no toast was shown at all during the purchase.
		assertNull(ShadowToast.getTextOfLatestToast());	// no "订购成功", nothing added to the shelf
		// Pay type 2 takes a nested order string: the escaped quotes make info a string of quoted
		// key=value pairs such as out_trade_no="T9".
		web.DoTorsaRioPay("2", "{\"info\":\"partner=\\\"1\\\"&out_trade_no=\\\"T9\\\"&total_fee=\\\"20\\\"\","
				+ "\"state\":\"2\",\"bookid\":\"10000001\",\"purchaseType\":\"1\"}");	// Alipay
		assertEquals("支付失败。订单支付失败", dialogText());
	}

	@Test
	public void rechargesEndUnpaid() throws Exception {
		// Each recharge path reports its own failure: types 4 and 6 through a dialog message,
		// DoTorsaRioCharge through a toast with an error code.
		web.DoTorsaRioPay("4", "{\"info\":\"out_trade_no=\\\"T8\\\"\"}");	// Alipay
		assertEquals("充值失败。订单支付失败", dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		web.DoTorsaRioPay("6", "{\"tradeNo\":\"T7\",\"billingId\":\"30000001\"}");	// MM
		assertEquals("充值失败。not paid", dialogText());
		web.DoTorsaRioCharge("T6", "10");	// XY pay
		assertEquals("充值失败，错误码-1", toast("充值失败，错误码-1"));
	}

	@Test
	public void failedCardRechargeStopsPolling() throws Exception {
		// Elapsed uptime is measured, so the test fails if the polling goes on after the failed
		// status.
		long start = SystemClock.uptimeMillis();
		web.DoTorsaRioPay("5", "{\"info\":\"tradeNo=T5&cardMoney=50&sn=123&password=456\"}");
		assertEquals("充值失败", toast("充值失败"));
		assertNotNull(BookServer.received("ajax/boss/szfPayStatus.ajax", "Token"));
		// The bound is 10 s: one 3 s wait fits under it, but ten more polls would not.
		assertTrue(SystemClock.uptimeMillis() - start < 10000);	// one 3 s wait, not ten more polls
	}

	@Test
	public void unfullPanelOpensAndCloses() throws Exception {
		// Asks for a 300 by 200 panel showing the help page. The scroll area's height is expected
		// to be 200 times SCALE_RATIO, cut to an int.
		web.TorsaRioOpenUnFullPage("300", "200", "1", "0", VersionInfo.PLUGIN_HELP_PAGE_URL, "p");
		ObveLiaUnFullActivity panel = (ObveLiaUnFullActivity) AppHost.next(ObveLiaUnFullActivity.class);
		ViewGroup.LayoutParams lp = panel.findViewById(R.id.contentScrollView).getLayoutParams();
		assertEquals((int) (200 * ObveLiaSkinManager.SCALE_RATIO), lp.height);
		assertTrue(page(shadowOf(panel.getWebView()).getLastLoadedUrl()).contains("<title>Help"));
		// The panel's button closes it.
		panel.findViewById(R.id.clickButton).performClick();
		assertTrue(panel.isFinishing());
	}

	@Test
	public void mineAndHelpPagesOpen() throws Exception {
		((ViewGroup) main.findViewById(R.id.HorizontalSlideTab1)).getChildAt(3).performClick();	// 我的
		AppHost.waitFor(() -> page(shadowOf(web).getLastLoadedUrl()).contains("<title>Mine"));
		assertTrue(page(shadowOf(web).getLastLoadedUrl()).contains("<h3>13800000001</h3>"));
		// The tab's page is recorded under the purchase record URL.
		assertEquals(VersionInfo.PLUGIN_PURCHASE_RECORD_URL, web.getCurrPageUrl());
		// help (128): no caller in the app issues it; sent as the other right-menu pages are
		com.talrevik.InterfaceRequest.PluginDownloadFile(ObveLiaMainActivity.mInterface, main, 128,
				VersionInfo.PLUGIN_HELP_PAGE_URL, null, ObveLiaGlobal.pageCachePath, ".cache", true, false, false);
		AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals("帮助", help.getStringExtra("contentname"));
		assertTrue(page(help.getStringExtra("contentfile")).contains("<title>Help"));
	}
}
