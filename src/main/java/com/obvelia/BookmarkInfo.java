package com.obvelia;

/**
 * 书签类， 仅仅是一个存储数据的类 
 */
class BookmarkInfo {
	/**
	 * Fields are public and unchecked, and strings start null rather than empty, unlike
	 * BookItemInfo.
	 */
	public String bookmarkID = null; // 书签ID
	public String chapterName = null; // 该书签所属的章节名称，可以为空
	public String chapterID = null; // 该书签所属的章节ID，可以为空
	public int position  = 0; // 阅读到的段落
	public int totalCount  = 0; // 当前章节总段数
	public String bookmarkTime = null; // 标注时间
}
