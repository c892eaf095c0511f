/*
 * Mutable record for one navigation point of the catalog; ObveLiaCatalog fills its fields, pages
 * and prev/next links while parsing.
 */
package com.obvelia;

import java.util.Vector;

class ObveLiaChapter
{
    public String chapterName = null;
    public String chapterID = null;
    public String volumeName = null;
    public int totalCount = 0;
    public int totalPage = 0;
    public int chapterOrder = 0;
    
    /**
     * Stays null until the chapter's first content element is parsed.
     */
    public Vector<ObveLiaChapterPage> chapterPages = null;
    
    public ObveLiaChapter prevChapter = null;
    public ObveLiaChapter nextChapter = null;    
    
    public ObveLiaChapter()
    {
        
    }
    
    public static ObveLiaChapter Duplicate(ObveLiaChapter chapter)
    {
        ObveLiaChapter newChapter = null;
        
        
        return newChapter;
    }
}
