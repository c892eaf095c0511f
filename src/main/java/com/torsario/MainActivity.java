package com.torsario;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.velvidex.R;
import com.obvelia.ObveLiaLoginActivity;

import java.lang.reflect.Field;

public class MainActivity extends Activity {
	protected LocalActivityManager mLocalActivityManager;
	Context othercontext;

	private static boolean mIsFirst = true;
	public static final String KEY_IS_FIRST = "KEY_IS_FIRST";
	SharedPreferences sp;

	@SuppressLint("WorldReadableFiles")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// 读取状态栏高度
		int statusBarHeight = 0;
		try {
			// Reads the status bar height through the internal R$dimen class; on any failure it
			// stays 0, so the full display height is passed on.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
		}

		WindowManager wManager = getWindowManager();

		int width = wManager.getDefaultDisplay().getWidth();
		// The plugin gets the height without the status bar, e.g. a 1920-pixel display with a
		// 72-pixel bar gives 1848.
		int height = wManager.getDefaultDisplay().getHeight() - statusBarHeight;

		Intent intent = new Intent(MainActivity.this,
				ObveLiaLoginActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("firstStart", true);
		intent.putExtra("width", width);
		intent.putExtra("Text", "");
		intent.putExtra("height", height);
		intent.putExtra("contentname", "");
		intent.putExtra("statusBarHeight", statusBarHeight);
		// 在本界面中嵌入插件登录界面
		mLocalActivityManager = new LocalActivityManager(this, true);
		// The manager must be dispatched its create before startActivity can host the embedded
		// login activity.
		mLocalActivityManager.dispatchCreate(null);
		Window window = mLocalActivityManager.startActivity("one", intent);
		View view = window.getDecorView();
		LinearLayout mBody = (LinearLayout) findViewById(R.id.layout1);
		// Must be set before isFirst(), which reads and writes these preferences.
		sp = this.getSharedPreferences("KEY_IS_FIRST", MODE_PRIVATE);

		boolean flag = isFirst();
		// 如果为首次启动就建立快捷方式
		if (flag) {
			ComponentName comp = new ComponentName(this.getPackageName(),
					"com.torsario.MainActivity");
			createShortcut(R.string.app_name, R.drawable.ic_launcher, new Intent(
					Intent.ACTION_MAIN).setComponent(comp));
		}
		mBody.addView(view);
	}

	private void createShortcut(int sName, int sIcon, Intent intent) {
		// 设置发送广播的Intent
		Intent shortCut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式的名称
		shortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources()
				.getString(sName));
		// 设置快捷方式的启动Intent
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Asks the launcher not to add a second copy of the shortcut.
		shortCut.putExtra("duplicate", false);
		// 关联程序的启动Intent
		shortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		// 快捷方式的图标
		ShortcutIconResource iconRes = ShortcutIconResource
				.fromContext(this, sIcon);
		shortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		sendBroadcast(shortCut);
	}

	/**
	 * 检查是否第一次启动
	 */
	private boolean isFirst() {
		// Once false, the static flag stays false for the life of the process and the preferences
		// are not read again.
		if (mIsFirst) {
			// On the first call ever the stored value is true; it is saved as false at once, yet
			// this call still returns true.
			boolean flag = sp.getBoolean(KEY_IS_FIRST, true);
			if (flag) {
				// 如果为true，则变成false
				sp.edit().putBoolean(KEY_IS_FIRST, false).commit();
			}
			// 记录到静态变量
			mIsFirst = flag;
		}
		return mIsFirst;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the menu is empty.
		return true;
	}
}
