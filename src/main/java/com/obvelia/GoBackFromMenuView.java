/*
 * Inflates a layout that holds a cover button and hands it out through getContentView; the View
 * itself draws nothing and only holds it. A tap on the cover button calls coverContentViewTouched,
 * but only when the given context is exactly ObveLiaMainActivity; any other context ignores it.
 */
package com.obvelia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

@SuppressLint("ViewConstructor")
public class GoBackFromMenuView extends View {
	
	private View contentView;
	
	@SuppressWarnings("deprecation")
	public GoBackFromMenuView(final Context context, int nWidth, int nHeight) {
		super(context);
		
		LayoutInflater flater =LayoutInflater.from(context);
		contentView = flater.inflate(R.layout.go_back_from_menu_view, null);
		// Only the root is disabled; the cover button inside still receives touches.
		contentView.setEnabled(false);		
		
		//设置view大小
		if (contentView!=null&&nWidth>0&&nHeight>0) {			
			// Inflated with a null root, the content view has no layout params of its own. So when
			// either size is not positive, it gets none until a container supplies them.
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
					nWidth, nHeight);
			contentView.setLayoutParams(param);	
		}
							
		Button button = (Button)contentView.findViewById(R.id.cover_button);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// An exact class match, so a subclass of ObveLiaMainActivity is ignored.
				if (context.getClass().equals(ObveLiaMainActivity.class)) {
					ObveLiaMainActivity obveLiaMainActivity = (ObveLiaMainActivity)context;
					obveLiaMainActivity.coverContentViewTouched();
				}
			}
		});
		
		// A tap calls coverContentViewTouched once, here on ACTION_UP: the release is consumed, so
		// onClick does not call it a second time.
		button.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					if (context.getClass().equals(ObveLiaMainActivity.class)) {
						ObveLiaMainActivity obveLiaMainActivity = (ObveLiaMainActivity)context;
						obveLiaMainActivity.coverContentViewTouched();
					}
					return true;
				} 
				// Returning false for other actions lets the button process the press itself.
				return false;
			}
		});
		
	}

	public View getContentView() {
		return contentView;
	}
}
