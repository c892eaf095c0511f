/*
 * Holds the fixed 46-byte file header of a packed resource file and converts it to and from bytes.
 * ReadHeader decodes the fields from a byte array at a given offset, and WriteHeader emits the
 * same fields in the same order through the GalveLorBook helpers, so both must change together if
 * the layout changes. GetFileHeaderLen gives the byte count callers use to find what follows the
 * header. InitHeader fills in the identifier, version and content type, and leaves the size,
 * billing ID and index fields for the caller to set before writing.
 */
package com.galvelor;

import java.io.FileOutputStream;
import java.io.IOException;

public class GalveLorHeader {
	public int nFileIdentifier;		/*	4:文件标识 “SEEB”					int		0													*/	
	public short  nFileVersion;				/*	2:文件版本号						short	4													*/
	public int nFileSize;				/*	4:文件大小		int		6													*/
	public short  nContentType;				/*	2:内容类型							short	10													*/
	public String strBillingID;			/*	24：24位计费ID									char[24]	12										*/
	public byte  nIndexDataCompress;		/*	1:index数据采用的压缩算法			byte	36													*/
	public byte  nIndexDataReserve;			/*	1:保留													byte	37	*/
	public int nIndexDataCount;			/*	4:索引数据计数									int		38									*/
	public int nIndexDataLen;			/*	4:index数据长度							int		42									*/
	
	public GalveLorHeader() {
		
		nFileIdentifier = 0;
		nFileVersion = 0;
		nFileSize = 0;
		nContentType = 0;
		strBillingID = null;
		nIndexDataCompress = 0;
		nIndexDataReserve = 0;
		nIndexDataCount  = 0;
		nIndexDataLen = 0;
	}

	/**
	 * Sums the field widths in declaration order: 4+2+4+2+24+1+1+4+4 = 46 bytes. This matches the
	 * field offsets above, where the last 4-byte field starts at 42.
	 */
	static public int GetFileHeaderLen(){

		int nHeaderLen = 0;	
			
		nHeaderLen += 4;
		nHeaderLen += 2;
		nHeaderLen += 4;
		nHeaderLen += 2;
		nHeaderLen += 24;
		nHeaderLen += 1;
		nHeaderLen += 1;
		nHeaderLen += 4;
		nHeaderLen += 4;
		
		return nHeaderLen;
		
	}
	
	public void InitHeader(){
		
           nFileIdentifier = 1111835987;   /* 小端字节序 "SEEB" */
           nFileVersion = 1;		
           nContentType = 0x01;
	}
	
	/**
	 * Returns 1 after decoding, or 0 when data is null, dataLen is not positive, or the offset is
	 * not before dataLen. Only the start offset is checked, so all 46 bytes from nDataOffset must
	 * be present or an ArrayIndexOutOfBoundsException propagates. nDataOffset is a local copy, so
	 * the caller's offset does not move and it must add GetFileHeaderLen itself.
	 */
	public int ReadHeader(byte[] data,int nDataOffset,int dataLen){
		if(data == null || dataLen <= 0)
			return 0;
   	    if(nDataOffset >= dataLen)
   		    return 0;
   	    
		// Assembles a little-endian int: bytes 0x01,0x00,0x00,0x00 give 1. Masking with 0xFF keeps
		// negative bytes from sign-extending into the higher bits.
		nFileIdentifier = (((data[nDataOffset + 3] & 0xFF) << 24) | ((data[nDataOffset + 2] & 0xFF) << 16) | ((data[nDataOffset + 1]& 0xFF)<<8)|((data[nDataOffset] & 0xFF)));
   		nDataOffset += 4;    
   		nFileVersion = (short)(((data[nDataOffset + 1] & 0xFF)<<8) | ((data[nDataOffset] & 0xFF)));
   		nDataOffset += 2;
   		nFileSize = (((data[nDataOffset + 3] & 0xFF) << 24) | ((data[nDataOffset + 2] & 0xFF) << 16) | ((data[nDataOffset + 1] & 0xFF)<<8)|((data[nDataOffset] & 0xFF)));
   		nDataOffset += 4;
 		nContentType = (short)(((data[nDataOffset + 1] & 0xFF)<<8)|((data[nDataOffset] & 0xFF)));
 		nDataOffset += 2;
 		// If decoding fails, strBillingID keeps its previous value, and the 24 bytes are skipped
 		// either way. Zero padding written by WriteHeader comes back as NUL characters in the
 		// string.
 		try{
 			strBillingID = new String(data,nDataOffset,24,"gb2312");
 		}catch(Exception ex) {}
        nDataOffset += 24;
        nIndexDataCompress = (byte)(data[nDataOffset] & 0xFF);
        nDataOffset += 1;
        nIndexDataReserve = (byte)(data[nDataOffset] & 0xFF);
        nDataOffset += 1;    
        nIndexDataCount = (((data[nDataOffset + 3] & 0xFF) << 24) | ((data[nDataOffset + 2] & 0xFF) << 16) | ((data[nDataOffset + 1] & 0xFF)<<8)|((data[nDataOffset] & 0xFF)));
        nDataOffset += 4;
        nIndexDataLen = (((data[nDataOffset + 3] & 0xFF) << 24) | ((data[nDataOffset + 2] & 0xFF) << 16) | ((data[nDataOffset + 1] & 0xFF)<<8)|((data[nDataOffset] & 0xFF)));
        nDataOffset += 4;
   		return 1;   		   		   		
	}
	
	/**
	 * Writes 46 bytes on success and nothing for a null stream. Any exception, including an
	 * encoding error, is rethrown wrapped in an IOException.
	 */
	public void WriteHeader(FileOutputStream outStream) throws IOException{
		
        if(outStream == null)
        	return;
        try{
            byte[] byteValue = GalveLorBook.IntToBytes(nFileIdentifier);
            outStream.write(byteValue);
            byteValue = GalveLorBook.ShortToBytes(nFileVersion);
            outStream.write(byteValue);
          	byteValue = GalveLorBook.IntToBytes(nFileSize);
            outStream.write(byteValue);
            byteValue = GalveLorBook.ShortToBytes(nContentType);
            outStream.write(byteValue);
            // The billing ID always takes exactly 24 zero-padded bytes. An encoded ID longer than
            // 24 bytes makes arraycopy throw, and that surfaces as an IOException.
            byte []billingID = new byte[24];
            if(strBillingID != null && strBillingID.length() > 0){
               byte []strValue  = strBillingID.getBytes("gb2312");
               System.arraycopy(strValue, 0, billingID, 0, strValue.length);                        	
            }                                    	
            outStream.write(billingID);
            // write(int) emits only the low 8 bits, so each byte field takes exactly one byte.
            outStream.write(nIndexDataCompress);
            outStream.write(nIndexDataReserve);
            byteValue = GalveLorBook.IntToBytes(nIndexDataCount);
            outStream.write(byteValue);
            byteValue = GalveLorBook.IntToBytes(nIndexDataLen);
            outStream.write(byteValue);            
        }
        catch(Exception ex){ throw new IOException(ex); }
	}		
}
