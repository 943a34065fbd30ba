/*
 * Adapts the base game activity to the DJ payment SDK. InitSDK initialises the SDK with fixed
 * identifiers and then posts message 3024 to the inherited handler. PaySDK turns the game's order
 * arguments into a payment request whose success callback reports to the native game library.
 * Sharing is forwarded to the handler, and the platform values are fixed constants.
 */
package com.fenvitra.xxsfjl;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.fenvitra.paysdk.dj.DJSDKInitInfo;
import com.fenvitra.paysdk.dj.IPaymentListener;
import com.fenvitra.paysdk.dj.djPaymentInfo;
import com.fenvitra.paysdk.dj.djPayplatform;
import com.fenvitra.xxsfjl.util.DJLog;

import org.cs.lib.CrazySpriteLib;

public class XxsAppDJ extends XxsApp {
	private static final String TAG = XxsAppDJ.class.getCanonicalName();
	private static final  int mPlatformID = 88;
	private static final  int mPlatformParam1 = 13;
	private static final int mPlatformParam2 = 2;
	private static final int mPlatformParam3 = 0;
	
	public static XxsAppDJ xxsdj = null;
	public static boolean mWaitingLogin = false;
	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {	
    	// Set before super.onCreate, so the static instance already exists while the base class's
    	// onCreate runs.
    	xxsdj = this;
    	super.onCreate(savedInstanceState);
	}
    @Override
    protected void onNewIntent(Intent intent)
    {
    	super.onNewIntent(intent);
    }
    
	@Override
	protected void InitSDK() {
		// The dialog appears only when auto-login is off and none exists yet, and it cannot be
		// cancelled by the user.
		if(!mEnableAutoLogin && mWaitNetDialog==null){
			mWaitNetDialog = ProgressDialog.show(xxs, "","正在连接登录服务器...", true);
			mWaitNetDialog.setCancelable(false);				 
		}
		
		DJSDKInitInfo info = new DJSDKInitInfo();
		info.setApikey("YOUR_DJ_API_KEY"); //设置APIKEY
		info.setCPID("1");//设置CPID
		info.setGameID("4"); //设置GameID
		info.setServerID("1");//设置ServerID
		
		//传入DJSDKInitInfo，Context完成DJ SDK的初始化
		djPayplatform.init(this, info);
		
		// 通知平台连接完成
		Message msg = handler.obtainMessage(3024);
        handler.sendMessage(msg);
		
	}

	@Override
	protected void LoginSDK() {			
        // Login does nothing here beyond warning when the network is unavailable.
        if (!isNetworkAvailable())
        {
            alertNewworkDisconnect();
        }
	}

	@Override
	protected void PaySDK(final String orderID, 
            final String customInfo, String szuid, final String waresId, 
            final int price, final int amount, String roleName, 
            String roleID, final int roleLevel, final int serverid, String ServerName, final int gold,final int viplevel,String familyname) {
		
		djPaymentInfo payinfo = new djPaymentInfo();
		// szuid and customInfo must be numeric strings, or parsing throws NumberFormatException
		// before any payment starts.
		payinfo.lUid = Long.parseLong(szuid);
		payinfo.nWareId = Integer.parseInt(customInfo);

		// The price argument, not amount, becomes the payment amount, and orderID is also sent as
		// the callback info.
		payinfo.nAmount = price;
		payinfo.szOrderId = orderID;

		payinfo.szCallbackInfo = orderID;
		
		djPayplatform.getInstance().pay(payinfo, new IPaymentListener(){

			@Override
			public void OnPaySuccess() {	        	
				
				// Success is reported from inherited fields, not from this call's arguments.
				notifyPaySuccess();
				
			}

			@Override
			public void OnPayComplete(String ret) {
				// Completion only logs the returned string and does not notify the game.
				DJLog.d("com.fenvitra.paysdk.dj.djPayplatform","支付回调参数： " + ret);
			}
			
		});	
		
	}

	@Override
	protected void UserCenterSDK() {
		
	}

	@Override
	protected void QuitSDK() {	
		
	}

	@Override
	protected int GetPlatformID() {
		return mPlatformID;
	}

	@Override
	protected int GetParam1() {
		return mPlatformParam1;
	}

	@Override
	protected int GetParam2() {
		return mPlatformParam2;
	}
	@Override
	protected int GetParam3() {
		return mPlatformParam3;
	}
	
    private void WeiXinInit(){
    }
    
    @Override
    protected void ShareContext(String str)
    {
        //数据要封装传递
    	 Log.d("1212",str);
    	 
    	 // The share text travels to the handler as the message object, under what 3027.
    	 Message msg = handler.obtainMessage(3027);
    	 msg.obj = str;
         handler.sendMessage(msg);
        
    }

	private void notifyPaySuccess()
	{
	   // For mWaresID "5" and mOrderID "A1", this yields "5@#(A1".
	   String callbackInfo =  String.format("%s@#(%s", mWaresID, mOrderID);
	   
	   CrazySpriteLib.nativeNotifyPaySuccess(mGameOrderID, callbackInfo);
	}
}
