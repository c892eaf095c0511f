/*
 * Builds a title bar by inflating its layout into itself, then gives the title text a shadow and
 * the skin's font size. When the left and right buttons exist it hooks them to the delegate and to
 * a press effect. SetButtonResource must be called before a button is touched, because the touch
 * listeners only swap between the two drawables it stores. Callers then tune the bar with SetTitle
 * and SetButtonVisible, or reach the widgets through GetTitleView and GetButton.
 */
package com.obvelia;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar with optional left and right buttons. It inflates obvelia_title_view into itself
 * and reports each button tap to the delegate as ButtonType_Left (1) or ButtonType_Right (2).
 */
public class ObveLiaTitleView extends RelativeLayout {
	private Context context = null;
	private TextView titleTextView = null;
	
	private Button leftButton = null;
	/**
	 * Normal and pressed backgrounds for each button. They stay null until SetButtonResource loads
	 * them, and the touch listeners swap them in on press and release.
	 */
	private Drawable leftButtonNormal = null;
	private Drawable leftButtonSelected = null;
	private Button rightButton = null;
	private Drawable rightButtonNormal = null;
	private Drawable rightButtonSelected = null;
	
	/**
	 * Type codes accepted by SetButtonResource, SetButtonVisible and GetButton, and passed to the
	 * delegate. Any other value matches no switch case, so those methods do nothing or return
	 * null.
	 */
	public static final int ButtonType_Left = 1;
	public static final int ButtonType_Right = 2;
	
	interface ObveLiaTitleViewDelegate {
		public void DoTitleViewAction(ObveLiaTitleView titleView, int buttonType);
	}
	ObveLiaTitleViewDelegate delegate = null;	
	
	/**
	 * Holds the view itself so the anonymous listeners, where this means the listener, can pass
	 * the title bar to the delegate.
	 */
	ObveLiaTitleView thisInstance = null;
	
	public ObveLiaTitleView(Context theContext) {
		super(theContext);
		
		InitView(theContext);
	}
	
	public ObveLiaTitleView(Context theContext, AttributeSet attrs) {
		super(theContext, attrs);
		
		InitView(theContext);
	}
	
	public void SetDelegate(ObveLiaTitleViewDelegate theDelegate) {
		this.delegate = theDelegate;
	}
	
	/**
	 * The skin font height is applied on every call, and only when isInit is true can a positive
	 * titleSize override it and titleColor take effect. For example, SetTitle("x", 0, 0, false)
	 * gives the skin size and keeps the current colour, and SetTitle("x", 18, Color.WHITE, true)
	 * gives size 18 in white.
	 */
	public void SetTitle(String title, int titleSize, int titleColor, boolean isInit) {
		if (titleTextView != null) {
			titleTextView.setText(title);
			titleTextView.setTextSize(ObveLiaSkinManager.currSkinInfo.MainActivity_Store_Top_Channel_FontHeight);
			
			if (isInit) {
				if (titleSize > 0) {
					titleTextView.setTextSize(titleSize);
				}
				titleTextView.setTextColor(titleColor);
			}
		}
	}
	
	/**
	 * Loads both drawables for the chosen button and shows the normal one at once if that button
	 * was found in the layout.
	 */
	public void SetButtonResource(int type, int normalImageID, int selectedImageID) {
		Resources resources = context.getResources();
		
		switch (type) {
			case ButtonType_Left:
				this.leftButtonNormal = resources.getDrawable(normalImageID);
				this.leftButtonSelected = resources.getDrawable(selectedImageID);
				
				if ((this.leftButton != null) && (this.leftButtonNormal != null)) {
					this.leftButton.setBackgroundDrawable(this.leftButtonNormal);
				}
				break;
			case ButtonType_Right:
				this.rightButtonNormal = resources.getDrawable(normalImageID);
				this.rightButtonSelected = resources.getDrawable(selectedImageID);
				
				if ((this.rightButton != null) && (this.rightButtonNormal != null)) {
					this.rightButton.setBackgroundDrawable(this.rightButtonNormal);
				}
				break;
		}
	}
	
	public void SetButtonVisible(int type, boolean isVisible) {
		switch (type) {
			case ButtonType_Left:
				if (this.leftButton != null) {
					if (isVisible) {
						this.leftButton.setVisibility(View.VISIBLE);
					} else {
						// INVISIBLE rather than GONE, so the hidden button keeps its space and the
						// rest of the bar does not shift.
						this.leftButton.setVisibility(View.INVISIBLE);
					}
				}
				break;
			case ButtonType_Right:
				if (this.rightButton != null) {
					if (isVisible) {
						this.rightButton.setVisibility(View.VISIBLE);
					} else {
						this.rightButton.setVisibility(View.INVISIBLE);
					}
				}
				break;
		}
	}
	
	public TextView GetTitleView() {
		return this.titleTextView;
	}
	
	/**
	 * Returns null for an unknown type, or when the layout has no such button.
	 */
	public Button GetButton(int type) {
		Button button = null;
		
		switch (type) {
			case ButtonType_Left:
				button = this.leftButton;
				break;
			case ButtonType_Right:
				button = this.rightButton;
				break;
		}
		
		return button;
	}
	
	/**
	 * Shared by both constructors. Inflating with attachToRoot true makes the layout's children
	 * children of this view, which is why this.findViewById finds them. The title text view is
	 * used without a null check, so the layout must contain titleNameTextView.
	 */
	private void InitView(Context theContext) {
		this.context = theContext;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		inflater.inflate(R.layout.obvelia_title_view, this, true);
		
		this.thisInstance = this;
		
		this.titleTextView = (TextView) this.findViewById(R.id.titleNameTextView);
		// Shadow radius 3, shifted one pixel up, black at alpha 75 of 255.
		this.titleTextView.setShadowLayer(3, 0.0f, -1.0f, Color.argb(75, 0, 0, 0));
		this.titleTextView.setTextSize(ObveLiaSkinManager.currSkinInfo.MainActivity_Store_Top_Channel_FontHeight);
		
		this.leftButton = (Button) this.findViewById(R.id.leftButton);
		if (this.leftButton != null) {
			this.leftButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (delegate != null) {
						delegate.DoTitleViewAction(thisInstance, ButtonType_Left);
					}
				}
			});
			
			// Returns false so the event still reaches the click listener. The pressed image shows
			// on ACTION_DOWN and the normal image comes back on UP or CANCEL.
			this.leftButton.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent ev) {
					if (ev.getAction() == MotionEvent.ACTION_DOWN) {
						leftButton.setBackgroundDrawable(leftButtonSelected);
					} else if (ev.getAction() == MotionEvent.ACTION_UP) {
						leftButton.setBackgroundDrawable(leftButtonNormal);
					} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
						leftButton.setBackgroundDrawable(leftButtonNormal);
					}
					return false;
				}
			});
		}
		
		this.rightButton = (Button) this.findViewById(R.id.rightButton);
		if (this.rightButton != null) {
			this.rightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (delegate != null) {
						delegate.DoTitleViewAction(thisInstance, ButtonType_Right);
					}
				}
			});
			
			this.rightButton.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent ev) {
					if (ev.getAction() == MotionEvent.ACTION_DOWN) {
						rightButton.setBackgroundDrawable(rightButtonSelected);
					} else if (ev.getAction() == MotionEvent.ACTION_UP) {
						rightButton.setBackgroundDrawable(rightButtonNormal);
					} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
						rightButton.setBackgroundDrawable(rightButtonNormal);
					}
					return false;
				}
			});
		}
	}
	
}
