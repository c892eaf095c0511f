/*
 * Overrides ScreenChanged with nothing, so sliding never notifies the main activity.
 */
package com.obvelia;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Top channel strip of the store: like HorizontalSlideTab, with the number of tabs per screen set
 * by the caller (possibly after setAdapter).
 */
public class HorizontalSlideTabOfStoreTop extends HorizontalSlideTab {

	public HorizontalSlideTabOfStoreTop(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * requestLayout reruns onMeasure, so existing tabs get the new width share.
	 */
	public void setOne_screen_item_count(int n) {
		oneScreenItemCount = n;
		requestLayout();
	}

	@Override
	protected void ScreenChanged(int index) {
	}
}
