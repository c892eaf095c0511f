/*
 * A button with two states, on and off. Each state has its own background drawable and is recorded
 * in buttonStatus.
 */
package com.obvelia;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.Button;

public class OnOffButton extends Button {
	private Context _context = null;
	/**
	 * 0 is off and 1 is on. A new button counts as off, although no background is set until one of
	 * the setters runs.
	 */
	private int buttonStatus = 0;
	
	public OnOffButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
	}

	public OnOffButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
	}

	public OnOffButton(Context context) {		
		super(context);
		_context = context;
	}	

	public void setButtonOn() {		
		Resources resources = _context.getResources();
		buttonStatus = 1;
		this.setBackgroundDrawable(resources.getDrawable(R.drawable.button_on));
	}
	
	public void setButtonOff() {
		buttonStatus = 0;
		Resources resources = _context.getResources();
		this.setBackgroundDrawable(resources.getDrawable(R.drawable.button_off));
	}	
	
	public boolean isOff() {		
		return buttonStatus == 0 ? true : false;
	}	
}
