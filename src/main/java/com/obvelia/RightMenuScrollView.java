/*
 * Fills the right menu's scroll content with item views at fixed sizes.
 */
package com.obvelia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Right menu: a vertical ScrollView whose single child (from the layout) holds the menu items,
 * item i being heights[i] high.
 */
public class RightMenuScrollView extends ScrollView {

	public RightMenuScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Appends each item to the first child at the given width; heights needs at least items.length
	 * entries, and the first child must be a ViewGroup.
	 */
	public void addAllSubViews(View[] items, int[] heights, int width) {
		ViewGroup group = (ViewGroup) getChildAt(0);
		for (int i = 0; i < items.length; i++) {
			group.addView(items[i], new LinearLayout.LayoutParams(width, heights[i]));
		}
	}
}
