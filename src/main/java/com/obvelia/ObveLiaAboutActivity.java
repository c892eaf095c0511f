/*
 * Builds the version-information screen. After inflating the layout, it resizes the logo, version
 * text, erweima and weixin views, and two contact buttons from the current skin's dimensions, then
 * wires up the buttons. The phone button asks for confirmation in a dialog before starting a call
 * intent. The mail button opens a mail composer, and a long press on the logo shows the channel ID
 * in a toast. The title view reports its back button through DoTitleViewAction, which closes the
 * screen, and onResume lets the base class check for a pending notification download.
 */
package com.obvelia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrevik.FrameworkInfo;

import java.util.List;

/**
 * Implements the title view delegate so the title bar's left button can close this screen; network
 * and download handling come from ObveLiaBaseActivity.
 */
public class ObveLiaAboutActivity extends ObveLiaBaseActivity implements ObveLiaTitleView.ObveLiaTitleViewDelegate {
	/**
	 * Holds the most recently created instance, which the toast and dialog builder use as their
	 * Context. It is cleared when that instance is destroyed.
	 */
	public static ObveLiaAboutActivity activity = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView or Android throws; the system
		// title is hidden because ObveLiaTitleView provides the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.obvelia_activity_about);
		// The toast and dialog listeners below read this static field when they fire, so it must
		// point at the live instance before any of them can run.
		activity = this;
		
		ObveLiaTitleView titleView = (ObveLiaTitleView)this.findViewById(R.id.titleView);
		if (titleView != null) {
			titleView.SetDelegate(this);			
			titleView.SetButtonResource(ObveLiaTitleView.ButtonType_Left, R.drawable.back, R.drawable.back_sel);
			titleView.SetButtonVisible(ObveLiaTitleView.ButtonType_Right, false);
			titleView.SetTitle("版本信息", 0, 0, false);
		}
		
		//修改标题栏高度
		RelativeLayout rl = (RelativeLayout)titleView.findViewById(R.id.relativeLayoutTitle);
        // Layout params are changed in place without requestLayout; this works because onCreate
        // runs before the first layout pass, so every size set in this method is used when the
        // views are first measured.
        RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams) rl.getLayoutParams(); 
       	params.height = (int)ObveLiaSkinManager.currSkinInfo.Activity_TitleBarHeight;
        
        Button torsario_logoButton = (Button)this.findViewById(R.id.torsario_logo);
        torsario_logoButton.setOnLongClickListener(new View.OnLongClickListener() { 
			
			@Override
			public boolean onLongClick(View arg0) {
				Toast.makeText(ObveLiaAboutActivity.activity, "渠道号:" + FrameworkInfo.pluginChannelID, Toast.LENGTH_LONG).show();  
				// Returning false leaves the long press unconsumed.
				return false;
			}
        });
        LinearLayout.LayoutParams logoParam = (LinearLayout.LayoutParams)torsario_logoButton.getLayoutParams(); 
        logoParam.width = (int)ObveLiaSkinManager.currSkinInfo.About_logo_width;
        logoParam.height = (int)ObveLiaSkinManager.currSkinInfo.About_logo_height;
        logoParam.setMargins(0, (int)ObveLiaSkinManager.currSkinInfo.About_logo_margin_top, 0, 0);  
        LinearLayout.LayoutParams versionParam = (LinearLayout.LayoutParams)((TextView)findViewById(R.id.torsario_version)).getLayoutParams();  
        versionParam.setMargins(0, (int)ObveLiaSkinManager.currSkinInfo.About_version_margin_top, 0, 0); 
        
        LinearLayout.LayoutParams erweimaParam = (LinearLayout.LayoutParams)((Button)findViewById(R.id.erweima)).getLayoutParams();  
        erweimaParam.width = (int)ObveLiaSkinManager.currSkinInfo.About_erweima_width_height;
        erweimaParam.height = (int)ObveLiaSkinManager.currSkinInfo.About_erweima_width_height;
        erweimaParam.setMargins(0, (int)ObveLiaSkinManager.currSkinInfo.About_erweima_margin_top, 0, 0);
        
        LinearLayout.LayoutParams weixinParam = (LinearLayout.LayoutParams)((TextView)findViewById(R.id.weixin)).getLayoutParams();  
        weixinParam.setMargins(0, (int)ObveLiaSkinManager.currSkinInfo.About_weixin_margin_top, 0, 0);

        
        Resources resources = getResources();
        final Drawable normalImage = resources.getDrawable(R.drawable.about_btn_mail);
        final Drawable selectedImage = resources.getDrawable(R.drawable.about_btn_mail_sel);
        
        Button telButton = (Button)this.findViewById(R.id.torsario_tel);
        telButton.setTextSize((int)ObveLiaSkinManager.currSkinInfo.About_button_title_font);
        LinearLayout.LayoutParams telParam = (LinearLayout.LayoutParams)telButton.getLayoutParams(); 
        telParam.width = (int)ObveLiaSkinManager.currSkinInfo.About_tel_width;
        telParam.height = (int)ObveLiaSkinManager.currSkinInfo.About_tel_height;
        telParam.setMargins(0, (int)ObveLiaSkinManager.currSkinInfo.About_tel_margin_top, 0, 0);  
        telButton.setBackgroundDrawable(normalImage);
        telButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ObveLiaAboutActivity.activity);
				if (builder != null) { 
					builder.setMessage("确定拨打客服电话？"); 
					builder.setTitle("信息提示"); 
					builder.setPositiveButton("取消", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int which) { 
                        } 
					}); 
					// The call is started only from this negative-button listener; the positive
					// button's listener is empty, so that button just closes the dialog.
					builder.setNegativeButton("确定", new DialogInterface.OnClickListener() { 
					      public void onClick(DialogInterface dialog, int which) { 
					    	  // ACTION_CALL places the call directly instead of opening the
					    	  // dialer, which is why the confirmation dialog comes first.
					    	  Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4001234567"));  
					    	  startActivity(intent);
	                    } 
           			}); 
				
					builder.show(); 
				}
			}});
        
        // Swaps the background on press and restores it on release or cancel; returning false lets
        // the button's own touch handling continue, so the click listener above still fires.
        telButton.setOnTouchListener(new View.OnTouchListener() {   
            
            @Override  
            public boolean onTouch(View view, MotionEvent ev) {       
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {   
                	view.setBackgroundDrawable(selectedImage);
                } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                	view.setBackgroundDrawable(normalImage);
                } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                	view.setBackgroundDrawable(normalImage);
                }
                return false;  
            }  
        });  
        
        Button emailButton = (Button)this.findViewById(R.id.torsario_email);
        emailButton.setTextSize((int)ObveLiaSkinManager.currSkinInfo.About_button_title_font);
        LinearLayout.LayoutParams emailParam = (LinearLayout.LayoutParams)emailButton.getLayoutParams(); 
        emailParam.width = (int)ObveLiaSkinManager.currSkinInfo.About_email_width;
        emailParam.height = (int)ObveLiaSkinManager.currSkinInfo.About_email_height;
        emailParam.setMargins(0, (int)ObveLiaSkinManager.currSkinInfo.About_email_margin_top, 0, 0);  
        // Uses the same two Drawable objects as the phone button, loaded once above.
        emailButton.setBackgroundDrawable(normalImage);
        emailButton.setOnTouchListener(new View.OnTouchListener() {   
            @Override  
            public boolean onTouch(View view, MotionEvent ev) {       
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {   
                	view.setBackgroundDrawable(selectedImage);
                } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                	view.setBackgroundDrawable(normalImage);
                } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                	view.setBackgroundDrawable(normalImage);
                }
                return false;  
            }  
        });  
        emailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String toEmail = "support@reader.example";

				//use the SENDTO action with a mailto: URI
				Intent guessContent = new Intent(Intent.ACTION_SENDTO);
				String escaped = "mailto:" + Uri.encode(toEmail);
				//Always use Uri.encode() to escape your URI strings to ensure they are syntactically valid.
				Uri uri = Uri.parse(escaped);
				guessContent.setData(uri);

				PackageManager pm = getPackageManager();
				// Asks the package manager whether any app handles a mailto: SENDTO intent; if
				// none does, falls back to a plain-text ACTION_SEND carrying the address in
				// EXTRA_EMAIL, shown through a chooser.
				List<ResolveInfo> activitiesHandlingEmail = pm.queryIntentActivities(guessContent, 0);
				if (activitiesHandlingEmail.isEmpty()) {
					ObveLiaLogAndException.PrintLog("use Intent.ACTION_SEND");
					Intent sendEmailIntent = new Intent(android.content.Intent.ACTION_SEND); 
					sendEmailIntent.setType("text/plain"); 
					sendEmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {toEmail}); 
					startActivity(Intent.createChooser(sendEmailIntent, "Send Email"));
				}
				else {
					ObveLiaLogAndException.PrintLog("use Intent.ACTION_SENDTO");
					startActivity(guessContent);
				}

			}});  
	}

	/**
	 * Called by ObveLiaTitleView when a title button is pressed; only the left button is handled,
	 * since the right one is hidden in onCreate.
	 */
	public void DoTitleViewAction(ObveLiaTitleView titleView, int tag) {
		if (tag == ObveLiaTitleView.ButtonType_Left)
			finish();
	}
	
	@Override  
	public void onResume() {
		super.onResume();
		// Repeats the base class check for a pending notification download each time this screen
		// comes back to the foreground.
		notify_conn();
	}

	@Override
	public void onDestroy() {
		// Clears the static only if it still refers to this instance, so a newer About screen
		// created before this one is destroyed keeps its reference.
		if (activity == this)
			activity = null;
		super.onDestroy();
	}
}
