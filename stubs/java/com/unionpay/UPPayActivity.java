package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the UnionPay plugin's pay screen (part of a billing service, not rebuilt): it ends at
 * once with "fail" in the "pay_result" extra, or "success" where a test called
 * UPPayAssistEx.answerPaid(true).
 */
public class UPPayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen ends at once with a result and shows no payment page; the real plugin lets
		// the user pay or cancel first.
		String payResult = UPPayAssistEx.paid ? "success" : "fail";
		Log.i("UPPayActivity", "tn=" + getIntent().getStringExtra("tn") + ", pay_result=" + payResult);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", payResult));
		finish();
	}
}
