/*
 * Horizontal scroll container laid out as three panes: left menu, content and right menu. The user
 * cannot drag it, because both touch methods return false; it moves only through code such as
 * scrollTo. The view starts invisible. addAllSubViews adds the panes and then waits for the first
 * global layout, when the measured size is known, to give each pane its width and reveal the
 * content pane.
 */
package com.obvelia;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

public class SEEBHorizontalScrollView extends HorizontalScrollView {
	private SEEBHorizontalScrollView me;
	
	private View leftMenu;
	private View rightMenu;
	
	public SEEBHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public SEEBHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public SEEBHorizontalScrollView(Context context) {
		super(context);
		init(context);
	}
	
	void init(Context context) {
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		me = this;
		me.setVisibility(View.INVISIBLE);
	}
	
	//我们可以通过和父类不一样的返回值(这里可改成true)来截获此消息,所有子View不会收到事件
	@Override   
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Not consuming any touch means a drag never scrolls this view; only code moves it.
		return false;
	}

	/**
	 * Expects at least three children, with the first as the left menu and the third as the right
	 * menu, and a ViewGroup as this view's first child; the panes are added invisible so nothing
	 * shows before they are sized.
	 */
	public void addAllSubViews(View[] children, int leftMenuWidth, int rightMenuWidth) {
		this.leftMenu = children[0];
		this.rightMenu = children[2];
		ViewGroup parent = (ViewGroup) getChildAt(0);
		for (int i = 0; i < children.length; i++) {
			children[i].setVisibility(View.INVISIBLE);
			parent.addView(children[i]);
		}
		
		ViewTreeObserver.OnGlobalLayoutListener listener = new MyOnGlobalLayoutListener(parent, children, leftMenuWidth, rightMenuWidth);
		getViewTreeObserver().addOnGlobalLayoutListener(listener);
	}

	/**
	 * 初始化时，计算scrollview的宽高
	 * 
	 */
	class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		ViewGroup parent;
		View[] children;
		int leftMenuWidth = 0;
		int rightMenuWidth = 0;
		public MyOnGlobalLayoutListener(ViewGroup parent, View[] children, int leftMenuWidth, int rightMenuWidth) {
			super();
			this.parent = parent;
			this.children = children;
			this.leftMenuWidth = leftMenuWidth;
			this.rightMenuWidth = rightMenuWidth;
		}

		@Override
		public void onGlobalLayout() {
			// Removed first because re-adding the children triggers another layout, which would
			// otherwise run this listener again.
			me.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			parent.removeViewsInLayout(0, children.length);
	
			// viewGroup.addView()需要一个确定的宽高，根据HorizontalScrollView的宽高给每一个children指定大小.
			int w = me.getMeasuredWidth();
			int h = me.getMeasuredHeight();
			ObveLiaLogAndException.PrintLog("w=" + w + ", h=" + h);
	
			for (int i = 0; i < children.length; i++) {
				children[i].setVisibility(View.VISIBLE); //可见
				int childViewWidth;
				// Example: leftMenuWidth 200 and a measured width of 720 give pane widths of 200,
				// 720 and rightMenuWidth, so the content pane exactly fills the viewport.
				if (i == 0)
					childViewWidth = leftMenuWidth;
				else if (i == 1)
					childViewWidth = w;
				else
					childViewWidth = rightMenuWidth;
				int childViewHeight = h;
				parent.addView(children[i], childViewWidth, childViewHeight);
			}
	
			Handler mHandler = new Handler();
			// Posted so the scroll happens after the re-added children are laid out; scrolling to
			// x = leftMenuWidth (200 in the example) moves the left menu out of view and shows the
			// content pane.
			mHandler.post(new Runnable() {
				public void run() {
					me.scrollTo(leftMenuWidth, 0);
					me.setVisibility(View.VISIBLE);
					if (leftMenu != null)
						leftMenu.setVisibility(View.VISIBLE);
					if (rightMenu != null)
						rightMenu.setVisibility(View.VISIBLE);
				}
			});
		}
	}
}
