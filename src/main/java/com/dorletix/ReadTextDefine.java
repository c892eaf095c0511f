/*
 * Shared layout state for the text pager: word and line type codes, the view geometry and
 * character widths that ReadTextPage reads on every layout, and two punctuation tables that decide
 * where a line may break.
 */
package com.dorletix;

public class ReadTextDefine {
	public static final int TextWord_Character = 0;
	public static final int TextWord_Number = 1;
	public static final int TextWord_Letter = 2;
	public static final int TextLine_Text = 1;
	public static final int TextLine_Break = 2;
	public static final String CHINESE = "汉";
	/**
	 * ReadTextPage.PrepareLayout clears this on its first call that has a delegate, so
	 * GetLayoutParam runs once for all later layouts.
	 */
	public static boolean INIT_LAYOUTPARAM = true;
	public static int UPPERASCII_WIDTH = 0;// A
	public static int LOWERASCII_WIDTH = 0;// a
	public static int CHINESE_WIDTH = 0;// 汉
	public static final String UPPERASCII = "A";// A
	public static final String LOWERASCII = "a";// a
	public static int VIEW_POSX = 0;
	public static int VIEW_POSY = 0;
	public static int VIEW_WIDTH = 0;
	public static int VIEW_HEIGHT = 0;
	public static int VIEW_LEFTMARGIN = 0;
	public static int VIEW_RIGHTMARGIN = 0;
	public static int VIEW_TOPMARGIN = 0;
	public static int VIEW_BOTTOMMARGIN = 0;
	public static int VIEW_FONTHEIGHT = 0;
	public static int VIEW_LINEMARGIN = 0;// 行间距
	public static int VIEW_SPACEHEIGHT = 0;
	/**
	 * Closing marks that CanAtBegin rejects; when one would start a line, the line breaker moves
	 * the break one character earlier.
	 */
	private static final char UnBeginChar[] = { '!', '！', '.', '。', '”', '’', ')',
			'）', ';', '；', '>', '》', ':', '：', ',', '，', '?', '？', ']', '】',
			'}', '、', '|' };
	private static final char UnEndChar[] = { '(', '（', '<', '《', '{', '‘', '“', '[', '【' };

	public static boolean CanAtBegin(char c) {
		for (int i = 0; i < UnBeginChar.length; i++)
			if (UnBeginChar[i] == c)
				return false;
		return true;
	}

	public static boolean CanAtEnd(char c) {
		for (int i = 0; i < UnEndChar.length; i++)
			if (UnEndChar[i] == c)
				return false;
		return true;
	}
}
