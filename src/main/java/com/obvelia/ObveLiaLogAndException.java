/*
 * Debug helpers that send strings to logcat under the tag plugin_log, byte arrays as UTF-8 text,
 * raw bytes to a file, and exceptions to the console. Every method does nothing unless nCurrState
 * equals nOpenState.
 */
package com.obvelia;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

public class ObveLiaLogAndException
{
    static private int nCurrState = 0;
    static private int nOpenState = 1;

    static public void PrintLog(String logInfo)
    {
        if((nCurrState==nOpenState))
        {
            if(logInfo!=null){
            	Log.e("plugin_log", logInfo);
            }
        }
        return;
    }
    
    static public void PrintLog(byte[] logInfo)
    {
    	if(nCurrState==nOpenState)
    	{
    		if(logInfo!=null && logInfo.length !=0)
    		{
    			try {
					// The bytes are decoded as UTF-8 and printed between start and end marker
					// lines through the string overload.
					String strLog = new String(logInfo, "UTF-8");
					PrintLog("*************收到数据开始*****************");
					PrintLog(strLog);
					PrintLog("*************收到数据结束******************");
				} catch (UnsupportedEncodingException e) {
					PrintException(e);
				}
    		}
    	}
    }
    
    static public void PrintLog(String logFileName,byte[] log)
    {
    	if(nCurrState==nOpenState)
    	{
    		if(log!=null && log.length !=0)
    		{
    			try {
					// The file is created or overwritten with the bytes, and any failure is passed
					// to PrintException.
					FileOutputStream fos = new FileOutputStream(logFileName);
					fos.write(log);
					fos.close();
				} catch (Exception e) {
					PrintException(e);
				}
    		}
    	}
    }

    static public void PrintException(Exception e)
    {
    	if(nCurrState==nOpenState)
    	{
    		if(e!=null)
    		{
    			// The stack trace goes to standard error and the message, when present, to
    			// standard output rather than to logcat.
    			e.printStackTrace();
    			//输出错误日志
    			String exStr = e.getMessage();
    			if(exStr!=null)
    			{
    				System.out.println(exStr);
    			}
    		}
    	}
    }
}
