/*
 * A horizontal pager that places each child one view-width to the right of the last and pages by
 * scrolling its own content. Raw touches go through onTouchEvent, which sorts a gesture into a
 * tap, a next swipe or a previous swipe. Moves past the threshold are passed to the
 * GestureDetector, whose onScroll drags the content within bounds. On release, paging itself is
 * reported to ScrollToScreenCallback, which can also veto moves through CanScroll. scrollToScreen
 * jumps to a page through the Scroller, and computeScroll applies that offset on the next draw.
 */
package com.obvelia;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class PagesScrollView extends ViewGroup {
  
  /**
   * Horizontal distance in pixels a finger must move before a move counts as a swipe: 50 scaled by
   * SCALE_RATIO, so a ratio of 1.5 gives 75.
   */
  private static final int startScrollValue = (int) (50*ObveLiaSkinManager.SCALE_RATIO);
  
  private float touchBegin_x = 0;
  /**
   * 0 is idle, 1 is a touch not yet moved past the threshold (tap candidate), 2 is next, 3 is
   * previous; every ACTION_UP resets it to 0.
   */
  private int eventType = 0;
  private Scroller scroller = null;
  private GestureDetector gestureDetector = null;
  private int currentScreenIndex = 0;
  /**
   * Held until the next layout because page offsets need getWidth(), which is only known then;
   * values of 0 or below are ignored.
   */
  private int initScreenIndex = 0;
  /**
   * Set by the detector's long press so that the following ACTION_UP does no tap or swipe handling
   * and only clears it.
   */
  private boolean isLongPress = false;
  
  private ScrollToScreenCallback scrollToScreenCallback = null;
  
  public PagesScrollView(Context context) {
    super(context, null);
    
    initView(context);
  }
  
  /*
   * 设置初始屏索引
   */
  public void SetInitScreenIndex(int screenIndex) {
    initScreenIndex = screenIndex;
  }
  
  public int GetCurrScreenIndex() {
    return currentScreenIndex;
  }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    for(int i=0; i<getChildCount(); i++) {
      View child = getChildAt(i);
      child.setVisibility(VISIBLE);
      // Each child is measured exactly to this view's size and placed at x = i * width, so with
      // width 480 child 2 spans 960 to 1440.
      child.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
      child.layout(getWidth()*i, 0, getWidth()*(i+1), getHeight());
    }
    
    if (initScreenIndex > 0) {
      // The pending index is applied once, with no callback, and then cleared.
      scrollToScreen(initScreenIndex, false);
      initScreenIndex = 0;
    }
  }
  
  private void initView(Context context) {
    scroller = new Scroller(context);
    
    gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
      
      @Override
      public boolean onSingleTapUp(MotionEvent e) {

        return false;
      }
      
      @Override
      public void onShowPress(MotionEvent e) {
        
      }
      
      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        
        // distanceX is the previous x minus the current x, so a positive value means the finger
        // moved left, towards the next page. The direction is reported before any bounds check.
        if (distanceX > 0) {
          if (scrollToScreenCallback != null) {
            scrollToScreenCallback.ScrollCallback(currentScreenIndex, ScrollType.EScroll_Next);
          }
        } else if (distanceX < 0) {
          if (scrollToScreenCallback != null) {
            scrollToScreenCallback.ScrollCallback(currentScreenIndex, ScrollType.EScroll_Prev);
          }
        }
        
        // Dragging stays between 0 and width * (childCount - 1): with 3 children of width 480,
        // moving towards next is allowed while scrollX is below 960. Without a callback there is
        // no veto.
        if ((distanceX > 0 && getScrollX() < getWidth()*(getChildCount()-1)) 
            || (distanceX < 0 && getScrollX() > 0)) {

          if (scrollToScreenCallback != null) {
            if (scrollToScreenCallback.CanScroll(distanceX > 0 ? 
                ScrollType.EScroll_Next : ScrollType.EScroll_Prev)) {
              scrollBy((int) (distanceX), 0);
            }
          } else {
            scrollBy((int) (distanceX), 0);
          }
        }

        return true;
      }
      
      @Override
      public void onLongPress(MotionEvent e) {
        if (scrollToScreenCallback != null) {
          scrollToScreenCallback.LongPressed();
        }
        
        isLongPress = true;
      }
      
      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        return false;
      }
      
      @Override
      public boolean onDown(MotionEvent e) {

        return false;
      }
    });
  }
  
  public void scrollToScreen(int whichScreen, boolean callCallback) {
    if (whichScreen != currentScreenIndex) {
      // Focus is dropped only when it sits in the page being left.
      if (getFocusedChild() != null && getFocusedChild() == getChildAt(currentScreenIndex)) {
        getFocusedChild().clearFocus();
      }
    }
    
    // The delta is relative to the current scroll: with width 480, scrollX 500 and a target of 2,
    // delta is 460. whichScreen is not range-checked. The duration of 0 means the target is
    // reached at the first computeScroll.
    int delta = whichScreen*getWidth() - getScrollX();
    scroller.startScroll(getScrollX(), 0, delta, 0, 0);
    invalidate();
    
    // The index changes at once, before the scroll is drawn.
    currentScreenIndex = whichScreen;
    
    if (callCallback && scrollToScreenCallback != null) {
      scrollToScreenCallback.ScrollCallback(currentScreenIndex, ScrollType.EScroll_To);
    }
  }
  
  @Override
  public void computeScroll() {
    // The framework calls this on every draw. EScroll_End is therefore sent whenever a draw finds
    // the scroller finished, not just once per scroll.
    if (scroller.computeScrollOffset()) {
      scrollTo(scroller.getCurrX(), 0);
      
      postInvalidate();
    } else {
      if (scrollToScreenCallback != null) {
        scrollToScreenCallback.ScrollCallback(currentScreenIndex, ScrollType.EScroll_End);
      }
    }
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // False only for a move still inside the threshold; the detector does not see that event, and
    // the method returns false.
    boolean eventNeedProcess = true;
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      touchBegin_x = event.getX();
      eventType = 1;   //显示menu
      break;

    case MotionEvent.ACTION_MOVE:
      float x = event.getX();
      // A positive offset means the finger moved right, which selects the previous page. Once set,
      // 2 or 3 stays set even if the finger comes back inside the threshold.
      if (x - touchBegin_x > startScrollValue) {
        eventType = 3;  //prev
      } else if (x - touchBegin_x < -startScrollValue) {
        eventType = 2;  //next
      } else {
        eventNeedProcess = false;
      }
      break;

    case MotionEvent.ACTION_UP:
      
      if (!isLongPress) {
        if (eventType == 1) {
          x = event.getX();
          // A tap is split into thirds of nPluginWidth: with 480, x below 160 means previous, x
          // above 320 means next, and anything between shows the menu.
          if (x < ObveLiaGlobal.nPluginWidth / 3) {
            eventType = 3;  //prev
          } else if (x > ObveLiaGlobal.nPluginWidth - ObveLiaGlobal.nPluginWidth / 3) {
            eventType = 2;  //next
          } else {
            if (scrollToScreenCallback != null) 
              scrollToScreenCallback.ShowMenu();  //menu
          }
        }
        // The view does not move here; it only reports Next or Prev, then To, to the callback, and
        // only if CanScroll allows it.
        if (eventType == 2) {
          if (scrollToScreenCallback != null && scrollToScreenCallback.CanScroll(ScrollType.EScroll_Next)) {
            scrollToScreenCallback.ScrollCallback(currentScreenIndex, ScrollType.EScroll_Next);
            scrollToScreenCallback.ScrollCallback(currentScreenIndex, ScrollType.EScroll_To);
          }
        } else if (eventType == 3) {
          if (scrollToScreenCallback != null && scrollToScreenCallback.CanScroll(ScrollType.EScroll_Prev)) {
            scrollToScreenCallback.ScrollCallback(currentScreenIndex, ScrollType.EScroll_Prev);
            scrollToScreenCallback.ScrollCallback(currentScreenIndex, ScrollType.EScroll_To);
          }
        }
      } else {
        isLongPress = false;
      }
      
      eventType = 0;
      break;

    default:
      break;
    }
    
    if (eventNeedProcess) {
      gestureDetector.onTouchEvent(event);
    }
    
    return eventNeedProcess;
  }
  
  @SuppressWarnings("unused")
  private void snapToDestination() {
    final int screenWidth = getWidth();
    // Rounds to the nearest page: with scrollX 700 and width 480, (700 + 240) / 480 gives page 1.
    int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;
    scrollToScreen(whichScreen, true);
  }
  
  public void setScrollToScreenCallback(ScrollToScreenCallback scrollToScreenCallback) {
    this.scrollToScreenCallback = scrollToScreenCallback;
  }
  
  public static enum ScrollType {
    EScroll_None, EScroll_Prev, EScroll_Next, EScroll_To, EScroll_End,
  }
  
  /**
   * sourceScreenIndex is currentScreenIndex at the moment of the event, and CanScroll lets the
   * owner refuse a direction.
   */
  interface ScrollToScreenCallback {
    /*
     * 滚动处理
     */
    public void ScrollCallback(int sourceScreenIndex, ScrollType aScrollType);
    
    public boolean CanScroll(ScrollType aScrollType);
    
    public void LongPressed();
    
    public void ShowMenu();
  }

}
