/*
 * Exercises PushService and the app's package receivers, using PushServer or a socket the test
 * opens itself. The push test starts the app, runs the service from the intent the app started,
 * and waits for a connected user. It sends one semicolon-separated line and follows the
 * notification through the login screen to the book detail page, then checks that the reader
 * thread ends when the server stops. The other tests cover the echo of a receiveBack line with no
 * user file, and a package removal that makes the next start unpack resources again.
 */
package com.obvelia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.ResolveInfo;

import com.bookserver.BookServer;
import com.bookserver.PushServer;
import com.torsario.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/** Push notifications and the package receiver, from a start through the host. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@Rule
	public final TestRule server = AppHost.server();
	private final Application app = RuntimeEnvironment.getApplication();

	private static ObveLiaMainActivity start() throws Exception {
		AppHost.launch();
		return (ObveLiaMainActivity) AppHost.next(ObveLiaMainActivity.class);
	}

	private static boolean pushThreadAlive() {
		// True if any thread the JVM reports is a PushService.pushThread.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof PushService.pushThread);
	}

	@Test
	public void pushedLineBecomesNotificationThatOpensItsPage() throws Exception {
		ObveLiaMainActivity main = start();
		// Robolectric only records the service start the app requested. The service is then
		// created and given a start command by hand, with flags 0 and start id 1.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(PushService.class, service).create().startCommand(0, 1);
		AppHost.waitFor(() -> !PushServer.connectedUsers().isEmpty());
		String page = BookServer.BASE + "/interface/template/content/book_detail.vhtml?bookid=10000001";
		// send returns how many clients got the line. Exactly one must receive it, with the page
		// URL and book id as its last fields.
		assertEquals(1, PushServer.send("2;Harbour;New chapter;" + page + ";10000001"));
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		AppHost.waitFor(() -> shadowOf(nm).size() > 0);
		assertEquals("New chapter", shadowOf(nm).getAllNotifications().get(0).tickerText);
		shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
		// The notification opens the login screen first. Only after it finishes and main resumes
		// does the detail page follow.
		ObveLiaLoginActivity login = (ObveLiaLoginActivity) AppHost.next(ObveLiaLoginActivity.class);
		AppHost.waitFor(login::isFinishing);
		main.onPause(); // the login screen covered it and is gone
		main.onResume();
		ObveLiaBookDetailActivity detail = (ObveLiaBookDetailActivity) AppHost.next(ObveLiaBookDetailActivity.class);
		// The page is requested by id=10000001, although the pushed URL used bookid.
		assertEquals(BookServer.BASE + "/interface/template/content/book_detail.vhtml?id=10000001", detail.webView.getCurrPageUrl());
		String file = shadowOf(detail.webView).getLastLoadedUrl();
		// The web view was given a file URL, and the page text is read back from that path.
		assertTrue(new String(Files.readAllBytes(new File(Uri.parse(file).getPath()).toPath()), "UTF-8").contains("The Quiet Harbour"));
		PushServer.stop(); // the server closes the connection: the reader thread ends
		// Waits up to 100 × 20 ms for the thread to end.
		for (int i = 0; i < 100 && pushThreadAlive(); i++) Thread.sleep(20);
		assertFalse(pushThreadAlive());
	}

	@Test
	public void receiveBackIsEchoedWithoutUserFile() throws Exception {
		PushServer.stop();	// a server of the test's own: the client sends no id line
		// Binds the push port on loopback with a backlog of one, so the service created below
		// connects here.
		try (ServerSocket server = new ServerSocket(PushServer.PORT, 1, InetAddress.getByName("127.0.0.1"))) {
			new File(app.getFilesDir(), "userinfo.data").delete();
			Robolectric.buildService(PushService.class).create();
			Socket s = server.accept();
			// A five-second read timeout keeps the test from hanging if no echo arrives.
			s.setSoTimeout(5000);
			new PrintWriter(s.getOutputStream(), true).println("receiveBack1");
			assertEquals("receiveBack1", new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine());
		}
	}

	@Test
	public void removedPackageMakesNextStartUnpackResources() throws Exception {
		start();
		File page = new File(app.getFilesDir(), "resources/initpage.htm");
		// One unpacked file is deleted, so its return after the next start shows the resources
		// were unpacked again.
		page.delete();
		// delivered to the manifest's receivers as the system does (Robolectric's sendBroadcast drops their data scheme)
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other"));
		// Each receiver the manifest registers for this intent is created by class name and called
		// directly.
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(removed, 0))
			((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, removed);
		start();
		assertTrue(page.exists());
	}
}
