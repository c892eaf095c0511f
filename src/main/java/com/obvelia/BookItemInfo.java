/*
 * Holds everything known about one book item: server and cover URLs, file name, content, chapter
 * and author details, download progress, purchase and update flags, and a bitmask of item types.
 * getBookItemInfoXml renders all of it as one XML string. setItemType ORs bits into the mask,
 * reSetItemType replaces the mask and cancelItemType removes bits from it. The attached layout and
 * cover bitmap are for display only and are left out of both Java serialization and the XML.
 * String fields start empty rather than null, so a fresh item writes empty elements.
 */
package com.obvelia;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import java.io.Serializable;

/**
 * 独立设置的图书项目类，封装了所有图书项目所相关的可能属性
 */
public class BookItemInfo implements Serializable
{
	/**
	 * Deserialization compares this value with the one stored in the stream, so changing it makes
	 * copies serialized before the change fail with InvalidClassException.
	 */
	private static final long	serialVersionUID		= 1L;

	/** 图书的下载项目标识 */
	public static final int		ITEMTYPE_DOWNLOAD		= 0x01;
	/** 图书的系统书签标识 */
	public static final int		ITEMTYPE_SYSTEMBOOKMARK	= 0x02;
	/** 图书的收藏标识 */
	public static final int		ITEMTYPE_FAVORITE		= 0x04;
	/** 图书的更新标识 */
	public static final int		ITEMTYPE_UPDATE			= 0x08;

	/**
	 * Neither RelativeLayout nor Bitmap implements Serializable, so both are transient and a
	 * deserialized copy has neither. Both are also left out of the XML.
	 */
	private transient RelativeLayout	layout;
	private transient Bitmap			coverBitmap;

	/** 服务端内容访问的URL */
	private String				contentURL				= "";
	/** 图书封面存储的URL */
	private String				coverURL				= "";
	/** 图书存储的文件名 */
	private String				fileName				= "";

	/** 图书的内容ID */
	private String				contentID				= "";
	/** 图书的内容名称 */
	private String				contentName				= "";
	/** 图书的内容类型 */
	private int					contentType				= 0;
	/** 图书下载项目类型，例如：下载项、收藏、书签项等多个状态组合 */
	private int					itemType				= 0;
	/** 图书的内容简介 */
	private String				contentDescription		= "";
	/** 图书的章节ID */
	private String				chapterID				= "";
	/** 图书的章节名称 */
	private String				chapterName				= "";
	/** 图书作者的ID */
	private String				writerID				= "";
	/** 图书作者的名称 */
	private String				writerName				= "";
	/** 图书作者的简介 */
	private String				writerDescription		= "";
	/** 图书项目的下载状态 */
	private int					downloadState			= 3;
	/** 图书项目的总大小 */
	private long				contentTotalLen			= 0;
	/** 图书项目已下载完成的大小 */
	private long				contentCurrentLen		= 0;
	/** 图书项目的下载凭证ID */
	private String				transactionID			= "";

	/**
	 * Kept as free text: nothing here parses or checks its format, and getBookItemInfoXml writes
	 * it escaped, exactly as set.
	 */
	private String				downloadTime			= "";
	/**
	 * Defaults to 0 and is written to the XML in decimal; no range is enforced.
	 */
	private int					bookmarkOffset			= 0;

	private String              feeChapterID            = "";
	/**
	 * Of the four flags, isFinish and isOrdered start true and isSerial and isToShowUpdateStauts
	 * start false, so a new item reads as finished and ordered until told otherwise.
	 */
	private boolean             isSerial                = false;
	private boolean             isToShowUpdateStauts    = false;
	private boolean             isFinish                = true;
	private boolean             isOrdered               = true;
	private String      	    latestChapterID         = "";
	private String       	    latestChapterName       = "";
	private String       	    latestUpdateInfo        = "";
	/**
	 * Returns null after deserialization or until setLayout is called, since the field is
	 * transient and has no default.
	 */
	public RelativeLayout getLayout()
	{
		return layout;
	}

	public void setLayout(RelativeLayout layout)
	{
		this.layout = layout;
	}

	public Bitmap getCoverBitmap()
	{
		return coverBitmap;
	}

	public void setCoverBitmap(Bitmap coverBitmap)
	{
		this.coverBitmap = coverBitmap;
	}

	/**
	 * 获得图书下载项目信息存储于XML对象的String
	 * @return - XML对象的String
	 */
	public String getBookItemInfoXml()
	{
		// Writes every field except layout and coverBitmap as one element per field, in
		// declaration order, under a DownloadItemInfo root. Strings go in with &, <, >, " and '
		// escaped, ints and longs in decimal and booleans as true or false. A String field other
		// than feeChapterID that is set to null is written as the text null, because
		// StringBuffer.append(String) does that.
		StringBuffer sb = new StringBuffer();
		// The prolog declares utf-8, so whoever writes this string out as bytes must use UTF-8, or
		// a parser will misread non-ASCII text such as Chinese names.
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		// The root is named DownloadItemInfo, not after this class, so a reader of this XML must
		// look for that tag.
		sb.append("<DownloadItemInfo>");
		sb.append("<contentURL>");
		sb.append(xml(getContentURL()));
		sb.append("</contentURL>");
		sb.append("<coverURL>");
		sb.append(xml(getCoverURL()));
		sb.append("</coverURL>");
		sb.append("<fileName>");
		sb.append(xml(getFileName()));
		sb.append("</fileName>");
		sb.append("<contentID>");
		sb.append(xml(getContentID()));
		sb.append("</contentID>");
		sb.append("<contentName>");
		sb.append(xml(getContentName()));
		sb.append("</contentName>");
		sb.append("<contentType>");
		// Numbers go in unescaped, since decimal digits and a minus sign need no escaping.
		sb.append(getContentType());
		sb.append("</contentType>");
		sb.append("<itemType>");
		sb.append(getItemType());
		sb.append("</itemType>");
		sb.append("<contentDescription>");
		sb.append(xml(getContentDescription()));
		sb.append("</contentDescription>");
		sb.append("<chapterID>");
		sb.append(xml(getChapterID()));
		sb.append("</chapterID>");
		sb.append("<chapterName>");
		sb.append(xml(getChapterName()));
		sb.append("</chapterName>");
		sb.append("<writerID>");
		sb.append(xml(getWriterID()));
		sb.append("</writerID>");
		sb.append("<writerName>");
		sb.append(xml(getWriterName()));
		sb.append("</writerName>");
		sb.append("<writerDescription>");
		sb.append(xml(getWriterDescription()));
		sb.append("</writerDescription>");
		sb.append("<downloadState>");
		sb.append(getDownloadState());
		sb.append("</downloadState>");
		sb.append("<contentTotalLen>");
		sb.append(getContentTotalLen());
		sb.append("</contentTotalLen>");
		sb.append("<contentCurrentLen>");
		sb.append(getContentCurrentLen());
		sb.append("</contentCurrentLen>");
		sb.append("<transactionID>");
		sb.append(xml(getTransactionID()));
		sb.append("</transactionID>");
		sb.append("<downloadTime>");
		sb.append(xml(getDownloadTime()));
		sb.append("</downloadTime>");
		sb.append("<bookmarkOffset>");
		sb.append(getBookmarkOffset());
		sb.append("</bookmarkOffset>");
		sb.append("<feeChapterID>");
		// Skipping the append when the value is null leaves an empty element, so a reader cannot
		// tell a null fee chapter ID from an empty one.
		if(feeChapterID!=null){
			sb.append(xml(feeChapterID));
		}
		sb.append("</feeChapterID>");
		sb.append("<isSerial>");
		// append(boolean) writes the lowercase literals true or false, so readers must parse
		// exactly those.
		sb.append(isSerial);
		sb.append("</isSerial>");

		sb.append("<isToShowUpdateStauts>");
		sb.append(isToShowUpdateStauts);
		sb.append("</isToShowUpdateStauts>");

		sb.append("<isFinish>");
		sb.append(isFinish);
		sb.append("</isFinish>");

		sb.append("<isOrdered>");
		sb.append(isOrdered);
		sb.append("</isOrdered>");
		sb.append("<latestChapterID>");
		sb.append(xml(latestChapterID));
		sb.append("</latestChapterID>");

		sb.append("<latestChapterName>");
		sb.append(xml(latestChapterName));
		sb.append("</latestChapterName>");

		sb.append("<latestUpdateInfo>");
		sb.append(xml(latestUpdateInfo));
		sb.append("</latestUpdateInfo>");

		// No whitespace or line breaks are added anywhere, so the result is a single line; with
		// all defaults every string element is empty, for example <contentURL></contentURL>.
		sb.append("</DownloadItemInfo>");
		return sb.toString();
	}

	/** The text as XML element content; null stays null. */
	private static String xml(String text)
	{
		// TextUtils.htmlEncode turns, for example, A&B <1> into A&amp;B &lt;1&gt;, which keeps
		// user text from breaking the element structure.
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	public String getContentURL()
	{
		return contentURL;
	}

	public void setContentURL(String contentURL)
	{
		this.contentURL = contentURL;
	}

	public String getCoverURL()
	{
		return coverURL;
	}

	public void setCoverURL(String coverURL)
	{
		this.coverURL = coverURL;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String getContentID()
	{
		return contentID;
	}

	public void setContentID(String contentID)
	{
		this.contentID = contentID;
	}

	public String getContentName()
	{
		return contentName;
	}

	public void setContentName(String contentName)
	{
		this.contentName = contentName;
	}

	public int getContentType()
	{
		return contentType;
	}

	public void setContentType(int contentType)
	{
		this.contentType = contentType;
	}

	public int getItemType()
	{
		return itemType;
	}

	public void setItemType(int itemType)
	{
		// ORs the given bits into the mask instead of replacing it, so it can only add flags: with
		// itemType 0x01, setItemType(ITEMTYPE_FAVORITE) gives 0x05 and a second identical call
		// changes nothing. Use reSetItemType or cancelItemType to remove bits.
		this.itemType |= itemType;
	}

	public void reSetItemType(int itemType)
	{
		// Overwrites the whole mask, for example 0x0D becomes 0x02 after
		// reSetItemType(ITEMTYPE_SYSTEMBOOKMARK); of the methods here it is the only way to clear
		// the DOWNLOAD or SYSTEMBOOKMARK bit.
		this.itemType = itemType;
	}

	public void cancelItemType(int itemType)
	{
		// Rebuilds the mask from scratch, copying only the known bits other than the one being
		// cancelled, so any bit outside the four ITEMTYPE constants is dropped along the way.
		// Example: itemType 0x0D (DOWNLOAD, FAVORITE, UPDATE) with
		// cancelItemType(ITEMTYPE_FAVORITE) gives 0x09.
		int theItemType = 0;
		switch (itemType)
		{
			case ITEMTYPE_FAVORITE:
				if ((this.itemType & ITEMTYPE_DOWNLOAD) != 0)
					theItemType |= ITEMTYPE_DOWNLOAD;
				if ((this.itemType & ITEMTYPE_SYSTEMBOOKMARK) != 0)
					theItemType |= ITEMTYPE_SYSTEMBOOKMARK;
				if ((this.itemType & ITEMTYPE_UPDATE) != 0)
					theItemType |= ITEMTYPE_UPDATE;
				break;
			case ITEMTYPE_UPDATE:
				if ((this.itemType & ITEMTYPE_DOWNLOAD) != 0)
					theItemType |= ITEMTYPE_DOWNLOAD;
				if ((this.itemType & ITEMTYPE_SYSTEMBOOKMARK) != 0)
					theItemType |= ITEMTYPE_SYSTEMBOOKMARK;
				if ((this.itemType & ITEMTYPE_FAVORITE) != 0)
					theItemType |= ITEMTYPE_FAVORITE;
				break;
			// Only FAVORITE and UPDATE can be cancelled; DOWNLOAD, SYSTEMBOOKMARK or a combined
			// value such as 0x0C match no case and leave the mask, unknown bits included, as it
			// was.
			default:
				theItemType = this.itemType;
				break;
		}
		this.itemType = theItemType;
	}

	public String getContentDescription()
	{
		return contentDescription;
	}

	public void setContentDescription(String contentDescription)
	{
		this.contentDescription = contentDescription;
	}

	public String getChapterID()
	{
		return chapterID;
	}

	public void setChapterID(String chapterID)
	{
		this.chapterID = chapterID;
	}

	public String getChapterName()
	{
		return chapterName;
	}

	public void setChapterName(String chapterName)
	{
		this.chapterName = chapterName;
	}

	public String getWriterID()
	{
		return writerID;
	}

	public void setWriterID(String writerID)
	{
		this.writerID = writerID;
	}

	public String getWriterName()
	{
		return writerName;
	}

	public void setWriterName(String writerName)
	{
		this.writerName = writerName;
	}

	public String getWriterDescription()
	{
		return writerDescription;
	}

	public void setWriterDescription(String writerDescription)
	{
		this.writerDescription = writerDescription;
	}

	public int getDownloadState()
	{
		return downloadState;
	}

	public void setDownloadState(int downloadState)
	{
		this.downloadState = downloadState;
	}

	public long getContentTotalLen()
	{
		return contentTotalLen;
	}

	public void setContentTotalLen(long contentTotalLen)
	{
		// Not checked against contentCurrentLen; both are plain longs set independently and
		// default to 0.
		this.contentTotalLen = contentTotalLen;
	}

	public long getContentCurrentLen()
	{
		return contentCurrentLen;
	}

	public void setContentCurrentLen(long contentCurrentLen)
	{
		this.contentCurrentLen = contentCurrentLen;
	}

	public String getTransactionID()
	{
		return transactionID;
	}

	public void setTransactionID(String transactionID)
	{
		this.transactionID = transactionID;
	}

	public String getDownloadTime()
	{
		return downloadTime;
	}

	public void setDownloadTime(String downloadTime)
	{
		this.downloadTime = downloadTime;
	}
	public int getBookmarkOffset()
	{
		return bookmarkOffset;
	}

	public void setBookmarkOffset(int bookmarkOffset)
	{
		this.bookmarkOffset = bookmarkOffset;
	}

	/**
	 * May return null if setFeeChapterID(null) was called; the default is an empty string.
	 */
	public String getFeeChapterID() {
		return feeChapterID;
	}

	public void setIsSerial(boolean serial) {
		this.isSerial = serial;
	}

	public boolean getIsSerial() {
		return this.isSerial;
	}

	/**
	 * This getter uses the field's name directly, while the other three flags are read through
	 * getIs methods.
	 */
	public boolean isToShowUpdateStauts() {
		return isToShowUpdateStauts;
	}

	public void setToShowUpdateStauts(boolean isToShowUpdateStauts) {
		this.isToShowUpdateStauts = isToShowUpdateStauts;
	}

	public void setIsFinish(boolean finish) {
		this.isFinish = finish;
	}

	public boolean getIsFinish() {
		return this.isFinish;
	}

	public void setIsOrdered(boolean ordered) {
		this.isOrdered = ordered;
	}

	public boolean getIsOrdered() {
		return this.isOrdered;
	}

	public void setFeeChapterID(String feeChapterID) {
		this.feeChapterID = feeChapterID;
	}

	public String getLatestChapterID() {
		return latestChapterID;
	}

	public void setLatestChapterID(String latestChapterID) {
		this.latestChapterID = latestChapterID;
	}

	public String getLatestChapterName() {
		return latestChapterName;
	}

	public void setLatestChapterName(String latestChapterName) {
		this.latestChapterName = latestChapterName;
	}

	public String getLatestUpdateInfo() {
		return latestUpdateInfo;
	}

	public void setLatestUpdateInfo(String latestUpdateInfo) {
		this.latestUpdateInfo = latestUpdateInfo;
	}
}
