/*
 * Holds the size, margin and font values that screens read for layout, starting from base numbers
 * that SetSkinValue rescales in place. ObveLiaSkinManager creates an instance, applies its scale
 * ratio and can keep the result as the shared current skin. Screens such as
 * ObveLiaRecommendActivity then cast these floats to int when sizing views.
 */
package com.obvelia;

public class ObveLiaSkinInfo {
	/**
	 * Base values apply unchanged at a scale ratio of 1, which ObveLiaSkinManager computes for a
	 * 480 by 800 screen.
	 */
	public float Activity_TitleBarHeight = 60;
	/**
	 * SetSkinValue does not touch this field, so it keeps 58 at every ratio.
	 */
	public float Bookshelf_LastReadButtonHeight = 58;
	public float MainActivity_Bottom_Channel_Height = 60;
	public float MainActivity_Store_Top_Channel_Height = 55;
	public float Activity_MoreSetting_ALine_BarHeight = 72;
	public float MainActivity_LeftMenuWidth = 170;
	public float MainActivity_RightMenuWidth = 290;
	public float MainActivity_MenuTitleHeight = 40;
	public float MainActivity_Right_Menu_ItemHeight = 60;
	/**
	 * Font values such as this one are shifted by SetSkinValue rather than multiplied, so they
	 * change more slowly than sizes do.
	 */
	public float MainActivity_MenuFontHeight = 14;
	public float MainActivity_ChannelFontHeight = 10;
	public float MainActivity_Store_Top_Channel_FontHeight = 14;
	public float ReadActivity_TopTextViewHeight = 30;
	public float ReadActivity_TopTextViewFontHeight = 10;
	public float ReadActivity_BottomTextViewHeight = 25;
	public float ReadActivity_BottomTextViewFontHeight = 10;
	public float ReadActivity_BookmarkImageViewRightMargin = 20;
	public float ReadActivity_BatteryViewWidth = 50;
	public float ReadActivity_LeftMargin = 20;
	public float ReadActivity_RightMargin = 20;
	public float ReadActivity_TopMargin = 12;
	public float ReadActivity_BottomMargin = 5;
    public float ReadActivity_LineMargin = 15;
	/**
	 * Although this is a text size, SetSkinValue multiplies it by the ratio like the sizes,
	 * instead of shifting it like the other font values.
	 */
	public float CoverStyle_BookName_Size = 8;
    public float ReadSettingFontChangeBgHeight = 70;
	public float ReadSetting_TextViewFontHeight = 9;
	public float ReadSetting_TextViewPercentFontHeight = 15;
	public float ReadSetting_LeftMargin = 40;
	public float ReadSetting_RightMargin = 40;
	public float ReadSetting_BrightSeekBarLeftMargin = 20;
	public float ReadSetting_BrightSeekBarRightMargin = 20;
	public float ReadSetting_ChapterSeekBarLeftMargin = 40;
	public float ReadSetting_ChapterSeekBarRightMargin = 40;
	public float ReadSetting_BackImageSelectControlHeight = 100;
	public float CatalogActivity_TextFontHeight = 15;
	public float CatalogActivity_BookName_Size = 18;
	public float CatalogActivity_AuthorName_Size = 15;
	public float MainActivity_ChannelName_Offset = 33;
	public float MainActivity_BookShelfName_Offset = 55;	
	public float FeePageHeight = 315;
	public float About_logo_width = 190;
	public float About_logo_height = 60;
	public float About_logo_margin_top = 70;
	public float About_version_margin_top = 20;
	public float About_erweima_width_height = 144;
	public float About_erweima_margin_top = 44;
	public float About_weixin_margin_top = 18;
	public float About_button_title_font = 13;
	public float About_tel_width = 360;
	public float About_tel_height = 60;
	public float About_tel_margin_top = 50;
	public float About_email_width = 360;
	public float About_email_height = 60;
	public float About_email_margin_top = 22;	
	
	/**
	 * Rescales in place. Each size, margin and offset is multiplied by the ratio, and each font
	 * value except CoverStyle_BookName_Size gets (ratio - 1) * 5 added. Calling it twice
	 * compounds, e.g. the 60 title bar becomes 90 and then 135 at ratio 1.5. Apply it once per
	 * fresh instance to get single-scaled values.
	 */
	public void SetSkinValue(float ratio){
		// The offset is 5 per unit of ratio above 1. At ratio 1.5 a 14 menu font becomes 16.5
		// while the 60 title bar becomes 90; at 0.75 they become 12.75 and 45.
		int offset = 5;
		
		Activity_TitleBarHeight = Activity_TitleBarHeight * ratio;
		Activity_MoreSetting_ALine_BarHeight = Activity_MoreSetting_ALine_BarHeight * ratio;
		CoverStyle_BookName_Size = CoverStyle_BookName_Size * ratio;
		MainActivity_Bottom_Channel_Height = MainActivity_Bottom_Channel_Height * ratio;
		MainActivity_Store_Top_Channel_Height = MainActivity_Store_Top_Channel_Height * ratio;
		ReadSettingFontChangeBgHeight = ReadSettingFontChangeBgHeight * ratio;
		
		MainActivity_LeftMenuWidth = MainActivity_LeftMenuWidth * ratio;
		MainActivity_RightMenuWidth = MainActivity_RightMenuWidth * ratio;
		MainActivity_MenuTitleHeight = MainActivity_MenuTitleHeight * ratio;
		MainActivity_Right_Menu_ItemHeight = MainActivity_Right_Menu_ItemHeight * ratio;
		// For any ratio between 0 and 1, fonts lose less than 5, so the smallest base font, 9,
		// stays above 4.
		MainActivity_MenuFontHeight = MainActivity_MenuFontHeight + (ratio - 1) * offset;
		
		MainActivity_ChannelFontHeight = MainActivity_ChannelFontHeight + (ratio - 1) * offset;
		MainActivity_Store_Top_Channel_FontHeight = MainActivity_Store_Top_Channel_FontHeight + (ratio - 1) * offset;
		ReadActivity_TopTextViewHeight = ReadActivity_TopTextViewHeight * ratio;
		ReadActivity_TopTextViewFontHeight = ReadActivity_TopTextViewFontHeight + (ratio - 1) * offset;
		ReadActivity_BottomTextViewHeight = ReadActivity_BottomTextViewHeight * ratio;
		ReadActivity_BottomTextViewFontHeight = ReadActivity_BottomTextViewFontHeight + (ratio - 1) * offset;
		ReadActivity_BookmarkImageViewRightMargin = ReadActivity_BookmarkImageViewRightMargin * ratio;
		ReadActivity_BatteryViewWidth = ReadActivity_BatteryViewWidth * ratio;
		ReadActivity_LeftMargin = ReadActivity_LeftMargin * ratio;
		ReadActivity_RightMargin = ReadActivity_RightMargin * ratio;
		ReadActivity_TopMargin = ReadActivity_TopMargin * ratio;
		ReadActivity_BottomMargin = ReadActivity_BottomMargin * ratio;
        ReadActivity_LineMargin = ReadActivity_LineMargin * ratio;
		ReadSetting_TextViewFontHeight = ReadSetting_TextViewFontHeight + (ratio - 1) * offset;
		
		ReadSetting_TextViewPercentFontHeight = ReadSetting_TextViewPercentFontHeight + (ratio - 1) * offset;
		
		ReadSetting_LeftMargin = ReadSetting_LeftMargin * ratio;
		ReadSetting_RightMargin = ReadSetting_RightMargin * ratio;
		ReadSetting_BrightSeekBarLeftMargin = ReadSetting_BrightSeekBarLeftMargin * ratio;
		ReadSetting_BrightSeekBarRightMargin = ReadSetting_BrightSeekBarRightMargin * ratio;
		ReadSetting_ChapterSeekBarLeftMargin = ReadSetting_ChapterSeekBarLeftMargin * ratio;
		ReadSetting_ChapterSeekBarRightMargin = ReadSetting_ChapterSeekBarRightMargin * ratio;
		ReadSetting_BackImageSelectControlHeight = ReadSetting_BackImageSelectControlHeight * ratio;
		
		// The name offsets are positions rather than font sizes, so they are multiplied like the
		// other sizes.
		MainActivity_ChannelName_Offset = MainActivity_ChannelName_Offset * ratio;
		MainActivity_BookShelfName_Offset = MainActivity_BookShelfName_Offset * ratio;
		CatalogActivity_TextFontHeight	= CatalogActivity_TextFontHeight + (ratio - 1) * offset;
		
		CatalogActivity_BookName_Size = CatalogActivity_BookName_Size + (ratio - 1) * offset;
		CatalogActivity_AuthorName_Size = CatalogActivity_AuthorName_Size + (ratio - 1) * offset;
		
		// At ratio 1.5 this gives 472.5, which becomes 472 when a caller casts it to int.
		FeePageHeight = FeePageHeight * ratio;
		About_logo_width = About_logo_width * ratio;
		About_logo_height = About_logo_height * ratio;
		About_logo_margin_top = About_logo_margin_top * ratio;
		About_version_margin_top = About_version_margin_top * ratio;
		About_erweima_width_height = About_erweima_width_height * ratio;
		About_erweima_margin_top = About_erweima_margin_top * ratio;
		About_weixin_margin_top = About_weixin_margin_top * ratio;
		// The button title font is shifted by the offset, like the other font values, e.g. 13
		// becomes 15.5 at ratio 1.5.
		About_button_title_font = About_button_title_font + (ratio - 1) * offset;
		About_tel_width = About_tel_width * ratio;
		About_tel_height = About_tel_height * ratio;
		About_tel_margin_top = About_tel_margin_top * ratio;
		About_email_width = About_email_width * ratio;
		About_email_height = About_email_height * ratio;
		About_email_margin_top = About_email_margin_top * ratio;
	}
	
};
