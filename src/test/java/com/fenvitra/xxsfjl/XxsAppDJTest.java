/*
 * Launches the app's launcher activity from the manifest under Robolectric. Through XxsApp's
 * static entry points it checks the platform subclass's start-up and SDK init, the network check
 * before login, sharing, the WeChat callback activity and the fixed platform values. After a
 * static call each test idles the main looper, so that work queued there, such as handler
 * messages, has run.
 */
package com.fenvitra.xxsfjl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.fenvitra.paysdk.dj.djPayplatform;
import com.fenvitra.qwmx.dj.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The game-side jobs, through XxsAppDJ as the manifest launches it. */
@RunWith(RobolectricTestRunner.class)
public class XxsAppDJTest {

	private XxsAppDJ launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The class comes from the manifest's launcher entry, so the cast below fails if that
		// entry is not XxsAppDJ.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() runs create, start and resume, so onCreate has already set XxsApp.xxs and called
		// InitSDK().
		return (XxsAppDJ) Robolectric.buildActivity(cls, launcher).setup().get();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsConnectingDialogInitsSdkAndDismissesOnConnected() throws Exception {
		XxsAppDJ activity = launch();

		assertSame(activity, XxsApp.xxs);
		Dialog dialog = ShadowDialog.getShownDialogs().get(0);
		assertTrue(dialog instanceof ProgressDialog);
		assertEquals("正在连接登录服务器...", shadowOf((ProgressDialog) dialog).getMessage().toString());
		// 3024 (platform connected) has been handled: the dialog is gone
		assertFalse(dialog.isShowing());

		djPayplatform platform = djPayplatform.getInstance();
		// Private fields are read to check the init info XxsAppDJ passed; the key matches
		// AppHost.API_KEY, which the pay server checks.
		assertSame(activity, ReflectionHelpers.getField(platform, "mParentActivity"));
		assertEquals("YOUR_DJ_API_KEY", ReflectionHelpers.getField(platform, "mApikey"));
		assertEquals("4", ReflectionHelpers.getField(platform, "mGameID"));
	}

	@Test
	public void loginAlertsOnlyWithoutNetwork() throws Exception {
		XxsAppDJ activity = launch();
		// Counts the dialogs shown so far, so that only new ones show up in the comparison.
		int shown = ShadowDialog.getShownDialogs().size();

		XxsApp.login();
		idle();
		// Robolectric starts with a connected network, so login shows nothing.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, isNetworkAvailable() is false and login shows the alert instead.
		shadowOf(cm).setActiveNetworkInfo(null);
		XxsApp.login();
		idle();
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert instanceof AlertDialog && alert.isShowing());
		assertEquals("网络连接失败，请检查网络设置。",
				shadowOf((AlertDialog) alert).getMessage().toString());
	}

	@Test
	public void shareSendsTheTextThroughTheShareIntent() throws Exception {
		XxsAppDJ activity = launch();

		XxsApp.share("来玩吧 http://game.example/s/1");
		idle();

		// The chooser intent wraps the ACTION_SEND intent under EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("来玩吧 http://game.example/s/1", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void weChatCallbackActivityStartsAndEnds() {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent().setClassName(app, "com.fenvitra.qwmx.dj.wxapi.WXEntryActivity");
		// Resolving through the package manager tests the manifest entry and its exported flag,
		// not just the class.
		assertTrue(app.getPackageManager().resolveActivity(intent, 0).activityInfo.exported);

		WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
		// It finishes itself during setup().
		assertTrue(activity.isFinishing());
	}

	@Test
	public void platformInfoAndEmptyHooks() throws Exception {
		XxsAppDJ activity = launch();

		assertEquals(88, XxsApp.getPlatformID());
		assertEquals(13, XxsApp.getParam1());
		assertEquals(2, XxsApp.getParam2());
		assertEquals(0, XxsApp.getParam3());

		int shown = ShadowDialog.getShownDialogs().size();
		XxsApp.userCenter();
		XxsApp.quit();
		idle();
		// userCenter and quit do nothing visible here: nothing is started, no dialog shows, and
		// the activity stays.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertFalse(activity.isFinishing());
	}
}
