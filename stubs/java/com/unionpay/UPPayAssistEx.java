package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the UnionPay plugin's client (a billing service, not rebuilt). The plugin counts as
 * missing, and startPay answers 2 (plugin needed), unless a test's own call to markInstalled(true)
 * says otherwise; then startPay starts the plugin's pay activity (the stand-in UPPayActivity) for a
 * result and answers 0. That activity answers "fail" unless a test's own call to answerPaid(true)
 * makes it answer "success". installUPPayPlugin only logs that it was asked for.
 */
public class UPPayAssistEx {
	public static final int REQUEST_CODE = 10;
	private static boolean installed = false;
	static boolean paid = false;

	public static void markInstalled(boolean isInstalled) {
		installed = isInstalled;
	}

	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		// Whether the plugin is installed comes only from markInstalled; the real client checks
		// the device for the plugin.
		if (!installed) {
			return 2;
		}
		Intent intent = new Intent(activity, UPPayActivity.class);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}

	/**
	 * This only logs; the real call starts installing the plugin.
	 */
	public static void installUPPayPlugin(Context context) {
		Log.i("UPPayAssistEx", "installUPPayPlugin asked");
	}
}
