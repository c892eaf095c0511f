/*
 * Stacks an inflated style bar above an InternalListView in a vertical LinearLayout, with the bar
 * hidden by a negative top margin equal to its height. onInterceptTouchEvent records the down
 * point and takes over the gesture once a vertical move passes the touch slop. onTouchEvent then
 * scrolls the whole layout by a clamped offset and sets state on release. The inner list's editing
 * flag switches both handlers off.
 */
package com.bookshelfpulldown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obvelia.R;

/**
 * The bookshelf list under a hidden style bar (bookshelf_style). Pulling the list down at its top
 * reveals the bar; on release it stays open (state 1) if pulled past half its height, else it
 * closes (state 0, scrollTo(0, 0)).
 */
public class PullToChangeStyleListView extends LinearLayout {
	public int state = 0;
	private InternalListView listView;
	private View styleBar;
	private int barHeight;
	private float downX, downY;
	private boolean pulling = false;

	public PullToChangeStyleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Measured with spec 0 (UNSPECIFIED) because no layout has run yet; the height is floored
		// at 1 so the margin and the half-height test never work with zero.
		styleBar = LayoutInflater.from(context).inflate(R.layout.bookshelf_style, this, false);
		styleBar.measure(0, 0);
		barHeight = Math.max(1, styleBar.getMeasuredHeight());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		// The negative margin places the bar above the top edge; scrollTo with a negative y later
		// brings it into view.
		lp.topMargin = -barHeight;
		addView(styleBar, lp);
		listView = new InternalListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public InternalListView getRefreshableView() {
		return listView;
	}

	public Button getStyle_1_button() {
		return (Button) styleBar.findViewById(R.id.style_1_btn);
	}

	public Button getStyle_2_button() {
		return (Button) styleBar.findViewById(R.id.style_2_btn);
	}

	private int offset(MotionEvent ev) {
		// The offset counts from where the gesture began: 0 when closed, barHeight when open.
		// Finger travel is halved and the result clamped to [0, barHeight]; e.g. barHeight 120,
		// open, finger moved up 100 px gives 120 + (-50) = 70.
		int base = state != 0 ? barHeight : 0;
		return Math.max(0, Math.min(barHeight, base + (int) (ev.getY() - downY) / 2));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			pulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !listView.editing) {
			float dy = ev.getY() - downY;
			boolean vertical = Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& Math.abs(dy) > Math.abs(ev.getX() - downX);
			// Down while the list is at its top, or up while the bar is open.
			pulling = vertical && (dy > 0 ? !listView.canScrollVertically(-1) : state != 0);
		}
		// Returning true takes the gesture from the list, and the framework sends its remaining
		// events to onTouchEvent.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While editing, returning false declines the events, so the bar stays where it is.
		if (listView.editing) {
			return false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			scrollTo(0, -offset(ev));
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// A release past half the bar opens it (barHeight 120 needs an offset above 60); the
			// layout then snaps to -barHeight or to 0.
			state = offset(ev) > barHeight / 2 ? 1 : 0;
			scrollTo(0, -state * barHeight);
			pulling = false;
		}
		return true;
	}
}
