package com.obvelia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObveLiaTitleViewTest {
	@Test
	public void titleBarShowsTitleAndReportsTheTappedButton() {
		ObveLiaSkinManager.InitSkin(480, 800, 0, true);
		Activity activity = Robolectric.setupActivity(Activity.class);
		View screen = LayoutInflater.from(activity).inflate(R.layout.obvelia_view_usermodifypassword, null);
		ObveLiaTitleView title = (ObveLiaTitleView) screen.findViewById(R.id.titleView);
		final int[] tapped = {0};
		title.SetDelegate(new ObveLiaTitleView.ObveLiaTitleViewDelegate() {
			public void DoTitleViewAction(ObveLiaTitleView view, int buttonType) {
				tapped[0] = buttonType;
			}
		});
		title.SetTitle("修改密码", 0, 0, false);
		title.SetButtonResource(1, R.drawable.back, R.drawable.back_sel);

		title.GetButton(ObveLiaTitleView.ButtonType_Left).performClick();

		assertEquals(ObveLiaTitleView.ButtonType_Left, tapped[0]);
		assertEquals("修改密码", ((android.widget.TextView) screen.findViewById(R.id.titleNameTextView)).getText().toString());
	}
}
