/*
 * Drives whole payments under Robolectric. Each test starts an AppHost, which sets up the pay and
 * Tenpay servers and launches the game activity, then calls XxsApp.pay as the game would, lets the
 * host settle, and checks the top activity, the dialogs, the saved pay method and the log lines.
 * AliPay and UPPayAssistEx answer from static switches that the tests flip and the @After method
 * resets. The log tags CrazySpriteLib and djPayplatform show what the game was told and what
 * result the platform saw.
 */
package com.fenvitra.paysdk.dj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.fenvitra.host.AppHost;
import com.fenvitra.xxsfjl.XxsApp;
import com.fenvitra.xxsfjl.XxsAppDJ;
import com.unionpay.UPPayAssistEx;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The pay jobs, from the game's pay call through XxsAppDJ, with the pay server stand-in that the
 * host starts, and the player's taps.
 */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
	private AppHost host;

	@Before
	public void start() throws Exception {
		host = new AppHost(new PrintStream(OutputStream.nullOutputStream()));
		host.start();
	}

	@After
	public void unpaid() {
		// These switches are static and outlive a test, so each is put back to unpaid and not
		// installed.
		AliPay.answerPaid(false);
		UPPayAssistEx.markInstalled(false);
		UPPayAssistEx.answerPaid(false);
	}

	private Activity pay(String gameOrderId) throws Exception {
		return pay(gameOrderId, 6);
	}

	private Activity pay(String gameOrderId, int price) throws Exception {
		// The server returns "7" and "12345" as the product "商品7" and the account "玩家12345", which
		// the view tests assert.
		XxsApp.pay(gameOrderId, "7", "12345", "7", price, 1, "role", "1", 1, 1, "s1", 0, 0, "");
		host.settle();
		// settle() waits until starts, finishes and background threads have gone quiet, so top()
		// is the screen the call ended on.
		return host.top();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String shownMessage(Dialog dialog) {
		return dialog instanceof ProgressDialog ? Shadows.shadowOf((ProgressDialog) dialog).getMessage().toString()
				: Shadows.shadowOf((AlertDialog) dialog).getMessage().toString();
	}

	private int lastPayMethod() {
		// getInt gives 0 while no method has been saved; these tests see 1 after Alipay.
		return host.top().getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE).getInt(Constant.SP_KEY_LAST_PAY_METHOD, 0);
	}

	private static List<ShadowLog.LogItem> logs(String tag) {
		return ShadowLog.getLogsForTag(tag);
	}

	@Test
	public void goodOrderOpensPayViewWithServerDetails() throws Exception {
		Activity view = pay("G1");

		assertTrue(view instanceof DJSDKPayView);
		assertEquals("玩家12345", text(view, R.id.tv_account_name));
		assertEquals("400-000-0000", text(view, R.id.tv_customer_service));
		assertEquals("商品7", text(view, R.id.tv_ware_name));
		assertEquals("6", text(view, R.id.tv_amount));
		// The order id inside the rolling text depends on how many orders the server has built, so
		// it is matched as digits.
		assertTrue(text(view, R.id.tv_consultation_methods).matches("订单\\d+：商品7，6元，客服电话400-000-0000"));
	}

	@Test
	public void gameOrderIdWithQuoteAndBackslashStillBuildsTheOrder() throws Exception {
		// A quote and a backslash in the order id must still reach the server inside a parseable,
		// correctly signed request.
		assertTrue(pay("G\"1\\") instanceof DJSDKPayView);
	}

	@Test
	public void badSignEndsInFailureDialogAtCommitAndAtBuild() throws Exception {
		Activity view = pay("G1");
		// A wrong key makes every later sign differ from the one the server computes with
		// AppHost.API_KEY, so the server answers code -1.
		DJSDKInitInfo info = new DJSDKInitInfo();
		info.setApikey("WRONG_KEY");
		info.setCPID("1");
		info.setGameID("4");
		info.setServerID("1");
		djPayplatform.init(XxsApp.xxs, info);

		// the commit is refused: the failure dialog shows over the pay view, no method runs
		host.click("支付宝");
		host.settle();
		assertTrue(host.top() == view && !view.isFinishing());
		assertTrue(logs("AliPay").isEmpty());
		Dialog failed = ShadowDialog.getLatestDialog();
		assertTrue(failed.isShowing());
		assertEquals("启动支付环境失败。", shownMessage(failed));

		// the next order is refused: no pay view opens, the failure dialog shows again
		host.click("确定");
		// pay() returns host.top(), so getting the same view back means G2 opened no new pay
		// activity.
		assertSame(view, pay("G2"));
		assertTrue(ShadowDialog.getLatestDialog() != failed && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("启动支付环境失败。", shownMessage(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void payViewButtonRunsUnpaidAlipaySavesMethodAndBackConfirmsQuit() throws Exception {
		Activity view = pay("G1");
		assertEquals(View.VISIBLE, view.findViewById(R.id.ll_pay_methods).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.ll_saved_pay_method).getVisibility());

		host.click("支付宝");
		assertEquals("正在准备支付宝支付环境...", shownMessage(ShadowDialog.getLatestDialog()));
		host.settle();
		// Alipay is saved as 1 even though the payment was not completed.
		assertEquals(1, lastPayMethod());
		assertEquals(1, logs("AliPay").size());
		// unpaid: the game is not told, the listener still hears of the result, the screen closes
		assertTrue(logs("CrazySpriteLib").isEmpty());
		// 6001 is the AliPay stub's unpaid answer, passed on to the platform's log.
		assertTrue(logs("com.fenvitra.paysdk.dj.djPayplatform").get(0).msg.contains("resultStatus={6001}"));
		assertTrue(view.isFinishing());

		Activity next = pay("G2");
		assertEquals(View.GONE, next.findViewById(R.id.ll_pay_methods).getVisibility());
		assertEquals(View.VISIBLE, next.findViewById(R.id.ll_saved_pay_method).getVisibility());
		assertEquals("支付宝", text(next, R.id.tv_saved_pay_method));

		// No dialog is showing, so back goes to the pay view, which asks before quitting.
		host.back();
		assertEquals("确定要退出支付吗？", shownMessage(ShadowDialog.getLatestDialog()));
		host.click("确定");
		host.settle();
		assertTrue(next.isFinishing());
	}

	@Test
	public void anotherAppsBroadcastsNeitherRunNorCloseThePayView() throws Exception {
		Activity view = pay("G1");
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		Shadows.shadowOf(view.getPackageManager()).installPackage(other);
		// The broadcasts below go out through another installed package's context.
		Context otherApp = view.createPackageContext(other.packageName, 0);

		otherApp.sendOrderedBroadcast(new Intent(PayBaseActivity.ACTION_COMMIT_ORDER_POST_SUCCESS)
				.putExtra(PayBaseActivity.EXTRA_SDK_PAY_WAY, Constant.ALIPAY_ID), null);
		otherApp.sendBroadcast(new Intent(PayBaseActivity.ACTION_CLOSE_PAY_ACTIVITY));
		host.settle();
		assertTrue(logs("AliPay").isEmpty());
		assertTrue(host.top() == view && !view.isFinishing());
	}

	@Test
	public void morePayMethodsGridRunsTheMethodThroughItsOwnReceiver() throws Exception {
		Activity view = pay("G1");
		// AppHost.click also matches a view's resource id name, here the button's.
		host.click("btn_more_methods");
		host.settle();
		Activity more = host.top();
		assertTrue(more instanceof DJSDKMorePayMethodsActivity);
		GridView grid = (GridView) more.findViewById(R.id.gv_pay_methods);
		// The names are not the server's desc strings, which call the third way "银联".
		assertEquals(3, grid.getChildCount());
		String[] names = {"支付宝", "财付通", "银联支付"};
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.tv_pay_method)).getText());
		}

		// The label sits in a grid item, so AppHost.click performs an item click on the grid.
		host.click("支付宝");
		host.settle();
		assertEquals(1, lastPayMethod());
		assertEquals(1, logs("AliPay").size());
		// AliPay logs the activity it paid over: here the more-methods screen, not the pay view.
		assertTrue(logs("AliPay").get(0).msg.startsWith("pay over DJSDKMorePayMethodsActivity"));
		assertTrue(more.isFinishing() && view.isFinishing());
	}

	@Test
	public void paidAlipayTellsTheGameAndClosesThePayScreens() throws Exception {
		AliPay.answerPaid(true);
		Activity view = pay("G9");

		host.click("支付宝");
		host.settle();
		assertEquals(1, logs("CrazySpriteLib").size());
		// The game is told once, with its own order id G9 rather than the server's order id.
		assertEquals("nativeNotifyPaySuccess(G9, 7@#(G9)", logs("CrazySpriteLib").get(0).msg);
		String result = logs("com.fenvitra.paysdk.dj.djPayplatform").get(0).msg;
		assertTrue(result.contains("resultStatus={9000}"));
		// The paid answer echoes the order info the platform built, which names Constant.SELLER as
		// seller_id.
		assertTrue(result.contains("&seller_id=\"" + Constant.SELLER + "\"&"));
		assertTrue(view.isFinishing());
		assertTrue(host.top() instanceof XxsAppDJ);
	}

	@Test
	public void tenpayOpensTheGateWithTheTokenAndClosesThePayView() throws Exception {
		Activity view = pay("G1");
		host.click("财付通");
		host.settle();

		assertTrue(host.top() instanceof TencentPayActivity);
		// The gate URL carries the token returned for this order; its digits vary from order to
		// order.
		assertTrue(host.top().getIntent().getStringExtra(Constant.EXTRA_NAME_WEBVIEW_URL)
				.matches("https://wap\\.tenpay\\.com/cgi-bin/wappayv2\\.0/wappay_gate\\.cgi\\?token_id=TK\\d+F600"));
		assertTrue(view.isFinishing());
	}

	@Test
	public void tenpayReplyWithoutTokenEndsInFailureDialog() throws Exception {
		// A price of 0 is what leads the Tenpay reply here to come without a token.
		Activity view = pay("G1", 0);
		host.click("财付通");
		host.settle();

		assertTrue(host.top() == view && !view.isFinishing());
		assertEquals("启动支付环境失败。", shownMessage(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void unionpayWithoutPluginPromptsItsInstall() throws Exception {
		pay("G1");
		host.click("银联支付");
		host.settle();
		// After the @After reset the plugin counts as not installed, so UnionPay first asks to
		// install it.
		assertEquals("完成购买需要安装银联支付控件，是否安装？", shownMessage(ShadowDialog.getLatestDialog()));

		host.click("确定");
		host.settle();
		assertEquals(1, logs("UPPayAssistEx").size());
	}

	@Test
	public void unionpayResultTellsTheGameOnlyOfSuccess() throws Exception {
		UPPayAssistEx.markInstalled(true);
		Activity view = pay("G1");
		host.click("银联支付");
		host.settle();
		assertTrue(logs("CrazySpriteLib").isEmpty());
		// The unpaid UnionPay result "fail" is logged, but the game hears nothing.
		assertEquals("支付回调参数： fail", logs("com.fenvitra.paysdk.dj.djPayplatform").get(0).msg);
		assertTrue(view.isFinishing());

		UPPayAssistEx.answerPaid(true);
		pay("G2");
		host.click("银联支付");
		host.settle();
		// Logs accumulate within a test, so the second result is at index 1, while the game's
		// first line is this success.
		assertEquals("nativeNotifyPaySuccess(G2, 7@#(G2)", logs("CrazySpriteLib").get(0).msg);
		assertEquals("支付回调参数： success", logs("com.fenvitra.paysdk.dj.djPayplatform").get(1).msg);
	}
}
