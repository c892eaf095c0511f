/*
 * Splits text into screens of lines sized to the view. PrepareLayout must run first, since
 * StartLayout returns at once while the screen list is null. StartLayout is then called once per
 * string with the height it last returned. It measures each character through the delegate and
 * hands finished lines to AddNewLine, which collects them in stringLines, adds paragraph spacers
 * and passes full pages to AddPageData for positioning.
 */
package com.dorletix;

import java.util.Vector;

public class ReadTextPage {
	private Vector<Vector<ReadTextLine>> mReadTextScreens;
	private ReadTextPageDelegate mDelegate = null;
	/**
	 * Lines of the page still being filled; they survive between StartLayout calls until
	 * AddNewLine hands them to AddPageData.
	 */
	private Vector<ReadTextLine> stringLines = null;
	/**
	 * Height used on the current page, shared by every instance; StartLayout returns it and
	 * AddNewLine resets it when a page closes.
	 */
	private static int height = 0;

	/**
	 * GetLayoutParam's return value is ignored; GetTextWidth gives the pixel width of a
	 * one-character string.
	 */
	public interface ReadTextPageDelegate {
		abstract int GetLayoutParam();

		abstract int GetTextWidth(String character);
	}

	public ReadTextPage(ReadTextPageDelegate delegate) {
		mReadTextScreens = null;
		mDelegate = delegate;
	}

	/**
	 * Empties the screen list and drops pending lines; GetLayoutParam is only called while
	 * ReadTextDefine.INIT_LAYOUTPARAM is still set.
	 */
	public void PrepareLayout() {
		if (mReadTextScreens == null)
			mReadTextScreens = new Vector<Vector<ReadTextLine>>();
		else
			mReadTextScreens.clear();
		if (ReadTextDefine.INIT_LAYOUTPARAM) {
			if (mDelegate != null) {
				ReadTextDefine.INIT_LAYOUTPARAM = false;
				mDelegate.GetLayoutParam();
			}
		}
		stringLines = null;
		return;
	}

	/**
	 * nChapterHeight is the height already used on the current page, and the result is the new
	 * height for the next call; an empty string returns it unchanged.
	 */
	public int StartLayout(String string, int nChapterHeight,
			boolean isLastString) {
		int nStringLen = string.length();
		boolean partStart = true;
		boolean partEnd = false;
		int nStart = 0;
		height = nChapterHeight;
		if (mReadTextScreens == null || nStringLen <= 0)
			return height;
		char character;
		ReadTextLine textLine = null;
		ReadTextWord textWord = new ReadTextWord();
		int nTextWidth = ReadTextDefine.VIEW_WIDTH
				- ReadTextDefine.VIEW_LEFTMARGIN
				- ReadTextDefine.VIEW_RIGHTMARGIN;
		int iFontHeight = ReadTextDefine.VIEW_FONTHEIGHT;
		int iCharWidth = 0;
		int i = 0;
		int nDrawHeight = ReadTextDefine.VIEW_HEIGHT
				- ReadTextDefine.VIEW_TOPMARGIN
				- ReadTextDefine.VIEW_BOTTOMMARGIN;
		int nLineHeight = iFontHeight + ReadTextDefine.VIEW_LINEMARGIN;
		int nSpaceHeight = ReadTextDefine.VIEW_SPACEHEIGHT;
		// The first line of each paragraph is indented by two Chinese-character widths, and the
		// string itself starts a paragraph.
		int nTextLineOffsetX = ReadTextDefine.CHINESE_WIDTH
				+ ReadTextDefine.CHINESE_WIDTH;
		int iNewTextLineWidth = nTextLineOffsetX;
		while (true) {
			if (stringLines == null)
				stringLines = new Vector<ReadTextLine>();
			if (textLine == null)
				textLine = new ReadTextLine();
			if (textLine == null || stringLines == null)
				break;
			while (i < nStringLen) {
				// -1: no line added, 0: line added, 1: line added and page part finished
				int ret = -1;
				boolean bAddNewTextLine = false;
				character = string.charAt(i);
				// A newline closes the current line as a paragraph end, and the next line starts a
				// new, indented paragraph; only a newline at the very end finishes the string.
				if (character == '\n') {
					height += nLineHeight;
					if (i == nStringLen - 1)
						partEnd = true;
					else
						partEnd = false;
					ret = AddNewLine(string, isLastString, textLine, textWord,
							height, partStart, partEnd, nTextLineOffsetX,
							nStart, i, nSpaceHeight, iFontHeight, nDrawHeight,
							false);
					nStart = i + 1;
					partStart = true;
					if (partEnd)
						iNewTextLineWidth = 0;
					else
						iNewTextLineWidth = nTextLineOffsetX;
				} else {
					if (mDelegate != null)
						iCharWidth = mDelegate.GetTextWidth(String
								.valueOf(character));
					// Each character above 127 and each other ASCII symbol becomes its own word,
					// while runs of ASCII letters or digits merge; '\r' adds its measured width to
					// the line but no word.
					if (character > 127)
						textLine.SetTextWord(textWord, i - nStart, iCharWidth,
								ReadTextDefine.TextWord_Character);
					else if (character == '\r') {
						// carriage returns are not added as words
					} else if (character >= 'A' && character <= 'Z')
						textLine.SetTextWord(textWord, i - nStart, iCharWidth,
								ReadTextDefine.TextWord_Letter);
					else if (character >= 'a' && character <= 'z')
						textLine.SetTextWord(textWord, i - nStart, iCharWidth,
								ReadTextDefine.TextWord_Letter);
					else if (character >= '0' && character <= '9')
						textLine.SetTextWord(textWord, i - nStart, iCharWidth,
								ReadTextDefine.TextWord_Number);
					else
						textLine.SetTextWord(textWord, i - nStart, iCharWidth,
								ReadTextDefine.TextWord_Character);
					iNewTextLineWidth += iCharWidth;
					// The line overflows. If the line's last character may not end a line, or the
					// overflowing one may not begin a line, step back one character and take it off
					// the last stored word, so the break falls one position earlier. The overflowing
					// character is then taken out of the pending word before the line is emitted.
					if (iNewTextLineWidth >= nTextWidth) {
						height += nLineHeight;
						if ((i > nStart && !ReadTextDefine.CanAtEnd(string.charAt(i - 1)))
								|| !ReadTextDefine.CanAtBegin(character)) {
							i--;
							if (textLine.mTextWords != null
									&& textLine.mTextWords.size() > 0) {
								ReadTextWord lastWord = textLine.mTextWords.lastElement();
								lastWord.nWordWidth -= mDelegate.GetTextWidth(String.valueOf(string.charAt(i)));
								if (--lastWord.nCount == 0)
									textLine.mTextWords.remove(textLine.mTextWords
											.size() - 1);
							}
						}
						textWord.nCount--;
						textWord.nWordWidth -= iCharWidth;
						ret = AddNewLine(string, isLastString, textLine,
								textWord, height, partStart, partEnd,
								nTextLineOffsetX, nStart, i, nSpaceHeight,
								iFontHeight, nDrawHeight, true);
						// The next line begins at i, already counts that character's width, and
						// continues the paragraph without an indent.
						nStart = i;
						iNewTextLineWidth = iCharWidth;
						// If the overflowing character is the last one, i steps back so the
						// increment below visits it again on the new line, and the end branch then
						// closes the paragraph.
						if (i == nStringLen - 1) {
							i--;
						} else {
							bAddNewTextLine = true;
							textWord.nCount = 1;
							textWord.nWordWidth = iCharWidth;
							textWord.nIndex = 0;
						}
						partStart = false;
					} else {
						if (i == nStringLen - 1) {
							height += nLineHeight;
							partEnd = true;
							ret = AddNewLine(string, isLastString, textLine,
									textWord, height, partStart, partEnd,
									nTextLineOffsetX, nStart, i + 1,
									nSpaceHeight, iFontHeight, nDrawHeight,
									false);
							iNewTextLineWidth = 0;
						}
					}
				}

				if (ret == -1) {
					i++;
					continue;
				}
				textLine = new ReadTextLine();
				if (ret != 1) {
					i++;
					continue;
				}
				// The page part ended: go on after the character just handled
				i++;
				break;
			}

			if (partEnd)
				break;
		}

		return height;
	}

	public int GetScreenCount() {
		return (mReadTextScreens != null) ? mReadTextScreens.size() : 0;
	}

	/**
	 * Out-of-range indices are clamped to the first or last screen.
	 */
	public Vector<ReadTextLine> GetScreenTexts(int ScreenIndex) {
		if (mReadTextScreens == null || mReadTextScreens.size() <= 0)
			return null;
		if (ScreenIndex < 0)
			ScreenIndex = 0;
		else if (ScreenIndex >= mReadTextScreens.size())
			ScreenIndex = mReadTextScreens.size() - 1;
		return mReadTextScreens.get(ScreenIndex);
	};

	/**
	 * Stores the screen first, then writes draw positions into its lines and words in place.
	 * mForceBreak lines are justified: with a 300-pixel width and words of 100, 50 and 50, the
	 * gaps are 50 and the words start at 0, 150 and 250. Other lines are packed left from the
	 * indent.
	 */
	private void AddPageData(Vector<ReadTextLine> screen, int iFontHeight,
			int nDrawHeight, boolean isBottom) {
		ReadTextLine aLine = null;
		int i = 0, j;

		mReadTextScreens.addElement(screen);
		int nLineHeight = ReadTextDefine.VIEW_FONTHEIGHT
				+ ReadTextDefine.VIEW_LINEMARGIN;
		int nSpaceHeight = ReadTextDefine.VIEW_SPACEHEIGHT;
		int x = ReadTextDefine.VIEW_POSX + ReadTextDefine.VIEW_LEFTMARGIN;
		int y = ReadTextDefine.VIEW_POSY + ReadTextDefine.VIEW_TOPMARGIN;
		int nViewWidth = ReadTextDefine.VIEW_WIDTH
				- ReadTextDefine.VIEW_LEFTMARGIN
				- ReadTextDefine.VIEW_RIGHTMARGIN;
		int nViewHeight = ReadTextDefine.VIEW_HEIGHT
				- ReadTextDefine.VIEW_TOPMARGIN
				- ReadTextDefine.VIEW_BOTTOMMARGIN;
		int nTextHeight = 0;
		int nLineCount = screen.size();
		if (nLineCount > 1) {
			for (i = 0; i < nLineCount; i++) {
				aLine = screen.elementAt(i);
				if (aLine.nType == ReadTextDefine.TextLine_Break)
					nTextHeight += nSpaceHeight;
				else
					nTextHeight += nLineHeight;
			}
		}
		int nX = x;
		int nY = y;
		for (i = 0; i < nLineCount; i++) {
			aLine = screen.elementAt(i);
			if (aLine.mString != null) {
				nX = x + aLine.nOffsetX;
				if (aLine.mTextWords != null) {
					int nWordCount = aLine.mTextWords.size();
					if (nWordCount > 0) {
						if (aLine.mForceBreak) {
							int nWordsWidth = 0;
							if (nWordCount > 1) {
								for (j = 0; j < nWordCount; j++)
									nWordsWidth += aLine.mTextWords.get(j).nWordWidth;
							}
							for (j = 0; j < nWordCount; j++) {
								int nDrawX = nX;
								ReadTextWord aWord = aLine.mTextWords.get(j);
								if (j == (nWordCount - 1))
									nDrawX = x + nViewWidth - aWord.nWordWidth;
								else {
									int nWordMargin = (int) ((x + nViewWidth
											- nX - nWordsWidth) / (nWordCount
											- j - 1) + 0.5);
									nWordsWidth -= aWord.nWordWidth;
									nX += aWord.nWordWidth + nWordMargin;
								}
								aWord.nDrawX = nDrawX;
								aWord.nDrawY = nY;
							}
						} else {
							for (j = 0; j < nWordCount; j++) {
								int nDrawX = nX;
								ReadTextWord aWord = aLine.mTextWords.get(j);
								nX += aWord.nWordWidth;
								aWord.nDrawX = nDrawX;
								aWord.nDrawY = nY;
							}
						}
					} else {
						aLine.nDrawX = nX;
						aLine.nDrawY = nY;
					}
				} else {
					aLine.nDrawX = nX;
					aLine.nDrawY = nY;
				}
			}
			// With isBottom, the spare height is shared among the gaps so that the last line ends
			// at the bottom: three 40-pixel lines in a 600-pixel view sit at 0, 280 and 560.
			if (isBottom) {
				if (i == (nLineCount - 1)) {
					nY = y + nViewHeight;
					if (aLine.nType == ReadTextDefine.TextLine_Break)
						nY -= nSpaceHeight;
					else
						nY -= nLineHeight;
				} else {
					int nLineMargin = (int) ((y + nViewHeight - nY - nTextHeight)
							/ (nLineCount - i - 1) + 0.5);
					if (aLine.nType == ReadTextDefine.TextLine_Break) {
						nTextHeight -= nSpaceHeight;
						nY += nSpaceHeight + nLineMargin;
					} else {
						nTextHeight -= nLineHeight;
						nY += nLineHeight + nLineMargin;
					}
				}
			} else {
				if (aLine.nType == ReadTextDefine.TextLine_Break) {
					nTextHeight -= nSpaceHeight;
					nY += nSpaceHeight;
				} else {
					nTextHeight -= nLineHeight;
					nY += nLineHeight;
				}
			}
		}
	}

	/**
	 * Stores line as the substring from nStart to nEnd and returns 1 when the paragraph ends or
	 * the page is full, otherwise 0. Its copy of the height already includes this line and gains
	 * another line height, so the page closes once one further line would reach the drawable
	 * height.
	 */
	private int AddNewLine(String string, boolean isLastString,
			ReadTextLine line, ReadTextWord textWord, int nChapterHeight,
			boolean partStart, boolean partEnd, int nTextLineOffsetX,
			int nStart, int nEnd, int nSpaceHeight, int iFontHeight,
			int nDrawHeight, boolean bForceBreak) {
		// A paragraph that isn't first on the page gets a TextLine_Break spacer before it; if the
		// spacer overflows, the page closes bottom-aligned and the new page starts at one line
		// height.
		if (partStart) {
			line.nOffsetX = nTextLineOffsetX;
			if (stringLines.size() > 0)
				if (nChapterHeight <= nDrawHeight) {
					ReadTextLine breadTextLine = null;
					breadTextLine = new ReadTextLine();
					if (breadTextLine != null) {
						breadTextLine.nType = ReadTextDefine.TextLine_Break;
						stringLines.addElement(breadTextLine);
						nChapterHeight += nSpaceHeight;
						height = nChapterHeight;
						if (nChapterHeight > nDrawHeight) {
							AddPageData(stringLines, iFontHeight, nDrawHeight,
									true);
							stringLines = new Vector<ReadTextLine>();
							nChapterHeight = 0;
							height = ReadTextDefine.VIEW_LINEMARGIN
									+ iFontHeight;
						}
					}
				}
		}

		line.mString = string.substring(nStart, nEnd);
		if (textWord.nCount > 0)
			line.AddTextWord(textWord);
		line.mForceBreak = bForceBreak;
		stringLines.addElement(line);

		nChapterHeight += iFontHeight + ReadTextDefine.VIEW_LINEMARGIN;
		boolean otherpage=false;
		if (partEnd || nChapterHeight >= nDrawHeight) {
			if (nChapterHeight >= nDrawHeight) {
				otherpage = true;
			}else{
				otherpage = false;
			}
			// A finished paragraph leaves its page open for the next one unless the page is full
			// or this is the last string; only a full page is bottom-aligned.
			if (nChapterHeight >= nDrawHeight || isLastString) {
				AddPageData(stringLines, iFontHeight, nDrawHeight, otherpage);
				stringLines = null;
				height = 0;
			}
			return 1;
		} else {
			return 0;
		}
	}
}
