/*
 * Builds the main screen directly, without the login flow, after setting the static screen size,
 * login state and a two-level channel list. It then works the right menu and the bookshelf. pull()
 * replays one downward drag. The shelf test builds the main screen twice to check that the chosen
 * shelf style survives a new start.
 */
package com.obvelia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.torsario.AppHost;
import com.bookshelfpulldown.PullToChangeStyleListView;
import com.talrevik.FrameworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Jobs of the main screen's views: right menu, bookshelf style (store tabs, left menu, pull to refresh: StoreBrowseTest). */
@RunWith(RobolectricTestRunner.class)
public class StoreViewsTest {
	/**
	 * Child channel URLs are this prefix plus top index and child index, so the first top
	 * channel's second child ends in cid=01.
	 */
	private static final String URL = "http://127.0.0.1/page?cid=";

	/**
	 * All of these statics are set before the activity is built, which is when it reads them.
	 */
	private ObveLiaMainActivity start(boolean logined) throws Exception {
		AppHost.newProcess();
		ObveLiaGlobal.nPluginWidth = 480;
		ObveLiaGlobal.nPluginHeight = 800;
		FrameworkInfo.isLogined = logined;
		FrameworkInfo.loginType = FrameworkInfo.LOGIN_TYPE_GUEST;
		ArrayList<ObveLiaChannelData> top = new ArrayList<ObveLiaChannelData>();
		for (int i = 0; i < 2; i++) {
			ObveLiaChannelData c = new ObveLiaChannelData("top" + i, null);
			c.addChildChannel("a" + i, URL + i + "0");
			c.addChildChannel("b" + i, URL + i + "1");
			top.add(c);
		}
		ObveLiaMainActivity.storeTopChannelDatas = top;
		return Robolectric.buildActivity(ObveLiaMainActivity.class).setup().get();
	}

	private static void pull(View v) {
		// Press at y 10, drag through 300 to 1000 and release, all at x 50.
		int[][] events = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 300 },
				{ MotionEvent.ACTION_MOVE, 1000 }, { MotionEvent.ACTION_UP, 1000 } };
		for (int[] e : events) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
		}
	}

	@Test
	public void opensRightMenuItems() throws Exception {
		ObveLiaMainActivity a = start(true);
		// The scroll view's single child holds the left menu, the store and the right menu in
		// order.
		ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.myScrollView)).getChildAt(0);
		while (shadowOf(a).getNextStartedActivity() != null);
		// Activities started while the screen came up are drained first, so the next intent read
		// is the one this click starts; the version entry is second from last in the right menu.
		ViewGroup right = (ViewGroup) ((ViewGroup) strip.getChildAt(2)).getChildAt(0);
		right.getChildAt(right.getChildCount() - 2).performClick(); // 版本信息
		android.content.Intent about = shadowOf(a).getNextStartedActivity();
		assertEquals(ObveLiaAboutActivity.class.getName(), about.getComponent().getClassName());
		ObveLiaAboutActivity shown = Robolectric.buildActivity(ObveLiaAboutActivity.class, about).setup().get();
		assertEquals("版本 V1.10", ((android.widget.TextView) shown.findViewById(R.id.torsario_version)).getText().toString());
	}

	@Test
	public void pullingShelfDownSwitchesStyleAndKeepsIt() throws Exception {
		PullToChangeStyleListView shelf = (PullToChangeStyleListView) start(false).findViewById(R.id.bookshelfList);
		pull(shelf);
		// A long enough pull leaves the list in state 1, with the style buttons reachable.
		assertEquals(1, shelf.state);
		ListAdapter cover = shelf.getRefreshableView().getAdapter();
		shelf.getStyle_2_button().performClick();
		Class<?> list = shelf.getRefreshableView().getAdapter().getClass();
		// Choosing the second style must swap the adapter for one of another class.
		assertNotEquals(cover.getClass(), list);
		// A fresh main screen must come up with the adapter class chosen last time.
		shelf = (PullToChangeStyleListView) start(false).findViewById(R.id.bookshelfList);
		assertEquals(list, shelf.getRefreshableView().getAdapter().getClass());
	}
}
