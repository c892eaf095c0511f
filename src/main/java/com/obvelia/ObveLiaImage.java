/*
 * Builds an ImageView that spans the plugin width. The bitmap is decoded from a file path or a raw
 * resource and scaled so its width equals ObveLiaGlobal.nPluginWidth. It is then drawn onto a new
 * canvas whose height is ObveLiaGlobal.nPluginHeight minus the caller's height, and both globals
 * must be set first.
 */
package com.obvelia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class ObveLiaImage 
{
	//imgpath不为空时从文件读取图片，否则从资源ID读取；按插件宽度缩放后截取到(插件高度-height)的高度
	public static ImageView GetImageView(Context context,int resID,String imgpath, int height)
	{
		ImageView tmpImageView = null;
		
		Bitmap bitmapOrg;
		if(imgpath != null){
			bitmapOrg = BitmapFactory.decodeFile(imgpath);
		}else{
			InputStream inputStream = context.getResources().openRawResource(resID);
			bitmapOrg = BitmapFactory.decodeStream(inputStream);
			try {
				// A close failure is ignored because the bitmap has already been decoded.
				inputStream.close();
			} catch (IOException e) {
			}
		}
		
		
		// A failed decode leaves bitmapOrg null, so the method returns null.
		if(bitmapOrg!=null)
		{
			int width = bitmapOrg.getWidth();
			int imgHeight = bitmapOrg.getHeight();

			int newWidth = 200;
			int newHeight = 200;

			float scaleHeight = ((float) newHeight) / imgHeight;

			scaleHeight = ((float) newWidth) / width;
			// Only this last value is used, for both axes: a 400x300 image with plugin width 800
			// gets 2.0 and becomes 800x600.
			scaleHeight =((float) ObveLiaGlobal.nPluginWidth) / width;

			// 缩放图片动作
			Matrix matrix = new Matrix();
			matrix.postScale(scaleHeight, scaleHeight);

			Bitmap bitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,
					imgHeight, matrix, true);
			
			int nTmpWidth = bitmap.getWidth();
			int nTmpHeight = bitmap.getHeight();
			// With plugin height 1000 and height 200, the canvas is 800 rows, so a 600-row image
			// leaves a transparent strip and a taller one is cut at the bottom; a height of
			// nPluginHeight or more makes createBitmap throw.
			int nSubTitleHeight = (ObveLiaGlobal.nPluginHeight-height);
			
			nTmpHeight = nSubTitleHeight;
			Bitmap subTitleBmp = Bitmap.createBitmap(nTmpWidth, nTmpHeight, Bitmap.Config.ARGB_8888);
			Canvas subCanvas = new Canvas(subTitleBmp);
			
			if(subCanvas != null)
			{
				subCanvas.drawBitmap(bitmap, 0, 0, null);
				BitmapDrawable bd = new BitmapDrawable(subTitleBmp);
				if(bd!=null)
				{
					tmpImageView = new ImageView(context);
					if(tmpImageView!=null)
					{
						tmpImageView.setLayoutParams(new ViewGroup.LayoutParams(ObveLiaGlobal.nPluginWidth, nSubTitleHeight));
						tmpImageView.setScaleType(ImageView.ScaleType.FIT_XY);
						tmpImageView.setImageDrawable(bd);
					}
				}
			}
		}
		return tmpImageView;
	}
}
