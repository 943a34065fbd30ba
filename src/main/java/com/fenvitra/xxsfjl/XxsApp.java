/*
 * Keeps the running game activity in the static xxs so that the native side's static calls can
 * reach the platform subclass's SDK methods. login, pay, share, userCenter and quit hand their
 * work to the UI thread with runOnUiThread, while the four getters call the subclass on the
 * caller's thread. The handler takes message 3024 to dismiss mWaitNetDialog and 3027 to open the
 * system share chooser. isNetworkAvailable and alertNewworkDisconnect are helpers for the
 * subclasses.
 */
package com.fenvitra.xxsfjl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * The game's base activity. The game's native side reaches the platform SDK through the static
 * entry points at the bottom; each platform's subclass implements the SDK calls.
 */
public abstract class XxsApp extends Activity {
	/**
	 * Assigned in onCreate. Every static entry point dereferences it, so one called before any
	 * activity is created throws NullPointerException, and a newer activity replaces the older one
	 * here.
	 */
	public static XxsApp xxs = null;

	protected boolean mEnableAutoLogin = false;
	protected ProgressDialog mWaitNetDialog = null;

	//游戏最近一次支付请求的订单信息，支付成功时回传给游戏
	protected String mGameOrderID = null;
	protected String mWaresID = null;
	protected String mOrderID = null;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity,
	 * which is the main thread, so its cases can dismiss dialogs and start activities.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3024: //平台连接完成
				if (mWaitNetDialog != null) {
					mWaitNetDialog.dismiss();
				}
				break;
			case 3027: //分享msg.obj中的文字
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				// msg.obj must be a String, or the cast throws ClassCastException.
				send.putExtra(Intent.EXTRA_TEXT, (String) msg.obj);
				startActivity(Intent.createChooser(send, "分享"));
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before InitSDK(), so the SDK setup can already use the static entry points.
		xxs = this;
		InitSDK();
	}

	protected boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	protected void alertNewworkDisconnect() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("网络连接失败，请检查网络设置。")
				.setPositiveButton("确定", null)
				.create().show();
	}

	protected abstract void InitSDK();

	protected abstract void LoginSDK();

	protected abstract void PaySDK(String orderID, String customInfo, String szuid, String waresId,
			int price, int amount, String roleName, String roleID, int roleLevel, int serverid,
			String ServerName, int gold, int viplevel, String familyname);

	protected abstract void UserCenterSDK();

	protected abstract void QuitSDK();

	protected abstract int GetPlatformID();

	protected abstract int GetParam1();

	protected abstract int GetParam2();

	protected abstract int GetParam3();

	protected abstract void ShareContext(String str);

	//以下为游戏原生层的调用入口，SDK调用在UI线程上执行

	public static void login() {
		xxs.runOnUiThread(new Runnable() {
			public void run() {
				xxs.LoginSDK();
			}
		});
	}

	public static void pay(final String orderID, final String customInfo, final String szuid,
			final String waresId, final int price, final int amount, final String roleName,
			final String roleID, final int roleLevel, final int serverid, final String ServerName,
			final int gold, final int viplevel, final String familyname) {
		xxs.runOnUiThread(new Runnable() {
			public void run() {
				xxs.mGameOrderID = orderID;
				xxs.mWaresID = waresId;
				xxs.mOrderID = orderID;
				xxs.PaySDK(orderID, customInfo, szuid, waresId, price, amount, roleName, roleID,
						roleLevel, serverid, ServerName, gold, viplevel, familyname);
			}
		});
	}

	public static void share(final String str) {
		xxs.runOnUiThread(new Runnable() {
			public void run() {
				xxs.ShareContext(str);
			}
		});
	}

	public static void userCenter() {
		xxs.runOnUiThread(new Runnable() {
			public void run() {
				xxs.UserCenterSDK();
			}
		});
	}

	public static void quit() {
		xxs.runOnUiThread(new Runnable() {
			public void run() {
				xxs.QuitSDK();
			}
		});
	}

	public static int getPlatformID() {
		// Runs on the caller's thread, unlike the void entry points, because it must return the
		// value.
		return xxs.GetPlatformID();
	}

	public static int getParam1() {
		return xxs.GetParam1();
	}

	public static int getParam2() {
		return xxs.GetParam2();
	}

	public static int getParam3() {
		return xxs.GetParam3();
	}
}
