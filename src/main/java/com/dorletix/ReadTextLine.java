/*
 * Holds one laid-out line: its substring, type, indent, draw position and the words measured while
 * scanning it. The caller owns a single pending ReadTextWord and passes it to SetTextWord for each
 * character. Whenever a word ends, AddTextWord stores a copy of it and resets the pending word so
 * it can be reused.
 */
package com.dorletix;

import java.util.Vector;

public class ReadTextLine {
	public String mString;

	public int nType;// 行的类型，有TextLine_Text和TextLine_Break等

	public int nDrawX;

	public int nDrawY;

	public int nOffsetX;

	public int nLineMargin;

	public boolean mForceBreak;// 是否强制换行(因满行自动换行)

	public Vector<ReadTextWord> mTextWords;

	public ReadTextLine() {
		mString = null;
		nType = ReadTextDefine.TextLine_Text;
		nDrawX = nDrawY = 0;
		nOffsetX = nLineMargin = 0;
		mForceBreak = false;
		mTextWords = null;
	}

	public void Reset() {
		mString = null;
		nType = ReadTextDefine.TextLine_Text;
		nDrawX = nDrawY = 0;
		nOffsetX = nLineMargin = 0;
		mTextWords = null;
	}

	/**
	 * A TextWord_Character always ends the pending word and starts a new one, while runs of
	 * letters or of digits grow it; for "ab1", 'a' starts a letter word, 'b' raises it to count 2
	 * and adds its width, and '1' stores it and starts a number word.
	 */
	public void SetTextWord(ReadTextWord textWord, int index, int charWidth,
			int charType) {
		switch (charType) {
		case ReadTextDefine.TextWord_Character:
			if (textWord.nCount > 0)
				AddTextWord(textWord);
			textWord.SetTextWord(index, charWidth,
					ReadTextDefine.TextWord_Character);
			break;
		case ReadTextDefine.TextWord_Number:
			if (textWord.nCount > 0) {
				if (textWord.nWordType != ReadTextDefine.TextWord_Number) {
					AddTextWord(textWord);
					textWord.SetTextWord(index, charWidth,
							ReadTextDefine.TextWord_Number);
				} else {
					textWord.nCount++;
					textWord.nWordWidth += charWidth;
				}
			} else
				textWord.SetTextWord(index, charWidth,
						ReadTextDefine.TextWord_Number);
			break;
		case ReadTextDefine.TextWord_Letter:
			if (textWord.nCount > 0) {
				if (textWord.nWordType != ReadTextDefine.TextWord_Letter) {
					AddTextWord(textWord);
					textWord.SetTextWord(index, charWidth,
							ReadTextDefine.TextWord_Letter);
				} else {
					textWord.nCount++;
					textWord.nWordWidth += charWidth;
				}
			} else
				textWord.SetTextWord(index, charWidth,
						ReadTextDefine.TextWord_Letter);
			break;
		}
	}

	public void AddTextWord(ReadTextWord textWord) {
		if (mTextWords == null)
			mTextWords = new Vector<ReadTextWord>();
		if (mTextWords != null) {
			ReadTextWord theTextWord = ReadTextWord.Clone(textWord);
			if (theTextWord != null)
				mTextWords.add(theTextWord);
		}
		textWord.Reset();
	}
}
