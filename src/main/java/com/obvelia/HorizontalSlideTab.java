/*
 * onMeasure sets every child to width / oneScreenItemCount before the normal pass. The interceptor
 * claims horizontal moves past the touch slop only when the children outnumber one screen. A
 * release then moves firstIndex by one tab and scrolls to it. ScreenChanged forwards the index to
 * the main activity when ctx was set through setContex.
 */
package com.obvelia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Bottom channel strip: child i is the adapter's view i, each a fixed share of the width. With
 * more tabs than fit, a sideways drag slides it by one tab and reports the left-most visible tab.
 */
public class HorizontalSlideTab extends LinearLayout {
	private Context ctx = null;
	/**
	 * Tabs per screen, which the store-top subclass may change; values below 1 count as 1 in the
	 * width maths.
	 */
	protected int oneScreenItemCount = ObveLiaGlobal.CHANNEL_ITEMS_FOR_ONE_SCRENN;
	private int firstIndex = 0;
	private float downX;
	private boolean dragging = false;

	public HorizontalSlideTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setContex(Context c) {
		ctx = c;
	}

	public void setAdapter(BaseAdapter a) {
		removeAllViews();
		for (int i = 0; i < a.getCount(); i++) {
			// Width 0 is only a placeholder; onMeasure sets the real share before layout.
			addView(a.getView(i, null, this), new LayoutParams(0, LayoutParams.MATCH_PARENT));
		}
		// Returns to the first screen and reports index 0, since the new tab set may be shorter
		// than the old position.
		firstIndex = 0;
		scrollTo(0, 0);
		ScreenChanged(0);
	}

	protected void ScreenChanged(int index) {
		if (ctx instanceof ObveLiaMainActivity) {
			((ObveLiaMainActivity) ctx).currentScreenIndex(index);
		}
	}

	private int itemWidth() {
		return getWidth() / Math.max(1, oneScreenItemCount);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// e.g. a width of 720 with 5 tabs per screen gives 144 per tab.
		int w = MeasureSpec.getSize(widthMeasureSpec) / Math.max(1, oneScreenItemCount);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).getLayoutParams().width = w;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && getChildCount() > oneScreenItemCount
				&& Math.abs(ev.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && dragging) {
			int max = Math.max(0, getChildCount() - oneScreenItemCount);
			// One step per gesture whatever the distance: a left swipe adds 1, a right swipe
			// subtracts 1, clamped to [0, count - perScreen]; 8 tabs at 5 per screen allow 0..3.
			firstIndex = Math.max(0, Math.min(max, firstIndex + (ev.getX() < downX ? 1 : -1)));
			// Scrolls by whole tab widths so the left edge lines up with tab firstIndex.
			scrollTo(firstIndex * itemWidth(), 0);
			dragging = false;
			ScreenChanged(firstIndex);
		}
		// Consuming every event keeps the rest of a gesture that reached this view.
		return true;
	}
}
