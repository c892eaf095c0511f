/*
 * setAdapter rebuilds every child on each call with a null convertView, so no view is reused;
 * width 0 with weight 1 lets LinearLayout split the width.
 */
package com.obvelia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * A row of the adapter's item views sharing the width evenly; child i is item i. The views come
 * from the delegate when one is set, else from the adapter.
 */
public class HorizontalSlideView extends LinearLayout {

	public interface HorizontalSlideViewDelegate {
		/**
		 * Receives the calling row and its adapter along with the usual getView arguments.
		 */
		View GetView(HorizontalSlideView slideView, Adapter adapter, int position, View convertView, ViewGroup parent);
	}

	private HorizontalSlideViewDelegate delegate = null;

	public HorizontalSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Set before setAdapter; a later change affects only the next rebuild.
	 */
	public void SetAdapterDelegate(HorizontalSlideViewDelegate d) {
		delegate = d;
	}

	public void setAdapter(Adapter a) {
		removeAllViews();
		for (int i = 0; i < a.getCount(); i++) {
			View v = delegate != null ? delegate.GetView(this, a, i, null, this) : a.getView(i, null, this);
			addView(v, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}
}
