/*
 * Minimal activity that removes the title bar and shows the doodle_view layout; all other
 * behaviour comes from ObveLiaBaseActivity.
 */
package com.obvelia;

import android.os.Bundle;
import android.view.Window;

public class ObveLiaDoodleActivity extends ObveLiaBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//去除标题，注意，需要在设置contentView前调用
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.doodle_view);
	}
}
