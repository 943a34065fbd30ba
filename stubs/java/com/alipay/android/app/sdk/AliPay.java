/*
 * The Handler is ignored; pay() answers at once, paid only after answerPaid(true), and logs it.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

/**
 * Stand-in for the Alipay client SDK (a billing service, not rebuilt). pay() answers unpaid, in
 * Alipay's "resultStatus={...};memo={...};result={...}" form, as when the user cancels; only a
 * test's own call to answerPaid(true) makes it answer paid (9000). It logs, under the tag "AliPay",
 * the screen it pays over and the answer.
 */
public class AliPay {
	private static boolean paid = false;
	private final Activity activity;

	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public AliPay(Activity activity, Handler handler) {
		this.activity = activity;
	}

	public String pay(String orderInfo) {
		String result = paid ? "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}"
				: "resultStatus={6001};memo={用户中途取消};result={}";
		Log.i("AliPay", "pay over " + activity.getClass().getSimpleName() + ": " + result);
		return result;
	}
}
