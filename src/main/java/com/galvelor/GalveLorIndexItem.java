/*
 * Represents one index entry: a fixed record, a variable-length file name, and the file whose
 * bytes belong to the entry. ReadIndexItem and WriteIndexItem are mirror codecs for the entry, and
 * the length returned by reading lets GalveLorIndex step to the next entry. WriteIndexItemFileData
 * loads the named file from disk, compresses it according to nCompress, and writes it only if the
 * result matches nItemFileDataLen. The entry's length must therefore be computed with the same
 * compression before the index is written.
 */
package com.galvelor;

import com.common.Compress;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class GalveLorIndexItem {
	public short  nItemDataLen;				/*	2:索引项长度													short	0																	*/
	public short  nItemID;					/*	2:资源ID				short	2															*/
	public int nItemFileDataOffset;		/*	4:文件起始位置		int		4															*/
	public int nItemFileDataLen;		/*	4:压缩后数据长度									int		8																	*/
	public byte  nCompress;					/*	1:压缩标识												byte	12													*/
	public byte  nChargeType;				/*	1:收费/免费标识									byte	13													*/
	public byte  nEncrypt;					/*	1:加密标识										byte	14													*/
	public byte  nIndexReserve;				/*	1:保留											byte 15													*/
	public short  nItemFileNameLen;			/*	2:文件名长度	short	16																	*/
	public String pItemFileName;			/*文件名																					*/

	public GalveLorIndexItem(){
		
		nItemDataLen = 0;
		nItemID = 0;
		nItemFileDataOffset = 0;
		nItemFileDataLen = 0;
		nCompress = 0;
		nChargeType = 0;
		nEncrypt = 0;
		nIndexReserve = 0;
		nItemFileNameLen = 0;
		pItemFileName = null;
	}
	
	/**
	 * Sums 2+4+4+1+1+1+1+2 = 16 bytes, two fewer than the 18-byte fixed record that ReadIndexItem
	 * decodes.
	 */
	static public int GetFileIndexItemLen(){
		
		int  nIndexItemLen = 0;
			
		nIndexItemLen += 2;
		nIndexItemLen += 4;
		nIndexItemLen += 4;
		nIndexItemLen += 1;
		nIndexItemLen += 1;
		nIndexItemLen += 1;
		nIndexItemLen += 1;
		nIndexItemLen += 2;
			
		return nIndexItemLen;
		
	}
	
	/**
	 * Ignores the file name and always returns 1, the value that WriteIndexItemFileData treats as
	 * gzip.
	 */
	static public int GalveLorIndexItemCompress(String pItemFileName){
		/*所有文件都采用gzip压缩*/
		return 1;
	}
	
	/**
	 * Returns nItemDataLen + 2, the stored length plus its own 2-byte prefix, so nItemDataLen must
	 * count every byte that follows. For example, 16 further fixed bytes and a 10-byte name give
	 * nItemDataLen 26 and a return of 28. Returns 0 for null or empty data or an offset at or past
	 * dataLen.
	 */
	public int ReadIndexItem(byte[] data,int nDataOffset,int dataLen){
		if(data == null || dataLen <= 0)
			return 0;
   	    if(nDataOffset >= dataLen)
   		    return 0;
   	    
 		nItemDataLen = (short)(((data[nDataOffset + 1] & 0xFF)<<8) | ((data[nDataOffset] & 0xFF)));
   		nDataOffset += 2;
 		nItemID = (short)(((data[nDataOffset + 1] & 0xFF)<<8) | ((data[nDataOffset] & 0xFF)));
        nDataOffset += 2;
 		nItemFileDataOffset = (((data[nDataOffset + 3] & 0xFF) << 24) | ((data[nDataOffset + 2] & 0xFF) << 16) | ((data[nDataOffset + 1] & 0xFF)<<8)|((data[nDataOffset] & 0xFF)));
        nDataOffset += 4;
 		nItemFileDataLen = (((data[nDataOffset + 3] & 0xFF) << 24) | ((data[nDataOffset + 2] & 0xFF) << 16) | ((data[nDataOffset + 1] & 0xFF)<<8)|((data[nDataOffset] & 0xFF)));
        nDataOffset += 4;
        nCompress = (byte)(data[nDataOffset] & 0xFF);
        nDataOffset += 1;
        nChargeType = (byte)(data[nDataOffset] & 0xFF);
        nDataOffset += 1;
        nEncrypt = (byte)(data[nDataOffset] & 0xFF);
        nDataOffset += 1;
        nIndexReserve = (byte)(data[nDataOffset] & 0xFF);
        nDataOffset += 1;
 		nItemFileNameLen = (short)(((data[nDataOffset + 1] & 0xFF)<<8) | ((data[nDataOffset] & 0xFF)));
        nDataOffset += 2;
        
   		// A zero or negative name length leaves pItemFileName as it was. The offset still moves by
   		// nItemFileNameLen, but the return value comes only from nItemDataLen.
   		if(nItemFileNameLen > 0){
   			try{
   			   pItemFileName = new String(data,nDataOffset,nItemFileNameLen,"gb2312");
   			}catch(Exception ex){}
   		}
        nDataOffset += nItemFileNameLen;
        return nItemDataLen + 2;         
	}
	

	/**
	 * Writes the 18 fixed bytes, then the name encoded as GB2312. nItemFileNameLen is written as
	 * stored, so it must equal the encoded byte count, not the character count, for ReadIndexItem
	 * to read the name back.
	 */
	public void WriteIndexItem(FileOutputStream outStream) throws IOException{
		
        if(outStream == null)
        	return;
        try{
            byte[] byteValue = GalveLorBook.ShortToBytes(nItemDataLen);
            outStream.write(byteValue);
            byteValue = GalveLorBook.ShortToBytes(nItemID);
            outStream.write(byteValue);
            byteValue = GalveLorBook.IntToBytes(nItemFileDataOffset);
            outStream.write(byteValue);
            byteValue = GalveLorBook.IntToBytes(nItemFileDataLen);
            outStream.write(byteValue);
            outStream.write(nCompress);
            outStream.write(nChargeType);
            outStream.write(nEncrypt);
            outStream.write(nIndexReserve);
            byteValue = GalveLorBook.ShortToBytes(nItemFileNameLen);
            outStream.write(byteValue);
            if(pItemFileName != null){
               byte []strValue  = pItemFileName.getBytes("gb2312");
               outStream.write(strValue);                    
            }           
        }
        catch(Exception ex){ throw new IOException(ex); }
	}	
	
	void WriteIndexItemFileData(FileOutputStream outStream,String filePath) throws IOException{
		   // Returns silently, writing nothing, when the stream, path or name is null or the
		   // recorded length is not positive.
		   if(outStream == null || filePath == null || nItemFileDataLen <= 0 || pItemFileName == null)
			   return;
		   byte[] dataBuffer = null;
		   int nFileDataLen = 0;
		   FileInputStream inStream = null; 
		   try{
		        inStream = new FileInputStream(filePath + pItemFileName);
		        // available() is taken as the file size. If read returns fewer bytes, the buffer
		        // is dropped and nothing is written.
		        nFileDataLen = inStream.available();
		        dataBuffer = new byte[nFileDataLen];
		        int len = inStream.read(dataBuffer);
		        if(len != nFileDataLen) 
		           dataBuffer = null;
		   }catch(Exception ex){
			   throw new IOException(ex);
		   }finally{
			   if(inStream != null){
				  try{
			        inStream.close();
			      }catch(Exception eex){}
			   }
		   }
		   	   
		   if(dataBuffer != null){
		    try{
		      // Only value 1 compresses; any other nCompress leaves the raw bytes to be compared
		      // and written.
		      switch(nCompress){
				   case 1:/*gzip*/
					   dataBuffer = Compress.gZip(dataBuffer);
					   if(dataBuffer != null)
						   nFileDataLen = dataBuffer.length;
					   break;
			   }
			   // Writes only when the final size equals nItemFileDataLen. A file that compresses
			   // to 812 bytes when the entry records 800 is skipped without any error.
			   if(nFileDataLen == nItemFileDataLen)
			      outStream.write(dataBuffer);
		    }catch(Exception e){ throw new IOException(e); }
		   }
	}

}
