/*
 * Describes one measured word: its start index within its line's string, character count, total
 * pixel width, type and the draw position that AddPageData assigns. ReadTextLine keeps one
 * instance as the pending word and stores copies of it made by Clone.
 */
package com.dorletix;

public class ReadTextWord {

	public int nIndex;

	public int nCount;

	public int nWordMargin;

	public int nWordWidth;

	public int nDrawX;

	public int nDrawY;

	public int nWordType;

	public ReadTextWord() {
		nIndex = 0;
		nCount = 0;
		nWordMargin = 0;
		nWordWidth = 0;
		nDrawX = nDrawY = 0;
		nWordType = ReadTextDefine.TextWord_Character;
	}

	public void Reset() {
		nIndex = 0;
		nCount = 0;
		nWordMargin = 0;
		nWordWidth = 0;
		nWordType = ReadTextDefine.TextWord_Character;

	}

	public void SetTextWord(int index, int charWidth, int WordType) {
		nCount = 1;
		nIndex = index ;
		nWordWidth = charWidth;
		nWordType = WordType;
	}

	/**
	 * Copies every field except nDrawX and nDrawY, which stay 0 until AddPageData sets them; a
	 * null input gives null.
	 */
	public static ReadTextWord Clone(ReadTextWord textWord) {
		if (textWord != null) {
			ReadTextWord theTextWord = new ReadTextWord();
			if (theTextWord != null) {
				theTextWord.nIndex = textWord.nIndex;
				theTextWord.nCount = textWord.nCount;
				theTextWord.nWordMargin = textWord.nWordMargin;
				theTextWord.nWordWidth = textWord.nWordWidth;
				theTextWord.nWordType = textWord.nWordType;
				return theTextWord;
			}
		}
		return null;
	}
}
