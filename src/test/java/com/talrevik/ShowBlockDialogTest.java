package com.talrevik;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShowBlockDialogTest {
	// The click is queued first; BlockThread's nested loop runs it while ShowBlockDialog waits.
	@Test
	public void returnsTheAnswerClicked() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new Handler(Looper.getMainLooper()).post(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
		assertEquals(1, FrameworkInfo.ShowBlockDialog(activity, 2));
	}
}
