/*
 * Prints what a user would see after launch, on a fixed 360 by 640 dp screen at xhdpi (two pixels
 * per dp), so the text and the size of the screenshot do not depend on the machine.
 */
package com.torsario;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bookserver.BookServer;
import com.obvelia.ObveLiaMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): starts the book server replacement, launches the app on
 * Robolectric, prints the screen it reached with its visible text and, in native graphics mode
 * (set by the pom on Linux x86_64), saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
	@Test
	public void start() throws Exception {
		BookServer.start();
		AppHost.launch();
		Activity screen = AppHost.next(ObveLiaMainActivity.class);
		// A condition that never holds makes waitFor run all of its rounds, about 10 s. Pages and
		// posted work have settled by the time the text is read.
		AppHost.waitFor(() -> false);
		View root = screen.getWindow().getDecorView();
		StringBuilder text = new StringBuilder();
		collect(root, text);
		System.out.println("Screen: " + screen.getClass().getName() + "\nVisible text:" + text);
		BookServer.stop();
		// An unset property or any other mode gives false here, so only a native-graphics run
		// draws the view.
		if (!GraphicsMode.Mode.NATIVE.name().equals(System.getProperty("robolectric.graphicsMode"))) {
			System.out.println("Screenshot: not taken, it needs Robolectric's native graphics (Linux x86_64)");
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// If the screenshot property is unset, the path is null and FileOutputStream throws
		// NullPointerException.
		String file = System.getProperty("screenshot");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file);
	}

	/**
	 * Walks the views depth-first, in child order. An invisible or gone view hides its whole
	 * subtree, and each non-empty TextView, buttons included, adds one indented line.
	 */
	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
