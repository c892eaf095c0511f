/*
 * Shows the "more" settings screen. Each change is written straight into the shared
 * FrameworkInfo.readPageParam and saved with SEEBReadPageGlobalParam.SaveSettingData. Four buttons
 * form a single-choice group for screen_time_out. Each gets a custom view id, and
 * current_selected_index holds the id of the highlighted button, so a click knows which one to
 * clear. Two OnOffButton toggles mirror volumeKeyChangePage and autoChangeMode as 1 or 0. Row
 * heights come from the current skin, and onResume calls notify_conn each time the screen comes
 * back.
 */
package com.obvelia;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrevik.FrameworkInfo;

public class ObveLiaMoreSettingActivity extends ObveLiaBaseActivity implements ObveLiaTitleView.ObveLiaTitleViewDelegate
{
	/**
	 * Holds the activity as a Context so the anonymous listeners can load resources and save
	 * settings.
	 */
	private Context theContext = null;
	private OnOffButton button_of_sound = null;
	private OnOffButton button_of_mode = null;

	private Button button_time_default = null;
	private Button button_time_3 = null;
	private Button button_time_5 = null;
	private Button button_time_all = null;

	/**
	 * Holds one of the four Time_ ids. If the stored screen_time_out is not -1, 1, 2 or 3, no
	 * button is highlighted, yet this stays Time_defalut. A tap on the default button then matches
	 * it and changes nothing.
	 */
	private int current_selected_index = Time_defalut; //the default setting index.

	/**
	 * These become the view ids of the time buttons so the click switch can compare against
	 * constants. The mapping to screen_time_out is Time_defalut to -1, Time_3 to 1, Time_5 to 2
	 * and Time_all to 3.
	 */
	public static final int Time_defalut = 100860;
	public static final int Time_3 = 100861;
	public static final int Time_5 = 100862;
	public static final int Time_all = 100863;

	private View.OnTouchListener timeSettingOnTouchListener = null;
	private View.OnClickListener timeOnClickListener = null;

	/**
	 * Text colour of an unselected time button versus the highlighted one.
	 */
	public static final int Time_normal_color = Color.BLACK;
	public static final int Time_selected_color = Color.WHITE;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.obvelia_activity_moresetting);
		
		theContext = this;
		ObveLiaTitleView titleView = (ObveLiaTitleView)findViewById(R.id.titleView);
		if (titleView != null)
		{
			titleView.SetDelegate(this);
			titleView.SetButtonResource(ObveLiaTitleView.ButtonType_Left, R.drawable.back, R.drawable.back_sel);
			titleView.SetButtonVisible(ObveLiaTitleView.ButtonType_Right, false);
			titleView.SetTitle("更多", 0, 0, false);
		}

		RelativeLayout rl = (RelativeLayout)titleView.findViewById(R.id.relativeLayoutTitle);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rl.getLayoutParams();
		params.height = (int)ObveLiaSkinManager.currSkinInfo.Activity_TitleBarHeight;

		// Each settings row takes the same skin-defined height, set on its LinearLayout parameters
		// before layout.
		RelativeLayout rl_sound = (RelativeLayout)findViewById(R.id.line_of_sound);
		LinearLayout.LayoutParams params_sound = (LinearLayout.LayoutParams)rl_sound.getLayoutParams();
		params_sound.height = (int)ObveLiaSkinManager.currSkinInfo.Activity_MoreSetting_ALine_BarHeight;

		RelativeLayout rl_auto_night = (RelativeLayout)findViewById(R.id.line_of_auto_night);
		LinearLayout.LayoutParams params_auto_night = (LinearLayout.LayoutParams)rl_auto_night.getLayoutParams();
		params_auto_night.height = (int)ObveLiaSkinManager.currSkinInfo.Activity_MoreSetting_ALine_BarHeight;
		
		RelativeLayout off_light_time_title = (RelativeLayout)findViewById(R.id.off_light_time_title);
		LinearLayout.LayoutParams params_off_light_time_title = (LinearLayout.LayoutParams)off_light_time_title.getLayoutParams();
		params_off_light_time_title.height = (int)ObveLiaSkinManager.currSkinInfo.Activity_MoreSetting_ALine_BarHeight;
		
		RelativeLayout off_light_time_body = (RelativeLayout)findViewById(R.id.off_light_time_body);
		LinearLayout.LayoutParams params_off_light_time_body = (LinearLayout.LayoutParams)off_light_time_body.getLayoutParams();
		params_off_light_time_body.height = (int)ObveLiaSkinManager.currSkinInfo.Activity_MoreSetting_ALine_BarHeight;


		// time button
		button_time_default = (Button)findViewById(R.id.time_default);
		// Replacing the id means findViewById with R.id.time_default no longer finds this button,
		// so later code uses the fields instead.
		button_time_default.setId(Time_defalut);

		button_time_3 = (Button)findViewById(R.id.time_3);
		button_time_3.setId(Time_3);

		button_time_5 = (Button)findViewById(R.id.time_5);
		button_time_5.setId(Time_5);

		button_time_all = (Button)findViewById(R.id.time_all);
		button_time_all.setId(Time_all);

		Resources resources = theContext.getResources();
		Drawable  selectedBg = resources.getDrawable(R.drawable.setting_selected_bg);

		// Highlights the button that matches the saved value and records its id as the current
		// selection.
		switch (FrameworkInfo.readPageParam.screen_time_out)
		{
		case -1:
			button_time_default.setBackgroundDrawable(selectedBg);
			button_time_default.setTextColor(Time_selected_color);
			current_selected_index = button_time_default.getId();
			break;
		case 1:
			button_time_3.setBackgroundDrawable(selectedBg);
			button_time_3.setTextColor(Time_selected_color);
			current_selected_index = button_time_3.getId();
			break;
		case 2:
			button_time_5.setBackgroundDrawable(selectedBg);
			button_time_5.setTextColor(Time_selected_color);
			current_selected_index = button_time_5.getId();
			break;
		case 3:
			button_time_all.setBackgroundDrawable(selectedBg);
			button_time_all.setTextColor(Time_selected_color);
			current_selected_index = button_time_all.getId();
			break;
		default:
			break;
		}
		// Clicking the already highlighted button does nothing and saves nothing. For example,
		// with Time_3 current, tapping Time_all clears Time_3 to transparent and black, then
		// highlights Time_all with white text. It sets the index to Time_all, stores 3 in
		// screen_time_out and saves.
		timeOnClickListener = new View.OnClickListener()
		{
			// These are loaded once when the listener is built, and every click reuses the same
			// drawable.
			Resources resources = theContext.getResources();
			Drawable  selectedBg = resources.getDrawable(R.drawable.setting_selected_bg);
			@Override public void onClick(View view)
			{
				Button bt = (Button)view;
				if( current_selected_index != bt.getId() ) // with a different button.
				{
					switch(current_selected_index){
						case Time_defalut:
							button_time_default.setBackgroundColor(Color.TRANSPARENT);
							button_time_default.setTextColor(Time_normal_color);
							break;
						case Time_3:
							button_time_3.setBackgroundColor(Color.TRANSPARENT);
							button_time_3.setTextColor(Time_normal_color);
							break;
						case Time_5:
							button_time_5.setBackgroundColor(Color.TRANSPARENT);
							button_time_5.setTextColor(Time_normal_color);
							break;
						case Time_all:
							button_time_all.setBackgroundColor(Color.TRANSPARENT);
							button_time_all.setTextColor(Time_normal_color);
							break;
						default:
							break;
					}

					bt.setBackgroundDrawable(selectedBg);
					bt.setTextColor(Time_selected_color);
					current_selected_index = bt.getId(); // new index.

					switch (bt.getId()){
					case Time_defalut:
						FrameworkInfo.readPageParam.screen_time_out = -1;
						break;
					case Time_3:
						FrameworkInfo.readPageParam.screen_time_out = 1;
						break;
					case Time_5:
						FrameworkInfo.readPageParam.screen_time_out = 2;
						break;
					case Time_all:
						FrameworkInfo.readPageParam.screen_time_out = 3;
						break;
					default:
						break;
					}

					//save the settings
					SEEBReadPageGlobalParam.SaveSettingData(FrameworkInfo.readPageParam, theContext);
				}
			}
		};


		// Always returns false, so touches are never consumed and the click listener still fires.
		timeSettingOnTouchListener = new View.OnTouchListener()
		{
			Resources resources = theContext.getResources();
			Drawable  selectedBg = resources.getDrawable(R.drawable.setting_selected_bg);
			@Override public boolean onTouch(View view, MotionEvent event)
			{
				return false;
			}
		};


		button_time_default.setOnTouchListener(timeSettingOnTouchListener);
		button_time_3.setOnTouchListener(timeSettingOnTouchListener);
		button_time_5.setOnTouchListener(timeSettingOnTouchListener);
		button_time_all.setOnTouchListener(timeSettingOnTouchListener);

		button_time_default.setOnClickListener(timeOnClickListener);
		button_time_3.setOnClickListener(timeOnClickListener);
		button_time_5.setOnClickListener(timeOnClickListener);
		button_time_all.setOnClickListener(timeOnClickListener);


		// Only a stored value of exactly 1 shows as on; any other value shows as off.
		button_of_sound = (OnOffButton)findViewById(R.id.button_sound);
		if (FrameworkInfo.readPageParam.volumeKeyChangePage == 1)
			button_of_sound.setButtonOn();
		else
			button_of_sound.setButtonOff();

		button_of_sound.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// Flips the toggle, writes 1 for on or 0 for off, and saves after every tap.
				OnOffButton button = (OnOffButton)v;
				if (button.isOff())
				{
					button.setButtonOn();
					FrameworkInfo.readPageParam.volumeKeyChangePage = 1;
				}
				else
				{
					button.setButtonOff();
					FrameworkInfo.readPageParam.volumeKeyChangePage = 0;
				}
				//save the settings
				SEEBReadPageGlobalParam.SaveSettingData(FrameworkInfo.readPageParam, theContext);
			}
		});
		button_of_mode = (OnOffButton)findViewById(R.id.button_mode);
		// Same rule as the sound toggle: only 1 shows as on.
		if (FrameworkInfo.readPageParam.autoChangeMode == 1)
			button_of_mode.setButtonOn();
		else
			button_of_mode.setButtonOff();
		button_of_mode.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				OnOffButton button = (OnOffButton)v;
				if(button.isOff())
				{
					button.setButtonOn();
					FrameworkInfo.readPageParam.autoChangeMode = 1;
				}
				else
				{
					button.setButtonOff();
					FrameworkInfo.readPageParam.autoChangeMode = 0;
				}
				//save the settings
				SEEBReadPageGlobalParam.SaveSettingData(FrameworkInfo.readPageParam, theContext);
			}
		});
	}

	@Override
	public void DoTitleViewAction(ObveLiaTitleView titleView, int buttonType)
	{
		if (buttonType == ObveLiaTitleView.ButtonType_Left)
			finish();
	}

	/**
	 * Runs on every return to this screen, not only the first time it is shown.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		notify_conn();
	}
	
}
