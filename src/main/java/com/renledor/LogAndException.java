/*
 * Writes log text and exception details to standard output and, while a save file name is set,
 * appends them to that file as well. Each public method first checks that logging is on. The byte
 * overload decodes UTF-8 and forwards to the string overload. The string overload and
 * PrintException hand their content to SaveToFile before printing.
 */
package com.renledor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class LogAndException {
	/**
	 * Logging is on only while nCurrState equals this value; both start at 1.
	 */
	private static int nOpenState = 1;
	private static int nCurrState = nOpenState;
	private static String saveFileName = "/sdcard/log.txt"; // set null if do not save to file
	
	/**
	 * Returns without output when logging is off or both arguments are null. The file gets the
	 * text as platform-default bytes, followed by any exception details, while the console gets
	 * only the text, printed as "null" when only an exception is given.
	 */
	public static void PrintLog(String strLog, Exception e)
	{
		boolean loggingOn = nCurrState == nOpenState;
		if (!loggingOn || (strLog == null && e == null))
			return;
		
		if (saveFileName != null)
		{
			byte[] data = null;
			if (strLog != null)
				data = strLog.getBytes();
			SaveToFile(data, e);
		}
		System.out.println(strLog);
	}
	
	public static void PrintLog(byte[] strData, Exception e)
	{
		boolean loggingOn = nCurrState == nOpenState;
		// This reads as !loggingOn || ((no data) && e == null). So empty data is still logged when an
		// exception is present.
		if (!loggingOn || (strData == null || strData.length == 0) && e == null)
			return;
		
		try {
			String strLog = null;
			if (strData != null)
				strLog = new String(strData, "UTF-8");
			PrintLog(strLog, e);
		} catch (Exception ex)
		{
			// A decoding failure is reported through PrintException in place of the text.
			PrintException(ex);
		}
	}
	
	public static void PrintException(Exception e)
	{
		boolean loggingOn = nCurrState == nOpenState;
		if (!loggingOn || e == null)
			return;
		
		if (saveFileName != null)
			SaveToFile(null, e);
		
		e.printStackTrace();
		String strException = e.getMessage();
		if (strException != null && strException.length() != 0)
			System.out.println(strException);
	}
	
	/**
	 * Returns true when logging is off or no file is set, so callers treat the file as present in
	 * those cases; otherwise it checks the disk.
	 */
	public static boolean SavedFileExist()
	{
		boolean loggingOn = nCurrState == nOpenState;
		if (!loggingOn || saveFileName == null)
			return true;
		
		boolean bExist = false;
		File file = new File(saveFileName);
		bExist = file.exists();
		return bExist;
	}
	
	/**
	 * Exception details go through a PrintWriter over the same stream, flushed before the stream
	 * closes.
	 */
	private static void SaveToFile(byte[] strData, Exception e)
	{
		// Append mode. Each call opens and closes the file, also when a write fails, so entries
		// accumulate across runs.
		try (FileOutputStream stream = new FileOutputStream(saveFileName, true)) {
			if (strData != null && strData.length != 0)
				stream.write(strData);
			if (e != null) {
				PrintWriter p = new PrintWriter(stream);
				p.println("\n\n=== toString() ===\n" + e.toString() + "\n");
				String s = e.getLocalizedMessage();
				if (s != null) {
					p.println("=== getLocalizedMessage() ===\n" + s + "\n");
				}
				s = e.getMessage();
				if (s != null) {
					p.println("=== getMessage() ===\n" + s + "\n");
				}
				p.println("=== printStackTrace() ===");
				e.printStackTrace(p);	
				p.flush();
			}
		} catch (Exception e2) {
			e2.printStackTrace();
			String strException = e2.getMessage();
			if (strException != null && strException.length() != 0)
				System.out.println(strException);
		}
	}
}
