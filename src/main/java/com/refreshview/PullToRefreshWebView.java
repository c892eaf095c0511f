/*
 * Wraps a web view under a header that is laid out with a negative top margin equal to its own
 * height, so the header sits hidden above the page. onInterceptTouchEvent decides for each gesture
 * whether a move is a downward pull. Once it returns true, the rest of the gesture goes to
 * onTouchEvent, which moves the header by half the finger distance and refreshes the page on a
 * release past the header's height. downX, downY and pulling are shared by the two handlers and
 * are reset on every ACTION_DOWN.
 */
package com.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvelia.CustomWebView;
import com.obvelia.R;

/**
 * Holds the store's CustomWebView under a pull header. A downward pull while the page is at its
 * top shows the header; released past the header's height it refreshes the page. Sideways moves
 * stay with the web view.
 */
public class PullToRefreshWebView extends LinearLayout {
	private CustomWebView webView;
	private View header;
	private TextView headerText;
	private ImageView headerImage;
	private int headerHeight;
	private float downX, downY;
	private boolean pulling = false;

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		header.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.GONE);
		header.measure(0, 0);
		// The height is at least 1, because with a height of 0 any release, even at distance 0,
		// would count as past the header.
		headerHeight = Math.max(1, header.getMeasuredHeight());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = -headerHeight;
		addView(header, lp);
		webView = new CustomWebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public CustomWebView getRefreshableView() {
		return webView;
	}

	private void setPull(int distance) {
		((LayoutParams) header.getLayoutParams()).topMargin = distance - headerHeight;
		boolean release = distance >= headerHeight;
		headerText.setText(release ? "松开刷新" : "下拉刷新");
		headerImage.setImageResource(release ? R.drawable.pulltorefresh_up_arrow : R.drawable.pulltorefresh_down_arrow);
		// The margin change takes effect only after a new layout pass.
		header.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			pulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && webView.getScrollY() == 0) {
			float dy = ev.getY() - downY;
			// Only when the page is at its top: the drag must go down by more than the touch slop
			// and by more than it goes sideways, so sideways swipes stay with the web view.
			pulling = dy > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dy > Math.abs(ev.getX() - downX);
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The distance is half the finger travel and never negative, and the cast comes before the
		// division. For example, a 241.6 px drag gives 241 / 2 = 120, which is past a 60 px
		// header.
		int distance = Math.max(0, (int) (ev.getY() - downY) / 2);
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			setPull(distance);
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			setPull(0);
			// The refresh runs only on a real lift, never on a cancel, and only if the page is
			// still scrolled to its top.
			if (ev.getAction() == MotionEvent.ACTION_UP && distance >= headerHeight && webView.getScrollY() == 0) {
				webView.Refresh(true, false);
			}
			pulling = false;
		}
		return true;
	}
}
