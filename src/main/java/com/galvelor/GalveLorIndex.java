/*
 * Describes one index block: a 12-byte fixed part followed by nIndexFileCount variable-length
 * items, plus the directory the items' source files are read from. ReadIndex decodes the fixed
 * part and then lets each GalveLorIndexItem parse itself, stepping forward by the length each item
 * reports. WriteIndex writes the fixed part and every item entry, and WriteIndexFileData then
 * appends each item's file body in list order. cItemArrays and strFilePath are the state these
 * methods share.
 */
package com.galvelor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class GalveLorIndex {
	public String strFilePath;			/*	原始文件的路径，不随文件写入而写入							string																	*/
	public short  nIndexType;					/*	2:索引数据类型	short	0																			*/
	public int nIndexID;					/*	4:索引ID	int	2																		*/
	public short  nIndexFileCount;			/*	2:分包数据索引文件个数	short	6																		*/
	public byte  nIndexEncrypt;				/*	1:分包数据加密标识	byte	8																			*/
	public byte  nIndexReserve;				/*	1:保留		byte	9																				*/
	public short  nIndexDataLen;				/*	2:索引数据长度short	10																			*/
	public ArrayList<GalveLorIndexItem> cItemArrays;	/*	索引项数组																						*/

	public GalveLorIndex(){
		
		strFilePath = null;
		nIndexType = 0;
		nIndexID = 0;
		nIndexFileCount = 0;
		nIndexEncrypt = 0;
		nIndexReserve = 0;
		nIndexDataLen  = 0;
		cItemArrays = null;
	}
	
	/**
	 * Sums 2+4+2+1+1+2 = 12 bytes for the fixed part only; the item entries that follow are not
	 * counted.
	 */
	static public int GetFileIndexLen(){
		
		int nIndexLen = 0;
			
		nIndexLen += 2;
		nIndexLen += 4;
		nIndexLen += 2;
		nIndexLen += 1;
		nIndexLen += 1;
		nIndexLen += 2;
			
		return nIndexLen;
		
	}
	

	/**
	 * Returns nIndexDataLen as read, not the number of bytes consumed, or 0 for null or empty
	 * input or an offset at or past dataLen. Items are parsed only when both the count and the
	 * data length are positive; otherwise any earlier list is kept unchanged.
	 */
	public int ReadIndex(byte[] data,int nDataOffset,int dataLen){
		if(data == null || dataLen <= 0)
			return 0;
   	    if(nDataOffset >= dataLen)
   		    return 0;
   	    
 		nIndexType = (short)(((data[nDataOffset + 1] & 0xFF)<<8) | ((data[nDataOffset] & 0xFF)));
   		nDataOffset += 2;
 		nIndexID = (((data[nDataOffset + 3] & 0xFF) << 24) | ((data[nDataOffset + 2] & 0xFF) << 16) | ((data[nDataOffset + 1] & 0xFF)<<8)|((data[nDataOffset] & 0xFF)));
        nDataOffset += 4;
 		nIndexFileCount = (short)(((data[nDataOffset + 1] & 0xFF)<<8) | ((data[nDataOffset] & 0xFF)));
        nDataOffset += 2;
        nIndexEncrypt = (byte)(data[nDataOffset] & 0xFF);
        nDataOffset += 1;
        nIndexReserve = (byte)(data[nDataOffset] & 0xFF);
        nDataOffset += 1;     
 		nIndexDataLen = (short)(((data[nDataOffset + 1] & 0xFF)<<8) | ((data[nDataOffset] & 0xFF)));
        nDataOffset += 2;
        
        if(nIndexFileCount > 0 && nIndexDataLen > 0){
           if(cItemArrays == null)    
              cItemArrays	= new ArrayList<GalveLorIndexItem>(nIndexFileCount);
           else
               cItemArrays.clear();
           // An existing list is cleared rather than replaced, so repeated reads do not pile up
           // items.
           if(cItemArrays != null ){
              for(int index = 0;index < nIndexFileCount;index++){
            	   GalveLorIndexItem fileIndexItem = new GalveLorIndexItem();
                   if(fileIndexItem != null){
                	  // Each item reports its own total length, so every offset depends on all
                	  // earlier items parsing correctly. Once an offset reaches dataLen the item
                	  // returns 0, and the remaining items are added as empty objects read from
                	  // that same position.
                	  int curIndexItemDataLen = fileIndexItem.ReadIndexItem(data,nDataOffset,dataLen);
                	  nDataOffset += curIndexItemDataLen;
                      cItemArrays.add(fileIndexItem);
                   }            	  
              }   	                
           }
        }
           
 		return nIndexDataLen;         
	}
	
    /**
     * Adds the first item's stored offset to the header length: offset 100 with a 46-byte header
     * gives 146. Returns -1 when no items are loaded, and assumes the first item's data comes
     * first in the file.
     */
    public int GetFileIndexDataOffset(int nHeaderLen){

    	if(cItemArrays != null && cItemArrays.size() > 0){
    		GalveLorIndexItem fileIndexItem = cItemArrays.get(0);
    	    return fileIndexItem.nItemFileDataOffset + nHeaderLen;    	
    	}    	
    	return -1;
    }
    
    /**
     * Sums nItemFileDataLen over all items, so items of 300 and 500 bytes give 800. Returns 0 when
     * the list is null or empty.
     */
    public int GetFileIndexDataLen(){
    		
    	if(cItemArrays != null) {
    		int fileIndexDataLen = 0;
    		for(int index = 0;index < cItemArrays.size();index++){
    			GalveLorIndexItem fileIndexItem = cItemArrays.get(index);
    			fileIndexDataLen += fileIndexItem.nItemFileDataLen;
    		}
    		return fileIndexDataLen;
    	}
    	return 0;
    }
    
	/**
	 * The fixed fields are written inside the try, so conversion errors are wrapped; item entries
	 * are written after it and throw their own IOException. nIndexFileCount and nIndexDataLen are
	 * written as stored and are not recomputed from the list, so the caller must keep them
	 * consistent with cItemArrays.
	 */
	public void WriteIndex(FileOutputStream outStream) throws IOException{
		
        if(outStream == null)
        	return;
        try{
        	byte []byteValue = GalveLorBook.ShortToBytes(nIndexType);
            outStream.write(byteValue);
            byteValue = GalveLorBook.IntToBytes(nIndexID);
            outStream.write(byteValue);
            byteValue = GalveLorBook.ShortToBytes(nIndexFileCount);
            outStream.write(byteValue);
            outStream.write(nIndexEncrypt);
            outStream.write(nIndexReserve);
            byteValue = GalveLorBook.ShortToBytes(nIndexDataLen);
            outStream.write(byteValue);
        }
        catch(Exception ex){ throw new IOException(ex); }
         
		if(cItemArrays != null){
			for(int index = 0;index < cItemArrays.size();index++){
				GalveLorIndexItem fileIndexItem = cItemArrays.get(index);
				fileIndexItem.WriteIndexItem(outStream);			
			}
		}     
	}
	
	/**
	 * Writes file bodies in list order, which must match the offsets stored in each item.
	 * strFilePath is joined directly to each file name, so it needs its own trailing separator.
	 */
	public void WriteIndexFileData(FileOutputStream outStream) throws IOException{
        
		if(outStream == null || cItemArrays == null)
		  return;
		
		for(int index = 0;index < cItemArrays.size();index++){
			GalveLorIndexItem fileIndexItem = cItemArrays.get(index);
			fileIndexItem.WriteIndexItemFileData(outStream,strFilePath);
		}
	}

}
