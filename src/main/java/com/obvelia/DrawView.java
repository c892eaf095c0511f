/*
 * A plain view that hands its drawing to a DrawViewDelegate. The delegate receives the canvas, a
 * shared anti-aliased Paint and any user object the caller has set.
 */
package com.obvelia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DrawView extends View {

	private Context context = null;
	private DrawViewDelegate delegate = null;
	/**
	 * Created once and passed to every OnDraw call, so any settings the delegate changes carry
	 * over into the next draw.
	 */
	private Paint paint = null;
	
	private Object userData = null;
	
	/**
	 * As the two-argument constructor with no attributes, so the delegate gets a Paint here too.
	 */
	public DrawView(Context theContext) {
		this(theContext, null);
	}

	public DrawView(Context theContext, AttributeSet attrs) {
		super(theContext, attrs);
		context = theContext;
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	public void SetDelegate(DrawViewDelegate theDelegate) {
		
		delegate = theDelegate;
	}
	
	public void SetUserData(Object theUserData) {
		
		userData = theUserData;
	}
	
	public Object getUserData() {
		return userData;
	}
	
	interface DrawViewDelegate {
		
		public void OnDraw(DrawView thisView, Canvas canvas, Paint paint, Object userData);
	}
	
	/**
	 * With no delegate, only the base View drawing happens.
	 */
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		if (delegate != null) {
			
			delegate.OnDraw(this, canvas, paint, userData);
		}
	}
}
