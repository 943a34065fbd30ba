/*
 * Base activity for the pay screens that turns a committed order into a payment on the chosen
 * channel. It listens, with a required sender permission, for an ordered broadcast carrying the
 * pay-method id, then hides the wait dialog and starts Alipay, Tenpay or UnionPay; a second
 * receiver finishes the screen on a close broadcast. Alipay runs on a worker thread and posts its
 * result to the platform handler. Tenpay posts the order, reads a token_id from the XML reply and
 * opens TencentPayActivity, while UnionPay's result comes back in onActivityResult. Worker threads
 * reach the UI only through mHandler.
 */
package com.fenvitra.paysdk.dj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.widget.FrameLayout;

import com.alipay.android.app.sdk.AliPay;
import com.unionpay.UPPayAssistEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PayBaseActivity extends Activity {
	
	private static final int UP_PAY_PLUGIN_NEED = 1;
	public static final String ACTION_COMMIT_ORDER_POST_SUCCESS = "commit_order_post_success";
	public static final String ACTION_CLOSE_PAY_ACTIVITY = "close_pay_activity";
	public static final String EXTRA_SDK_PAY_WAY = "sdk_pay_way";
	public static final String PERMISSION_PAY_BROADCAST = "com.fenvitra.paysdk.dj.permission.PAY_BROADCAST";//仅持有此签名级权限的应用（本应用）可发送支付广播
	protected IntentFilter intentFilter = new IntentFilter();//继承自PayBaseActivity的Activity在onCreate中可修改其优先级
	private IntentFilter closeIntentFilter = new IntentFilter();
	
	private BroadcastReceiver receiver = null;
	private BroadcastReceiver closeReceiver = null;
	
	/**
	 * Shared click listeners, each bound to this activity and one method id, which subclasses
	 * attach to their pay buttons.
	 */
	protected PayButtonClickListener onClickAlipay = new PayButtonClickListener(this, Constant.ALIPAY_ID);
	protected PayButtonClickListener onClickTenpay = new PayButtonClickListener(this, Constant.TENPAY_ID);
	protected PayButtonClickListener onClickUnionpay = new PayButtonClickListener(this, Constant.UNIONPAY_ID);
	
	/**
	 * Created with the no-argument Handler constructor while the activity is built, so it runs on
	 * the main thread's looper. Worker threads post here so that dialogs and activity starts
	 * happen on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
		        case UP_PAY_PLUGIN_NEED:
		        	tipUPPayPluginSetup();
		        	break;
		        case djPayplatform.TENPAY_ORDER_POST_FAILED://财付通请求构造或发送失败
		        case djPayplatform.TENPAY_ORDER_POST_RESP_FAILED://财付通请求结果异常
		        	djPayplatform.getInstance()._sdk_c_onBuildOrderFailed(PayBaseActivity.this);
		        	break;
		        case djPayplatform.TENPAY_ORDER_POST_SUCCESS://财付通初始化成功，obj为token_id
		        	onTenpayInitSuccess((String)msg.obj);
		        	break;
			}
			super.handleMessage(msg);
		}
	};
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The actions are added before onStart registers the receivers, so each filter is complete
		// when it is registered. Subclasses set the priority after this call but still before
		// onStart.
		intentFilter.addAction(ACTION_COMMIT_ORDER_POST_SUCCESS);//注册支付结果响应的广播接收器
		closeIntentFilter.addAction(ACTION_CLOSE_PAY_ACTIVITY);
		
		FrameLayout contentView = findViewById(android.R.id.content);
		int screenWidth = DisplayUtil.getScreenWidth(this);
		int screenHeight = DisplayUtil.getScreenHeight(this);
		// The content is sized to 90% of the screen in each direction. Multiplying before dividing
		// keeps the integer result: 1080*9/10 gives 972, whereas 9/10 alone would be 0.
		contentView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth*9/10, screenHeight*9/10));
		
		closeReceiver = new CloseBroadcastReceiver();
		// The close receiver lives from onCreate to onDestroy, so it also finishes screens that
		// are stopped under another pay screen.
		this.registerReceiver(closeReceiver, closeIntentFilter, PERMISSION_PAY_BROADCAST, null);//接收到确认退出支付的广播时finish当前Activity
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			//在API level等于或高于11，点击Activity外关闭Activity的功能是由setFinishOnTouchOutside方法决定的
			this.setFinishOnTouchOutside(false);//禁止点击Activity外关闭支付界面
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		receiver = new PayBroadcastReceiver();
		// Registered in onStart and removed in onStop, so only started screens take part in the
		// ordered order-result broadcast.
		this.registerReceiver(receiver, intentFilter, PERMISSION_PAY_BROADCAST, null);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (receiver!=null) {
			this.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (closeReceiver!=null) {
			this.unregisterReceiver(closeReceiver);
			closeReceiver = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DJPayLog.d(Constant.LOG_TAG, "银联支付回调：requestCode = " + requestCode + ", resultCode = " + resultCode);
       
		// Only a non-null result intent is forwarded. Its pay_result string goes to the platform
		// handler as UNIONPAY_ORDER_COMPLETE; a null intent forwards nothing.
		if (data != null) {
			// 支付控件返回的支付结果
			String result = data.getExtras().getString("pay_result");
			DJPayLog.d(Constant.LOG_TAG, "银联支付回调：pay_result = " + result);
			
			djPayplatform.getInstance().GetHandler().obtainMessage(djPayplatform.UNIONPAY_ORDER_COMPLETE, result).sendToTarget();
		}

	}
	
	/**
	 * Runs on the main thread through mHandler. The install action sits on the negative button
	 * labelled confirm and the cancel action on the positive button, so swapping these two calls
	 * changes which label installs.
	 */
	protected void tipUPPayPluginSetup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setTitle("提示");
		builder.setMessage("完成购买需要安装银联支付控件，是否安装？");		         
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UPPayAssistEx.installUPPayPlugin(PayBaseActivity.this);
				dialog.dismiss();				
			}			        		  
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}			        		  
		});
		
		builder.create().show();
	}
	
	protected void runAlipay() {
		// The order string is built on the calling thread. Only the blocking pay call runs on the
		// worker, which posts its result to the platform handler as ALIPAY_ORDER_COMPLETE.
		final String aliOrderInfo = djPayplatform.getInstance().BuildAlipayOrder();
		final Handler handler = djPayplatform.getInstance().GetHandler();
		DJPayLog.d(Constant.LOG_TAG, "支付宝请求参数："+aliOrderInfo);
		
		Thread payThread = new Thread(new Runnable() {
            @Override
            public void run() {
            	AliPay alipay = new AliPay(PayBaseActivity.this, handler);
                String result = alipay.pay(aliOrderInfo);
                handler.obtainMessage(djPayplatform.ALIPAY_ORDER_COMPLETE, result).sendToTarget();
            }
        });
		
		payThread.start();
	}
	
	protected void runTenpay() {
		// onTenpayInitSuccess hides this dialog on success; failures go through mHandler to
		// _sdk_c_onBuildOrderFailed.
		djPayplatform.getInstance().ShowWaitDialogue(this, "", "正在准备财付通支付环境...", false);
		final String tenOrderInfo = djPayplatform.getInstance().BuildTenpayOrder();
		DJPayLog.d(Constant.LOG_TAG, "财付通请求参数："+tenOrderInfo);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Failures before a response exists post TENPAY_ORDER_POST_FAILED. A bad status,
				// body or XML reply posts TENPAY_ORDER_POST_RESP_FAILED, and both reach the same
				// handler case.
				HttpPost poster = new HttpPost(Constant.TENPAY_INIT_URL);
				
				try {
					poster.setEntity(new ByteArrayEntity(tenOrderInfo.getBytes("UTF-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// 编码异常则回调告知监听者失败
					mHandler.obtainMessage(djPayplatform.TENPAY_ORDER_POST_FAILED).sendToTarget();
					return;
				}
				
				HttpResponse Response = null;
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					Response = client.execute(poster);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// 协议错误则回调告知监听者失败
					mHandler.obtainMessage(djPayplatform.TENPAY_ORDER_POST_FAILED).sendToTarget();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					// post遇到IO错误则回调告知监听者失败
					mHandler.obtainMessage(djPayplatform.TENPAY_ORDER_POST_FAILED).sendToTarget();
					return;
				}
				
				int httpCode = Response.getStatusLine().getStatusCode();
				// Any status outside 200 to 299 fails: 204 passes, but 302 or 500 posts
				// RESP_FAILED.
				if (!(httpCode >= 200 && httpCode < 300)) {
					// http错误码则回调告知监听者失败
					DJPayLog.d(Constant.LOG_TAG, "tenpay order post failed, http return code " + httpCode);
					client.getConnectionManager().shutdown();
					mHandler.obtainMessage(djPayplatform.TENPAY_ORDER_POST_RESP_FAILED).sendToTarget();
					return;
				}
				
				String szResult = "";
				try {
					szResult = EntityUtils.toString(Response.getEntity(), "UTF-8");
				} catch (ParseException e) {
					e.printStackTrace();
					// 解析post返回数据失败，则回调告知监听者失败
					mHandler.obtainMessage(djPayplatform.TENPAY_ORDER_POST_RESP_FAILED).sendToTarget();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					// 解析post返回数据失败，则回调告知监听者失败
					mHandler.obtainMessage(djPayplatform.TENPAY_ORDER_POST_RESP_FAILED).sendToTarget();
					return;
				}
				client.getConnectionManager().shutdown();
				DJPayLog.d(Constant.LOG_TAG, "财付通发起交易回复：" + szResult);
				String token_id = null;
				boolean parse_success = false;
				ByteArrayInputStream inputStream = null;
				try {
					inputStream = new ByteArrayInputStream(szResult.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// 解析Post结果失败，则回调告知监听者失败
					mHandler.obtainMessage(djPayplatform.TENPAY_ORDER_POST_RESP_FAILED).sendToTarget();
					return;
				}
				
				XmlPullParser parser = Xml.newPullParser();
				// 解析token_id
				try {
					parser.setInput(inputStream, "UTF-8");
					int eventType = parser.getEventType();
					
					// Scans every element, and each token_id start tag overwrites the token, so
					// when there are several the last one wins. A reply without token_id leaves
					// parse_success false.
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_TAG:
							String tag = parser.getName();
							if (tag.equals("token_id")) {
								token_id = parser.nextText();
								parse_success = true;
							}
							break;
						}
						eventType = parser.next();
					}
					inputStream.close();
					
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					// 解析Post结果失败，则回调告知监听者失败
					mHandler.obtainMessage(djPayplatform.TENPAY_ORDER_POST_RESP_FAILED).sendToTarget();
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// On success the token travels to mHandler as the message object, which
				// onTenpayInitSuccess reads.
				if (parse_success) {
					mHandler.obtainMessage(djPayplatform.TENPAY_ORDER_POST_SUCCESS, token_id).sendToTarget();
				}else {
					mHandler.obtainMessage(djPayplatform.TENPAY_ORDER_POST_RESP_FAILED).sendToTarget();
				}
			}
		}).start();
	}
	
	protected void runUnionpay() {
		final String tn = djPayplatform.getInstance().GetUnionpayTN();
		DJPayLog.d(Constant.LOG_TAG, "银联TN："+tn);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int UNIONPAY_TEST_ENV = -1;
				final int UNIONPAY_UP_NEED = 2;
				
				//以商户模式发起银联支付
				int ret = UPPayAssistEx.startPay(PayBaseActivity.this, null, null, tn, Constant.UNIONPAY_MERCHANT_MODE);
				switch(ret) {
				// Both named codes lead to the install prompt. It is posted to mHandler because
				// the dialog must be shown on the main thread; other codes do nothing here.
				case UNIONPAY_TEST_ENV:
				case UNIONPAY_UP_NEED:
					// 提示用户安装UPPayPlugin
					mHandler.obtainMessage(UP_PAY_PLUGIN_NEED).sendToTarget();
					break;
				}
			}
		}).start();
	}
	
	private void onSDKCommitOrderSuccess(int payway) {
		// The wait dialog shown before committing is hidden first for every id, including an
		// unknown one, which then starts nothing.
		djPayplatform.getInstance().HideWaitDialogue();
		
		switch (payway) {
	        case Constant.ALIPAY_ID:
	        	runAlipay();
	        	
	        	break;
	        	
	        case Constant.TENPAY_ID:
	        	runTenpay();
	        	
	        	break;
	        case Constant.UNIONPAY_ID:
	        	runUnionpay();
	        	
	        	break;
	        default:
	        	break;
		}
	}
	
	private void onTenpayInitSuccess(String token) {
		djPayplatform.getInstance().HideWaitDialogue();
		
		// The token becomes the token_id query value: token abc gives the gate URL followed by
		// ?token_id=abc, which is passed on as the webview extra.
		String payurl = Constant.TENPAY_GATE_URL + "?token_id=" + token;
		Intent intent = new Intent(this, TencentPayActivity.class);
		intent.putExtra(Constant.EXTRA_NAME_WEBVIEW_URL, payurl);
		this.startActivity(intent);
	}
	
	private class PayBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_COMMIT_ORDER_POST_SUCCESS)) {
				this.abortBroadcast();//在android系统的顺序广播中，终止广播继续下传，从而停止优先级较低的广播接收器的接收
				// A missing pay-way extra yields -1. onSDKCommitOrderSuccess handles that only by
				// hiding the wait dialog.
				int sdkPayWay = intent.getIntExtra(EXTRA_SDK_PAY_WAY, -1);
				onSDKCommitOrderSuccess(sdkPayWay);
			}
		}
		
	}
	
	private class CloseBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_CLOSE_PAY_ACTIVITY)) {
				// Every pay screen that has been created and not yet destroyed finishes on this
				// broadcast.
				PayBaseActivity.this.finish();
			}
		}
		
	}
}
