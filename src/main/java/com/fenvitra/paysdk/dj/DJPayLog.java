/*
 * Passes debug and error messages to Android's Log only while Constant.DEBUG_MODE is set.
 */
package com.fenvitra.paysdk.dj;

import android.util.Log;

//支付SDK的日志，仅在Constant.DEBUG_MODE时输出
public class DJPayLog {
	public static void d(String tag, String msg) {
		if (Constant.DEBUG_MODE) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (Constant.DEBUG_MODE) {
			Log.e(tag, msg);
		}
	}
}
