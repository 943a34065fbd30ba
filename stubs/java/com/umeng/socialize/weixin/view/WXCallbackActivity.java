package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the share/sign-in SDK's WeChat callback activity (an outside service, not rebuilt):
 * a plain activity that logs the intent WeChat started it with and ends.
 */
public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent is only logged here; the SDK's activity hands it to the WeChat API for
		// handling.
		Log.i("WXCallbackActivity", "WeChat callback: " + getIntent());
		finish();
	}
}
