/*
 * Lays out text with ReadTextPage under fixed test metrics and checks which characters land on
 * which lines and pages. Drawn runs the layout and concatenates each drawn line followed by '|',
 * so the expected strings show line and page breaks directly.
 */
package com.obvelia;

import static org.junit.Assert.assertEquals;

import com.dorletix.ReadTextDefine;
import com.dorletix.ReadTextLine;
import com.dorletix.ReadTextPage;
import com.dorletix.ReadTextWord;

import org.junit.Test;

/** Page breaks and step-backs of ReadTextPage must keep every character drawable. */
public class ReadTextPageTest {
	/** Lays out the paragraphs (10 px glyphs, 100 px wide, `lines` lines a page) and returns the drawn lines, each ended by '|'. */
	private static String Drawn(int lines, String... paragraphs) {
		ReadTextPage page = new ReadTextPage(new ReadTextPage.ReadTextPageDelegate() {
			// The metrics are written into ReadTextDefine's statics from GetLayoutParam, so they
			// are in place whenever the page asks for them.
			public int GetLayoutParam() {
				ReadTextDefine.CHINESE_WIDTH = 10;
				ReadTextDefine.VIEW_WIDTH = 100;
				ReadTextDefine.VIEW_FONTHEIGHT = 10;
				ReadTextDefine.VIEW_LINEMARGIN = ReadTextDefine.VIEW_SPACEHEIGHT = 0;
				return 1;
			}
			public int GetTextWidth(String c) {
				return 10;
			}
		});
		// Page height is 10 px per line, and both it and INIT_LAYOUTPARAM are set before
		// PrepareLayout runs.
		ReadTextDefine.VIEW_HEIGHT = 10 * lines;
		ReadTextDefine.INIT_LAYOUTPARAM = true;
		page.PrepareLayout();
		int height = 0;
		for (int k = 0; k < paragraphs.length; k++)
			height = page.StartLayout(paragraphs[k], height, k == paragraphs.length - 1);
		StringBuilder sb = new StringBuilder();
		for (int s = 0; s < page.GetScreenCount(); s++)
			for (ReadTextLine line : page.GetScreenTexts(s))
				if (line.mTextWords != null) {
					for (ReadTextWord w : line.mTextWords)
						sb.append(line.mString.substring(w.nIndex, w.nIndex + w.nCount));
					sb.append('|');
				}
		return sb.toString();
	}

	@Test
	public void lastCharacterWrapsOntoNewPage() {
		// With one line per page, the eight-glyph paragraph draws seven on one line and its last
		// on the next, followed by the second paragraph's glyph.
		assertEquals("汉汉汉汉汉汉汉|汉|汉|", Drawn(1, "汉汉汉汉汉汉汉汉", "汉"));
	}

	@Test
	public void newlineAtPageBreak() {
		// The newline ends the first line after three glyphs, and the other two follow on the next
		// page.
		assertEquals("汉汉汉|汉汉|", Drawn(1, "汉汉汉\n汉汉"));
	}

	@Test
	public void stepBackKeepsTheWholeWord() {
		assertEquals("汉汉汉汉汉1|2，汉|", Drawn(5, "汉汉汉汉汉12，汉"));
		// an opening quote does not end a line
		assertEquals("汉汉汉汉汉汉|“汉|", Drawn(5, "汉汉汉汉汉汉“汉"));
	}
}
