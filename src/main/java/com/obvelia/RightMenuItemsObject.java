/*
 * Plain holder pairing the right menu's item views with their heights; the two arrays are set
 * separately, so nothing ties their lengths together.
 */
package com.obvelia;

import android.view.View;

/**
 * The right menu's item views and the height of each.
 */
public class RightMenuItemsObject {
	private View[] rightMenuItemViews;
	private int[] heights;

	public View[] getRightMenuItemViews() {
		return rightMenuItemViews;
	}

	public void setRightMenuItemViews(View[] v) {
		rightMenuItemViews = v;
	}

	public int[] getHeights() {
		return heights;
	}

	public void setHeights(int[] h) {
		heights = h;
	}
}
