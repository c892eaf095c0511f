/*
 * Draws one page of pre-laid-out text lines using the shared Paint from SEEBReadPageGlobalParam,
 * and sizes itself to that object's view width and height. The line list is supplied from outside
 * through SetStringLines and is only read here.
 */
package com.obvelia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.dorletix.ReadTextLine;
import com.dorletix.ReadTextWord;

import java.util.Vector;

public class SEEBPageView extends View {
	private SEEBReadPageGlobalParam readPageParam = null;
	private Vector<ReadTextLine> mStringLines = null;

	public SEEBPageView(Context context, SEEBReadPageGlobalParam theReadParam) {
		super(context, null);
		readPageParam = theReadParam;
	}

	public void SetStringLines(Vector<ReadTextLine> theStringLines) {
		this.mStringLines = theStringLines;
	}

	public Vector<ReadTextLine> GetStringLines() {
		return mStringLines;
	}

	public boolean HasData() {
		if (mStringLines != null && mStringLines.size() > 0)
			return true;
		return false;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (readPageParam == null || readPageParam.mPaint == null || mStringLines == null) {
			return;
		}

		Paint mPaint = readPageParam.mPaint;
		for (int i = 0; i < mStringLines.size(); i++) {
			ReadTextLine text = mStringLines.elementAt(i);
			if (text.mString == null)
				continue;

			// A line with word entries draws each word as a substring at that word's own position;
			// a line without them draws its whole string at the line's position.
			if (text.mTextWords != null) {
				int nWordCount = text.mTextWords.size();
				if (nWordCount > 0) {
					for (int j = 0; j < nWordCount; j++) {
						ReadTextWord textWord = text.mTextWords.get(j);
						// nIndex and nCount select the characters; for example, nIndex 3 with
						// nCount 2 draws the characters at indexes 3 and 4.
						canvas.drawText(text.mString.substring(textWord.nIndex, (textWord.nIndex+textWord.nCount)),			
											textWord.nDrawX, textWord.nDrawY, mPaint);						
					}
					continue;
				}
			}
			canvas.drawText(text.mString, text.nDrawX, text.nDrawY, mPaint);
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureHeight = measureHeight(heightMeasureSpec);
        int measurewidth = measureWidth(widthMeasureSpec);
		// setMeasuredDimension overrides the size chosen by super.onMeasure, so the measure specs
		// are ignored and the size always comes from readPageParam.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(measurewidth, measureHeight);
	}

	private int measureHeight(int measureSpec) {
		return readPageParam.nViewHeight;
	}

	private int measureWidth(int measureSpec) {
		return readPageParam.nViewWidth;
	}

}
