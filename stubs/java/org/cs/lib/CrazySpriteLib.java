package org.cs.lib;

import android.util.Log;

/**
 * Stand-in for the game's native side (the C++ engine, not part of this project): it logs what the
 * Java side tells it, under the tag "CrazySpriteLib".
 */
public class CrazySpriteLib {
	public static void nativeNotifyPaySuccess(String gameOrderID, String callbackInfo) {
		Log.i("CrazySpriteLib", "nativeNotifyPaySuccess(" + gameOrderID + ", " + callbackInfo + ")");
	}
}
