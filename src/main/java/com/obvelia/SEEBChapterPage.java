/*
 * Supplies the ReadTextPage layout engine with font measurements and view geometry taken from
 * SEEBReadPageGlobalParam, and exposes the pages it computes. GetLayoutParam writes glyph widths,
 * the baseline offset, the view size and the margins into static ReadTextDefine fields, which
 * every layout then shares. Call PrepareCalc first to create and reset the engine, then
 * CalcStringLines for each string, then read the result with GetPageCount and GetPageTexts.
 */
package com.obvelia;

import android.graphics.Paint;

import com.dorletix.ReadTextDefine;
import com.dorletix.ReadTextLine;
import com.dorletix.ReadTextPage;

import java.util.Vector;

public class SEEBChapterPage implements ReadTextPage.ReadTextPageDelegate {
  
  private SEEBReadPageGlobalParam readPageParam = null;
  public String chapterPageFileName = null;
  private ReadTextPage readTextPage = null;

  public SEEBChapterPage(SEEBReadPageGlobalParam theReadPageParam) {
    readPageParam = theReadPageParam;
  }

  @Override
  public int GetLayoutParam() {
    // Returns 1 after filling ReadTextDefine, and 0 when the parameters or paint are missing.
    int nRet = 1;
    if (readPageParam == null || readPageParam.mPaint == null) {
      return 0;
    }

    float[] widths = new float[1];
    if (widths != null) {
      Paint mPaint = readPageParam.mPaint;
      mPaint.getTextWidths("a", widths);
      // Widths are rounded up, so a measured 7.2 becomes 8.
      ReadTextDefine.LOWERASCII_WIDTH = (int) Math.ceil(widths[0]);
      mPaint.getTextWidths("A", widths);
      ReadTextDefine.UPPERASCII_WIDTH = (int) Math.ceil(widths[0]);
      mPaint.getTextWidths("汉", widths);
      ReadTextDefine.CHINESE_WIDTH = (int) Math.ceil(widths[0]);
      
      Paint.FontMetrics fm = mPaint.getFontMetrics();
      ReadTextDefine.VIEW_POSX = 0;
      // The first baseline sits at the rounded-up absolute ascent: an ascent of -18.4 gives 19.
      ReadTextDefine.VIEW_POSY = (int) Math.ceil(Math.abs(fm.ascent));
      
      ReadTextDefine.VIEW_WIDTH = readPageParam.nViewWidth;
      ReadTextDefine.VIEW_HEIGHT = readPageParam.nViewHeight;
      
      ReadTextDefine.VIEW_LEFTMARGIN = readPageParam.nLeftMargin;
      ReadTextDefine.VIEW_RIGHTMARGIN = readPageParam.nRightMargin;
      
      ReadTextDefine.VIEW_TOPMARGIN = readPageParam.nTopMargin;
      ReadTextDefine.VIEW_BOTTOMMARGIN = readPageParam.nBottomMargin;
      
      // Font height and space height are scaled by SCALE_RATIO; the margins and line margin are
      // used as given.
      ReadTextDefine.VIEW_FONTHEIGHT = (int) (readPageParam.nFontHeight * ObveLiaSkinManager.SCALE_RATIO);
      ReadTextDefine.VIEW_LINEMARGIN = readPageParam.nLineMargin;
      ReadTextDefine.VIEW_SPACEHEIGHT = (int) (readPageParam.nSpaceHeight * ObveLiaSkinManager.SCALE_RATIO);
    } else {
      nRet = 0;
    }

    return nRet;
  }

  @Override
  public int GetTextWidth(String strText) {
    int textWidth = 0;
    
    if (readPageParam == null || readPageParam.mPaint == null) {
      return 0;
    }

    float[] widths = new float[1];
    if (widths != null) {
      readPageParam.mPaint.getTextWidths(strText, widths);
      textWidth = (int) Math.ceil(widths[0]);
    }
    
    return textWidth;
  }
  
  public void PrepareCalc() {
    if (readTextPage == null) {
      // The engine is created once and reused; later calls only reset its layout.
      readTextPage = new ReadTextPage(this);
    }
    
    if (readTextPage != null)
      readTextPage.PrepareLayout();
  }

  public int CalcStringLines(String strText, int chapterHeight, boolean isLastString) {
    // Requires PrepareCalc first, since the engine is null until then.
    return readTextPage.StartLayout(strText, chapterHeight, isLastString);
  }
  
  public int GetPageCount() {
    return readTextPage != null ? readTextPage.GetScreenCount() : 0;
  }

  public Vector<ReadTextLine> GetPageTexts(int nIndex) {
    return readTextPage != null ? readTextPage.GetScreenTexts(nIndex) : null;
  }

}
