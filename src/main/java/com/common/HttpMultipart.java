/*
 * Splits a multipart body into parts, keeping each part's header lines and, when a part declares a
 * Content-Length, that many bytes of its body. ProcessMultipartData takes the boundary from the
 * mimetype. It then repeatedly finds the blank line that ends a header block, checks that the
 * block holds the boundary, parses its Name: value lines and jumps past the body. Results go into
 * the static multipartData vector, which each call clears, so all callers share it and it holds
 * only the last parse. The caller passes an HttpMultipart instance because MultipartData is an
 * inner class and needs one.
 */
package com.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class HttpMultipart {
    public class MultipartData
    {
    	Map<String, String> headerValues = null;
    	byte[] data = null;
    	
    	public MultipartData()
    	{
    		headerValues = new HashMap<String, String>();    		
    	}
    };
	
	public static Vector<MultipartData> multipartData = null;

    public static int ProcessMultipartData(byte[] body, 
   		 		  long length, 
   		 		  String mimetype, 
   		 		  HttpMultipart self)
    {
    	int boundaryPos;
   		boundaryPos = mimetype.indexOf("multipart");
   		// The method returns 0 when the type is not multipart, has no boundary parameter, or a
   		// part declares a bad length. It returns 1 otherwise.
   		if (boundaryPos == -1) {
   			return 0;
   		}
   		
   		String mimeTmp = mimetype.substring(boundaryPos);
   		boundaryPos = mimeTmp.indexOf("boundary");
   		if (boundaryPos == -1) {
   			return 0;
   		}

   		String boundaryMixed = mimeTmp.substring(boundaryPos);
   		int boundaryMixedEnd = boundaryMixed.indexOf(";"); //有时后面会加上chartset=x ，要去掉
   		if (boundaryMixedEnd == -1) {
   			boundaryMixedEnd = boundaryMixed.length();
   		}
		// The separator is the text after "boundary=" up to a semicolon or the end. For example,
		// "multipart/form-data; boundary=XyZ; charset=utf-8" gives "XyZ". This expects "=" to
		// follow the word "boundary" directly.
		String boundarySep = boundaryMixed.substring("boundary=".length(), boundaryMixedEnd);
		
		int boundarySepLength = boundarySep.length();
		if (boundarySepLength <= 0) {
			return 0;
		}
		if (multipartData != null) {
			multipartData.clear();
		} else {
			multipartData = new Vector<MultipartData>();
		}
		int nCurPos = 0;
		int nNextCrLf = 0;
		boolean bFound = false;
				
		do {
			// 查找数据段头部结束处的空行
			nNextCrLf = 0;
			bFound = false;
			// The scan stops four bytes short of length so the CRLFCRLF test never reads past it.
			// The first LF LF or CRLF CRLF found ends the header, and nNextCrLf points just past
			// it.
			for (int i = nCurPos; i < (length - 4); ++i) {
				if ((body[i] == '\n') &&(body[i + 1] == '\n')) {
					nNextCrLf = i + 2;
					bFound = true;
				} else if ((body[i] == '\r') &&(body[i + 1] == '\n') &&(body[i + 2] == '\r') &&(body[i + 3] == '\n')) {
					nNextCrLf = i + 4;
					bFound = true;
				}					

				if (bFound) {				
					break;
				}
			}
			// An nNextCrLf of 0 means no blank line remains, which also ends the outer loop.
			if (nNextCrLf != 0) {	
				byte[] MultipartHeader = null;
				MultipartHeader = new byte[nNextCrLf - nCurPos];
				System.arraycopy(body, nCurPos, MultipartHeader, 0, nNextCrLf - nCurPos);

				try{
					String strHeader = new String(MultipartHeader, "UTF-8");
					boundaryPos = strHeader.indexOf(boundarySep);
					if (boundaryPos != -1) { //判断是否存在boundary
						int contentLength = 0;
						HttpMultipart.MultipartData partData = self.new MultipartData();
						multipartData.add(partData);
						
						// Drops the boundary with the rest of its line, LF or CRLF, leaving the
						// header lines.
						strHeader = strHeader.substring(strHeader.indexOf('\n', boundarySepLength + boundaryPos) + 1);
						do {
							boundaryPos = strHeader.indexOf(":");
							if (boundaryPos == -1) {
								//查找数据有效实体是否存在，存在content.length>0 
								//否则跳出循环，不保存，例如（Content-Disposition: form-data; name="key"）
								if (contentLength < 0 || contentLength > Math.min(length, body.length) - nNextCrLf) {
									return 0;
								}
								if (contentLength > 0) {								
									partData.data = new byte[contentLength];
									System.arraycopy(body, nNextCrLf, partData.data, 0, contentLength);									
								}
								// The scan resumes after this part's body. For example, a blank
								// line ending at 120 with Content-Length 30 continues at 150, and
								// with no Content-Length the part keeps null data and the scan
								// continues at 120.
								nCurPos = nNextCrLf + contentLength;
								break;
							}
							//nFound 往后查找到\n 
							int nFound = strHeader.indexOf('\n');						
							String name = strHeader.substring(0, boundaryPos);
							String value = strHeader.substring(boundaryPos + 1, nFound).trim();
							// Names are stored verbatim before the first colon, values trimmed of
							// the space after it and the line end, and a repeated name keeps the
							// last value.
							partData.headerValues.put(name, value);		
							//将这个数据段剩余的内容内存strHeader继续查找
							strHeader = strHeader.substring(nFound + 1);
							if (name.equals("Content-Length")) {
								// A non-numeric value throws NumberFormatException, and the catch
								// below then skips this block.
								contentLength = Integer.parseInt(value);
							}						
						} while (true);
					} else {
						// A header block without the boundary is passed over.
						nCurPos = nNextCrLf;
					}
				}catch(Exception e){
					// The block is skipped, so the scan goes on after its blank line.
					nCurPos = nNextCrLf;
				}			
			}
		} while ((nNextCrLf != 0) && (nNextCrLf < length - 4));

    	return 1;
    };
}
