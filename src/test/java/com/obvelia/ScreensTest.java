/*
 * Drives screens reached by explicit intent under Robolectric. Each test builds one activity or
 * dialog, acts on its views and checks the toasts, dialogs, started intents, SMS parts, socket
 * closes or downloaded files that result. setUp goes through the login activity into the main
 * activity. Tests then use that main activity as the owner of dialogs, the starter of the reader
 * and the receiver of the installer intent. Some tests change process-wide state such as the
 * default time zone, the security manager or static fields, and put it back or overwrite it
 * themselves.
 */
package com.obvelia;

import static org.junit.Assert.*;
import static com.torsario.AppHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.torsario.AppHost;
import com.bookserver.BookServer;
import com.talrevik.FrameworkInfo;
import com.talrevik.InterfaceRequest;
import com.talrevik.ServerInterface;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipFile;

/** The screens opened by explicit intent: about, more settings, recommend, card recharge, dialog, doodle, download dialog. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Rule
	public final TestRule server = AppHost.server();
	/**
	 * Main screen reached through the login flow; tests read the intents it starts and hand it to
	 * dialogs as their context.
	 */
	private ObveLiaMainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
		// A first start on a 480 by 800 screen; the login screen moves on by itself, so nothing is
		// clicked.
		Intent i = new Intent().putExtra("firstStart", true).putExtra("width", 480).putExtra("height", 800);
		ObveLiaLoginActivity login = Robolectric.buildActivity(ObveLiaLoginActivity.class, i).setup().get();
		// Login moves on asynchronously, so the test polls until it has started the next activity
		// before taking that intent.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		main = Robolectric.buildActivity(ObveLiaMainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/**
	 * setup() carries the activity through create, start, resume and visible, so its views are
	 * laid out and clickable; a null intent serves screens that need no extras.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Returns the most recent AlertDialog Robolectric recorded, so it is whichever dialog the last
	 * action opened, or null if none has been.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aboutShowsChannelIdAndSendsCallAndMail() {
		ObveLiaAboutActivity a = open(ObveLiaAboutActivity.class, null);
		a.findViewById(R.id.torsario_logo).performLongClick();
		assertEquals("渠道号:00000000", ShadowToast.getTextOfLatestToast());
		// The phone button first asks for confirmation; in this dialog the negative button is the
		// one that goes on to dial.
		a.findViewById(R.id.torsario_tel).performClick();
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs pending main-looper work so the click's follow-up reaches startActivity before the
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
		a.findViewById(R.id.torsario_email).performClick();	// no mail app: the chooser of SEND
		// The chooser wraps the SEND intent in EXTRA_INTENT, so the mail fields are read from the
		// inner intent.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "support@reader.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void moreSettingsAreSavedAndAppliedByTheReader() throws Exception {
		ObveLiaMoreSettingActivity s = open(ObveLiaMoreSettingActivity.class, null);
		s.findViewById(ObveLiaMoreSettingActivity.Time_3).performClick();
		s.findViewById(R.id.button_sound).performClick();
		s.findViewById(R.id.button_mode).performClick();
		FrameworkInfo.readPageParam = null;	// read back from the saved settings
		TimeZone zone = TimeZone.getDefault();
		// Whole hours since the epoch modulo 24 give the current UTC hour; at 05:40 UTC the offset
		// is (23 - 5) = 18 hours, which makes local time 23:40.
		int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
		TimeZone.setDefault(new java.util.SimpleTimeZone((23 - utcHour) * 3600000, "night"));	// 23 o'clock here
		try {
			// The bookshelf view is private to the main activity, so reflection reaches it to open
			// the first book as a tap would.
			Field f = ObveLiaMainActivity.class.getDeclaredField("bookShelfView");
			f.setAccessible(true);
			((ObveLiaBookShelfView) f.get(main)).itemClicked(0);
			ObveLiaBookRead r = open(ObveLiaBookRead.class, shadowOf(main).getNextStartedActivity());
			shadowOf(Looper.getMainLooper()).idle();
			TextView name = (TextView) r.findViewById(R.id.chapterName);
			assertEquals(0xFF4E4E4E, name.getCurrentTextColor());	// night colours
			// With the settings clicked above, two volume-down presses move the reader on to the
			// chapter named below; this reader's onKeyDown accepts a null event.
			r.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
			r.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
			assertEquals("Chapter 2 The Storm", name.getText().toString());
			// Reading starts with the screen kept on; the flag must be gone once three minutes of
			// main-looper time pass without input.
			int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			assertEquals(keepOn, r.getWindow().getAttributes().flags & keepOn);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
			assertEquals(0, r.getWindow().getAttributes().flags & keepOn);
		} finally {
			// Restored in finally so a failed assertion does not leave later tests in the shifted
			// zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void recommendSendsSmsToPickedNumber() {
		ObveLiaRecommendActivity a = open(ObveLiaRecommendActivity.class, null);
		// The phonebook button starts the number picker for a result; its intent is kept to send
		// the answer back.
		a.findViewById(R.id.phonebook).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// Registered before the picker is built, since the picker fills its list while being set
		// up.
		Robolectric.setupContentProvider(SelectUserNumberTest.Contacts.class, ContactsContract.AUTHORITY);
		SelectUserNumberActivity p = open(SelectUserNumberActivity.class, pick);
		((ListView) p.findViewById(R.id.userContatcsListView)).performItemClick(null, 1, 1);
		// Hands the picker's result back to the recommend screen as the answer to the kept
		// request, which sets the destination number.
		shadowOf(a).receiveResult(pick, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {	// the phone's SMS service: it divides a text
			public IBinder asBinder() { return new Binder(); }
		});
		a.findViewById(R.id.sendbtn).performClick();
		// The shadow keeps the parameters of the last multipart send made through the service
		// registered above.
		SmsManager sms = SmsManager.getDefault();
		assertEquals("13900000002", shadowOf(sms).getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals(Arrays.asList(((TextView) a.findViewById(R.id.recommendtextview1)).getText().toString()),
				shadowOf(sms).getLastSentMultipartTextMessageParams().getParts());
		// Twenty copies of a four-character phrase make 80 characters, more than the 70 one 16-bit
		// encoded message holds, so two parts must come out and join back to the whole text.
		String text = String.join("", Collections.nCopies(20, "好书推荐"));	// longer than one message
		((EditText) a.findViewById(R.id.recommendtext)).setText(text);
		a.findViewById(R.id.sendbtn).performClick();
		List<String> parts = shadowOf(sms).getLastSentMultipartTextMessageParams().getParts();
		assertEquals(2, parts.size());
		assertEquals(text, String.join("", parts));
	}

	@Test
	public void cardRechargeEndsUnpaid() throws Exception {
		Intent i = new Intent().putExtra("rechargeType", 1).putExtra("rechargeName", "Card").putExtra("contentID", "10000001");
		ObveLiaRechargeActivity a = open(ObveLiaRechargeActivity.class, i);
		// ids and values pair by index: amount, card value, serial number, password, card type.
		int[] ids = { R.id.paymoney, R.id.cardmoney, R.id.cardsn, R.id.cardpassword, R.id.cardtype };
		String[] values = { "5000", "50", "SN01", "PW01", "1" };
		for (int k = 0; k < ids.length; k++)
			((EditText) a.findViewById(ids[k])).setText(values[k]);
		// The recharge runs in the background, so the test waits for the result dialog instead of
		// reading it at once.
		a.findViewById(R.id.recharge).performClick();
		waitFor(() -> dialog() != null && dialog().isShowing());
		assertEquals("充值失败", shadowOf(dialog()).getMessage().toString());
		assertNotNull(BookServer.received("ajax/boss/szfPayStatus.ajax", "Client-Agent"));	// the order was polled
	}

	@Test
	public void dialogScreenShowsProgressAndCancelsItsRequestWhenClosed() throws Exception {
		// Port 0 picks a free loopback port; the connection is accepted below but never answered,
		// so the download stays pending.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ServerInterface request = new ServerInterface(main, main);
			InterfaceRequest.PluginDownloadFile(request, main, 0, "http://127.0.0.1:" + server.getLocalPort() + "/slow", null, null, null, false, false, false);
			Socket s = server.accept();	// the request waits for a reply
			// The dialog screen reads the request from this static field, which is how closing the
			// screen reaches the pending download.
			ObveLiaDialogActivity.theServerInterface = request;
			Intent i = new Intent().putExtra("messageText", "Loading").putExtra("showProgress", true).putExtra("unCancel", true);
			ActivityController<ObveLiaDialogActivity> c = Robolectric.buildActivity(ObveLiaDialogActivity.class, i).setup();
			ObveLiaDialogActivity a = c.get();
			assertEquals("Loading", ((TextView) a.findViewById(R.id.messageView)).getText().toString());
			assertEquals(View.VISIBLE, a.findViewById(R.id.progressBar).getVisibility());
			// The back press is consumed and the screen stays open, so only destroying it may end
			// the request.
			assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			c.pause().stop().destroy();
			// The timeout makes a connection that is never closed fail the test after five seconds
			// instead of hanging it.
			s.setSoTimeout(5000);
			while (s.getInputStream().read() != -1);	// closed by the client, else times out
		}
	}

	@Test
	public void doodleScreenShowsItsOverlay() {
		assertNotNull(open(ObveLiaDoodleActivity.class, null).findViewById(R.id.slidingLayout));
	}

	@Test
	public void downloadDialogFetchesFileAndOpensInstaller() throws Exception {
		SecurityManager sm = System.getSecurityManager();
		// Every check is allowed except exit, which the download flow reaches after handing over
		// the package; the SecurityException keeps the test JVM alive and signals that point.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {}
			public void checkExit(int status) { throw new SecurityException("exit"); }
		});
		ObveLiaGlobal.K_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath();	// a device with shared storage
		ObveLiaDownloadDialog d = new ObveLiaDownloadDialog(main);
		d.show();
		d.StartDownload("Downloading", BookServer.BASE + "/interface/apk/client.apk");
		boolean exited = false;
		try {
			// The condition never holds, so the wait can only end early through the
			// SecurityException from the app's exit; any other ending leaves exited false or
			// throws past the catch.
			waitFor(() -> false);
		} catch (SecurityException e) {
			exited = true;
		} finally {
			System.setSecurityManager(sm);
		}
		assertTrue(exited);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(main.getFilesDir(), "TORSARIO.apk");	// the app's own storage, not shared storage
		// The installer must be pointed at that file's URI.
		assertEquals(Uri.fromFile(apk), install.getData());
		try (ZipFile z = new ZipFile(apk)) {	// the server's package, whole
			// The manifest inside the downloaded package must equal the project's source manifest
			// byte for byte.
			assertArrayEquals(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")),
					z.getInputStream(z.getEntry("AndroidManifest.xml")).readAllBytes());
		}
	}

	@Test
	public void downloadDialogShowsFailureAndCanBeClosed() throws Exception {
		ObveLiaDownloadDialog d = new ObveLiaDownloadDialog(main);
		d.show();
		TextView m = (TextView) d.findViewById(R.id.messageView);
		new File(main.getFilesDir(), "TORSARIO.apk/x").mkdirs();	// the package file cannot be made
		d.StartDownload("Downloading", BookServer.BASE + "/interface/apk/none.apk");	// 404
		// Waits until the text leaves the starting message, which happens once the download has
		// ended one way or the other.
		waitFor(() -> !"Downloading".equals(m.getText().toString()));
		assertEquals("网络错误", m.getText().toString());
		// The server answers this time, but the file cannot be created because a directory holds
		// its name, so a different message is expected.
		d.StartDownload("Downloading", BookServer.BASE + "/interface/apk/client.apk");
		waitFor(() -> !"Downloading".equals(m.getText().toString()));
		assertEquals("下载失败", m.getText().toString());
		// A failed download must not open the installer.
		assertNull(shadowOf(main).getNextStartedActivity());
		// Both halves of a back press are sent, as a real key delivers them.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(d.isShowing());
	}
}
