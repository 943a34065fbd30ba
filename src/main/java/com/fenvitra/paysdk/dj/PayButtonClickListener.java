/*
 * Click handler for one payment method. The constructor picks a waiting message for the payway. On
 * click it shows a wait dialog, submits the order through the djPayplatform singleton, and saves
 * the payway as the last used method in private shared preferences.
 */
package com.fenvitra.paysdk.dj;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

public class PayButtonClickListener implements View.OnClickListener {

	private String mMessage = null;
	private int mPayway = 0;
	private Activity mActivity = null;

	PayButtonClickListener(Activity act, int payway) {
		mActivity = act;
		mPayway = payway;
		// An unknown payway id gets the unsupported-method message, but onClick still submits and
		// saves that id.
		switch (mPayway) {
		case Constant.ALIPAY_ID:
			mMessage = "正在准备支付宝支付环境...";
			break;
		case Constant.TENPAY_ID:
			mMessage = "正在准备财付通支付环境...";
			break;
		case Constant.UNIONPAY_ID:
			mMessage = "正在准备银联支付环境...";
			break;
		default:
			mMessage = "不支持的支付方式!";
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		djPayplatform.getInstance().ShowWaitDialogue(mActivity, "", mMessage,
				false);
		djPayplatform.getInstance().SDKCommitOrder(mPayway, mActivity);
		SharedPreferences config = mActivity.getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE);
		config.edit().putInt(Constant.SP_KEY_LAST_PAY_METHOD, mPayway).commit();
	}

}
