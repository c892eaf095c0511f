/*
 * Collects recharge-card details from a form, checks them in order, and sends them as one quoted
 * parameter string. InterfaceNotify reads the reply to that submit as "<tradeNo>_<state>". A state
 * of 1 starts polling for tradeNo every 3000 ms until a reply of 1 or 0, or until retryCount
 * further polls are used up. The outcome reaches the user as a dialog posted through handler.
 * Network errors and nonzero result codes show nothing.
 */
package com.obvelia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renledor.NetworkDelegate;
import com.talrevik.FrameworkInfo;
import com.talrevik.InterfaceRequest;
import com.talrevik.ServerInterface;

import org.apache.http.Header;

public class ObveLiaRechargeActivity extends ObveLiaBaseActivity implements TextView.OnEditorActionListener,ServerInterface.ServerInterfaceDelegate,ObveLiaTitleView.ObveLiaTitleViewDelegate 
{
	// 网络
	private ServerInterface mInterface 					= null;
	/**
	 * Used as the Context and delegate inside anonymous classes, where this would name the inner
	 * object.
	 */
	private ObveLiaRechargeActivity thisInstance 	= null;
	private Handler handler								= null;
	
	// 控件
	private EditText payMoneyEdit		= null;
	private EditText cardMoneyEdit		= null;
	private EditText cardSNEdit			= null;
	private EditText cardPasswordEdit	= null;
	private EditText cardTypeEdit		= null;
	
	// 参数
	private String tradeNo				= null;
	private String contentID			= null;
	/**
	 * Polls made for the current tradeNo, reset to 0 after each accepted submit.
	 */
	private int requestCount			= 0;
	private final int sleepValue 		= 3000;
	private final int retryCount		= 10;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Intent intent			= getIntent();
        Bundle datas 			= intent.getExtras();
        // Only rechargeType 1 sets a layout, and the views looked up below come from it.
        int rechargeType		= datas.getInt("rechargeType");
        switch(rechargeType)
        {
        case 1:
        	setContentView(R.layout.obvelia_activity_recharge_szf);
        	break;
        default:
        	break;
        }
        String rechargeName		= datas.getString("rechargeName");
        contentID				= datas.getString("contentID");
        
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.drawable.activityBGColor);
        
        thisInstance = this;
        
        mInterface = new ServerInterface(this,this);

        ObveLiaTitleView titleView = (ObveLiaTitleView)this.findViewById(R.id.titleView);
        if(titleView != null)
		{
        	titleView.SetDelegate(this);
			titleView.SetButtonResource(ObveLiaTitleView.ButtonType_Left,R.drawable.back,R.drawable.back_sel);
			titleView.SetButtonVisible(ObveLiaTitleView.ButtonType_Right, false);
			titleView.SetTitle(rechargeName, 0, 0, false);
		}

        payMoneyEdit	= (EditText) findViewById(R.id.paymoney);
        payMoneyEdit.setOnEditorActionListener(this);
        cardMoneyEdit	= (EditText) findViewById(R.id.cardmoney);
        cardMoneyEdit.setOnEditorActionListener(this);
        cardSNEdit		= (EditText) findViewById(R.id.cardsn);
        cardSNEdit.setOnEditorActionListener(this);
        cardPasswordEdit= (EditText) findViewById(R.id.cardpassword);
        cardPasswordEdit.setOnEditorActionListener(this);
        cardTypeEdit	= (EditText) findViewById(R.id.cardtype);
        cardTypeEdit.setOnEditorActionListener(this);

        Button btn = (Button) findViewById(R.id.recharge);
        btn.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) 
        	{
        		DoRecharge();
        	}
        });

        // handleMessage runs on the thread that created this Handler, the one running onCreate, so
        // the dialog is shown there whichever thread InterfaceNotify runs on. An arg1 of 0 or 1
        // counts as success.
        handler = new Handler()
        {
        	public void handleMessage(Message msg)
        	{
        		String showText = null;
        		switch(msg.arg1)
        		{
        		case 0:
        		case 1:
        			showText = "充值成功";
        			break;
        		default:
        			showText = "充值失败";
        			break;
        		}
        		FrameworkInfo.ShowDialog(thisInstance, showText, "提示信息", "确定", null, null, null);
            }
        };
    }

	@Override
	public void onDestroy() 
	{
		if(mInterface !=null)
		{
			mInterface.Destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * Returning false leaves the Done action to the default editor handling as well.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		if(actionId==EditorInfo.IME_ACTION_DONE)
		{
			DoRecharge();
		}
		return false;
	}
	
	/**
	 * Each check stops at the first empty or invalid field with its own dialog, so nothing is sent
	 * until all five fields pass.
	 */
	private void DoRecharge()
	{
		int pamoney = 0;
		int cameoney = 0;
		String parmmoney = null;
		String cardmoney = null;
		String cardsn = null;
		String cardpassword = null;
		String cardtype = null;
		parmmoney = payMoneyEdit.getText().toString();
		if(parmmoney==null || parmmoney.length()==0)
		{
			FrameworkInfo.ShowDialog(thisInstance, "请输入充值金额", "提示信息", "确定", null, null, null);
			return;
		}
		cardmoney = cardMoneyEdit.getText().toString();
		if(cardmoney==null || cardmoney.length()==0)
		{
			FrameworkInfo.ShowDialog(thisInstance, "请输入充值卡面额", "提示信息", "确定", null, null, null);
			return;
		}
		pamoney = Integer.parseInt(parmmoney);
		cameoney = Integer.parseInt(cardmoney);
		// Integer division: pamoney 5099 with cameoney 50 gives 50, not above 50, so it passes.
		// 5100 gives 51 and is rejected.
		if((pamoney/100)>cameoney)
		{
			FrameworkInfo.ShowDialog(thisInstance, "充值金额大于充值卡面额,请重新输入", "提示信息", "确定", null, null, null);
			return;
		}
		cardsn = cardSNEdit.getText().toString();
		if(cardsn==null || cardsn.length()==0)
		{
			FrameworkInfo.ShowDialog(thisInstance, "请输入充值卡序列号", "提示信息", "确定", null, null, null);
			return;
		}
		cardpassword = cardPasswordEdit.getText().toString();
		if(cardpassword==null || cardpassword.length()==0)
		{
			FrameworkInfo.ShowDialog(thisInstance, "请输入充值卡密码", "提示信息", "确定", null, null, null);
			return;
		}
		cardtype =  cardTypeEdit.getText().toString();
		if(cardtype==null || cardtype.length()==0)
		{
			FrameworkInfo.ShowDialog(thisInstance, "请输入充值卡类型", "提示信息", "确定", null, null, null);
			return;
		}
		String strParam = "payMoney=\"";
		strParam += parmmoney;
		strParam += "\"";
		// Always taken here, because an empty cardmoney already returned above.
		if(cardmoney!=null)
		{
			strParam += "&cardMoney=\"";
			strParam += cardmoney;
			strParam += "\"";
		}
		strParam += "&sn=\"";
		strParam += cardsn;
		strParam += "\"";
		strParam += "&password=\"";
		strParam += cardpassword;
		strParam += "\"";
		strParam += "&cardType=\"";
		strParam += cardtype;
		strParam += "\"";
		strParam += "&subjectID=\"";
		strParam += contentID;
		strParam += "\"";
		
		// a raw quote is no legal URL character: the request would fail before it is sent
		InterfaceRequest.PluginSZFRecharge(mInterface,thisInstance,strParam.replace("\"", "%22"),true,false);
	}
	
	/* (non-Javadoc)
	 * @see com.talrevik.ServerInterface.ServerInterfaceDelegate#InterfaceNotify(com.talrevik.ServerInterface, com.renledor.NetworkDelegate.NetworkState, int, int, byte[], int, java.lang.String, org.apache.http.Header[])
	 */
	public void InterfaceNotify(ServerInterface theInterface,NetworkDelegate.NetworkState nNetworkState, int nResultCode, int requestType,byte[] data, int dataLen, String fileName, Header[] receivedHeaders) 
	{
		switch(nNetworkState)
		{
		case NetworkState_Complete:
			if(nResultCode == 0)
			{
				String strMessageData = null;
				if( data != null && dataLen > 0 )
				{
					try
					{
						strMessageData = new String(data,"UTF-8");
					}
					catch(Exception e)
					{
					}
				}
				
				switch(requestType)
				{
				// A body such as "T123_1" gives tradeNo "T123" and state 1, which starts polling.
				// A missing underscore or any other state shows the failure dialog.
				case 116:
					{
						int returnValue = -1;
						if(strMessageData!=null)
						{
							int ipos = strMessageData.indexOf("_");
							if(ipos!=-1)
							{
								tradeNo = strMessageData.substring(0,ipos);
								String strState = strMessageData.substring(ipos+1);
								returnValue = Integer.parseInt(strState);
							}
						}
						if(returnValue == 1)
						{
							requestCount = 0;
							// Blocks the calling thread for 3000 ms before the first state check.
							SystemClock.sleep(sleepValue);
							InterfaceRequest.PluginSZFCheckState(theInterface,this,tradeNo,true,false);
						}
						else
						{
							Message msg = handler.obtainMessage();
							msg.arg1 = -1;
							handler.sendMessage(msg);
						}
						break;
					}
				case 117:
					{
						int returnValue = -1;
						if(strMessageData!=null)
						{
							// The whole body is read as the state: 1 means success, 0 means
							// failure, and any other number means poll again.
							returnValue = Integer.parseInt(strMessageData);
						}
						if(returnValue == 1)
						{
							Message msg = handler.obtainMessage();
							msg.arg1 = returnValue;
							handler.sendMessage(msg);
						}
						else if(returnValue != 0)
						{
			        		// requestCount is compared before it is incremented. Values 0 to 9
			        		// poll again, so up to 10 repeat polls follow the first, and the next
			        		// reply that is neither 1 nor 0 shows failure.
			        		if(requestCount ++ < retryCount)
			    			{
			        			SystemClock.sleep(sleepValue);
			        			InterfaceRequest.PluginSZFCheckState(theInterface,this,tradeNo,true,false);
							}
							else
							{
								Message msg = handler.obtainMessage();
								msg.arg1 = -1;
								handler.sendMessage(msg);
							}
						}
						else
						{
							Message msg = handler.obtainMessage();
							msg.arg1 = -1;
							handler.sendMessage(msg);
						}
						break;
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The left title button closes the activity. Other actions are ignored.
	 */
	public void DoTitleViewAction(ObveLiaTitleView view,int nActionType) 
	{
		switch(nActionType)
		{
		case ObveLiaTitleView.ButtonType_Left:
			finish();
			break;
		}
	}
	
	@Override
	public void onResume() 
	{
		notify_conn();
		super.onResume();
	}
}
