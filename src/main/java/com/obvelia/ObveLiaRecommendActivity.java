/*
 * Screen that sends a recommendation text message to one phone number. The user types the number,
 * or picks it through SelectUserNumberActivity, whose result onActivityResult writes into the
 * number field. The message is the custom text field when it is non-empty; otherwise it is
 * sendMessage, taken from one of two preset text views depending on which radio-style button was
 * last pressed. The send button checks the number and passes both to sendMessageToFriend, which
 * splits the text and sends it as SMS.
 */
package com.obvelia;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

public class ObveLiaRecommendActivity extends ObveLiaBaseActivity implements ObveLiaTitleView.ObveLiaTitleViewDelegate {
	private ObveLiaRecommendActivity thisInstance = null;
	private EditText phoneNumberEditText = null;
	private EditText recommendTextEditText = null;
	private TextView recommendTextView1 = null;
	private TextView recommendTextView2 = null;
	private Button recommendTextBtn1 = null;
	private Button recommendTextBtn2 = null;
	/**
	 * Preset text used when the custom text field is empty. It starts as recommendTextView1's text
	 * and is replaced each time recommendTextBtn1 or recommendTextBtn2 is pressed down.
	 */
	private String sendMessage = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content,
		// otherwise it throws, so this line must stay ahead of the layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		thisInstance = this;
		setContentView(R.layout.obvelia_activity_recommend);
		getWindow().setBackgroundDrawableResource(R.drawable.activityBGColor);
		ObveLiaTitleView titleView = (ObveLiaTitleView)findViewById(R.id.titleView);
		if(titleView != null){
			titleView.SetDelegate(this);
			titleView.SetButtonResource(ObveLiaTitleView.ButtonType_Left, R.drawable.back, R.drawable.back_sel);
			titleView.SetButtonVisible(ObveLiaTitleView.ButtonType_Right, false);
			titleView.SetTitle("推荐", 0, 0, false);
		}
		
		RelativeLayout rl = (RelativeLayout)titleView.findViewById(R.id.relativeLayoutTitle);
		// The cast below truncates the scaled float, e.g. a ratio of 1.5 turns the base 60 into
		// 90.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rl.getLayoutParams();
		// ObveLiaSkinManager.currSkinInfo must already be set (InitSkin or CreateSkin with
		// setAsCurrSkin true) before this screen opens.
		params.height = (int) ObveLiaSkinManager.currSkinInfo.Activity_TitleBarHeight;
		
		phoneNumberEditText = (EditText)findViewById(R.id.phonenumber);
		recommendTextEditText = (EditText)findViewById(R.id.recommendtext);
		recommendTextView1 = (TextView)findViewById(R.id.recommendtextview1);
		// The first preset is the default, so sending without touching either radio button uses
		// recommendTextView1's text.
		if(recommendTextView1 != null){
			sendMessage = recommendTextView1.getText().toString();
		}
		recommendTextView2 = (TextView)findViewById(R.id.recommendtextview2);
		final Resources resources = getResources();
		final Drawable selectedImage = resources.getDrawable(R.drawable.login_bt_selected);
		final Drawable normalImage = resources.getDrawable(R.drawable.login_bt_normal);
		
		final Drawable sendNormalImage = resources.getDrawable(R.drawable.btnselected);
		final Drawable sendHitedImage = resources.getDrawable(R.drawable.btn_hited);
		
		final Drawable radioNormalImage = resources.getDrawable(R.drawable.radionormal);
		final Drawable radioSelectedImage = resources.getDrawable(R.drawable.radioselected);
		
		Button btn = (Button)findViewById(R.id.phonebook);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The request code is matched again in onActivityResult to accept the picked
				// number.
				startActivityForResult(new Intent(getApplicationContext(), SelectUserNumberActivity.class), ObveLiaGlobal.SELECT_USER_NUMBER_CODE);
				
			}
			
		});
		// The listener swaps between pressed and normal backgrounds on down, up and cancel. It
		// returns false so the event is not consumed and the click listener still fires.
		btn.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				if(ev.getAction() == MotionEvent.ACTION_DOWN){
					view.setBackgroundDrawable(selectedImage);
				}
				else if(ev.getAction() == MotionEvent.ACTION_UP){
					view.setBackgroundDrawable(normalImage);
				}
				else if(ev.getAction() == MotionEvent.ACTION_CANCEL){
					view.setBackgroundDrawable(normalImage);
				}
				return false;
			}
			
		});
		
		Button btn1 = (Button)findViewById(R.id.sendbtn);
		btn1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(phoneNumberEditText != null){
					String phonenumber = phoneNumberEditText.getText().toString();
					// Only the length is checked. A 10-character entry is rejected with a toast,
					// while 11 or more characters pass whether or not they are digits.
					if(phonenumber == null || phonenumber.length() < 11){
						Toast.makeText(thisInstance, "请先输入正确的手机号码!", Toast.LENGTH_SHORT).show();
					}
					else{
						String sendText = null;
						if(recommendTextEditText != null){
							sendText = recommendTextEditText.getText().toString();
						}
						// An empty custom text falls back to the selected preset, so an untouched
						// form sends recommendTextView1's text.
						if(sendText == null || sendText.length() == 0){
							sendText = sendMessage;
						}
						ObveLiaRecommendActivity.this.thisInstance.sendMessageToFriend(phonenumber, sendText);
					}
				}
			}
			
		});
		btn1.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				if(ev.getAction() == MotionEvent.ACTION_DOWN){
					view.setBackgroundDrawable(sendHitedImage);
				}
				else if(ev.getAction() == MotionEvent.ACTION_UP){
					view.setBackgroundDrawable(sendNormalImage);
				}
				else if(ev.getAction() == MotionEvent.ACTION_CANCEL){
					view.setBackgroundDrawable(sendNormalImage);
				}
				return false;
			}
			
		});
		recommendTextBtn1 = (Button)findViewById(R.id.recommendtextbtn1);
		// The preset is chosen on ACTION_DOWN, not on click, so a press that is dragged off the
		// button still selects it. Each button also resets the other to the normal image, which
		// keeps exactly one looking selected.
		recommendTextBtn1.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				if(ev.getAction() == MotionEvent.ACTION_DOWN){
					view.setBackgroundDrawable(radioSelectedImage);
					if(recommendTextBtn2 != null){
						recommendTextBtn2.setBackgroundDrawable(radioNormalImage);
					}
					if(recommendTextView1 != null){
						sendMessage = recommendTextView1.getText().toString();
					}
				}
				return false;
			}
			
		});
		recommendTextBtn2 = (Button)findViewById(R.id.recommendtextbtn2);
		recommendTextBtn2.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				if(ev.getAction() == MotionEvent.ACTION_DOWN){
					view.setBackgroundDrawable(radioSelectedImage);
					if(recommendTextBtn1 != null){
						recommendTextBtn1.setBackgroundDrawable(radioNormalImage);
					}
					if(recommendTextView2 != null){
						sendMessage = recommendTextView2.getText().toString();
					}
				}
				return false;
			}
			
		});
	}

	@Override
	public void DoTitleViewAction(ObveLiaTitleView titleView, int buttonType) {
		// Only the left back button finishes the screen; onCreate hides the right button.
		if(buttonType == ObveLiaTitleView.ButtonType_Left){
			this.finish();
		}
	}
	
	protected void onActivityResult(int requestCode , int resultCode ,Intent data) {     
		super.onActivityResult(requestCode, resultCode, data); 
		// Both the request code and the result code must equal SELECT_USER_NUMBER_CODE. Any other
		// result code leaves the number field as it was.
		if (requestCode == ObveLiaGlobal.SELECT_USER_NUMBER_CODE && resultCode == ObveLiaGlobal.SELECT_USER_NUMBER_CODE) { 
			String value = data.getStringExtra(ObveLiaGlobal.SELECT_USER_NUMBER_KEY); 
			phoneNumberEditText.setText(value);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Passing a null title omits that button. The left button maps to the positive slot and the
	 * right button to the negative slot.
	 */
	public void ShowDialog(String message, String title, String leftBtnTitle, String rightBtnTitle, android.content.DialogInterface.OnClickListener leftListener, android.content.DialogInterface.OnClickListener rightListener){
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(title);
		if(leftBtnTitle != null){
			builder.setPositiveButton(leftBtnTitle, leftListener);
		}
		if(rightBtnTitle != null){
			builder.setNegativeButton(rightBtnTitle, rightListener);
		}
		builder.show();
	}
	
	/**
	 * Sends the text as one message, or in parts when it is longer than one; the
	 * "seeb.sendBroadCastSuccess" and "seeb.acceptBroadCastSuccess" broadcasts fire on send and on
	 * delivery of each part. Needs the SEND_SMS permission.
	 */
	public void sendMessageToFriend(String phoneNumeber, String message){
		Intent sentIntent = new Intent("seeb.sendBroadCastSuccess");
		Intent acceptIntent = new Intent("seeb.acceptBroadCastSuccess");
		// Both broadcasts use request code 0 and no flags. Their actions differ, so the sent and
		// delivery intents stay distinct.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sentIntent, 0);
		PendingIntent acceptPI = PendingIntent.getBroadcast(this, 0, acceptIntent, 0);
		//拿到短信管理器
		SmsManager manager = SmsManager.getDefault();
		//开始发送
		ArrayList<String> parts = manager.divideMessage(message);
		// Every part gets the same sent and delivery intent, so a receiver gets one broadcast per
		// part, e.g. three of each for a message split in three.
		manager.sendMultipartTextMessage(phoneNumeber, null, parts,
				new ArrayList<PendingIntent>(Collections.nCopies(parts.size(), sentPI)),
				new ArrayList<PendingIntent>(Collections.nCopies(parts.size(), acceptPI)));
	}
	
	public void onResume() {		
		notify_conn();
		super.onResume();		
	}	
}
