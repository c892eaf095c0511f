/*
 * Computes one global scale ratio from the screen size against a 480 by 800 layout. It builds skin
 * values with that ratio and can store them as the shared current skin.
 */
package com.obvelia;

public class ObveLiaSkinManager {
	public static float SCALE_RATIO = 1.0f;
	public static final int SKIN_SCREEN_WIDTH = 480;
	public static final int SKIN_SCREEN_HEIGHT = 800;
	
	public static ObveLiaSkinInfo currSkinInfo = null;
	
    public static ObveLiaSkinInfo CreateSkin(int skinType, boolean setAsCurrSkin) {

		ObveLiaSkinInfo skinInfo = new ObveLiaSkinInfo();
		if (skinInfo != null) {
			skinInfo.SetSkinValue(SCALE_RATIO);
			if (setAsCurrSkin) {
				currSkinInfo = skinInfo;
			}
		}
		return skinInfo;
	}
	
	public static void InitSkin(int nScreenWidth, int nScreenHeight, int skinType, boolean setAsCurrSkin) {
		// The smaller of the width and height ratios wins, e.g. 720 by 1280 gives 1.5 and 1.6, so
		// 1.5 is used. The float cast avoids integer division.
		float heightRatio = nScreenHeight / (float)SKIN_SCREEN_HEIGHT;
		SCALE_RATIO = nScreenWidth / (float) SKIN_SCREEN_WIDTH;
		if (SCALE_RATIO > heightRatio) {
			SCALE_RATIO = heightRatio;
		}
		CreateSkin(skinType, setAsCurrSkin);
		
	}
	
	
}
