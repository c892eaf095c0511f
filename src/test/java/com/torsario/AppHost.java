/*
 * Test helper that puts the app's statics back to a new process's values, grants the permissions
 * the app requests and launches MainActivity with a launcher intent. Robolectric only queues the
 * activities the app starts, so next takes each one off that queue in order and builds it itself.
 * waitFor is how time passes for the app: it sleeps so background threads can run, and it idles
 * the main looper so the work they posted runs too.
 */
package com.torsario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.bookserver.BookServer;
import com.obvelia.CustomWebView;
import com.obvelia.ObveLiaBaseActivity;
import com.obvelia.ObveLiaBookRead;
import com.obvelia.ObveLiaDialog;
import com.obvelia.ObveLiaGlobal;
import com.obvelia.ObveLiaMainActivity;
import com.obvelia.R;
import com.talrevik.FrameworkInfo;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Starts the app on Robolectric as a tap on the launcher would, and follows the screens it starts. */
public class AppHost {
	/** Runs the book server replacement around each test, afresh each time. */
	public static TestRule server() {
		// ExternalResource calls after in a finally block, so the server stops and forgets its
		// state even when a test fails.
		return new ExternalResource() {
			@Override
			protected void before() throws Throwable {
				BookServer.start();
			}

			@Override
			protected void after() {
				BookServer.stop();
			}
		};
	}

	/** The app's statics as a new process has them (its files stay), on a device with free storage. */
	public static void newProcess() throws Exception {
		ObveLiaGlobal.nScreenWidth = 0;
		ObveLiaGlobal.nPluginWidth = 0;
		FrameworkInfo.readPageParam = null;
		FrameworkInfo.resetFrameworkInfo();
		FrameworkInfo.resourceVersion = null;
		ObveLiaMainActivity.storeTopChannelDatas = null;
		ObveLiaMainActivity.mainActivity = null;
		ObveLiaBaseActivity.onlineBookmark = null;
		ObveLiaBookRead.orderState = 0;
		ReflectionHelpers.setStaticField(CustomWebView.class, "mProcess", null);
		ReflectionHelpers.setStaticField(MainActivity.class, "mIsFirst", true);
		// This registers 100000 blocks, all of them free and available. At ShadowStatFs's
		// 4096-byte block size that is about 410 MB.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
	}

	/** A tap on the launcher in a new process. */
	public static MainActivity launch() throws Exception {
		newProcess();
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric denies a permission until it is granted, so every permission the manifest
		// requests is granted here, before the launch.
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup takes the activity through create, start, postCreate, resume and visible, in that
		// order.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Waits for the next screen the app starts and creates it as the system would. */
	public static Activity next(Class<? extends Activity> type) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// Unlike peek, this removes the intent, so the next call waits for the screen after this
		// one. After a timeout the intent is null, and the check below fails with "started null".
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The message the app's latest dialog shows, "" when the latest dialog is none of the app's. */
	public static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof ObveLiaDialog ? ((TextView) d.findViewById(R.id.resultMessageView)).getText().toString() : "";
	}

	/**
	 * The condition is checked before each round, so one that already holds returns at once.
	 * Otherwise the loop runs at most 400 rounds of 25 ms, about 10 s, then returns without
	 * failing.
	 */
	public static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			// Tasks posted to the main looper run only when the test idles it. The sleep before
			// this gives background threads time to post them.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
