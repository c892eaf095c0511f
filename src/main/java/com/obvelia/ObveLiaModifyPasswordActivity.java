/*
 * Lets the user change their password: three fields are checked locally, then a ModifyPassword
 * request goes out through an ObveLiaCommonProcess, which reports back to this activity through
 * ProcessNotify. If the result code is 7071, the activity sends Authenticate first. When that
 * succeeds, it sends ModifyPassword again, reading the values fresh from the edit texts. Any other
 * request that returns 0 posts a message to the Handler, which shows a success toast and closes
 * the screen. The process object is created in onCreate and destroyed in onDestroy.
 */
package com.obvelia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrevik.InterfaceRequest;
import com.talrevik.RequestType;

public class ObveLiaModifyPasswordActivity extends ObveLiaBaseActivity implements ObveLiaCommonProcess.ObveLiaCommonProcessDelegate, ObveLiaTitleView.ObveLiaTitleViewDelegate
{
	/**
	 * Lets the anonymous listeners below call buttonClicked on the activity directly.
	 */
	private ObveLiaModifyPasswordActivity me = this;
	private ObveLiaCommonProcess mProcess = null;
	private EditText oldPasswordEditText = null;
	private EditText newPasswordEditText = null;
	private EditText confirmPasswordEditText = null;
	private Handler handler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.obvelia_view_usermodifypassword);
		this.getWindow().setBackgroundDrawableResource(R.drawable.activityBGColor);
		// The activity is both the context and the delegate, so request results arrive in
		// ProcessNotify.
		mProcess = new ObveLiaCommonProcess(this, this);
		oldPasswordEditText = (EditText)findViewById(R.id.oldpassword);
		newPasswordEditText = (EditText)findViewById(R.id.newpassword);
		confirmPasswordEditText = (EditText)findViewById(R.id.confirmpassword);
		// Pressing Done on the keyboard in the confirm field submits the same way the button does.
		// Returning false lets the editor's default action still run.
		confirmPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if(actionId == EditorInfo.IME_ACTION_DONE)
				{
					me.buttonClicked();
				}
				return false;
			}
		});
		ObveLiaTitleView titleView = (ObveLiaTitleView)findViewById(R.id.titleView);
		if (titleView != null)
		{
			titleView.SetDelegate(this);
			titleView.SetButtonResource(ObveLiaTitleView.ButtonType_Left, R.drawable.back, R.drawable.back_sel);
			titleView.SetButtonVisible(ObveLiaTitleView.ButtonType_Right, false);
			titleView.SetTitle("修改密码", 0, 0, false);
		}
		
		// The title bar height comes from the current skin and is changed in place before the
		// first layout.
		RelativeLayout rl = (RelativeLayout)titleView.findViewById(R.id.relativeLayoutTitle);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rl.getLayoutParams();
		params.height = (int)ObveLiaSkinManager.currSkinInfo.Activity_TitleBarHeight;
		
		Button btn = (Button)findViewById(R.id.modifybtn);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				me.buttonClicked();
			}
		});
		Resources resources = getResources();
		final Drawable selectedImage = resources.getDrawable(R.drawable.btnselected);
		final Drawable hitedImage = resources.getDrawable(R.drawable.btn_hited);
		// Swaps the background on press and restores it on release or cancel. Returning false
		// leaves the event unconsumed, so the click listener still fires.
		btn.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View view, MotionEvent ev)
			{
				if(ev.getAction() == MotionEvent.ACTION_DOWN)
				{
					view.setBackgroundDrawable(hitedImage);
				}
				else if(ev.getAction() == MotionEvent.ACTION_UP)
				{
					view.setBackgroundDrawable(selectedImage);
				}
				else if(ev.getAction() == MotionEvent.ACTION_CANCEL)
				{
					view.setBackgroundDrawable(selectedImage);
				}
				return false;
			}
		});
		// The handler is created in onCreate, so handleMessage runs on that thread. The message
		// carries no data; its arrival alone means the change succeeded.
		this.handler = new Handler()
		{
			@Override
			public void handleMessage(android.os.Message msg)
			{
				Toast.makeText(me, "修改成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		};
	}
	
	/**
	 * Each check is tried in order, and the first one that fails shows a dialog and stops. For
	 * example, old "a", new "b" and confirm "c" pass the empty checks but fail the match, so no
	 * request is sent.
	 */
	public void buttonClicked()
	{
		String oldPasswordStr = oldPasswordEditText.getText().toString();
		String newPasswordStr = newPasswordEditText.getText().toString();
		String confirmPasswordStr = confirmPasswordEditText.getText().toString();
		if ((oldPasswordStr == null) || (oldPasswordStr.length() <= 0))
		{
			ShowDialog("请输入旧密码", "提示信息", "确定", null, null, null);
			return;
		}
		if ((newPasswordStr == null) || (newPasswordStr.length() <= 0))
		{
			ShowDialog("请输入新密码", "提示信息", "确定", null, null, null);
			return;
		}
		if ((confirmPasswordStr == null) || (confirmPasswordStr.length() <= 0))
		{
			ShowDialog("请再次输入新密码", "提示信息", "确定", null, null, null);
			return;
		}
		// compareTo returns 0 only for identical strings, so the match is exact and
		// case-sensitive.
		if (confirmPasswordStr.compareTo(newPasswordStr) != 0)
		{
			ShowDialog("两次输入的新密码不一致，请重新输入", "提示信息", "确定", null, null, null);
			return;
		}
		InterfaceRequest.ModifyPassword(
				mProcess.GetServerfInterface(), mProcess, oldPasswordStr, newPasswordStr, true, true);
	}
    
    @Override
    public void onDestroy()
    {
      if(mProcess!=null){
      	mProcess.Destroy();
      }
      super.onDestroy();
    }

    /**
     * A null button title leaves that button out. A title with a null listener still gives a
     * button, and the standard AlertDialog behaviour dismisses the dialog when it is clicked.
     */
    public void ShowDialog(String message, String title,
        String leftBtnTitle, String rightBtnTitle,
        DialogInterface.OnClickListener leftListener,
        DialogInterface.OnClickListener rightListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);

        if (leftBtnTitle != null)
            builder.setPositiveButton(leftBtnTitle, leftListener);

        if (rightBtnTitle != null)
            builder.setNegativeButton(rightBtnTitle, rightListener);

        builder.show();
    }
	
	/**
	 * Non-zero results other than 7071 fall through without any action.
	 */
	@Override
	public void ProcessNotify(ObveLiaCommonProcess theInstance, int requestType, int nResult)
	{
		// not authenticated yet: authenticate first, then retry
		if (nResult == 7071)
		{
			InterfaceRequest.Authenticate(
					mProcess.GetServerfInterface(), mProcess, false, true, true, true);
		}
		else if (nResult == 0)
		{
			if (requestType == RequestType.Request_Authenticate)
			{
				// The values are read again from the fields, so this request sends whatever they
				// hold now.
				String oldPasswordStr = oldPasswordEditText.getText().toString();
				String newPasswordStr = newPasswordEditText.getText().toString();
				InterfaceRequest.ModifyPassword(
						mProcess.GetServerfInterface(), mProcess, oldPasswordStr, newPasswordStr, true, true);
			}
			else
			{
				// obtainMessage takes a message from the shared pool instead of allocating a new
				// one.
				android.os.Message msg = handler.obtainMessage();
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void DoTitleViewAction(ObveLiaTitleView titleView, int buttonType)
	{
		if (buttonType == ObveLiaTitleView.ButtonType_Left)
			finish();
	}
}
