/*
 * Sends every debug message to Log.d, with no debug-mode check.
 */
package com.fenvitra.xxsfjl.util;

import android.util.Log;

public class DJLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
