/*
 * Static file helpers that create a file of a set size, write and read byte ranges through
 * RandomAccessFile, delete files and directory trees, read an asset as text, append to a log file
 * and report free external storage. Each method opens and closes its own handle. Most of them
 * swallow exceptions, so a caller learns of failure only through a null, empty or false result, or
 * not at all.
 */
package com.common;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileEngine {
	public static void createFile(String name,
								  long fileSize){ 
		RandomAccessFile raf = null; 
		try {
			// Any existing file is deleted first, so none of its old contents survive. setLength
			// then makes the new file exactly fileSize bytes long.
			File oldFile = new File(name); 
			if (oldFile.exists() == true){
				oldFile.delete(); 
			} 
			raf = new RandomAccessFile(name, "rw"); 
			raf.setLength(fileSize);
		} catch (Exception e) {
		} finally {
    		try {
    			if (raf != null)
    				raf.close();
    		} catch (IOException ex) {
    		}
		}		
	} 
	
	public static void writeDataToFile(String name, 
									   byte[] data,
									   int offset,
									   int size) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(name, "rw"); 
			// All of data is written starting at byte offset, and the file grows if offset plus
			// the array length passes its end.
			raf.seek(offset);
			raf.write(data);
			raf.close();
		} catch (Exception e) {
		} finally {
    		try {
    			if (raf != null)
    				raf.close();
    		} catch (IOException ex) {}			
		}
	}
	
	public static byte[] readDataFromFile(String name, 
										  int offset,
										  int size) {
		RandomAccessFile raf = null;
		byte[] buffer = null;
		try {
			raf = new RandomAccessFile(name, "r");
			buffer = new byte[size];
			raf.seek(offset);
			// A single read fills at most size bytes. Any exception, such as a missing file or a
			// negative size, returns null instead of a buffer.
			raf.read(buffer);
		} catch (Exception e) {
			buffer = null;
		} finally {
    		try {
    			if (raf != null)
    				raf.close();
    		} catch (IOException ex) {}				
		}		
		return buffer;
	}	
	
	public static void deleteFile( String fPath )
	{
		if( fPath == null)
			return;
		
		try{
			File file = new File(fPath);
			if(file.exists())
				file.delete();
		}
		catch (Exception e) {
		}
		
	}
	
	public static boolean delDir(File file) {  
		boolean result = false;  
		// Only an existing directory is handled. The method recurses into subdirectories so they
		// are emptied before the parent's delete, because File.delete fails on a non-empty
		// directory. It returns true once the attempt is made, whether or not each delete
		// succeeded.
		if (file != null && file.exists() && !file.isFile()) {  
			File[] files = file.listFiles();  
			for (File sub : files) {  
				if(sub.isFile()){  
					sub.delete();  
				}else if(sub.isDirectory()){  
					delDir(sub);  
				}  
			}  
			file.delete();  
			result = true;  
		}  
		  
		return result;  
	}
	
	public static String readFileContent(Context context ,String filePath){  
		InputStream inputStream = null;  
		Reader reader = null;
		try {
			// filePath names an asset packaged with the app, not a file-system path. Characters
			// are decoded with the platform default charset and appended one at a time, and any
			// failure returns an empty string.
			inputStream = context.getResources().getAssets().open(filePath);  
			reader = new InputStreamReader(inputStream);  
			StringBuffer sb = new StringBuffer();  
			int tempchar;  
			while ((tempchar = reader.read()) != -1) {  
				sb.append((char) tempchar);  
			}  
			return sb.toString();  
		} catch (Exception e) {  
			return "";
		} finally {
			try {
				inputStream.close();
				reader.close();
			} catch (Exception e){
				
			}
		}
	}  
	
	public static void writeLogToFile(String strMsg, boolean SetTime) {
		try {
			Date currentTime = new Date();
			SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS");
			// Each call appends one CRLF-terminated line to a fixed path on external storage. With
			// SetTime the clock time follows the message directly, for example "start" becomes
			// "start12:03:45.120".
			String strPath = "/sdcard/magazine_log.txt";
	        File objFilePath = new File(strPath);
	        FileWriter fwFile = new FileWriter(objFilePath, true);
	        if(SetTime)
	        	fwFile.write(strMsg + format.format(currentTime) + "\r\n");
	        else
	        	fwFile.write(strMsg + "\r\n");
	        fwFile.flush();
	        fwFile.close();
		} catch (Exception exErro) {
		}
	}
	
	public static long getAvailaleSize(){
		File path = Environment.getExternalStorageDirectory(); //SD
		StatFs stat = new StatFs(path.getPath());
		// Free bytes are block size times available blocks, for example 4096 times 1000 gives
		// 4096000. Both values are held as long, so the product is computed in long.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return blockSize * availableBlocks;
	}
}
