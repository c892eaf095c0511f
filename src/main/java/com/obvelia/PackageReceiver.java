/*
 * A broadcast receiver that reacts to package removal by clearing the initialized flag in the
 * ResourceState preferences, so the resources count as not yet copied. Package additions are
 * received but ignored.
 */
package com.obvelia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PackageReceiver extends BroadcastReceiver {

	public static final String READING_HISTORY_KEY = "reading_history_key";
	public static final String READING_HISTORY = "reading_history";  
	public static final String Bookshelf_Style = "Bookshelf_Style";
	
    public static final String INITIALIZED = "initialized";
    public static final String ResourceState = "ResourceState";
    public static final String DoodleState = "DoodleState";
	
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			//安装包时不做处理
		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			//包被删除时把资源复制标志位置为未复制
			SharedPreferences resourcePrefs = context.getSharedPreferences(ResourceState, Activity.MODE_PRIVATE);
			// commit writes synchronously, so the flag is stored before onReceive returns.
			resourcePrefs.edit().putBoolean(INITIALIZED, false).commit();
		}
	}
}
