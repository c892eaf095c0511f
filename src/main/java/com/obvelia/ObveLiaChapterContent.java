/*
 * Reads a chapter file as UTF-8 text, rewrites it into a form the DOM parser accepts, and parses
 * it into a title plus a list of text items. ObveLiaParseChapterContentFile does the cleanup: it
 * lowercases a few tag names, drops the text before the first <html and removes every <meta ...>
 * tag. It then hands the result to ObveLiaParseChapterContent, which fills chapterTitle and
 * chapterContentItems. Both public fields are reset only after a DOM parse succeeds, so they
 * always hold the latest chapter that parsed.
 */
package com.obvelia;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//读取章节内容并解析章节内容
class ObveLiaChapterContent {
	//章节标题
	public String chapterTitle = null;
	//章节页面内容条目
	public Vector<ObveLiaChapterContentItem> chapterContentItems = null;
	
	public ObveLiaChapterContent() {
		
	}
	
	/**
	 * Returns 1 only when the body was walked, and 0 for a null name, a missing file, or a read or
	 * parse failure.
	 */
	public int ObveLiaParseChapterContentFile(String chapterContentFileName) {
		int nResult = 0;
		FileInputStream inStream = null;
		
		if (chapterContentFileName != null) {
			File file = new File(chapterContentFileName);
			if (file != null && file.exists() == true) {
				int fileLen = (int) file.length();
				
				try {
					inStream = new FileInputStream(file);
					
					byte[] chapterContentData = new byte[fileLen];
					if (chapterContentData != null) {
						inStream.read(chapterContentData);
						
						String data = new String(chapterContentData, "UTF-8");
						//将大写的标签转换为小写
						data = this.ReplaceStr(data, "<HTML", "<html");
						// XML tag names are case-sensitive, and the lookups below ask for
						// lowercase head, title and body, so <HEAD> would not be found. Matching
						// "HTML>" also covers the closing </HTML>. Mixed case such as <Html, and
						// other tags such as <P>, are left as they are.
						data = this.ReplaceStr(data, "HTML>", "html>");
						data = this.ReplaceStr(data, "<BODY", "<body");
						data = this.ReplaceStr(data, "BODY>", "body>");
						data = this.ReplaceStr(data, "<HEAD", "<head");
						data = this.ReplaceStr(data, "HEAD>", "head>");
						data = this.ReplaceStr(data, "<TITLE", "<title");
						data = this.ReplaceStr(data, "TITLE>", "title>");
						data = this.ReplaceStr(data, "<META", "<meta");
						//删除第一个<html>标签之前的内容
						int nStart = data.indexOf("<html");
						// A value of 0 means <html already starts the text and -1 means it is
						// absent, and in both cases nothing is cut. Anything before it, such as a
						// DOCTYPE or an XML declaration, is dropped.
						if (nStart > 0) {
							data = data.substring(nStart);
						}
						//删除所有的META标签
						int pos = data.indexOf("<meta");
						// HTML meta tags are usually written without a closing slash, which is not
						// well-formed XML and would make the parse fail. Each pass cuts from <meta
						// through the next '>' and then searches again from the start. A <meta
						// with no later '>' stops the loop and stays in the text.
						if (pos != -1) {
							int endPos = 0;
							while (true) {
								endPos = data.indexOf('>', pos);
								if (endPos != -1) {
									//删除META标签
									data = data.substring(0, pos) + data.substring(endPos + 1);
								}
								else {
									break;
								}
								
								pos = data.indexOf("<meta");
								if (pos == -1) {
									break;
								}
							}
						}
						//更新需要进行解析的HTML数据
						chapterContentData = data.getBytes();
						// The string is passed along with the bytes, but only the bytes are
						// parsed.
						nResult = this.ObveLiaParseChapterContent(chapterContentData, data);
					}
				}
				catch (Exception e) {
					ObveLiaLogAndException.PrintException(e);
				}
				finally {
					if (inStream != null) {
						try {
							inStream.close();
						}
						catch (Exception e) {
							
						}
					}
				}
			}
		}
		
		return nResult;
	}
	
	/**
	 * Parses the bytes with a DOM parser and does not read htmlData. Returns 1 once the body's
	 * children have been walked, even if no item was added, and 0 on empty input or any exception.
	 */
	public int ObveLiaParseChapterContent(byte[] chapterContentData, String htmlData) {
		int nResult = 0;
		InputStream inputStream = null;
		
    	if (chapterContentData != null && chapterContentData.length > 0) {
    	    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
    	    
    	    if (docBuilderFactory != null) {
    	    	//禁止解析外部实体，解析器不支持时忽略
    	    	try {
    	    		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	    		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	    	}
    	    	catch (Exception e) {
    	    		
    	    	}
    	    	
            	try {
            		Element root = null;
            		NodeList nodes = null;
            		NodeList nodesItem = null;
            		
            		//创建输入流
            		inputStream = new ByteArrayInputStream(chapterContentData);
            		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            		Document doc = docBuilder.parse(inputStream);
            		
            		//获取标签集合
        			root = doc.getDocumentElement();

        			//获取章节标题
        			nodes = root.getElementsByTagName("head");
        			// Title and items are reset only after the parse succeeds, so a failed parse
        			// leaves the previous chapter's values in place.
        			chapterTitle = null;
        			//初始化保存条目内容的集合
    				if (chapterContentItems == null) {
    					chapterContentItems = new Vector<ObveLiaChapterContentItem>();
    				}
    				else {
    					chapterContentItems.clear();
    				}
            		if (nodes != null) {
            			try {
	        				// Only the first head is scanned. If there is none, item(0) is null
	        				// and the inner catch swallows the exception, leaving chapterTitle
	        				// null.
	        				Node node = nodes.item(0);
	        				nodesItem = node.getChildNodes();
	        				if (nodesItem != null) {
	    						Element theElement = null;
	    						Node nodeItem = null;
	    						int nodeCount = nodesItem.getLength();
	    						for (int i = 0; i < nodeCount; i++) {
	    							try {
	    								nodeItem = nodesItem.item(i);
	    								//使用getNodeType()获取其类型，判断是否需要进行读取
	    								if (nodeItem.getNodeType() == Node.ELEMENT_NODE) {
	    									//转换成Element以获取其名字
	    									theElement = (Element)nodeItem;
	    									String theElementName = theElement.getNodeName();
	    									// An empty <title></title> has no first child, so the
	    									// exception ends the head scan through the catch with
	    									// chapterTitle still null. A later title element in
	    									// head overwrites an earlier one.
	    									if (theElementName.compareTo("title") == 0) {
	    										//获取
	    										chapterTitle = theElement.getFirstChild().getNodeValue();
	    									}
	    								}
	    							}
	    							catch (Exception e) {
	    								break;
	    							}
	    						}
	        				}
	        			}
	        			catch (Exception e) {
	        				
	        			}
            		}
            		
            		//开始解析章节内容
            		nodes = root.getElementsByTagName("body");
            		if (nodes != null && chapterContentItems != null) {
	    				// Without a body element item(0) is null. The exception then reaches the
	    				// outer catch and the method returns 0 with the items list already
	    				// cleared.
	    				Node node = nodes.item(0);
	    				nodesItem = node.getChildNodes();
	    				if (nodesItem != null) {
    						Element theElement = null;
    						Node nodeItem = null;
    						int nodeCount = nodesItem.getLength();
    						for (int i = 0; i < nodeCount; i++) {
    							nodeItem = nodesItem.item(i);
    							//使用getNodeType()获取其类型，判断是否需要进行读取
    							if (nodeItem.getNodeType() == Node.ELEMENT_NODE) {
    								//转换成Element以获取其名字
    								theElement = (Element)nodeItem;
    								String theElementName = theElement.getNodeName();
    																	
									// Only direct children of body named exactly p become items,
									// in document order; nested p elements, <P> and other elements
									// are skipped. getTextContent joins all nested text, so
									// <p>a<b>b</b></p> gives "ab", and an empty <p></p> adds
									// nothing.
									if (theElementName.compareTo("p") == 0) {
										//获取内容
										String theElementContent = null;
										try {
											theElementContent = theElement.getTextContent();
										}
										catch (Exception e) {
											
										}
										if (theElementContent != null && theElementContent.length() > 0) {
											ObveLiaChapterContentItem item = new ObveLiaChapterContentItem();
											if (item != null) {
												chapterContentItems.add(item);
												item.src = theElementContent;
												item.type = ObveLiaChapterContentItem.ITEMTYPE_TEXT;
											}	
										}
									}
    							}
    						}
				
    						// For a body of <p>One</p><div>x</div><p></p> the list ends with one
    						// text item "One" and the result is 1.
    						nResult = 1;
	    				}
            		}
            	}
            	catch (Exception e) {
            		ObveLiaLogAndException.PrintException(e);
            	}
            	finally {
            		if (inputStream != null) {
						try {
							inputStream.close();
						}
						catch (Exception e) {
							
						}
                	}
            	}
    	    }
    	}
    	
    	return nResult;
	}
	
	/**
	 * Replaces every occurrence by rebuilding the string and searching again from index 0. For
	 * example, "<HEAD" turns "<HEAD></HEAD>" into "<head></HEAD>", and the later "HEAD>" call
	 * turns that into "<head></head>".
	 */
	private String ReplaceStr(String srcStr, String replaceStr, String newStr) {
		int pos = srcStr.indexOf(replaceStr);
		if (pos != -1) {
			int len = replaceStr.length();
			
			while (true) {
				srcStr = srcStr.substring(0, pos) + newStr + srcStr.substring(pos + len);
				pos = srcStr.indexOf(replaceStr);
				if (pos == -1) {
					break;
				}
			}
		}
		
		return srcStr;
	}
}
