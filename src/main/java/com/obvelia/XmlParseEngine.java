/*
 * Parses small XML documents, either strings handed in by callers or saved files and app assets,
 * into application state. Results go to one of three places: static fields of FrameworkInfo and
 * ObveLiaGlobal, an object the caller passes in, or a newly built object that is returned. Every
 * method creates its own DOM parser per call, so calls need no setup or ordering; the shared state
 * is only the static fields they overwrite. Saved-file readers check a fixed root name and look
 * only at its direct children, while string readers take the first match at any depth. Failures
 * are logged through ObveLiaLogAndException.PrintException, not thrown, and are reported as a 0
 * return or a null result.
 */
package com.obvelia;

import android.content.Context;

import com.talrevik.ContentProductInfo;
import com.talrevik.FrameworkInfo;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The class holds only static methods and no fields of its own. Calling a method that writes
 * FrameworkInfo or ObveLiaGlobal replaces whatever an earlier call stored there, but only for the
 * tags present in the new input.
 */
public class XmlParseEngine 
{
	/**
	 * Copies the first userID and msisdn texts from an authentication response string into
	 * FrameworkInfo. A tag that is missing, or has no child, leaves the existing static value as
	 * it was. Parser errors are logged and swallowed, so the caller cannot tell a failed parse
	 * from a response that simply lacks both tags.
	 */
	public static void parseAuthenticateData(String xmlData)
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try 
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
			// getBytes() encodes the string with the platform default charset before the parser
			// reads the bytes back.
			InputStream is = new ByteArrayInputStream(xmlData.getBytes());
			Element root = builder.parse(is).getDocumentElement();
			
			// getElementsByTagName searches all descendants of the root in document order, so a
			// nested userID still matches and the first one wins. item(0) returns null when there
			// is none, which the check below handles. Matching is case-sensitive, so "userID" here
			// does not match the "userId" tag read by parseSavedUserInfo.
			Node node = root.getElementsByTagName("userID").item(0);
			if (node != null && node.getFirstChild() != null) {
				// Only the first child is read. For <userID>abc</userID> that is the text node
				// "abc", but if the first child is an element, getNodeValue returns null and null
				// is stored.
				FrameworkInfo.userId = node.getFirstChild().getNodeValue();
			}
			
			node = root.getElementsByTagName("msisdn").item(0);
			if (node != null && node.getFirstChild() != null) {
				FrameworkInfo.msisdn = node.getFirstChild().getNodeValue();
			}
		} 
		catch (ParserConfigurationException e) 
	    {
			// All three checked parse failures are only logged, so FrameworkInfo keeps any value
			// already written before the failure.
			ObveLiaLogAndException.PrintException(e);			
	    }
		catch (SAXException e) 
	    {
			ObveLiaLogAndException.PrintException(e);			
	    }
	    catch (IOException e) 
	    {
	    	ObveLiaLogAndException.PrintException(e);			
	    }
	}
	
	/**
	 * Loads plugin layout values from a saved file whose root must be GlobalParams, writing each
	 * recognised direct child into ObveLiaGlobal. Returns 1 only when the root matched and the
	 * loop ran to the end. It returns 0 for a missing file, malformed XML, a different root name
	 * or a non-numeric size. In that last case, fields handled before the bad element keep their
	 * new values.
	 */
	public static int parseSavedGlobalParams(String path)
	{
		int nRet = 0;
		InputStream inputStream = null;
		// Declared outside the try so the finally block can still reach and close the stream after
		// a parse exception.
		FileInputStream fileInputInfo = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		try 
		{					        
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        // A path that does not exist throws FileNotFoundException here; the catch-all below
	        // logs it and the method returns 0 without touching any field.
	        fileInputInfo = new FileInputStream(path);	        		        
	        Document document = builder.parse(fileInputInfo);
        		
	        Element root = document.getDocumentElement();
	        String rootName = root.getNodeName();	        
	        // getChildNodes returns only direct children, so elements nested deeper are never
	        // seen. Whitespace text between tags is included, which is why the loop skips
	        // non-element nodes.
	        NodeList nodes = root.getChildNodes();	        
	        if (nodes != null && rootName != null)
	        {
	        	if (rootName.equals("GlobalParams"))
	        	{	        		
	        		for (int i = 0; i < nodes.getLength(); i ++)
	        		{	
	        			Node node = nodes.item(i);	        			
	        			if (node.getNodeType() != Node.ELEMENT_NODE){
	        				continue;
	        			}
	        			// Tag names are compared case-sensitively in this chain, and unknown tags
	        			// fall through without effect.
	        			String nodeName = node.getNodeName();
	        			if (nodeName.equals("pluginWidth"))
	        			{
	        				Node firstChild = node.getFirstChild();
	        				if (firstChild != null) {
								String text = firstChild.getNodeValue();
								if (text !=  null){																		
			        				// parseInt accepts an optional sign followed by decimal digits
			        				// only. "320" gives 320, while "320px" or " 320 " throws
			        				// NumberFormatException. The catch-all below then skips the
			        				// remaining children and the method returns 0.
			        				int tempValue = Integer.parseInt(text);			        			
			        				ObveLiaGlobal.nPluginWidth = tempValue;
								}								
							}			        									    				
	        			}
	        			else if (nodeName.equals("pluginHeight")){
	        				Node firstChild = node.getFirstChild();
	        				if (firstChild != null) {
								String text = firstChild.getNodeValue();
								if (text != null){								
			        				int tempValue = Integer.parseInt(text);
			        				ObveLiaGlobal.nPluginHeight = tempValue;
								}								
							}			        			
			    		}
	        			else if (nodeName.equals("pluginStatusHeight")){	        				
	        				
	        				Node firstChild = node.getFirstChild();
	        				if (firstChild != null) {
								String text = firstChild.getNodeValue();
								if (text != null){								
			        				int tempValue = Integer.parseInt(text);
			        				ObveLiaGlobal.nPluginStatusHeight = tempValue;
								}								
							}			        			
			    		}// IF end
	        			else if (nodeName.equals("pluginWebPageGlobalParam")){
	        				Node firstChild = node.getFirstChild();
	        				if (firstChild != null) {
	        					// Unlike the numeric fields, this value is stored without a null
	        					// check, so an element whose first child is not text stores null.
	        					ObveLiaGlobal.webPageGlobalParam = firstChild.getNodeValue();
	        				}	        									    				
	        			} 
	        			
	        		} // FOR end
		        	// Reached even when no recognised element was present, so an empty
		        	// GlobalParams root counts as success without changing any field.
		        	nRet = 1;        		
	        	} 
	        } 
	    } // try end
		catch (Exception exception) 
	    {
			// Catching Exception rather than the parser types means NumberFormatException and
			// NullPointerException also end here, leaving nRet at 0.
			ObveLiaLogAndException.PrintException(exception);					
	    } // catch end
	    finally
	    {
	    	if (inputStream != null) 
		    {
	    		try {
	    			inputStream.close();
	    		}				
				catch (IOException exception)
			    {
					ObveLiaLogAndException.PrintException(exception);			       
			    } 	    		
		    } 
	    	else if (fileInputInfo != null)
	    	{
	    		// Closing in finally releases the file handle on every path, including a parse
	    		// failure. A close failure is only logged and does not change the return value.
	    		try {
	    			fileInputInfo.close();
	    		}				
				catch (IOException exception)
			    {
					ObveLiaLogAndException.PrintException(exception);			       
			    } 	 
	    	}
	    }
		
		// 1 means the root was GlobalParams and every child was processed; 0 covers every other
		// outcome.
		return nRet;
	} // func end
	
	/**
	 * Builds a ContentProductInfo from a download-info string. isOrdered and chargeMode come from
	 * the first matching elements anywhere in the document; productID comes only from a direct
	 * child of the first ProductInfo element. Returns null when the parser cannot be created or
	 * the string fails to parse or read. Otherwise it returns an object even if none of the tags
	 * appear.
	 */
	public static ContentProductInfo GetProductID(String downloadInfo)
	{
		ContentProductInfo item = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		try 
		{
			builder = factory.newDocumentBuilder();
			InputStream is = new ByteArrayInputStream(downloadInfo.getBytes());
			Document document = (Document)builder.parse(is);
			Element root = document.getDocumentElement();
			// Creating the result before reading any tag means a document with none of them still
			// yields a non-null item holding its default field values.
			item = new ContentProductInfo();
			if (item != null){
				//isOrdered
				NodeList nodes = root.getElementsByTagName("isOrdered");
				if (nodes != null) {
					Node node = nodes.item(0);
					if (node != null){
						Node firstChild = node.getFirstChild();
						String text = firstChild.getNodeValue();
						if (text != null){
							// isOrdered is only ever set to true here. Any other text, such as
							// "false" or "yes", leaves the field as the constructor left it.
							if (text.equalsIgnoreCase("true")) {
								item.isOrdered = true;
							}
						}												
					}					
				}
				
				//chargeMode
				nodes = root.getElementsByTagName("chargeMode");
				if (nodes != null) {
					Node node = nodes.item(0);
					if (node != null){
						Node firstChild = node.getFirstChild();
						String text = firstChild.getNodeValue();
						if (text !=  null){
							// "2" gives chargMode 2. Non-numeric text throws
							// NumberFormatException, which none of the catch clauses below name,
							// so it propagates to the caller instead of being logged.
							int chargeMode = Integer.parseInt(text);
							item.chargMode = chargeMode;
						}						
					}					
				}
				
				//ProductInfo Element
				Element pInfoElem = null;
				nodes = root.getElementsByTagName("ProductInfo");
				if (nodes != null) {
					Node node = nodes.item(0);
					// Only the first ProductInfo element is examined; any later ones are ignored.
					if (node != null && node.getNodeType() == Node.ELEMENT_NODE){
						pInfoElem = (Element)node;
					}					
				}
				
				if (pInfoElem != null){
					//Find the productID
					Node node = pInfoElem.getFirstChild();
					// Walking sibling links visits only direct children of ProductInfo, so a
					// productID nested deeper, or one outside ProductInfo, is not used.
					while(node != null)
					{
						if (node.getNodeType() == Node.ELEMENT_NODE) 
						{
							String nodeName = node.getNodeName();
							if (nodeName.equals("productID")) 
							{
								Node firstChild = node.getFirstChild();
								if (firstChild != null) {
									String text = firstChild.getNodeValue();									
									item.productID = text;
								}
								// The loop stops at the first productID even when it is empty, so
								// a later productID sibling is never read and productID stays
								// unset.
								break;
							}							
						}
						node = node.getNextSibling();
					}
					
				} // IF end
	
			} // IF end
		} 
		catch (ParserConfigurationException e) 
	    {
			ObveLiaLogAndException.PrintException(e);			
	    }
		catch (SAXException e) 
	    {
			ObveLiaLogAndException.PrintException(e);			
	    }
	    catch (IOException e) 
	    {
	    	ObveLiaLogAndException.PrintException(e);			
	    }
		
		return item;
	}
	
	/**
	 * Restores user session fields into FrameworkInfo from a saved file whose root must be
	 * UserInfo, matching direct child tag names case-sensitively. Tags absent from the file leave
	 * the matching static fields unchanged, so earlier values survive. Returns 1 once the loop
	 * completes for a UserInfo root and 0 otherwise. Fields written before a failure keep their
	 * new values.
	 */
	public static int parseSavedUserInfo(String path)
	{
		int nRet = 0;
		InputStream inputStream = null;
		FileInputStream fileInputInfo = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		try 
		{					        
	        DocumentBuilder builder = factory.newDocumentBuilder();	                
	        fileInputInfo = new FileInputStream(path);	        		        
	        Document document = builder.parse(fileInputInfo);
        		
	        Element root = document.getDocumentElement();
	        String rootName = root.getNodeName();	        
	        NodeList nodes = root.getChildNodes();	        
	        if (nodes != null && rootName != null)
	        {
	        	if (rootName.equals("UserInfo"))
	        	{	        		
	        		// Children are handled in document order. A later duplicate tag therefore
	        		// overwrites the value set by an earlier one, e.g. two msisdn elements leave
	        		// the second text.
	        		for (int i = 0; i < nodes.getLength(); i ++)
	        		{	
	        			Node node = nodes.item(i);	        			
	        			if (node.getNodeType() != Node.ELEMENT_NODE){
	        				continue;
	        			}
	        			String nodeName = node.getNodeName();
	        			if (nodeName.equals("userId"))
	        			{
	        				Node firstChild = node.getFirstChild();
	        				if (firstChild != null) {	        					
	        					// The tag here is "userId", while parseAuthenticateData looks for
	        					// "userID"; both write the same FrameworkInfo.userId.
	        					FrameworkInfo.userId = firstChild.getNodeValue();
							}			        									    				
	        			}
	        			else if (nodeName.equals("userAccount")){
	        				Node firstChild = node.getFirstChild();
	        				if (firstChild != null) {
	        					FrameworkInfo.userAccount = firstChild.getNodeValue();
							}	        			
			    		}
	        			else if (nodeName.equals("userPassword")){
	        				Node firstChild = node.getFirstChild();
	        				if (firstChild != null) {
	        					FrameworkInfo.userPassword = firstChild.getNodeValue();
							}	        			
			    		}
	        			else if (nodeName.equals("msisdn")){
	        				Node firstChild = node.getFirstChild();
	        				if (firstChild != null) {
	        					FrameworkInfo.msisdn = firstChild.getNodeValue();
							}	        			
			    		}
	        			else if (nodeName.equals("simsi")){
	        				Node firstChild = node.getFirstChild();
	        				if (firstChild != null) {
	        					FrameworkInfo.simsi = firstChild.getNodeValue();
							}	        			
			    		}
	        			else if (nodeName.equals("stoken")){
	        				Node firstChild = node.getFirstChild();
	        				if (firstChild != null) {
	        					FrameworkInfo.stoken = firstChild.getNodeValue();
							}	        			
			    		}
	        			else if (nodeName.equals("counter")){
	        				Node firstChild = node.getFirstChild();
	        				if (firstChild != null) {
	        					String text = firstChild.getNodeValue();
	        					// Text such as "12" gives 12. Non-numeric text, or a first child
	        					// that is not text (value null), throws NumberFormatException. The
	        					// catch-all below catches it, skips the later elements and makes
	        					// the method return 0.
	        					FrameworkInfo.counter = Integer.parseInt(text);
							}	        			
			    		}
	        			else if (nodeName.equals("pluginUserId")){
	        				Node firstChild = node.getFirstChild();
	        				if (firstChild != null) {
	        					FrameworkInfo.pluginUserlID = firstChild.getNodeValue();
							}	        			
			    		}
	        			else if (nodeName.equals("showUpdateMessage")){
	        				Node firstChild = node.getFirstChild();
	        				if (firstChild != null) {
	        					String text = firstChild.getNodeValue();
	        					// The saved value can only switch showUpdateMessage off. "true" or
	        					// anything else leaves the current value, and this method never
	        					// sets it back to true.
	        					if (text != null && text.equalsIgnoreCase("false")) 
	        					{
	        						FrameworkInfo.showUpdateMessage = false;
								}        					
							}	        			
			    		}
	        			else if (nodeName.equals("updateVersion")){
	        				Node firstChild = node.getFirstChild();
	        				if (firstChild != null) {
	        					FrameworkInfo.updateVersion = firstChild.getNodeValue();
							}	        			
			    		}
	        			else if (nodeName.equals("resourceVersion")){
	        				Node firstChild = node.getFirstChild();
	        				if (firstChild != null) {
	        					FrameworkInfo.resourceVersion = firstChild.getNodeValue();
							}	        			
			    		}
	        			else if (nodeName.equals("pluginUserType")){
	        				Node firstChild = node.getFirstChild();
	        				if (firstChild != null) {
	        					FrameworkInfo.pluginUserType = firstChild.getNodeValue();
	        					// An empty text value is stored as null rather than as the empty
	        					// string.
	        					if (FrameworkInfo.pluginUserType != null && 
	        							FrameworkInfo.pluginUserType.length() == 0) {
	        						FrameworkInfo.pluginUserType = null;
								}
							}	        			
			    		}
	        			
	        		} // for end
		        	// Set only after every child was processed without an exception.
		        	nRet = 1;        		
	        	} 
	        } 
	    } // try end
		catch (Exception exception) 
	    {
			ObveLiaLogAndException.PrintException(exception);					
	    } // catch end
	    finally
	    {
	    	if (inputStream != null) 
		    {
	    		try {
	    			inputStream.close();
	    		}				
				catch (IOException exception)
			    {
					// The close calls are wrapped separately so a close failure is logged without
					// replacing the return value already decided above.
					ObveLiaLogAndException.PrintException(exception);			       
			    } 	    		
		    } // if end
	    	else if (fileInputInfo != null)
	    	{
	    		try {
	    			fileInputInfo.close();
	    		}				
				catch (IOException exception)
			    {
					ObveLiaLogAndException.PrintException(exception);			       
			    } 	 
	    	}
	    } // finally end
		
		return nRet;
	} // func end
	
	/**
	 * Fills the caller's SEEBReadPageGlobalParam with reading settings from a saved file whose
	 * root must be ReadSetting. Fields whose tags are absent keep their current values. Returns 1
	 * when the loop completes for that root and 0 otherwise. A null pPageGlobalParam is only
	 * dereferenced when a recognised tag appears; the resulting NullPointerException is caught and
	 * gives 0.
	 */
	public static int parseReadSettingData(SEEBReadPageGlobalParam pPageGlobalParam, String path)
	{
		int nRet = 0;
		InputStream inputStream = null;
		FileInputStream fileInputInfo = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		try 
		{					        
	        DocumentBuilder builder = factory.newDocumentBuilder();	                
	        fileInputInfo = new FileInputStream(path);	        		        
	        Document document = builder.parse(fileInputInfo);
        		
	        Element root = document.getDocumentElement();
	        String rootName = root.getNodeName();	        
	        NodeList nodes = root.getChildNodes();	        
	        if (nodes != null && rootName != null)
	        {
	        	if (rootName.equals("ReadSetting"))
	        	{	        		
	        		for (int i = 0; i < nodes.getLength(); i ++)
	        		{	
	        			Node node = nodes.item(i);	        			
	        			if (node.getNodeType() != Node.ELEMENT_NODE){
	        				continue;
	        			}
	        			String nodeName = node.getNodeName();
	        			// Tag names differ from the field names they feed: "fontSize" goes to
	        			// nFontHeight and "brightValue" to nLight. Renaming either side must keep
	        			// this mapping.
	        			if (nodeName.equals("fontSize"))
	        			{
	        				Node firstChild = node.getFirstChild();
	        				if (firstChild != null) {	    
	        					String text = firstChild.getNodeValue();
	        					if (text != null)
	        					{
	        						// "18" sets nFontHeight to 18. Text like "18.5" throws
	        						// NumberFormatException, which ends the loop with earlier
	        						// settings already written and a return of 0.
	        						pPageGlobalParam.nFontHeight = Integer.parseInt(text);
								}	        								        				
							}			        									    				
	        			}
	        			else if (nodeName.equals("backImgType")){
	        				Node firstChild = node.getFirstChild();
	        				if (firstChild != null) {
	        					String text = firstChild.getNodeValue();
	        					if (text != null) 
	        					{
	        						pPageGlobalParam.nBackImgType = Integer.parseInt(text);
								}	        					
							}	        			
			    		}
	        			else if (nodeName.equals("brightValue")){
	        				Node firstChild = node.getFirstChild();
	        				if (firstChild != null) {
	        					String text = firstChild.getNodeValue();
	        					if (text != null){
	        						pPageGlobalParam.nLight = Integer.parseInt(text);
								}	        					
							}	        			
			    		}
	        			else if (nodeName.equals("screen_time_out")){
	        				Node firstChild = node.getFirstChild();
	        				if (firstChild != null) {
	        					String text = firstChild.getNodeValue();
	        					if (text !=  null) {
	        						// Stored as parsed, with no range check, so a negative or zero
	        						// value is written just like any other.
	        						pPageGlobalParam.screen_time_out = Integer.parseInt(text);
	        						
								}	        					
							}	        			
			    		}
	        			else if (nodeName.equals("nd")){
	        				Node firstChild = node.getFirstChild();
	        				if (firstChild != null) {	        					
	        					String text = firstChild.getNodeValue();
	        					if (text != null) 
	        					{
	        						pPageGlobalParam.nd = Integer.parseInt(text);
								}	        					
							}	        			
			    		}
	        			else if (nodeName.equals("autoChangeMode")){
	        				Node firstChild = node.getFirstChild();
	        				if (firstChild != null) {	        					
	        					String text = firstChild.getNodeValue();
	        					if (text != null) 
	        					{
	        						pPageGlobalParam.autoChangeMode = Integer.parseInt(text);
								}	        					
							}	        			
			    		}
	        			else if (nodeName.equals("volumeKeyChangePage"))
	        			{
	        				Node firstChild = node.getFirstChild();
	        				if (firstChild != null) {	        					
	        					String text = firstChild.getNodeValue();
	        					if (text != null) 
	        					{
	        						// Like every numeric setting here, the field keeps its old
	        						// value when the element is absent or its first child is null.
	        						pPageGlobalParam.volumeKeyChangePage = Integer.parseInt(text);	        						
								}	        					
							}	        				
	        			}
	        			
	        		} // for end
		        	// An empty ReadSetting root still reaches this point and returns 1 without
		        	// changing the object.
		        	nRet = 1;        		
	        	} 
	        } 
	    } // try end
		catch (Exception exception) 
	    {
			ObveLiaLogAndException.PrintException(exception);					
	    } // catch end
	    finally
	    {
	    	if (inputStream != null) 
		    {
	    		try {
	    			inputStream.close();
	    		}				
				catch (IOException exception)
			    {
					ObveLiaLogAndException.PrintException(exception);			       
			    } 	    		
		    } // if end
	    	else if (fileInputInfo != null)
	    	{
	    		try {
	    			fileInputInfo.close();
	    		}				
				catch (IOException exception)
			    {
					ObveLiaLogAndException.PrintException(exception);			       
			    } 	 
	    	}
	    } // finally end
		
		return nRet;
	} // func end

	/**
	 * Reads a ContentBookmark file and replaces bookmarkList.bookmarkInfos with a new Vector of
	 * BookmarkInfo, one per element child of BookmarkList. Returns 1 only if a BookmarkList
	 * element was found and fully read. A file without one returns 0 and leaves bookmarkList
	 * untouched. If reading fails partway, the partly built list is dropped because the assignment
	 * comes after the loop.
	 */
	public static int parseBookmarkData(String path, ObveLiaBookmark bookmarkList)
	{
		int nRet = 0;
		InputStream inputStream = null;
		FileInputStream fileInputInfo = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		try 
		{					        
	        DocumentBuilder builder = factory.newDocumentBuilder();	                
	        fileInputInfo = new FileInputStream(path);	        		        
	        Document document = builder.parse(fileInputInfo);
        		
	        Element root = document.getDocumentElement();
	        String rootName = root.getNodeName();	        
	        NodeList nodes = root.getChildNodes();	        
	        if (nodes != null && rootName != null)
	        {
	        	if (rootName.equals("ContentBookmark"))
	        	{	        		
	        		for (int i = 0; i < nodes.getLength(); i ++)
	        		{	
	        			Node node = nodes.item(i);	        			
	        			if (node.getNodeType() != Node.ELEMENT_NODE){
	        				continue;
	        			}
	        			String nodeName = node.getNodeName();
	        			if (nodeName.equals("ContentName")) 
	        			{
	        				node.getFirstChild();
						}
	        			else if (nodeName.equals("ContentID"))
	        			{
	        				node.getFirstChild();
						}
	        			else if (nodeName.equals("BookmarkList"))
	        			{
	        				// A new Vector is made per BookmarkList element, so if the root holds
	        				// several, each replaces the previous result and the last complete one
	        				// wins.
	        				Vector<BookmarkInfo> list = new Vector<BookmarkInfo>();

	        				if (list != null) 
	        				{
								Node rNode = node.getFirstChild();	        					
								while (rNode != null)
								{								
									// Every element child counts as one bookmark whatever its tag
									// name; non-element children such as whitespace are skipped.
									if (rNode.getNodeType() == Node.ELEMENT_NODE) 
									{
										BookmarkInfo info = new BookmarkInfo();
										if (info != null)
										{
											// The info is added before its fields are read, so a
											// bookmark element with no recognised children still
											// appears in the list with default values.
											list.add(info);

											Node subNode = rNode.getFirstChild();
											while (subNode != null)
											{									
												if (subNode.getNodeType() == Node.ELEMENT_NODE) 
												{
													String subNodeName = subNode.getNodeName();
						        					if (subNodeName.equals("BookmarkID"))
						        					{
						        						Node subFirstChild = subNode.getFirstChild();
							    	        			if (subFirstChild != null) {
							    	        				info.bookmarkID = subFirstChild.getNodeValue();
														}			        									    				
						        					}
						        					else if (subNodeName.equals("ChapterName"))
						        					{
						        						Node subFirstChild = subNode.getFirstChild();
							    	        			if (subFirstChild != null) {
							    	        				info.chapterName = subFirstChild.getNodeValue();
														}			        									    				
						        					}
						        					else if (subNodeName.equals("ChapterID"))
						        					{
						        						Node subFirstChild = subNode.getFirstChild();
							    	        			if (subFirstChild != null) {
							    	        				info.chapterID = subFirstChild.getNodeValue();
														}			        									    				
						        					}
						        					else if (subNodeName.equals("Position"))
						        					{
						        						Node subFirstChild = subNode.getFirstChild();
							    	        			if (subFirstChild != null) 
							    	        			{
							    	        				String text = subFirstChild.getNodeValue();
							    	        				if (text != null) 
							    	        				{														
																// "1024" sets position to 1024. Non-numeric text
																// throws NumberFormatException, which the catch-all
																// turns into a return of 0 with bookmarkInfos
																// unchanged.
																info.position = Integer.parseInt(text);
															}
														}			        									    				
						        					}
						        					else if (subNodeName.equals("TotalCount"))
						        					{
						        						Node subFirstChild = subNode.getFirstChild();
							    	        			if (subFirstChild != null) 
							    	        			{
							    	        				String text = subFirstChild.getNodeValue();
							    	        				if (text != null) 
							    	        				{
							    	        					info.totalCount = Integer.parseInt(text);
															}
														}			        									    				
						        					}
						        					else if (subNodeName.equals("BookmarkTime"))
						        					{
						        						Node subFirstChild = subNode.getFirstChild();
							    	        			if (subFirstChild != null) {
							    	        				info.bookmarkTime = subFirstChild.getNodeValue();
														}			        									    				
						        					}
												} // IF end
												// The advance sits outside the element check so
												// non-element children are stepped past too;
												// otherwise a whitespace text node would stop the
												// walk from moving.
												subNode = subNode.getNextSibling();
											} // WHILE end
										} // IF end
									} // IF end
									rNode = rNode.getNextSibling();
								} // WHILE end
								
								// Assigned only after the whole list loop finishes, so
								// bookmarkList never holds a half-read list.
								bookmarkList.bookmarkInfos = list;
								nRet = 1;
	        				} // IF end
						}
	        			
	        		} // FOR end
	        	}
	        }
		}
	    catch (Exception exception) 
	    {
			ObveLiaLogAndException.PrintException(exception);					
	    } // catch end
	    finally
	    {
	    	if (inputStream != null) 
		    {
	    		try {
	    			inputStream.close();
	    		}				
				catch (IOException exception)
			    {
					ObveLiaLogAndException.PrintException(exception);			       
			    } 	    		
		    } // if end
	    	else if (fileInputInfo != null)
	    	{
	    		try {
	    			fileInputInfo.close();
	    		}				
				catch (IOException exception)
			    {
					ObveLiaLogAndException.PrintException(exception);			       
			    } 	 
	    	}
	    } // finally end
		
		return nRet;		
	}
	
	/**
	 * Loads a DownloadItemInfo record from the app's assets when context is non-null, and from the
	 * filesystem when it is null. It returns null when opening or parsing fails, the root name
	 * differs, or the root has no child nodes; otherwise it returns a BookItemInfo filled through
	 * its setters. Because the catch-all sits outside the loop and info is returned afterwards, a
	 * failure partway returns the object with only the fields set before it.
	 */
	public static BookItemInfo parseBookItemInfo(Context context, String path)
	{		
		// Return structure
		BookItemInfo info = null;
		InputStream inputStream = null;
		FileInputStream fileInputInfo = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		
		try {
			builder = factory.newDocumentBuilder();
			Document document;
			if (context != null) 
			{
				// With a Context, path is resolved by AssetManager.open relative to the assets
				// folder, not as a filesystem path.
				inputStream = context.getResources().getAssets().open(path);
				document = builder.parse(inputStream);
			} // if end
			else 
			{
				fileInputInfo = new FileInputStream(path);
		        document = builder.parse(fileInputInfo);
			} // else end
			

			Element root = document.getDocumentElement();
			String rootName = root.getNodeName();
			NodeList nodes = root.getChildNodes();

			if (nodes != null && rootName != null) {

				if (rootName.equals("DownloadItemInfo")) 
				{
					// item(0) checks for any child node, including whitespace text.
					// <DownloadItemInfo/> therefore returns null, while a root holding only
					// whitespace yields an empty BookItemInfo.
					if (nodes != null && nodes.item(0) != null) {
						info = new BookItemInfo();

						if (info != null) {
							
							for (int i = 0; i < nodes.getLength(); i++) {
								
								Node node = nodes.item(i);
								if (node.getNodeType() != Node.ELEMENT_NODE) {
									continue;
								}
								
								// Each child matches at most one branch of this case-sensitive
								// chain; unknown tags are ignored without error.
								if (node.getNodeName().equals("contentURL")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String contentURL = firstChild
												.getNodeValue();
										info
												.setContentURL(contentURL);
									}
								} 
								else if (node.getNodeName().equals("coverURL")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String coverURL = firstChild
												.getNodeValue();
										info.setCoverURL(coverURL);
									}
								} 
								else if (node.getNodeName().equals("fileName")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String fileName = firstChild
												.getNodeValue();
										info.setFileName(fileName);
									}

								} 
								else if (node.getNodeName().equals("contentID")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String contentID = firstChild
												.getNodeValue();
										info.setContentID(contentID);
									}
								} 
								else if (node.getNodeName().equals("contentName")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String contentName = firstChild
												.getNodeValue();
										info.setContentName(contentName);
									}
								} 
								else if (node.getNodeName().equals("contentType")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String contentType = firstChild
												.getNodeValue();
										// Integer.valueOf turns "3" into 3. Text such as "3a"
										// throws NumberFormatException, which ends the loop, and
										// the info built so far is still returned.
										info.setContentType(Integer
												.valueOf(contentType));
									}
								} 
								else if (node.getNodeName().equals("itemType")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String itemType = firstChild
												.getNodeValue();
										info.setItemType(Integer
												.valueOf(itemType));
									}
								} 
								else if (node.getNodeName().equals(
										"contentDescription")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String contentDescription = firstChild
												.getNodeValue();
										info
												.setContentDescription(contentDescription);
									}
								} 
								else if (node.getNodeName().equals("chapterID")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String chapterID = firstChild
												.getNodeValue();
										info.setChapterID(chapterID);
									}
								} 
								else if (node.getNodeName().equals("chapterName")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String chapterName = firstChild
												.getNodeValue();
										info.setChapterName(chapterName);
									}
								} 
								else if (node.getNodeName().equals("writerID")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String writerID = firstChild
												.getNodeValue();
										info.setWriterID(writerID);
									}
								} 
								else if (node.getNodeName().equals("writerName")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String writerName = firstChild
												.getNodeValue();
										info.setWriterName(writerName);
									}
								} 
								else if (node.getNodeName().equals(
										"writerDescription")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String writerDescription = firstChild
												.getNodeValue();
										info
												.setWriterDescription(writerDescription);
									}
								} 
								else if (node.getNodeName().equals("downloadState")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String downloadState = firstChild
												.getNodeValue();
										info.setDownloadState(Integer
												.valueOf(downloadState));
									}
								} 
								else if (node.getNodeName().equals("contentTotalLen")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String contentTotalLen = firstChild
												.getNodeValue();
										// Lengths use Long.valueOf, so values above the int range,
										// such as "3000000000", are accepted here.
										info.setContentTotalLen(Long
												.valueOf(contentTotalLen));
									}
								} 
								else if (node.getNodeName().equals(
										"contentCurrentLen")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String contentCurrentLen = firstChild
												.getNodeValue();
										info.setContentCurrentLen(Long
												.valueOf(contentCurrentLen));
									}
								} 
								else if (node.getNodeName().equals("transactionID")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String transactionID = firstChild
												.getNodeValue();
										info.setTransactionID(transactionID);
									}
								} 
								else if (node.getNodeName().equals("downloadTime")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String downloadTime = firstChild
												.getNodeValue();
										info.setDownloadTime(downloadTime);
									}
								} 
								else if (node.getNodeName().equals("bookmarkOffset")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String bookmarkOffset = firstChild
												.getNodeValue();
										info.setBookmarkOffset(Integer
												.valueOf(bookmarkOffset));
									}
								} 
								else if (node.getNodeName()
										.equals("feeChapterID")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String feeChapterID = firstChild
												.getNodeValue();
										info.setFeeChapterID(feeChapterID);
									}
								} 
								else if (node.getNodeName().equals("isSerial")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String isSerial = firstChild
												.getNodeValue();
										
										// Any text other than "true" in any letter case, e.g.
										// "yes" or "1", sets isSerial to false.
										if (isSerial.equalsIgnoreCase("true")) 
										{
											info.setIsSerial(true);
										} else {
											info.setIsSerial(false);
										}
									}
								} 
								else if (node.getNodeName().equals("isToShowUpdateStauts")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String text = firstChild
												.getNodeValue();

										// Same rule as isSerial: only "true", ignoring case, gives
										// true, and any other text gives false.
										if (text
												.equalsIgnoreCase("true")) {

											info
													.setToShowUpdateStauts(true);
										} else {
											info
													.setToShowUpdateStauts(false);
										}
									}
								} 
								else if (node.getNodeName().equals("isFinish")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String text = firstChild
												.getNodeValue();

										if (text
												.equalsIgnoreCase("true")) {

											info.setIsFinish(true);
										} 
										else 
										{
											info.setIsFinish(false);
										}
									}
								} 
								else if (node.getNodeName().equals(
										"isOrdered")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String isOrdered = firstChild
												.getNodeValue();
										
										// Unlike isSerial, only an explicit "false" changes
										// isOrdered. Other text leaves whatever value the
										// BookItemInfo constructor set.
										if (isOrdered.equalsIgnoreCase("false")) 
										{
											info.setIsOrdered(false);
										}
									}
								}
								else if (node.getNodeName().equals("latestChapterID")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String latestChapterID = firstChild
												.getNodeValue();
										info.setLatestChapterID(latestChapterID);
									}
								} 
								else if (node.getNodeName().equals("latestChapterName")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String latestChapterName = firstChild
												.getNodeValue();
										info.setLatestChapterName(latestChapterName);
									}
								}
								
								else if (node.getNodeName().equals("latestUpdateInfo")) 
								{
									Node firstChild = node.getFirstChild();
									if (firstChild != null) 
									{
										String latestUpdateInfo = firstChild.getNodeValue();
										// Each string field is copied as the raw first-child text,
										// so surrounding whitespace in the file is kept.
										info.setLatestUpdateInfo(latestUpdateInfo);
									}
								}
						    } // FOR end
						} // IF end		
					}
				}		
			}
	    } // try end
		catch (Exception exception) 
	    {
			ObveLiaLogAndException.PrintException(exception);					
	    } // catch end
	    finally
	    {
	    	// Only one of the two streams is opened, chosen by whether a Context was given, so
	    	// closing the asset stream or else the file stream covers both sources.
	    	if (inputStream != null) 
		    {
	    		try {
	    			inputStream.close();
	    		}				
				catch (IOException exception)
			    {
					ObveLiaLogAndException.PrintException(exception);			       
			    } 	    		
		    } // if end
	    	else if (fileInputInfo != null)
	    	{
	    		try {
	    			fileInputInfo.close();
	    		}				
				catch (IOException exception)
			    {
					ObveLiaLogAndException.PrintException(exception);			       
			    } 	 
	    	}
	    } // finally end
		
		// Null unless a BookItemInfo was created; once created it is returned even if a later
		// child caused an exception.
		return info;
	}
	
	/************************************************************************
	 * Name: 				parseWapSubscribeData
	 * 
	 * Parameters: 			String adsData
	 * Return Values: 		LinkedHashMap<String, String>	// wml解析
	 * Description:         解析wap地址的xml数据，返回保存Wml地址的Map表
	 ************************************************************************/
	public static LinkedHashMap<String, String> parseWapSubscribeData(String adsData)
	{
		// Stays null until the first href is found. A WML document with no links, a non-wml root
		// or a parse failure all return null, never an empty map.
		LinkedHashMap<String, String> map = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		try 
		{					        
	        DocumentBuilder builder = factory.newDocumentBuilder();
			// getBytes() uses the platform default charset, so link texts pass through that
			// encoding before parsing.
			InputStream is = new ByteArrayInputStream(adsData.getBytes());
	        Document document = builder.parse(is);
        		
	        Element root = document.getDocumentElement();
	        String rootName = root.getNodeName();	        
	        NodeList nodes = root.getChildNodes();	        
	        if (nodes != null && rootName != null)
	        {	//rootName = "wml"
	        	// Names in this method are compared with equalsIgnoreCase, unlike the saved-file
	        	// readers, so WML, Card, P and A in any case match. Only the exact nesting wml,
	        	// card, p, a is followed.
	        	if (rootName.equalsIgnoreCase("wml"))
	        	{	        		
	        		for (int i = 0; i < nodes.getLength(); i ++)
	        		{	// node = card
	        			Node node = nodes.item(i);	        			
	        			if (node.getNodeType() != Node.ELEMENT_NODE){
	        				continue;
	        			}
	        			String nodeName = node.getNodeName();
	        			if (nodeName != null && nodeName.equalsIgnoreCase("card"))
	        			{
	        				NodeList cardList = node.getChildNodes();
	        				if (cardList != null)
	        				{
	        					for (int j = 0; j < cardList.getLength(); j ++)
		        				{	// node = p
		        					Node cardNode = cardList.item(j);	        			
			        				if (cardNode.getNodeType() != Node.ELEMENT_NODE){
			        					continue;
			        				}
			        				String itemName = cardNode.getNodeName();
			        				if (itemName != null && itemName.equalsIgnoreCase("p"))
			        				{
			        					NodeList cardNodeList = cardNode.getChildNodes();
			        					// This inner loop reuses cardNode and itemName for the
			        					// children of p. The outer j loop is unaffected because it
			        					// reads cardList.item(j) afresh on each pass.
			        					for (int k = 0; k < cardNodeList.getLength(); k ++)
			        					{
			        						cardNode = cardNodeList.item(k);	        			
			    		        			if (cardNode.getNodeType() != Node.ELEMENT_NODE){
			    		        				continue;
			    		        			}
			        						// node = a
			        						itemName = cardNode.getNodeName();
			        						if (itemName != null && itemName.equalsIgnoreCase("a"))	        				
				        					{ // <a href="http://xxxxx">休闲娱乐</a> 
			        							// without text content the tag name is used as key
			        							String idName = itemName;
			        							if (cardNode.getFirstChild() != null)
			        							{
			        								// getTextContent joins the text of all descendants,
			        								// so <a href="u">Go <b>now</b></a> is keyed as "Go
			        								// now", with any inner whitespace kept.
			        								idName = cardNode.getTextContent();
			        							}
			        							
				        						NamedNodeMap map1 = cardNode.getAttributes();
				        						if (map1 != null)
				        						{
				        							for (int x = 0; x < map1.getLength(); x++)
				        							{
				        								Node node1 = map1.item(x);
				        								String name1 = node1.getNodeName();
				        								// Only the href attribute is used; an anchor without
				        								// one adds nothing to the map.
				        								if (name1 != null && name1.equalsIgnoreCase("href"))
				        								{
				        									String value1 = node1.getNodeValue();
				        									if (value1 != null) {
				        										if (map == null){
						        									map = new LinkedHashMap<String, String>();
						        								}
																if (map != null){
																	if (idName == null) {
																		idName = "";
																	}
							        								// put on an existing key replaces its URL but keeps
							        								// the key's first position. Two links both labelled
							        								// "More" leave a single entry holding the later
							        								// href.
							        								map.put(idName, value1);
							        							}				        								
															}			        								
				        								}
				        							}
				        						}
				        					}
			        					}
			        				}
			        			} // end for
	        					
	        				}	        				
	        			}
	        			
	        		} // end for
	        		
		        	// A wml root returns from here with the map or null. Every other path falls
		        	// through to the final return, where map is still null.
		        	return map;        		
	        	}
	        } 
	    } // try end
		catch (ParserConfigurationException e) 
	    {
			ObveLiaLogAndException.PrintException(e);			
	    }
		catch (SAXException e) 
	    {
			ObveLiaLogAndException.PrintException(e);
	    }
	    catch (IOException e) 
	    {
	    	ObveLiaLogAndException.PrintException(e);
	    }
		
		return map;
	} // func end
	
	/**
	 * Returns the text of the first element named nodeName below the root, in document order, or
	 * null if none exists, its first child is not text, or parsing fails. Matching is
	 * case-sensitive and never includes the root itself. The DOM wildcard "*" matches any element,
	 * so it returns the first descendant element's text. For "<r><a><id>7</id></a></r>" and "id"
	 * the result is "7".
	 */
	public static String parseXmlData(String xmlData, String nodeName)
	{ 
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		InputStream is;
		String retString = null;
		try 
		{			
			builder = factory.newDocumentBuilder();
			is = new ByteArrayInputStream(xmlData.getBytes());
			Document document = builder.parse(is);
			Element root = document.getDocumentElement();
			
			NodeList nodes = root.getElementsByTagName(nodeName);
			if (nodes != null && nodes.getLength() > 0)
			{
				Node node = nodes.item(0);
				if (node != null && node.getNodeType() == Node.ELEMENT_NODE)
				{	
					Node firstNode = node.getFirstChild();					
					if (firstNode != null) {
						// For an element with mixed content only the first child counts.
						// <id>7<b/>8</id> gives "7".
						retString = firstNode.getNodeValue();
					}
					
				} 						
			}
					
		} // try end
		catch (ParserConfigurationException e) 
	    {
			ObveLiaLogAndException.PrintException(e);			
	    }
		catch (SAXException e) 
	    {
			ObveLiaLogAndException.PrintException(e);
	    }
	    catch (IOException e) 
	    {
	    	ObveLiaLogAndException.PrintException(e);
	    }
	    
	    // Null here means the tag was absent, had no text first child, or the string could not be
	    // parsed.
	    return retString;
	} // func end
	
}
