package com.obvelia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObveLiaDialogTest {
	@Test
	public void waitDialogShowsProgressThenResult() {
		ObveLiaDialog dialog = new ObveLiaDialog(Robolectric.setupActivity(Activity.class));
		dialog.Update("正在加载，请稍候", true, true, false);
		dialog.show();
		assertEquals("正在加载，请稍候", ((TextView) dialog.findViewById(R.id.progressMessageView)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.progressBarLayout).getVisibility());

		dialog.Update("加载失败", false, true, false);
		assertEquals("加载失败", ((TextView) dialog.findViewById(R.id.resultMessageView)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.resultMessageView).getVisibility());
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.progressBarLayout).getVisibility());
	}
}
