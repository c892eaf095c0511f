/*
 * Builds the login screen as a detached view that the login activity shows. Its title bar offers a
 * back button that calls the activity's goBack. The login button and the keyboard's Done action
 * both send the typed account and password through DoRequest. The register button and the
 * reset-password link both open the activity's register view, with a mode code telling which
 * screen it should be.
 */
package com.obvelia;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ObveLiaUserLoginView implements ObveLiaTitleView.ObveLiaTitleViewDelegate {
	public View contentView = null;
	private ObveLiaLoginActivity loginActivity = null;
	
	private EditText userAccount = null;
	private EditText userPassword = null;

	public ObveLiaUserLoginView(ObveLiaLoginActivity theLoginActivity) {
		LayoutInflater inflater = LayoutInflater.from(theLoginActivity);
		this.contentView = inflater.inflate(R.layout.obvelia_view_userlogin, null);
		this.loginActivity = theLoginActivity;
		
		final ObveLiaTitleView titleView = (ObveLiaTitleView) this.contentView.findViewById(R.id.titleView);
		if (titleView != null) {
			titleView.SetDelegate(this);
			titleView.SetButtonResource(ObveLiaTitleView.ButtonType_Left, R.drawable.back, R.drawable.back_sel);
			titleView.SetButtonVisible(ObveLiaTitleView.ButtonType_Right, false);
			// Size 0 with isInit false keeps the skin font size and the colour from the layout.
			titleView.SetTitle("用户登录", 0, 0, false);
		}
		
		RelativeLayout titleLayout = (RelativeLayout) titleView.findViewById(R.id.relativeLayoutTitle);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
		// The title bar height comes from the current skin and is set on the layout params before
		// the view is shown.
		params.height = (int) ObveLiaSkinManager.currSkinInfo.Activity_TitleBarHeight;

		this.userAccount = (EditText) this.contentView.findViewById(R.id.loginusername);
		this.userPassword = (EditText) this.contentView.findViewById(R.id.loginuserpassword);
		// Done on the password keyboard submits the same request as the login button. Returning
		// false lets the editor's default Done handling run as well.
		this.userPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					loginActivity.DoRequest(false, userAccount.getText().toString(), userPassword.getText().toString(), null, null, null);
				}
				return false;
			}
		});
		
		Button btn = (Button) this.contentView.findViewById(R.id.login);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loginActivity.DoRequest(false, userAccount.getText().toString(), userPassword.getText().toString(), null, null, null);
			}
		});
		
		Resources resources = this.loginActivity.getResources();
		final Drawable selectedImage = resources.getDrawable(R.drawable.btnselected);
		final Drawable hitedImage = resources.getDrawable(R.drawable.btn_hited);
		// Press feedback shows the hit image on ACTION_DOWN and the selected image on UP or
		// CANCEL. Returning false lets the click listener still fire.
		btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					view.setBackgroundDrawable(hitedImage);
				} else if (ev.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundDrawable(selectedImage);
				} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
					view.setBackgroundDrawable(selectedImage);
				}
				return false;
			}
		});
		
		Button registButton = (Button) this.contentView.findViewById(R.id.regist);
		registButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields give up focus before the activity switches to the register view.
				userAccount.clearFocus();
				userPassword.clearFocus();
				loginActivity.ShowRegistView(true, ObveLiaGlobal.TO_REGISTER_VIEW);
			}
		});

		TextView resetPasswordTextView = (TextView) this.contentView.findViewById(R.id.resetPassword);
		resetPasswordTextView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				userAccount.clearFocus();
				userPassword.clearFocus();
				// TO_RESET_VIEW makes the register view title itself for resetting a password, not
				// for registering.
				loginActivity.ShowRegistView(true, ObveLiaGlobal.TO_RESET_VIEW);
			}
		});
		
		// The link turns black while pressed and red on release or cancel. Before the first touch
		// its colour comes from the layout.
		resetPasswordTextView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				TextView tempTextView = (TextView) view;
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					tempTextView.setTextColor(Color.BLACK);
				} else if (ev.getAction() == MotionEvent.ACTION_UP) {
					tempTextView.setTextColor(Color.RED);
				} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
					tempTextView.setTextColor(Color.RED);
				}
				return false;
			}
		});
	}
	
	/**
	 * Only the left button is handled, because the constructor hides the right one.
	 */
	@Override
	public void DoTitleViewAction(ObveLiaTitleView titleView, int buttonType) {
		if (buttonType == ObveLiaTitleView.ButtonType_Left) {
			this.loginActivity.goBack();
		}
	}
}
