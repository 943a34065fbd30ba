package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the Alipay client SDK (a billing service, not rebuilt). pay() answers unpaid, in
 * Alipay's "resultStatus={...};memo={...};result={...}" form, as when the user cancels; only a
 * test's own call to answerPaid(true) makes it answer paid (9000).
 */
public class AliPay {
	private static boolean paid = false;

	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
