/*
 * Holds the reader's display settings and applies them. A shared Paint carries the text color and
 * the scaled text size. A background type selects a background bitmap, a text color and a color
 * for the chapter, time and bottom labels. ReadSettingData and SaveSettingData move a subset of
 * the fields to and from the app-private file readsetting.data. Loading ends with
 * SetBackImageType, so colors and the bitmap are rebuilt from the stored type rather than stored
 * themselves.
 */
package com.obvelia;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

public class SEEBReadPageGlobalParam {
	public static final int minLight = 230;
	public static final int maxLight = 0;
	public static final int minFontHeight = 15;
	public static final int maxFontHeight = 55;
	public static final int stepFontHeight = 5;
	public static final int stepLight = 20;
	public Paint mPaint = null;

	public static final int BACKIMGTYPE_YELLOW = 1;
	public static final int BACKIMGTYPE_PINK = 2;
	public static final int BACKIMGTYPE_WHITE = 3;
	public static final int BACKIMGTYPE_BLUE = 4;
	public static final int BACKIMGTYPE_BLACK = 5;

	public int nTextColor = 0xFF7A6248;
	public int nBackColor = 0xFF000000;
	public int nBackImgType = BACKIMGTYPE_WHITE;
	public Bitmap backImage = null;
	public int nFontHeight = 25;
	public int nLight = 50;
	public int nSpaceHeight = 10;
	public int screen_time_out = -1;
	public int nd = 0;
	public int autoChangeMode = 0;
	public int volumeKeyChangePage = 0;
	public int nViewWidth = 0;
	public int nViewHeight = 0;
	public int nLeftMargin = 0;
	public int nRightMargin = 0;
	public int nTopMargin = 0;
	public int nBottomMargin = 0;
	public int nLineMargin = 0;
	private TextView chapterNameTextView = null;
	private TextView timeTextView = null;
	private TextView bottomTextView = null;

	public TextView getChapterNameTextView() {
		return chapterNameTextView;
	}

	public void setChapterNameTextView(TextView chapterNameTextView) {
		this.chapterNameTextView = chapterNameTextView;
	}

	public TextView getTimeTextView() {
		return timeTextView;
	}

	public void setTimeTextView(TextView timeTextView) {
		this.timeTextView = timeTextView;
	}

	public TextView getBottomTextView() {
		return bottomTextView;
	}

	public void setBottomTextView(TextView bottomTextView) {
		this.bottomTextView = bottomTextView;
	}

	public Integer getTopAndBottomColor() {
		return topAndBottomColor;
	}

	public void setTopAndBottomColor(Integer topAndBottomColor) {
		this.topAndBottomColor = topAndBottomColor;
	}

	public DrawView getBatteryView() {
		return batteryView;
	}

	public void setBatteryView(DrawView batteryView) {
		this.batteryView = batteryView;
	}

	private Integer topAndBottomColor = null;
	private DrawView batteryView = null;

	/**
	 * Builds the paint from the field defaults, so it starts anti-aliased with the default text
	 * color and a text size of 25 times ObveLiaSkinManager.SCALE_RATIO.
	 */
	public SEEBReadPageGlobalParam() {
		mPaint = new Paint();
		if (mPaint != null) {
			mPaint.setColor(nTextColor);
			mPaint.setTextSize(nFontHeight * ObveLiaSkinManager.SCALE_RATIO);
			mPaint.setAntiAlias(true);
		}
	}

	/**
	 * Returns 1 only when the settings file exists and the parser reports 1; returns 0 for null
	 * arguments, a missing file or any other parser result.
	 */
	static public int ReadSettingData(SEEBReadPageGlobalParam readPageParam,
			Context context) {
		int nResult = 0;
		if (readPageParam == null || context == null) {
			return nResult;
		}
		String fileName = context.getFilesDir().getAbsolutePath() + "/"
				+ "readsetting.data";
		File file = new File(fileName);
		if (file.exists() == true) {
			nResult = XmlParseEngine.parseReadSettingData(readPageParam,
					fileName);
			// Passing the height back through SetFontHeight keeps mPaint's text size in step with
			// nFontHeight, which a plain field assignment would leave stale.
			if (nResult == 1)
			{
				readPageParam.SetFontHeight(readPageParam.nFontHeight);
			}
		}
		// Runs even when nothing was read, so a known background type, default or loaded, still
		// sets the text color, label colors and background bitmap.
		readPageParam.SetBackImageType(context, readPageParam.nBackImgType);
		return nResult;
	}

	/**
	 * Writes into readsetting.data in the app's files directory, the same path ReadSettingData
	 * checks; MODE_PRIVATE replaces any earlier content. Returns 1 once the bytes are written, and
	 * 0 on null arguments or an exception.
	 */
	static public int SaveSettingData(SEEBReadPageGlobalParam readPageParam,
			Context context) {
		int nResult = 0;

		if (readPageParam == null || context == null) {
			return nResult;
		}

		FileOutputStream outStream = null;
		try {
			// Colors, margins and view sizes are not written; only the values below are, each as a
			// decimal number inside its own tag.
			String strValue = "<?xml version=\"1.0\" encoding=\"utf-8\"?><ReadSetting>";

			strValue += "<fontSize>";
			strValue += readPageParam.nFontHeight;
			strValue += "</fontSize>";

			strValue += "<backImgType>";
			strValue += readPageParam.nBackImgType;
			strValue += "</backImgType>";

			strValue += "<brightValue>";
			strValue += readPageParam.nLight;
			strValue += "</brightValue>";

			strValue += "<screen_time_out>";
			strValue += readPageParam.screen_time_out;
			strValue += "</screen_time_out>";

			strValue += "<screen_time_out>";
			strValue += readPageParam.screen_time_out;
			strValue += "</screen_time_out>";

			strValue += "<nd>";
			strValue += readPageParam.nd;
			strValue += "</nd>";

			strValue += "<autoChangeMode>";
			strValue += readPageParam.autoChangeMode;
			strValue += "</autoChangeMode>";

			strValue += "<volumeKeyChangePage>";
			strValue += readPageParam.volumeKeyChangePage;
			strValue += "</volumeKeyChangePage>";

			strValue += "</ReadSetting>";

			outStream = context.openFileOutput("readsetting.data",
					Context.MODE_PRIVATE);
			outStream.write(strValue.getBytes());
			nResult = 1;
			// 文件关闭
			outStream.close();

		} catch (Exception e) {
			try {
				if (outStream != null)
					outStream.close();
			} catch (Exception e1) {
			}

		} finally {
			try {
				if (outStream != null)
					outStream.close();
			} catch (Exception e) {
			}
		}

		return nResult;
	}
	
	/**
	 * Maps a background type to its drawable without touching any instance state; an unknown type
	 * such as 0 or 6 leaves the resource id at 0 and returns null.
	 */
	static public Drawable GetBackImage(Context theContext,int theType)
	{
		int nBackImageResourceID = 0;
		switch (theType) {
		case BACKIMGTYPE_YELLOW:
			nBackImageResourceID = R.drawable.readbackimgyellow;
			break;
		case BACKIMGTYPE_PINK:
			nBackImageResourceID = R.drawable.readbackimgpink;
			break;
		case BACKIMGTYPE_WHITE:
			nBackImageResourceID = R.drawable.readbackimgwhite;
			break;
		case BACKIMGTYPE_BLUE:
			nBackImageResourceID = R.drawable.readbackimgblue;
			break;
		case BACKIMGTYPE_BLACK:
			nBackImageResourceID = R.drawable.readbackimgblack;
			break;
		default:
			break;
		}
		
		Drawable readBackImg = null;
		if (nBackImageResourceID != 0)
		{
			Resources r = theContext.getResources();
			readBackImg = r.getDrawable(nBackImageResourceID);
		}
		return readBackImg;
	}

	/**
	 * Changing nTextColor directly would leave the paint drawing the old color; this keeps the
	 * field and the paint equal.
	 */
	public void SetTextColor(int theTextColor) {
		this.nTextColor = theTextColor;
		if (mPaint != null) {
			mPaint.setColor(nTextColor);
		}
	}

	public void SetBackColor(int theBackColor) {
		this.nBackColor = theBackColor;
	}

	/**
	 * The text size is the height times ObveLiaSkinManager.SCALE_RATIO, in pixels; e.g. a height
	 * of 25 gives 25 * SCALE_RATIO.
	 */
	public void SetFontHeight(int theFontHeight) {
		this.nFontHeight = theFontHeight;
		if (mPaint != null) {
			mPaint.setTextSize(nFontHeight * ObveLiaSkinManager.SCALE_RATIO);
		}
	}

	/**
	 * The type is stored even when unknown, but then nothing else changes: the paint color, label
	 * colors and backImage keep their previous values.
	 */
	public void SetBackImageType(Context context, int theBackImgType) {
		this.nBackImgType = theBackImgType;
		int nBackImageResourceID = 0;
		int theTextColor = 0;
		int topAndBottomColor_TEMP = 0; // 颜色
		switch (nBackImgType) {
		case BACKIMGTYPE_YELLOW:
			nBackImageResourceID = R.drawable.readbackimgyellow;
			theTextColor = 0xFF380707; // 黄色文本的颜色
			topAndBottomColor_TEMP = 0xFF7C625D;
			break;
		case BACKIMGTYPE_PINK:
			nBackImageResourceID = R.drawable.readbackimgpink;
			theTextColor = 0xFF333333; // 粉色文本的颜色
			topAndBottomColor_TEMP = 0xFF836D6D;
			break;
		case BACKIMGTYPE_WHITE:
			nBackImageResourceID = R.drawable.readbackimgwhite;
			theTextColor = 0xFF333333; // 白色
			topAndBottomColor_TEMP = 0xFF999999;
			break;
		case BACKIMGTYPE_BLUE:
			nBackImageResourceID = R.drawable.readbackimgblue;
			theTextColor = 0xFFFFFFFF; // 蓝色文本
			topAndBottomColor_TEMP = 0xFF55819C;
			break;
		case BACKIMGTYPE_BLACK:
			nBackImageResourceID = R.drawable.readbackimgblack;
			theTextColor = 0xFF696969; // 黑色文本颜色
			topAndBottomColor_TEMP = 0xFF4E4E4E;
			break;
		default:
			break;
		}
		if (nBackImageResourceID != 0) {
			this.SetTextColor(theTextColor);
			this.setTopAndBottomColor(topAndBottomColor_TEMP);
			// Labels not yet registered through their setters are skipped and keep their old color
			// until the next call made after registration.
			if (this.chapterNameTextView != null) {
				this.chapterNameTextView.setTextColor(topAndBottomColor_TEMP);
			}
			if (this.timeTextView != null) {
				this.timeTextView.setTextColor(topAndBottomColor_TEMP);
			}
			if (this.bottomTextView != null) {
				this.bottomTextView.setTextColor(topAndBottomColor_TEMP);
			}
			// The battery view is only invalidated, so it redraws later rather than being
			// recolored here.
			if (this.batteryView != null) {
				this.batteryView.invalidate();
			}
			// A new bitmap is decoded on every call with a known type, replacing the reference
			// held in backImage.
			Resources r = context.getResources();
			this.backImage = BitmapFactory.decodeResource(r,
					nBackImageResourceID);
		}
	}
}
