/*
 * Plain holder for a page's offset, data length and source file name.
 */
package com.obvelia;

class ObveLiaChapterPage {
	public int offset = 0; //偏移量
	public int len = 0; //页面数据长度
	public String src = null; //文件名称
	
	public ObveLiaChapterPage() {
		
	}
}
