/*
 * Starts the app through a login screen that forces both consent questions on, and answers each
 * question from a helper thread. It then checks the login state and the saved preferences each
 * answer leaves. The rounds share one preference file, so later rounds depend on what earlier
 * answers stored.
 */
package com.talrevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.torsario.AppHost;
import com.bookserver.BookServer;
import com.obvelia.ObveLiaLoginActivity;
import com.obvelia.ObveLiaMainActivity;
import com.obvelia.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The consent dialogs of the start (use network, send SMS), answered both ways through their callers. */
@RunWith(RobolectricTestRunner.class)
public class ShowBlockDialogTest {
	@Rule
	public final TestRule server = AppHost.server();
	private static final String NET = "需要使用网络";
	private static final String SMS = "需要发送一条短信";
	/**
	 * The app's preference file, where a confirmed question is stored as "0".
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TorsaRio", 0);

	/** The login screen of a build that asks both questions (R.string flags "1"). */
	public static class AskingLogin extends ObveLiaLoginActivity {
		/**
		 * Built once so every call returns the same wrapped resources.
		 */
		private Resources res;

		@Override
		public Resources getResources() {
			if (res == null) {
				Resources r = super.getResources();
				// Shares assets, metrics and configuration with the real resources; only the two
				// flags differ.
				res = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
					@Override
					public String getString(int id) {
						return id == R.string.showUseNetworkDialog || id == R.string.showSendSMSDialog ? "1" : super.getString(id);
					}
				};
			}
			return res;
		}
	}

	@Before
	public void setUp() throws Exception {
		BookServer.setting("supportFeeType", "0");	// the SMS question is for CMCC accounts
	}

	/** Answers the dialog whose message holds the text with a button, as the user would, from outside the blocked main thread. */
	private static void answer(String message, int button) {
		// Polls on its own thread so it can go on while the start runs, every 20 ms for up to 1000
		// tries, about 20 seconds.
		new Thread(() -> {
			for (int i = 0; i < 1000; i++) {
				AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
				if (d != null && d.isShowing() && shadowOf(d).getMessage().toString().contains(message)) {
					// The click itself is posted back to the main looper, where the dialog's views
					// belong.
					new Handler(Looper.getMainLooper()).post(() -> d.getButton(button).performClick());
					return;
				}
				try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			}
		}).start();
	}

	/** Starts the app afresh and returns once it has opened the main screen. */
	private static void start() throws Exception {
		AppHost.newProcess();
		Intent i = new Intent().putExtra("firstStart", true).putExtra("width", 480).putExtra("height", 800);
		AskingLogin login = Robolectric.buildActivity(AskingLogin.class, i).setup().get();
		// Up to 400 rounds, each advancing the main looper 100 ms and sleeping 20 ms of real time
		// so the answering thread can act: at most 40 simulated seconds.
		for (int n = 0; n < 400 && shadowOf(login).peekNextStartedActivity() == null; n++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));	// the network question waits 0.5 s
			Thread.sleep(20);
		}
		// Fails unless login has moved on to the main screen.
		assertEquals(ObveLiaMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachAnswerIsActedOnByItsCaller() throws Exception {
		answer(NET, AlertDialog.BUTTON_POSITIVE);	// 取消: straight to the main screen, offline
		start();
		// Declined: no login and nothing stored, so the question comes again on the next start.
		assertFalse(FrameworkInfo.isLogined);
		assertNull(prefs.getString("showUseNetworkDialog", null));

		answer(NET, AlertDialog.BUTTON_NEGATIVE);	// 确定: logs in, then asks about the SMS
		answer(SMS, AlertDialog.BUTTON_POSITIVE);	// 不发送
		start();
		assertTrue(FrameworkInfo.isLogined);
		// The confirmed network question is stored as "0"; the declined SMS question leaves no
		// entry.
		assertEquals("0", prefs.getString("showUseNetworkDialog", null));
		assertNull(prefs.getString("showSendSMSDialog", null));

		answer(SMS, AlertDialog.BUTTON_NEGATIVE);	// 确认; the network question is not asked again
		start();
		assertEquals("0", prefs.getString("showSendSMSDialog", null));
		// Confirming also sets the static flag the app reads, not only the stored preference.
		assertEquals(0, FrameworkInfo.showSendSMSDialog);
	}
}
