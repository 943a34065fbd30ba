/*
 * Holds the shared constants of the pay SDK: the pay-method ids, the server and gateway URLs, the
 * merchant identifiers, and the keys for intent extras and for the saved last pay method.
 */
package com.fenvitra.paysdk.dj;

public class Constant {
	public static final String LOG_TAG = "djpaysdk";
	public static final boolean DEBUG_MODE = true;
	
	/**
	 * Ids 1 to 3 equal a grid position plus one on the more-methods screen. The value 0 stays
	 * free, because the pay view uses it as its "nothing saved" default.
	 */
	public static final int ALIPAY_ID = 1;
	public static final int TENPAY_ID = 2;
	public static final int UNIONPAY_ID = 3;
	
	//支付服务器，可由Java系统属性djpay.server改指其他服务器（如本机的替身）
	public static final String SDK_SERVER = System.getProperty("djpay.server", "http://pay-api.example");
	/**
	 * Both URLs are joined once when the class loads, so setting djpay.server after Constant is
	 * first used has no effect.
	 */
	public static final String SDK_BUILD_ORDER_URL = SDK_SERVER + "/buildOrder.aspx";
	public static final String SDK_COMMIT_ORDER_URL = SDK_SERVER + "/payorder.aspx";
	
	//支付宝支付相关
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
	public static final String SELLER = "seller@mail.example";
	
	//财付通支付相关
	//财付通初始化服务器，可由Java系统属性tenpay.server改指其他服务器（如本机的替身）
	public static final String TENPAY_INIT_URL = System.getProperty("tenpay.server", "https://wap.tenpay.com")
			+ "/cgi-bin/wappayv2.0/wappay_init.cgi";
	/**
	 * Unlike the init URL, the gate URL does not read tenpay.server.
	 */
	public static final String TENPAY_GATE_URL = "https://wap.tenpay.com/cgi-bin/wappayv2.0/wappay_gate.cgi";
	public static final String TENPAY_BARGAINOR_ID = "YOUR_TENPAY_BARGAINOR_ID";
	
	//银联支付相关
	public static final String UNIONPAY_MERCHANT_MODE = "00";
	public static final String UNIONPAY_TEST_MODE = "01";
	
	//传递给DJSDKPayView的sdk初始化信息的key
	public static final String USERNAME = "USERNAME";
	public static final String CSPHONE = "CSPHONE";
	public static final String WARENAME = "WARENAME";
	public static final String WAREDESC = "WAREDESC";
	public static final String AMOUNT = "AMOUNT";
	public static final String PAYWAYLIST = "PAYWAYLIST";
	public static final String ROLLINGINFO = "ROLLINGINFO";
	public static final String EXTRA_NAME_WEBVIEW_URL = "webviewUrl";//传递给TencentPayActivity的url的key
	public static final String EXTRA_NAME_PAY_METHOD_CHOSEN = "payMethod";//所选支付方式的key
	
	//保存配置信息SharedPreferences，上次使用的支付方式
	public static final String SP_NAME = "config";//SharedPreferences名字
	public static final String SP_KEY_LAST_PAY_METHOD = "lastPayMethod";//上次使用的支付方式
}
