/*
 * Builds a composite button from an inflated layout: a background image, an icon image, a label,
 * and a Button kept transparent that receives the touches. InitButton inflates the layout and must
 * run first. Until then the view fields are null, and the title, image and selection setters
 * change nothing on screen. The touch listener drives the look by selecting on press and
 * deselecting on release or cancel. It reports to the CustomButtonDelegate: SetButtonState on
 * press and on leaving without an action, and DoCustomButtonAction with the tag on a release
 * inside the button.
 */
package com.obvelia;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomButton extends FrameLayout {

	private Context context = null;
	/**
	 * Shown only during a press, and only when upHideBackImage is set; SetBackImage just stores
	 * it.
	 */
	private Drawable backImage = null;
	private Drawable buttonImageNormal = null; // 按钮图片普通状态
	private Drawable buttonImageSelected = null; // 按钮图片选中状态
	private int buttonTag = 0; // 按钮标记
	private Button clickButton = null; // 总是透明的按钮
	private TextView textView = null;
	private ImageView backImageView = null; // 背景图片视图
	private ImageView buttonImageView = null; // 按钮图片视图
	private Rect buttonRect = null; // 按钮区域，ACTION_UP时用来判断按键是否在按钮内弹起

	CustomButtonDelegate delegate = null;
	CustomButton thisInstance = null;

	/**
	 * Read through IsButtonSelected, which reports false until InitButton has found the click
	 * button.
	 */
	boolean isButtonSelected = false;
	boolean upHideBackImage = false; // 当弹起时隐藏背景图片
	int textNormalColor = Color.BLACK;
	int textSelectedColor = Color.BLACK;

	public CustomButton(Context theContext, AttributeSet attrs) {
		super(theContext, attrs);
		context = theContext;
		thisInstance = CustomButton.this;
	}

	public CustomButton(Context theContext) {
		super(theContext);
		context = theContext;
		thisInstance = CustomButton.this;
	}

	public void SetDelegate(CustomButtonDelegate theDelegate) {
		delegate = theDelegate;
	}

	/**
	 * With isInit, both the normal and the selected text colours become titleColor. A later press
	 * and release then keep the same colour until SetButtonTextColor changes them.
	 */
	public void SetTitle(String title, float titleSize, int titleColor,
			boolean isInit) {
		if (textView != null) {
			textView.setText(title);
			if (titleSize > 0)
				textView.setTextSize(titleSize);
			textView.setTextColor(titleColor);

			if (isInit) {
				textNormalColor = titleColor;
				textSelectedColor = titleColor;
			}
		}
	}

	public void SetBackImage(int drawableID) {
		Resources resources = context.getResources();
		backImage = resources.getDrawable(drawableID);
	}

	/**
	 * Stores the drawable for the given state. With isApply it is also shown at once, whatever the
	 * current selection is.
	 */
	public void SetButtonImage(int drawableID, boolean isSelected,
			boolean isApply) {
		Resources resources = context.getResources();
		Drawable image = resources.getDrawable(drawableID);
		if (isSelected)
			buttonImageSelected = image;
		else
			buttonImageNormal = image;

		if (isApply) {
			if (buttonImageView != null) {
				if (image != null)
					buttonImageView.setBackgroundDrawable(image);
			}
		}
	}

	/**
	 * A normal state without an image clears the icon to transparent. A selected state without one
	 * keeps whatever the icon already shows.
	 */
	public void SetButtonSelected(boolean isSelected) {
		if (clickButton != null)
			isButtonSelected = isSelected;

		if (buttonImageView != null) {
			if (isSelected) {
				if (buttonImageSelected != null) {
					buttonImageView
							.setBackgroundDrawable(buttonImageSelected);
				}
			} else {
				if (buttonImageNormal != null) {
					buttonImageView.setBackgroundDrawable(buttonImageNormal);
				} else {
					buttonImageView.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}

		if (textView != null) {
			if (isSelected)
				textView.setTextColor(textSelectedColor);
			else
				textView.setTextColor(textNormalColor);
		}
	}

	public void SetButtonTag(int tag) {
		buttonTag = tag;
	}
	
	public void SetButtonTextColor(int theTextNormalColor, int theTextSelectedColor) {
		textNormalColor = theTextNormalColor;
		textSelectedColor = theTextSelectedColor;
	}

	boolean IsButtonSelected() {
		return clickButton != null ? isButtonSelected : false;
	}

	public TextView GetTitleView() {
		return textView;
	}

	public Button GetButton() {
		return clickButton;
	}

	public ImageView getButtonImageView() {
		return buttonImageView;
	}

	@SuppressWarnings("static-access")
	public void InitButton(boolean isVertical, boolean isUpHideBackImage) {
		// Passing this FrameLayout with attach set to true puts the layout's views inside the
		// button, so the findViewById calls below search them.
		LayoutInflater inflater = LayoutInflater.from(context);
		if (isVertical)
			inflater.inflate(R.layout.custombuttonvertical, CustomButton.this,
					true);
		else
			inflater.inflate(R.layout.custombutton, CustomButton.this, true);
		
		upHideBackImage = isUpHideBackImage;

		backImageView = (ImageView) findViewById(R.id.backImageView);
		buttonImageView = (ImageView) findViewById(R.id.buttonImageView);
		textView = (TextView) findViewById(R.id.buttonTextView);
		clickButton = (Button) findViewById(R.id.clickButton);
		if (clickButton != null) {
			clickButton.setBackgroundColor(Color.TRANSPARENT);
			clickButton.setOnTouchListener(new Button.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent ev) {
					switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// The back image shows while pressed when a release hides it.
						if (upHideBackImage && backImageView != null) {
							backImageView.setBackgroundDrawable(backImage);
						}
						thisInstance.SetButtonSelected(true);
						if (delegate != null)
							delegate.SetButtonState(thisInstance, true);
						break;
					case MotionEvent.ACTION_UP:
						thisInstance.SetButtonSelected(false);

						// The hit rect is taken once, on the first release, and is reused for
						// every later release.
						if (buttonRect == null) {
							// 首次弹起时获取按钮区域
							buttonRect = new Rect();
							clickButton.getHitRect(buttonRect);
						}

						if (upHideBackImage) {
							if (backImageView != null) {
								backImageView.setBackgroundColor(Color.TRANSPARENT);
							}
						}

						// Touch coordinates are truncated to ints before the containment test.
						if (buttonRect.contains((int) ev.getX(),
								(int) ev.getY())) {
							if (delegate != null)
								delegate.DoCustomButtonAction(thisInstance,
										buttonTag);
						} else {
							if (delegate != null) {
								delegate.SetButtonState(thisInstance, false);
							}
						}

						break;
					case MotionEvent.ACTION_CANCEL:
						if (upHideBackImage) {
							if (backImageView != null) {
								backImageView.setBackgroundColor(Color.TRANSPARENT);
							}
						}
						thisInstance.SetButtonSelected(false);
						if (delegate != null) {
							delegate.SetButtonState(thisInstance, false);
						}
						break;
					}
					// Consuming every event stops the underlying Button from running its own press
					// and click handling, so all feedback comes from this listener.
					return true;
				}
			});
		}
	}

	interface CustomButtonDelegate {
		void DoCustomButtonAction(CustomButton button, int buttonTag);

		void SetButtonState(CustomButton button, boolean isPush);
	}

}
