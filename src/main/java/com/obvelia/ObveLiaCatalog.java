/*
 * Loads a navigation catalog from XML bytes or a file into book metadata and a flat list of
 * chapters, then answers lookups over that list. ObveLiaParseCatalog builds a DOM, reads the first
 * docTitle, docAuthor and rootpath, and passes each navMap to parseNavMap, which recurses through
 * navPoint elements with parseNavPoint. Each navPoint is appended to catalogChapters in document
 * order, parents before their nested children, and is linked to a predecessor through prevChapter
 * and nextChapter. The chapter lookups scan catalogChapters linearly and match IDs exactly, so a
 * parse must run first; before that they return null, -1 or false.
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

class ObveLiaCatalog
{
	
	/**
	 * Set from the text of the first docTitle and docAuthor elements; they stay null when those
	 * are absent, and a later parse of a document without them keeps the earlier values.
	 */
	public String bookTitle = null;
	public String bookAuthor = null;
	
	/**
	 * Text of the first rootpath element, stored upper-cased by ObveLiaParseCatalog.
	 */
	public String rootPath = null;
	
	/**
	 * Every parsed navPoint in document order, including those without content; created by the
	 * first parse that gets past XML parsing, then cleared and refilled by later ones.
	 */
	public Vector<ObveLiaChapter> catalogChapters = null;
	
	public ObveLiaCatalog()
	{
	}
	
	/**
	 * Returns the directory part of the first page's src for the chapter with this ID, with any
	 * leading slash dropped and the trailing slash kept; for example "/OEBPS/Text/ch1.html" gives
	 * "OEBPS/Text/". Returns null when the chapter is unknown, has no pages, or its first src has
	 * no slash.
	 */
	public String GetChapterPath(String chapterID)
	{
	    String chapterPath = null;
	    if (catalogChapters != null)
	    {
	        if (chapterID != null)
	        {
    	        for (int nIndex = 0; nIndex < catalogChapters.size(); ++nIndex)
    	        {
    	            ObveLiaChapter chapter = catalogChapters.get(nIndex);
    	            if (chapter.chapterID != null)
    	            {
    	                if (chapter.chapterID.compareTo(chapterID) == 0)
    	                {
    	                    if (chapter.chapterPages != null)
    	                    {
    	                        if (chapter.chapterPages.size() > 0)
    	                        {
    	                            ObveLiaChapterPage chapterPage = chapter.chapterPages.get(0);
    	                            if (chapterPage.src != null)
    	                            {
    	                                int i = chapterPage.src.lastIndexOf("/");
    	                                if (i != -1)
    	                                {
    	                                    // Skipping a leading slash gives a path relative to
    	                                    // the book root; the end index i + 1 keeps the final
    	                                    // slash.
    	                                    int nStart = 0;
    	                                    if (chapterPage.src.charAt(0) == '/')
    	                                        nStart = 1;
    	                                    
    	                                    chapterPath = chapterPage.src.substring(nStart, i + 1);
    	                                }
    	                            }
    	                        }
    	                    }
    	                    
    	                    // Only the first chapter with a matching ID is considered, even when
    	                    // it yields no path.
    	                    break;
    	                }
    	            }
    	        }
	        }
	    }
	    
	    return chapterPath;
	}
	
	/**
	 * Returns the ID of the first chapter that has both an ID and a page list, or null when none
	 * does.
	 */
	public String GetFirstChapterID()
	{
	    String chapterID = null;
	    if (catalogChapters != null)
	    {
	        for (int nIndex = 0; nIndex < catalogChapters.size(); ++nIndex)
	        {
	            ObveLiaChapter chapter = catalogChapters.get(nIndex);
	            if (chapter.chapterID != null && chapter.chapterPages != null)
	            {
	                chapterID = chapter.chapterID;
	                break;
	            }
	        }
	    }
	    
	    return chapterID;
	}
	
    /**
     * Finds the page that holds character offset nOffset by summing page len values in order and
     * stopping at the first page whose running total exceeds nOffset. With lens 100, 200 and 50,
     * offset 150 gives totals 100 then 300, so the second page is returned; offset 1000 never
     * exceeds the total and falls through to the last page.
     */
    public ObveLiaChapterPage GetChapterPage(String chapterID, int nOffset)
    {
        ObveLiaChapterPage chapterPage = null;
        if (catalogChapters != null)
        {
            if (chapterID != null)
            {
                for (int nIndex = 0; nIndex < catalogChapters.size(); ++nIndex)
                {
                    ObveLiaChapter chapter = catalogChapters.get(nIndex);
                    if (chapter.chapterID != null)
                    {
                        if (chapter.chapterID.compareTo(chapterID) == 0)
                        {
                            if (chapter.chapterPages != null)
                            {
                                int nCurOffset = 0;
                                int pageCount = chapter.chapterPages.size();
                                
                                for (int i = 0; i < pageCount; i ++)
                                {                                    
                                    chapterPage = chapter.chapterPages.get(i);
                         
                                    nCurOffset += chapterPage.len;
                                    
                                    // The last-page check makes an offset past the chapter's end
                                    // return the final page rather than nothing.
                                    if (nCurOffset > nOffset || i == pageCount - 1)
                                        break;
                                }
                            }
                            
                            // A matching chapter without pages ends the search and returns null,
                            // as does an empty page list.
                            break;
                        }
                    }
                }
            }
        }
        
        return chapterPage;
    }    

    /**
     * Returns the first chapter whose ID equals chapterID exactly, or null.
     */
    public ObveLiaChapter GetChapter(String chapterID)
    {
        ObveLiaChapter chapter = null;
        if (catalogChapters != null)
        {
            if (chapterID != null)
            {
                for (int nIndex = 0; nIndex < catalogChapters.size(); ++nIndex)
                {
                    chapter = catalogChapters.get(nIndex);
                    if (chapter.chapterID != null)
                    {
                        if (chapter.chapterID.compareTo(chapterID) == 0)
                            return chapter;
                    }
                }
            }
        }
        
        return null;
    }

    /**
     * Returns the position of the page whose src equals chapterPath exactly. The result is 0 both
     * for a match on the first page and for no match or null arguments, so callers cannot tell
     * these apart.
     */
    public int GetChapterPageIndex(ObveLiaChapter chapter, String chapterPath)
    {
        if (chapter == null || chapterPath == null)
            return 0;
        if (chapter.chapterPages != null)
        {
            for (int i = 0; i < chapter.chapterPages.size(); i ++)
            {                                    
                ObveLiaChapterPage chapterPage = chapter.chapterPages.get(i);
                if (chapterPage.src != null)
                {
                    if (chapterPage.src.compareTo(chapterPath) == 0)
                        return i;
                }                    
            } 
        }
        
        return 0;
    }
    
    /**
     * Treats chapterIndex as 1-based over only the chapters that have an ID and at least one page;
     * index 1 is the first such chapter. Zero, negative or too-large indexes return null.
     */
    public ObveLiaChapter GetChapterByIndex(int chapterIndex)
    {
        ObveLiaChapter chapter = null;
        int nActualIndex = 0;
        
        if (catalogChapters != null)
        {
            if (chapterIndex > 0)
            {
                for (int nIndex = 0; nIndex < catalogChapters.size(); ++nIndex)
                {
                    chapter = catalogChapters.get(nIndex);
                    if (chapter.chapterID != null && chapter.chapterPages != null)
                    {
                        if (chapter.chapterPages.size() > 0)
                        {
                            nActualIndex ++;
                            if (nActualIndex == chapterIndex)
                                return chapter;
                        }
                    }
                }
            }
        }
        
        return null;
    }


    /**
     * Inverse of GetChapterByIndex: returns the 1-based position of the chapter with this ID,
     * counted with the same rule, or -1 when the ID is null, empty or not among the counted
     * chapters.
     */
    public int GetChapterIndex(String chapterID)
    {
        ObveLiaChapter chapter = null;
        int nIndex = 0;
        int nActualIndex = 0;
        
        if (catalogChapters != null)
        {
            if (chapterID != null && chapterID.length() > 0)
            {
                for (nIndex = 0; nIndex < catalogChapters.size(); ++nIndex)
                {
                    chapter = catalogChapters.get(nIndex);
                    if (chapter.chapterID != null && chapter.chapterPages != null)
                    {
                        if (chapter.chapterPages.size() > 0) {
                            nActualIndex++;
                            if (chapterID.equals(chapter.chapterID))
                                return nActualIndex;
                        }
                    }
                }
            }
        }
        
        return -1;
    }
    
    /**
     * Returns true only when the chapter with this ID has pages and sits in the very last slot of
     * catalogChapters.
     */
    public boolean isLastChapter(String chapterID)
    {
        ObveLiaChapter chapter = null;
        int nIndex = 0;
        int nActualIndex = 0;
        
        if (catalogChapters != null)
        {
            if (chapterID != null && chapterID.length() > 0)
            {
                for (nIndex = 0; nIndex < catalogChapters.size(); ++nIndex)
                {
                    // Unlike GetChapterIndex, this counter advances for every entry, including
                    // chapters without ID or pages, so it ends equal to the list size only at the
                    // final element.
                    nActualIndex++;
                    
                    chapter = catalogChapters.get(nIndex);
                    if (chapter.chapterID != null && chapter.chapterPages != null)
                    {
                        if (chapter.chapterPages.size() > 0) {
                            
                            if (chapterID.equals(chapter.chapterID) && nActualIndex == catalogChapters.size())
                                return true;
                        }
                    }
                }
            }
        }
        
        return false;
    }
	
	/**
	 * Reads the whole file into memory and hands it to ObveLiaParseCatalog. Exceptions are
	 * swallowed and the result is 0 on every path, so callers must look at catalogChapters to see
	 * what was loaded.
	 */
	public int ObveLiaParseCatalogFile(String catalogFileName)
	{
	    int nResult = 0;
	    
	    if (null != catalogFileName)
	    {
	        File file = new File(catalogFileName);
	        if (null != file)
	        {
	            // For a missing file the FileInputStream constructor throws, the catch absorbs it,
	            // and the catalog is left as it was.
	            int fileLen = (int) file.length();
	            InputStream inStream = null;
	            try
	            {
	                inStream = new FileInputStream(file);
	                if (null != inStream)
	                {
	                    byte[] catalogData = new byte[fileLen];
	                    if (null != catalogData)
	                    {
	                        inStream.read(catalogData);
	                        nResult = ObveLiaParseCatalog(catalogData);
	                    }
	                }
	            }
	            catch(Exception e)
	            {
	            }
	            finally
	            {
	                // Closes the stream whether reading or parsing finished or threw.
	                if (null != inStream)
	                {
	                    try
	                    {
                            inStream.close();
                            inStream = null;
                        }
                        catch(Exception e1)
                        {
                        }	                
	                }
	            }
	        }
	    }
	    
	    return nResult;
	}
	
	// Sets a parser feature, ignoring parsers that do not support it
	private static void setFeatureQuietly(DocumentBuilderFactory factory, String feature, boolean enabled)
	{
	    try
	    {
	        factory.setFeature(feature, enabled);
	    }
	    catch(Exception e)
	    {
	    }
	}
	
	/**
	 * Parses catalog XML held in memory and fills bookTitle, bookAuthor, rootPath and
	 * catalogChapters. Null or empty input is ignored, and any exception stops the parse silently,
	 * so callers read the public fields rather than the returned value to learn what was loaded.
	 */
	public int ObveLiaParseCatalog(byte[] catalogData)
	{
	    int nResult = 0;
	    
    	if (null != catalogData && catalogData.length > 0)
    	{
    		    		
    		InputStream inputStream = null;  		

    		DocumentBuilderFactory docBuilderFactory = null;  
    		    		
    		docBuilderFactory = DocumentBuilderFactory.newInstance();
    		
    		if (null != docBuilderFactory)
    		{
    			// Do not resolve external entities or DTDs
    			setFeatureQuietly(docBuilderFactory, "http://xml.org/sax/features/external-general-entities", false);
    			setFeatureQuietly(docBuilderFactory, "http://xml.org/sax/features/external-parameter-entities", false);
    			setFeatureQuietly(docBuilderFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    			
    			try
    			{
    				inputStream = new ByteArrayInputStream(catalogData);
    				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
    				// Malformed XML throws here, before catalogChapters is touched, so a failed
    				// parse leaves the chapters of an earlier parse in place.
    				Document doc = docBuilder.parse(inputStream);
    				Element root = doc.getDocumentElement();
    				NodeList nodes;
    				
    				// Clearing instead of appending means each successful parse replaces the
    				// chapter list rather than adding to it.
    				if (catalogChapters == null)
    					catalogChapters = new Vector<ObveLiaChapter>();
    				else
    					catalogChapters.clear();
    				
    				// Only the first docTitle is read. If it has several text children, the last
    				// one with text wins.
    				nodes = root.getElementsByTagName("docTitle");
    				if (null != nodes)
    				{
    				    Node node = nodes.item(0);
    					NodeList childNodes = (node != null) ? node.getChildNodes() : null;
    					int nodeCount = 0;
    					if (null != childNodes)
    					{
    						nodeCount = childNodes.getLength();
							for (int i = 0; i < nodeCount; i ++)
							{
								Node childNode = childNodes.item(i);  
								if (childNode.getNodeType() == Node.ELEMENT_NODE)  
								{
									Element theElement = (Element) childNode;
									String name = theElement.getNodeName();
									if (name.compareTo("text") == 0 && theElement.getFirstChild() != null)
										bookTitle = theElement.getFirstChild().getNodeValue();
								}
							}
    					}
    				}

    				// Same rule as docTitle: only the first docAuthor counts, and its last text
    				// child with content wins.
    				nodes = root.getElementsByTagName("docAuthor");
    				if (null != nodes)
    				{
    					Node node = nodes.item(0);
    					NodeList childNodes = (node != null) ? node.getChildNodes() : null;
    					int nodeCount = 0;
    					if (null != childNodes)
    					{
    						nodeCount = childNodes.getLength();
							for (int i = 0; i < nodeCount; i ++)
							{
								Node childNode = childNodes.item(i);  
								if (childNode.getNodeType() == Node.ELEMENT_NODE)  
								{
									Element theElement = (Element) childNode;
									String name = theElement.getNodeName();
									if (name.compareTo("text") == 0 && theElement.getFirstChild() != null)
										bookAuthor = theElement.getFirstChild().getNodeValue();
								}
							}
    					}
    				}

    				// If the first child of rootpath is an element rather than text, getNodeValue
    				// returns null and rootPath is set to null.
    				nodes = root.getElementsByTagName("rootpath");
    				if (null != nodes)
    				{
    					Node node = nodes.item(0);
    					if (null != node && null != node.getFirstChild())
    					{
    						rootPath = node.getFirstChild().getNodeValue();
    						if (rootPath != null)
								rootPath = rootPath.toUpperCase();
    					}				
    				}
    				
    				// Carried across navMap elements, so the first chapter of a later navMap links
    				// back to the last chapter with pages from an earlier one.
    				ObveLiaChapter prevChapter = null;
    				
    				nodes = root.getElementsByTagName("navMap");
    				if (null != nodes)
    				{
    					// getElementsByTagName matches navMap elements at any depth, in document
    					// order.
    					int nodeCount = nodes.getLength();
    					for (int i = 0; i < nodeCount; i ++)
    					{
    						Node childNode = nodes.item(i);  
    						if (childNode.getNodeType() == Node.ELEMENT_NODE)  
    						{
    							ObveLiaChapter returnChapter = parseNavMap((Element)childNode, prevChapter);
    							if (returnChapter != null && returnChapter.chapterPages != null)
    							{
    							    prevChapter = returnChapter;
    							}
    						}
    					}
    				}
    			}
    			
    			catch(Exception e)
    			{
    			}
    			finally
    			{
    			    if (inputStream != null)
    			    {
    			        try
    			        {
    			            inputStream.close();
    			            inputStream = null;
    			        }
    			        catch(Exception e)
    			        {
    			        }
    			    }
    			}
    		}
    	}
    	
    	return nResult;
	}
	
    /**
     * Parses the direct navPoint children of a navMap in order, passing each one the current
     * predecessor. Returns the last chapter that ended with pages, or null if none did.
     */
    private ObveLiaChapter parseNavMap(Element element, ObveLiaChapter prevChapter)
    {
        ObveLiaChapter returnChapter = null;
        
        NodeList childNodes = element.getChildNodes();
        if (childNodes != null)
        {
            int childCount = childNodes.getLength();
            for (int i = 0; i < childCount; i ++)
            {
                Node childNode = childNodes.item(i);
                String nodeName = childNode.getNodeName();
                if (childNode.getNodeType() == Node.ELEMENT_NODE && nodeName.compareTo("navPoint") == 0)
                {
                    ObveLiaChapter theReturnChapter = parseNavPoint((Element)childNode, prevChapter);
                    if (theReturnChapter != null)
                    {
                        if (theReturnChapter.chapterPages != null)
                        {
                            // A navPoint without content does not become the predecessor, so the
                            // next sibling links to the last chapter that had pages.
                            prevChapter = theReturnChapter;
                            returnChapter = theReturnChapter;
                        }
                    }
                }
                
            }
        }
        
        return returnChapter;
    }
	
	/**
	 * Creates a chapter for one navPoint, reads its id, playOrder, label and content pages, and
	 * recurses into nested navPoints. Returns the chapter that should precede whatever follows
	 * this navPoint, or null when neither it nor its descendants had pages.
	 */
	private ObveLiaChapter parseNavPoint(Element element, ObveLiaChapter prevChapter)
	{
	    ObveLiaChapter chapter = new ObveLiaChapter();
	    ObveLiaChapter returnChapter = ((chapter == null) ? null : chapter);
	    if (returnChapter != null)
	    {
	        // Appending before the children are read puts a parent ahead of its nested navPoints
	        // in catalogChapters.
	        catalogChapters.add(chapter);
	        
	        // Every new chapter, with or without pages, points back to prevChapter and overwrites
	        // that chapter's nextChapter. For A with content, B without, then C with content:
	        // B.prev is A and A.next is briefly B, then C.prev is A and A.next becomes C, so the
	        // forward chain skips B.
	        chapter.prevChapter = prevChapter;
	        if (prevChapter != null)
	            prevChapter.nextChapter = chapter;
	        
	        // DOM getAttribute returns an empty string for a missing attribute, so a navPoint
	        // without id keeps a null chapterID and every ID lookup skips it.
	        String value = element.getAttribute("id");
	        if (value != null && value.length() > 0)
	            chapter.chapterID = value;
	        
	        // A non-numeric playOrder throws NumberFormatException up to ObveLiaParseCatalog,
	        // ending the parse with the chapters added so far kept in the list; len and offset
	        // below behave the same.
	        value = element.getAttribute("playOrder");
	        if (value != null && value.length() > 0)
	            chapter.chapterOrder = Integer.parseInt(value);
	        
	        NodeList nodes = element.getChildNodes();
	        if (null != nodes)
	        {
	            int nodeCount = nodes.getLength();
	            for (int i = 0; i < nodeCount; i ++)
	            {
	                Node node = nodes.item(i);  
	                if (node.getNodeType() == Node.ELEMENT_NODE)
	                {
	                    Element childElement = (Element) node;
	                    String nodeName = childElement.getNodeName();
	                    if (nodeName.compareTo("navLabel") == 0)
	                    {
	                        NodeList childNodes = childElement.getChildNodes();
	                        if (null != childNodes)
	                        {
	                            for (int j = 0; j < childNodes.getLength(); j ++)
	                            {
	                                Node theNode = childNodes.item(j);
	                                if (theNode.getNodeType() == Node.ELEMENT_NODE)
	                                {
	                                    Element theElement = (Element)theNode;
	                                    // If there are several text elements, the last one with
	                                    // text sets the name.
	                                    if (theElement.getNodeName().equals("text") && theElement.getFirstChild() != null)
	                                    {
	                                        chapter.chapterName = theElement.getFirstChild().getNodeValue();
	                                    }
	                                }
	                            }
	                        }
	                    }
	                    else if (nodeName.compareTo("navPoint") == 0)
	                    {
	                        // Nested navPoints get the current predecessor, which is this chapter
	                        // once its content has been read.
	                        ObveLiaChapter theReturnChapter = parseNavPoint(childElement, prevChapter);
	                        if (theReturnChapter != null)
	                        {
	                            if (theReturnChapter.chapterPages != null)
	                            {
	                                prevChapter = theReturnChapter;
	                                returnChapter = theReturnChapter;
	                            }
	                        }
	                    }
	                    else if (nodeName.compareTo("content") == 0)
	                    {
	                        // Missing or empty src, len and offset leave the page with a null src
	                        // and zero len and offset.
	                        String src = null;
	                        int len = 0;
	                        int offset = 0;
	                        
	                        String attrValue = childElement.getAttribute("src");
	                        if (attrValue != null && attrValue.length() > 0)
	                        {
	                            src = attrValue;
	                        }
	                        
	                        attrValue = childElement.getAttribute("len");
	                        if (attrValue != null && attrValue.length() > 0)
	                        {
	                            len = Integer.parseInt(attrValue);
	                        }
	                        
	                        attrValue = childElement.getAttribute("offset");
	                        if (attrValue != null && attrValue.length() > 0)
	                        {
	                            offset = Integer.parseInt(attrValue);
	                        }
	                        
	                        // totalCount is the sum of the page lens and totalPage the number of
	                        // content elements, so a chapter with lens 100 and 200 ends with 300
	                        // and 2.
	                        chapter.totalCount += len;
	                        
	                        chapter.totalPage += 1;
	                        
	                        // The page list is created by the first content element only, so a
	                        // non-null list here always gains a page and the chapter counts as
	                        // having pages.
	                        if (chapter.chapterPages == null)
	                            chapter.chapterPages = new Vector<ObveLiaChapterPage>();
	                        
	                        if (chapter.chapterPages != null)
	                        {
	                            ObveLiaChapterPage page = new ObveLiaChapterPage();
	                            if (page != null)
	                            {
	                                chapter.chapterPages.add(page);
	                                page.src = src;
	                                page.len = len;
	                                page.offset = offset;
	                            }
	                        }
	                        
	                    }
	                    
	                    // Checked after each content element, so the chapter becomes the
	                    // predecessor as soon as its first content element has been read, and a
	                    // nested navPoint stays the predecessor of its next sibling.
	                    if (nodeName.compareTo("content") == 0 && chapter.chapterPages != null)
	                    {
	                        prevChapter = chapter;
	                        returnChapter = chapter;
	                    }
	                }
	            }
	        }
	    }
	    
	    return returnChapter;
	}
}
