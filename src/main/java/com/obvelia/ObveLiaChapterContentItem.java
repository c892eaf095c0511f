/*
 * Plain holder for one chapter entry: a type code from the ITEMTYPE constants and its text or file
 * name.
 */
package com.obvelia;

class ObveLiaChapterContentItem {
	public static final int ITEMTYPE_TEXT = 1;
	public static final int ITEMTYPE_IMAGE = 2;
	public static final int ITEMTYPE_BREAK = 3;
	public int type = 0; //条目类型
	public String src = null; //文本内容或文件名称
	
	public ObveLiaChapterContentItem() {
		
	}
}
