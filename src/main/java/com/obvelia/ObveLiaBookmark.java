/*
 * Keeps one content item's list of reading bookmarks and toggles bookmarks on or off by ID. Each
 * change goes through ObveLiaBaseActivity.onlineBookmark when it is set, and then SaveBookmark
 * writes the entire list as tagged text to a file named after the content ID.
 */
package com.obvelia;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

// 书签
class ObveLiaBookmark {

	public Vector<BookmarkInfo> bookmarkInfos = null;
	private String contentName = null;
	private String contentID = null;

	// 构造方法
	public ObveLiaBookmark(String theContentName, String theContentID, Vector<BookmarkInfo> bookmarks) {
		contentName = theContentName;
		contentID = theContentID;

		// Without a content ID or a list, bookmarkInfos stays null; SetBookmark creates the list
		// later if needed.
		if (theContentID == null || bookmarks == null) {
			return;
		} else {
			bookmarkInfos = bookmarks;
		}
	}

	// 设置书签：已存在则删除并返回null，否则添加并返回新书签ID
	public String SetBookmark(String theChapterName, String theChapterID, int thePosition, String bookmarkID, int theTotalCount) {
		String ret = null;
		
		if (bookmarkInfos != null && bookmarkID != null) {
			for (int i = 0; i < bookmarkInfos.size(); i++) {
				BookmarkInfo bookmarkInfo = bookmarkInfos.get(i);
				// A case-insensitive ID match means a toggle-off: this method does not itself
				// remove the entry, it asks onlineBookmark to delete it and then saves whatever
				// the list then holds, returning null.
				if (bookmarkID.equalsIgnoreCase(bookmarkInfo.bookmarkID)) {
					if (ObveLiaBaseActivity.onlineBookmark != null) {
						ObveLiaBaseActivity.onlineBookmark.DeleteBookmark(bookmarkInfo, false);
					}
					SaveBookmark();
					return ret;
				}
			}
		}

		if (bookmarkInfos == null) {
			bookmarkInfos = new Vector<BookmarkInfo>();
		}
		if (bookmarkInfos != null) {
			BookmarkInfo bookmarkInfo = new BookmarkInfo();
			if (bookmarkInfo != null) {
				// Chapter "c12" at position 340 gives "c12_340", so marking the same spot again
				// yields the same ID that the loop above matches.
				bookmarkInfo.bookmarkID = theChapterID + "_" + thePosition;
				bookmarkInfo.chapterName = theChapterName;
				bookmarkInfo.chapterID = theChapterID;
				bookmarkInfo.position = thePosition;
				bookmarkInfo.totalCount = theTotalCount;

				// HH is the 24-hour clock, so 14:05 is recorded as 14:05.
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				bookmarkInfo.bookmarkTime = sDateFormat.format(new Date());

				// The new bookmark reaches the list only through onlineBookmark; when that is null
				// the returned ID is still built, but SaveBookmark saves the list without it.
				if (ObveLiaBaseActivity.onlineBookmark != null) {
					ObveLiaBaseActivity.onlineBookmark.AddBookmark(bookmarkInfo);
				}

				ret = bookmarkInfo.bookmarkID;
				SaveBookmark();
			}
		}
		return ret;
	}

	// 保存书签
	int SaveBookmark() {
		// Returns 1 after a successful write and 0 on any exception, such as a null list or an
		// unwritable path; the failure is swallowed.
		int ret = 0;
		FileOutputStream fos = null;
		try {
			String strValue = "<ContentBookmark>";
			strValue += "<ContentName>";
			if (contentName != null) {
				strValue += contentName;
			}
			strValue += "</ContentName>";
			strValue += "<ContentID>";
			if (contentID != null) {
				strValue += contentID;
			}
			strValue += "</ContentID>";
			strValue += "<BookmarkList>";
			for (int i = 0; i < bookmarkInfos.size(); i++) {
				BookmarkInfo bookmarkInfo = bookmarkInfos.get(i);
				strValue += "<Bookmark>";
				strValue += "<BookmarkID>";
				if (bookmarkInfo.bookmarkID != null) {
					strValue += bookmarkInfo.bookmarkID;
				}
				strValue += "</BookmarkID>";
				strValue += "<ChapterName>";
				if (bookmarkInfo.chapterName != null) {
					strValue += bookmarkInfo.chapterName;
				}
				strValue += "</ChapterName>";
				strValue += "<ChapterID>";
				if (bookmarkInfo.chapterID != null) {
					strValue += bookmarkInfo.chapterID;
				}
				strValue += "</ChapterID>";
				strValue += "<Position>";
				strValue += bookmarkInfo.position;
				strValue += "</Position>";
				strValue += "<TotalCount>";
				strValue += bookmarkInfo.totalCount;
				strValue += "</TotalCount>";
				strValue += "<BookmarkTime>";
				if (bookmarkInfo.bookmarkTime != null) {
					strValue += bookmarkInfo.bookmarkTime;
				}
				strValue += "</BookmarkTime>";
				strValue += "</Bookmark>";
			}
			strValue += "</BookmarkList>";
			strValue += "</ContentBookmark>";

			// A null contentID produces the file name "null.mark"; getBytes encodes with the
			// platform default charset.
			fos = new FileOutputStream(ObveLiaGlobal.bookmarkPath + "/" + this.contentID + ".mark");
			byte[] byteBuffer = strValue.getBytes();
			fos.write(byteBuffer);
			ret = 1;
		} catch (Exception ex) {

		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ex) {
			}
		}

		return ret;
	}
}
