/*
 * Builds the screen used both to register and to reset a password, chosen by enterViewType, which
 * only sets the title. Submitting reads the password field and passes it to
 * FrameworkInfo.sendMessageToRegisterOrReset. Only when that returns true does the view call
 * ShowRegistView(false, 0) on the login activity. The back button in the title bar makes that same
 * call without submitting.
 */
package com.obvelia;

import android.content.res.Resources;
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

import com.talrevik.FrameworkInfo;

public class ObveLiaUserRegistView implements ObveLiaTitleView.ObveLiaTitleViewDelegate {
	public View contentView = null;
	private ObveLiaLoginActivity loginActivity = null;

	private EditText userPassword = null;
	
	public ObveLiaUserRegistView(ObveLiaLoginActivity theLoginActivity, int enterViewType) {
		LayoutInflater inflater = LayoutInflater.from(theLoginActivity);
		this.contentView = inflater.inflate(R.layout.obvelia_view_userregist, null);
		this.loginActivity = theLoginActivity;
		
		final ObveLiaTitleView titleView = (ObveLiaTitleView) this.contentView.findViewById(R.id.titleView);
		if (titleView != null) {
			titleView.SetDelegate(this);
			titleView.SetButtonResource(ObveLiaTitleView.ButtonType_Left, R.drawable.back, R.drawable.back_sel);
			titleView.SetButtonVisible(ObveLiaTitleView.ButtonType_Right, false);
			
			// 1: register, 2: reset password
			if (enterViewType == ObveLiaGlobal.TO_REGISTER_VIEW) {
				titleView.SetTitle("注册", 0, 0, false);
			} else if (enterViewType == ObveLiaGlobal.TO_RESET_VIEW) {
				// Any other enterViewType leaves the title text defined in the layout.
				titleView.SetTitle("重置密码", 0, 0, false);
			}
		}
		
		RelativeLayout titleLayout = (RelativeLayout) titleView.findViewById(R.id.relativeLayoutTitle);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
		// The title bar height comes from the skin, matching the login view.
		params.height = (int) ObveLiaSkinManager.currSkinInfo.Activity_TitleBarHeight;

		this.userPassword = (EditText) this.contentView.findViewById(R.id.registpassword);
		// Done on the keyboard runs the same submission as the register button. Focus is cleared
		// first, and the view is left only when the send reports success.
		this.userPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					userPassword.clearFocus();
					boolean bSuccess = FrameworkInfo.sendMessageToRegisterOrReset(loginActivity, userPassword.getText().toString());
					if (bSuccess) {
						loginActivity.ShowRegistView(false, 0);
					}
				}
				return false;
			}
		});
		
		Button btn = (Button) this.contentView.findViewById(R.id.registbtn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userPassword.clearFocus();
				boolean bSuccess = FrameworkInfo.sendMessageToRegisterOrReset(loginActivity, userPassword.getText().toString());
				if (bSuccess) {
					loginActivity.ShowRegistView(false, 0);
				}
			}
		});
	
		Resources resources = this.loginActivity.getResources();
		final Drawable selectedImage = resources.getDrawable(R.drawable.btnselected);
		final Drawable hitedImage = resources.getDrawable(R.drawable.btn_hited);
		// The same press feedback as the login button: the hit image on ACTION_DOWN and the
		// selected image on UP or CANCEL. Returning false keeps the click working.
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
	}
	
	/**
	 * The back button makes the same ShowRegistView(false, 0) call as a successful submit, but
	 * sends nothing.
	 */
	@Override
	public void DoTitleViewAction(ObveLiaTitleView titleView, int buttonType) {
		if (buttonType == ObveLiaTitleView.ButtonType_Left) {
			this.loginActivity.ShowRegistView(false, 0);
		}
	}
}
