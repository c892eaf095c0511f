/*
 * Loads images from raw resources, assets or files into Drawables and Bitmaps, and rescales
 * bitmaps. getBitmap reads an asset when a Context is given and treats fileName as a file path
 * when the Context is null. Both loaders return null on any failure and close the stream they
 * opened.
 */
package com.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageEngine {
	public static Drawable getDrawable(Context context,
			int srcResourceID) {
		InputStream is = null;
		try {
			Resources r = context.getResources();
			is = r.openRawResource(srcResourceID);
			return new BitmapDrawable(is);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (is != null)
					is.close();				
			} catch (IOException ex) {
			}			
		}		
	}
	
	public static Bitmap getBitmap(Context context,
			String fileName){
		InputStream is = null;
		// The flags record which stream was opened, so the finally block closes only that one.
		boolean bAssets = false;
		FileInputStream isFile = null;
		boolean bFile = false;
		try {
			if ( context != null){
				is = context.getResources().getAssets().open(fileName);
				bAssets = true;
			    BitmapDrawable bmpDraw = new BitmapDrawable(is);
			    return bmpDraw.getBitmap();
			} else {
				isFile = new FileInputStream(fileName);//打开文件
				bFile = true;
				BitmapDrawable bmpDraw = new BitmapDrawable(isFile);
			    return bmpDraw.getBitmap();
			}
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if ( bAssets)
					is.close();
				else if ( bFile)
					isFile.close();
			} catch (IOException ex) {
			}			
		}		
	}
	
    public static Drawable bitmapToDrawable(Bitmap bitmap) {  
    	return new BitmapDrawable(bitmap);
    } 
    
    public static Bitmap drawableToBitmap(Drawable drawable) {
    	// The cast throws ClassCastException for any Drawable that is not a BitmapDrawable, so
    	// scaledBitmap works only with resources that load as one.
    	BitmapDrawable bd = (BitmapDrawable) drawable;         
    	return bd.getBitmap();
    }  
    
    public static Bitmap scaledBitmap(Context context,
    					int srcResourceID,
    					int width,
    					int height){
		Drawable drawableSrc = context.getResources().getDrawable(srcResourceID);
		Bitmap bmpSrc = drawableToBitmap(drawableSrc);
		// The true flag applies filtering while scaling. width and height set the exact output
		// size, so the aspect ratio changes unless the caller keeps it.
		return Bitmap.createScaledBitmap(bmpSrc, width, height, true);
    }
    
    public static Bitmap scaledBitmap(Bitmap bitmap,
    				int width,
    				int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
