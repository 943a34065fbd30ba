/*
 * Runs the client side of a two-step payment order flow against an HTTP JSON service and reports
 * results to the game through IPaymentListener. init stores the parent activity and game
 * credentials in the singleton. pay then shows a wait dialog and posts a build-order request on a
 * worker thread; the reply fills mUiInfo, and a message to mHandler opens DJSDKPayView with the
 * order details and the open pay ways. SDKCommitOrder posts the chosen pay way, stores the
 * returned sign data and notify URL in mUiInfo, and announces success by ordered broadcast, after
 * which BuildAlipayOrder, BuildTenpayOrder and GetUnionpayTN read that state. Completion messages
 * report to the listener and broadcast a request to close the pay view.
 */
package com.fenvitra.paysdk.dj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class djPayplatform {
    /**
     * Message.what codes passed from worker threads to mHandler. Within each pair, POST_FAILED
     * marks a transport or encoding error and RESP_FAILED marks a non-2xx status, an unreadable
     * body, a bad JSON reply or a state code other than 1; the handler treats both alike.
     */
    static final int BUILD_ORDER_POST_FAILED = 3001;
    static final int BUILD_ORDER_POST_RESP_FAILED = 3002;
    static final int BUILD_ORDER_POST_SUCCESS = 3003;
    static final int COMMIT_ORDER_POST_FAILED = 3004;
    static final int COMMIT_ORDER_POST_RESP_FAILED = 3005;
    static final int COMMIT_ORDER_POST_SUCCESS = 3006;
    static final int ALIPAY_ORDER_COMPLETE = 3007;
    static final int TENPAY_ORDER_POST_FAILED = 3008;
    static final int TENPAY_ORDER_POST_RESP_FAILED = 3009;
    static final int TENPAY_ORDER_POST_SUCCESS = 3010;
    static final int UNIONPAY_ORDER_COMPLETE = 3011;

    /**
     * Static, so every instance shares one wait dialog; ShowWaitDialogue overwrites it and
     * HideWaitDialogue clears it.
     */
    private static ProgressDialog mWaitNetDialog = null;
    /**
     * Set by SDKCommitOrder; commit failures show their dialog on this activity rather than on the
     * parent.
     */
    private Activity mPayActivity = null;
    private Activity mParentActivity = null;
    //
    private String mCPID;
    /**
     * mCPID, mGameID and mServerID are appended to the request JSON without quotes, so they must
     * hold text that is a valid bare JSON value, such as digits.
     */
    private String mGameID;
    /**
     * Only ever appended to the end of the sign input before hashing; it is never placed in the
     * request body itself.
     */
    private String mApikey;
    private String mServerID;
    //
    private djPayUiInfo mUiInfo = new djPayUiInfo();
    //
    private static djPayplatform msInstance = null;
    /**
     * Replaced on every pay call, so only the most recent caller hears results; every use checks
     * it for null first.
     */
    private IPaymentListener mPaymentListener = null;

    // Handles the results of the order requests on the UI thread
    private Handler mHandler = new Handler() {
        // Runs on the looper of the thread that constructed the singleton, the first caller of
        // init, because the Handler is created with no explicit looper. This lets the UI work
        // below run there even though the HTTP threads send the messages.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case BUILD_ORDER_POST_FAILED:
            case BUILD_ORDER_POST_RESP_FAILED:
                _sdk_c_onBuildOrderFailed();
                break;
            case BUILD_ORDER_POST_SUCCESS:
                _sdk_c_onBuildOrderSuccess();
                break;
            case COMMIT_ORDER_POST_FAILED:
            case COMMIT_ORDER_POST_RESP_FAILED:
                // Commit failures use the overload that takes an activity, which shows no dialog
                // when no pay activity was recorded.
                _sdk_c_onBuildOrderFailed(mPayActivity);
                break;
            case ALIPAY_ORDER_COMPLETE:
                // Messages with either completion code must carry the result String in obj, or
                // this cast fails.
                _sdk_c_onAlipayComplete((String)msg.obj);
                break;
            case UNIONPAY_ORDER_COMPLETE:
                _sdk_c_onUnionpayComplete((String)msg.obj);
                break;
            }

            super.handleMessage(msg);
        }
    };

    private djPayplatform() {
    }

    /**
     * Creates the singleton only once; later calls reuse it and just overwrite the parent activity
     * and credentials. Until init runs, getInstance returns null and every other entry point is
     * unreachable.
     */
    public static void init(Activity parent, DJSDKInitInfo info) {
        if (msInstance == null) {
            msInstance = new djPayplatform();
        }

        msInstance.mParentActivity = parent;
        msInstance.mCPID = info.getCPID();
        msInstance.mGameID = info.getGameID();
        msInstance.mApikey = info.getApikey();
        msInstance.mServerID = info.getServerID();
    }

    /**
     * The worker threads reach the handler through this accessor rather than through this, so it
     * must still return the same instance when their replies arrive.
     */
    public static djPayplatform getInstance() {
        return msInstance;
    }

    /**
     * Stores the listener before anything else, so any later completion message reports to it. It
     * then starts the build-order request, whose reply is handled asynchronously through mHandler.
     */
    public void pay(djPaymentInfo pay, IPaymentListener listener) {
        mPaymentListener = listener;

        ShowWaitDialogue(null, "", "正在准备支付环境...", false);
        _sdk_s_build_order(pay.lUid, pay.nWareId, pay.nAmount, pay.szOrderId,
                pay.szCallbackInfo);
    }
    
    /**
     * Writes each byte as two lowercase hex digits. The & 0xff turns the signed byte into 0–255,
     * and the leading zero keeps small values two wide. For example, byte 10 gives "0a" and byte
     * -1 gives "ff", so {10, -1} yields "0aff".
     */
    final String encodeHex(byte[] bytes) {
        StringBuffer buf = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            if ((bytes[i] & 0xff) < 0x10) {
                buf.append("0");
            }
            buf.append(Long.toString(bytes[i] & 0xff, 16));
        }
        return buf.toString();
    }

    Activity GetParentActivity() {
        return mParentActivity;
    }

    Handler GetHandler() {
        return mHandler;
    }

    /**
     * A null activity falls back to the parent activity. The dialog is indeterminate, and the
     * cancelable flag decides whether the back key can close it.
     */
    void ShowWaitDialogue(Activity activity, String title, String content,
            boolean cancelable) {
        mWaitNetDialog = ProgressDialog.show(activity == null ? mParentActivity
                : activity, title, content, true, cancelable);
    }

    /**
     * Dismisses and forgets the shared dialog only while it is showing; a dialog that is already
     * hidden keeps its reference.
     */
    void HideWaitDialogue() {
        if (mWaitNetDialog != null) {
            if (mWaitNetDialog.isShowing()) {
                mWaitNetDialog.dismiss();
                mWaitNetDialog = null;
            }
        }
    }

    /**
     * The MD5 digest is 16 bytes, so the result is 32 hex characters; if the algorithm is
     * unavailable, the trace is printed and null is returned.
     */
    String MakeMd5(String str) {
        String sign = null;
        try {
            sign = encodeHex(MessageDigest.getInstance("MD5").digest(str.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return sign;
    }
    
    /**
     * Builds the payment string from state that both requests fill: ware name, description and
     * amount come from the build reply, and order id, notify URL and sign come from the commit
     * reply. It is only complete after SDKCommitOrder succeeds. Each value is wrapped in double
     * quotes and pairs are joined by "&", for example partner="…"&out_trade_no="55".
     */
    String BuildAlipayOrder() {
        StringBuilder AlipayBuilder = new StringBuilder();

        AlipayBuilder.append("partner=");
        AlipayBuilder.append("\"");
        AlipayBuilder.append(Constant.PARTNER);
        AlipayBuilder.append("\"");
        AlipayBuilder.append("&out_trade_no=");
        AlipayBuilder.append("\"");
        AlipayBuilder.append(mUiInfo.sdkOrderId);
        AlipayBuilder.append("\"");
        AlipayBuilder.append("&subject=");
        AlipayBuilder.append("\"");
        AlipayBuilder.append(mUiInfo.sdkWareName);
        AlipayBuilder.append("\"");
        AlipayBuilder.append("&body=");
        AlipayBuilder.append("\"");
        AlipayBuilder.append(mUiInfo.sdkWareDesc);
        AlipayBuilder.append("\"");
        AlipayBuilder.append("&total_fee=");
        AlipayBuilder.append("\"");
        AlipayBuilder.append(mUiInfo.sdkAmount);
        AlipayBuilder.append("\"");
        AlipayBuilder.append("&notify_url=");
        AlipayBuilder.append("\"");
        AlipayBuilder.append(mUiInfo.sdkNotifyUrl);
        AlipayBuilder.append("\"");

        // Fixed service, charset and payment type fields are written already quoted, in the same
        // key="value" form.
        AlipayBuilder.append("&service=\"mobile.securitypay.pay\"");
        AlipayBuilder.append("&_input_charset=\"UTF-8\"");
        AlipayBuilder.append("&payment_type=\"1\"");
        AlipayBuilder.append("&seller_id=");
        AlipayBuilder.append("\"");
        AlipayBuilder.append(Constant.SELLER);
        AlipayBuilder.append("\"");

        // The sign is the signdata string returned by the commit reply; nothing is signed locally,
        // and sign_type declares it as RSA.
        AlipayBuilder.append("&sign=");
        AlipayBuilder.append("\"");
        AlipayBuilder.append(mUiInfo.sdkPaySign);
        AlipayBuilder.append("\"");

        AlipayBuilder.append("&sign_type=");
        AlipayBuilder.append("\"");
        AlipayBuilder.append("RSA");
        AlipayBuilder.append("\"");

        return AlipayBuilder.toString();
    }

    /**
     * Unlike the other string, values here are appended unquoted and unescaped as key=value pairs
     * joined by "&". The keys appear in alphabetical order.
     */
    String BuildTenpayOrder() {
        StringBuilder TenpayBuilder = new StringBuilder();

        TenpayBuilder.append("attach=");
        TenpayBuilder.append(mUiInfo.sdkOrderId);

        TenpayBuilder.append("&bank_type=");
        TenpayBuilder.append("0");

        TenpayBuilder.append("&bargainor_id=");
        TenpayBuilder.append(Constant.TENPAY_BARGAINOR_ID);

        // callback_url is the param1 value stored from the commit reply, not the one from the
        // build reply.
        TenpayBuilder.append("&callback_url=");
        TenpayBuilder.append(mUiInfo.extraParam3);

        TenpayBuilder.append("&charset=");
        TenpayBuilder.append("1");

        TenpayBuilder.append("&desc=");
        TenpayBuilder.append(mUiInfo.sdkWareDesc);

        TenpayBuilder.append("&fee_type=");
        TenpayBuilder.append("1");

        TenpayBuilder.append("&notify_url=");
        TenpayBuilder.append(mUiInfo.sdkNotifyUrl);

        TenpayBuilder.append("&sign=");
        TenpayBuilder.append(mUiInfo.sdkPaySign);

        TenpayBuilder.append("&sp_billno=");
        TenpayBuilder.append(mUiInfo.sdkOrderId);

        // The amount string gets "00" appended, so an amount of "12" is sent as total_fee=1200.
        TenpayBuilder.append("&total_fee=");
        TenpayBuilder.append(mUiInfo.sdkAmount);
        TenpayBuilder.append("00");

        TenpayBuilder.append("&ver=");
        TenpayBuilder.append("2.0");

        return TenpayBuilder.toString();
    }

    /**
     * Returns the commit reply's signdata, the same field that the other builders use as their
     * sign.
     */
    String GetUnionpayTN() {
        return mUiInfo.sdkPaySign;
    }

    // HTTP SERVICE
    void SDKCommitOrder(int payway, final Activity payActivity) {
        // Records the activity that later commit failures are shown on, and the pay way that both
        // the request and the success broadcast carry.
        this.mPayActivity = payActivity;
        mUiInfo.sdkPayway = payway;
   
        //生成提交订单json
        StringBuilder jsBuilder = new StringBuilder();

        // The request id is the current Unix time in whole seconds.
        jsBuilder.append("{\"id\":");
        jsBuilder.append(System.currentTimeMillis() / 1000);

        jsBuilder.append(",\"service\":\"djid.user.payorder\"");

        // The order id is a long from the build reply, so it is written as a bare JSON number.
        jsBuilder.append(",\"data\":{\"orderid\":");
        jsBuilder.append(mUiInfo.sdkOrderId);

        jsBuilder.append(",\"payway\":");
        jsBuilder.append(mUiInfo.sdkPayway);

        jsBuilder.append(",\"param1\":\"");
        // The address may be "" when no non-loopback IPv4 address is found; it then appears as ""
        // in both the body and the sign.
        String netWorkIp = getIPv4Address();
        jsBuilder.append(netWorkIp);
        jsBuilder.append("\",\"param2\":\"\"}");

        jsBuilder.append(",\"game\":{\"cpid\":");
        jsBuilder.append(mCPID);
        jsBuilder.append(",\"gameid\":");
        jsBuilder.append(mGameID);
        jsBuilder.append(",\"serverid\":");
        jsBuilder.append(mServerID);
        jsBuilder.append("}");

        jsBuilder.append(",\"sign\":\"");
        StringBuilder signBuilder = new StringBuilder();
        signBuilder.append(mCPID);
        signBuilder.append("orderid=");
        signBuilder.append(mUiInfo.sdkOrderId);
        
      	signBuilder.append("param1=");
        signBuilder.append(netWorkIp);
        signBuilder.append("param2=");
        
        signBuilder.append("payway=");
        signBuilder.append(mUiInfo.sdkPayway);
        signBuilder.append(mApikey);
        jsBuilder.append(MakeMd5(signBuilder.toString()));

        jsBuilder.append("\"}");

        final String jsonPost = jsBuilder.toString();
       
        DJPayLog.d(Constant.LOG_TAG,"SDK提交订单：" + jsonPost);
        // The network call runs off the calling thread; results reach the UI only through handler
        // messages or the broadcast.
        new Thread(new Runnable() {
            public void run() {
                HttpPost poster = new HttpPost(Constant.SDK_COMMIT_ORDER_URL);
                try {
                    poster.setEntity(new ByteArrayEntity(jsonPost.getBytes("UTF-8")));
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                    getInstance().GetHandler()
                            .obtainMessage(COMMIT_ORDER_POST_FAILED)
                            .sendToTarget();
                    return;
                }
               
                HttpResponse Response = null;
                DefaultHttpClient client = new DefaultHttpClient();
                try {
                    // Any failure to execute the request is reported as COMMIT_ORDER_POST_FAILED
                    // and ends the thread.
                    Response = client.execute(poster);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    getInstance().GetHandler()
                            .obtainMessage(COMMIT_ORDER_POST_FAILED)
                            .sendToTarget();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    getInstance().GetHandler()
                            .obtainMessage(COMMIT_ORDER_POST_FAILED)
                            .sendToTarget();
                    return;
                }

                int httpCode = Response.getStatusLine().getStatusCode();
                // Only 2xx statuses go on to reading the body; any other status is reported as a
                // response failure.
                if (200 <= httpCode && httpCode < 300) {
                    String szResult = null;
                    try {
                        szResult = EntityUtils.toString(Response
                                .getEntity());
                    } catch (ParseException e) {
                        e.printStackTrace();
                        getInstance().GetHandler()
                                .obtainMessage(COMMIT_ORDER_POST_RESP_FAILED)
                                .sendToTarget();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        getInstance().GetHandler()
                                .obtainMessage(COMMIT_ORDER_POST_RESP_FAILED)
                                .sendToTarget();
                        return;
                    }
                    // Shuts down the client only after the body has been fully read into szResult.
                    client.getConnectionManager().shutdown();
                    DJPayLog.d(Constant.LOG_TAG, "提交订单回复json：" + szResult);

                    try {
                        JSONObject jsReply = new JSONObject(szResult);
                        JSONObject state = jsReply.getJSONObject("state");
                        int nCode = state.getInt("code");
                        String szMsg = state.getString("msg");
                        DJPayLog.d(Constant.LOG_TAG, "提交订单回复错误状态：code: "
                                + nCode + ", msg: " + szMsg);
                        // A state code of 1 means success. Any other code, or any missing key,
                        // leads to COMMIT_ORDER_POST_RESP_FAILED.
                        if (1 == nCode) {
                            JSONObject data = jsReply.getJSONObject("data");
                            // Only these fields are overwritten; the ware, amount and user fields
                            // from the build reply stay as they were for the order builders.
                            mUiInfo.sdkOrderId = data.getLong("orderid");
                            mUiInfo.sdkPaySign = data.getString("signdata");
                            mUiInfo.sdkNotifyUrl = data
                                    .getString("notifyurl");
                            mUiInfo.extraParam3 = data.getString("param1");
                            mUiInfo.extraParam4 = data.getString("param2");
                   
                            Intent intent = new Intent(PayBaseActivity.ACTION_COMMIT_ORDER_POST_SUCCESS);
                            intent.putExtra(PayBaseActivity.EXTRA_SDK_PAY_WAY, mUiInfo.sdkPayway);
                            // Success is signalled by an ordered broadcast carrying the pay way
                            // and limited to holders of the pay permission, not by a handler
                            // message. The wait dialog is not touched on this path.
                            mParentActivity.sendOrderedBroadcast(intent, PayBaseActivity.PERMISSION_PAY_BROADCAST);
                        } else {
                            getInstance().GetHandler()
                                    .obtainMessage(
                                            COMMIT_ORDER_POST_RESP_FAILED)
                                    .sendToTarget();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getInstance().GetHandler()
                                .obtainMessage(COMMIT_ORDER_POST_RESP_FAILED)
                                .sendToTarget();
                    }
                } else {
                    // The log text says "build order" on this commit path too; a non-2xx status
                    // shuts down the client and reports a response failure.
                    DJPayLog.d(Constant.LOG_TAG, "build order post failed, http return code "
                            + httpCode);
                    client.getConnectionManager().shutdown();
                    getInstance().GetHandler()
                            .obtainMessage(COMMIT_ORDER_POST_RESP_FAILED)
                            .sendToTarget();
                }
            }

        }).start();
    }
    /**
     * Sends the build-order request with the caller's user, product, amount, game order id and
     * callback info. It then fills mUiInfo from the reply and posts a success or failure code to
     * mHandler.
     */
    private void _sdk_s_build_order(final long sdkUid, final int wareId, final int amount,
            final String orderId, final String customInfo) {

        StringBuilder jsBuilder = new StringBuilder();

        jsBuilder.append("{\"id\":");
        jsBuilder.append(System.currentTimeMillis() / 1000);

        jsBuilder.append(",\"service\":\"djid.user.buildorder\"");

        jsBuilder.append(",\"data\":{\"userid\":");
        jsBuilder.append(sdkUid);

        jsBuilder.append(",\"productid\":");
        jsBuilder.append(wareId);

        // total_fee is sent as a quoted JSON string here, but it enters the sign as the bare
        // number.
        jsBuilder.append(",\"total_fee\":");
        jsBuilder.append("\"");
        jsBuilder.append(amount);
        jsBuilder.append("\"");

        jsBuilder.append(",\"gameorderid\":");
        // JSONObject.quote adds quotes and escapes the two caller strings in the body, while the
        // sign below uses the raw strings.
        jsBuilder.append(JSONObject.quote(orderId));

        jsBuilder.append(",\"callbackinfo\":");
        jsBuilder.append(JSONObject.quote(customInfo));
        
        jsBuilder.append(",\"param1\":\"");
        String netWorkIp = getIPv4Address();
        jsBuilder.append(netWorkIp);
        jsBuilder.append("\",\"param2\":\"\"}");

        jsBuilder.append(",\"game\":{\"cpid\":");
        jsBuilder.append(mCPID);
        jsBuilder.append(",\"gameid\":");
        jsBuilder.append(mGameID);
        jsBuilder.append(",\"serverid\":");
        jsBuilder.append(mServerID);
        jsBuilder.append("}");

        jsBuilder.append(",\"sign\":\"");
        // Follows the same layout as the commit sign: CP id, then the alphabetically ordered
        // key=value pairs with empty param2, then the apikey.
        StringBuilder signBuilder = new StringBuilder();
        signBuilder.append(mCPID);
        signBuilder.append("callbackinfo=");
        signBuilder.append(customInfo);
        signBuilder.append("gameorderid=");
        signBuilder.append(orderId);
        
    	signBuilder.append("param1=");
        signBuilder.append(netWorkIp);
        signBuilder.append("param2=");
        
        signBuilder.append("productid=");
        signBuilder.append(wareId);
        signBuilder.append("total_fee=");
        signBuilder.append(amount);
        signBuilder.append("userid=");
        signBuilder.append(sdkUid);
        signBuilder.append(mApikey);
        jsBuilder.append(MakeMd5(signBuilder.toString()));

        jsBuilder.append("\"}");

        final String jsonPost = jsBuilder.toString();
        DJPayLog.d(Constant.LOG_TAG,"SDK订单：" + jsonPost);
       new Thread(new Runnable() {
            public void run() {
                HttpPost poster = new HttpPost(Constant.SDK_BUILD_ORDER_URL);
                try {
                    poster.setEntity(new ByteArrayEntity(jsonPost.getBytes("UTF-8")));
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                    getInstance().GetHandler()
                            .obtainMessage(BUILD_ORDER_POST_FAILED)
                            .sendToTarget();
                    return;
                }
               
                HttpResponse Response = null;
                DefaultHttpClient client = new DefaultHttpClient();
                try {
                    Response = client.execute(poster);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    getInstance().GetHandler()
                            .obtainMessage(BUILD_ORDER_POST_FAILED)
                            .sendToTarget();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    getInstance().GetHandler()
                            .obtainMessage(BUILD_ORDER_POST_FAILED)
                            .sendToTarget();
                    return;
                }

                int httpCode = Response.getStatusLine().getStatusCode();
                if (200 <= httpCode && httpCode < 300) {
                    String szResult = null;
                    try {
                        szResult = EntityUtils.toString(Response
                                .getEntity());
                    } catch (ParseException e) {
                        e.printStackTrace();
                        getInstance().GetHandler()
                                .obtainMessage(BUILD_ORDER_POST_RESP_FAILED)
                                .sendToTarget();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        getInstance().GetHandler()
                                .obtainMessage(BUILD_ORDER_POST_RESP_FAILED)
                                .sendToTarget();
                        return;
                    }
                    client.getConnectionManager().shutdown();
                   DJPayLog.d(Constant.LOG_TAG, "下单回复json：" + szResult);

                    try {
                        JSONObject jsReply = new JSONObject(szResult);
                        JSONObject state = jsReply.getJSONObject("state");
                        int nCode = state.getInt("code");
                        String szMsg = state.getString("msg");
                        DJPayLog.d(Constant.LOG_TAG, "下单回复错误状态：code: "
                                + nCode + ", msg: " + szMsg);
                        if (1 == nCode) {
                            JSONObject data = jsReply.getJSONObject("data");
                            // Clears all earlier order state first, so values from a previous
                            // order's commit reply cannot leak into this one.
                            mUiInfo.reset();
                            mUiInfo.sdkOrderId = data.getLong("orderid");
                            mUiInfo.sdkUserId = data.getLong("userid");
                            mUiInfo.sdkUserName = data
                                    .getString("username");
                            mUiInfo.sdkCSPh = data.getString("csh");
                            mUiInfo.sdkAmount = data.getString("amount");
                            mUiInfo.sdkWareName = data.getString("subject");
                            mUiInfo.sdkWareDesc = data.getString("body");
                            mUiInfo.sdkUIInfo = data.getString("rollinfo");
                           
                            mUiInfo.sdkPaywayList = new ArrayList<Integer>();

                            // Keep only the pay ways that are open
                            JSONArray paywayArray = data
                                    .getJSONArray("paywaystatus");
                            // Keeps only pay ways whose isopen is 1. For example,
                            // [{payway:1,isopen:1},{payway:2,isopen:0,desc:"…"}] yields the list
                            // [1].
                            for (int i = 0; i < paywayArray.length(); i++) {
                                JSONObject payway = paywayArray
                                        .getJSONObject(i);
                                int way = payway.getInt("payway");
                                if (1 == payway.getInt("isopen")) {
                                    mUiInfo.sdkPaywayList.add(way);
                                } else {
                                	// desc is read only for closed ways; if a closed entry lacks
                                	// it, the JSONException fails the whole build.
                                	DJPayLog
                                            .d(Constant.LOG_TAG,
                                            		"支付渠道" + way + "不可用，"
                                                            + payway.getString("desc"));
                                }
                            }
     
                            mUiInfo.extraParam1 = data.getString("param1");
                            mUiInfo.extraParam2 = data.getString("param2");
                       
                            // Sent only after every field is stored, so the handler reads a
                            // complete mUiInfo when it opens the pay view.
                            getInstance().GetHandler()
                                    .obtainMessage(BUILD_ORDER_POST_SUCCESS)
                                    .sendToTarget();
                        } else {
                            getInstance().GetHandler()
                                    .obtainMessage(
                                            BUILD_ORDER_POST_RESP_FAILED)
                                    .sendToTarget();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getInstance().GetHandler()
                                .obtainMessage(BUILD_ORDER_POST_RESP_FAILED)
                                .sendToTarget();
                    }
                } else {
                	DJPayLog.d(Constant.LOG_TAG, "build order post failed, http return code "
                            + httpCode);
                    client.getConnectionManager().shutdown();
                    getInstance().GetHandler()
                            .obtainMessage(BUILD_ORDER_POST_RESP_FAILED)
                            .sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Build failures hide the wait dialog and always show the failure dialog on the parent
     * activity.
     */
    private void _sdk_c_onBuildOrderFailed() {
        HideWaitDialogue();
        showBuildOrderFailedDialog(mParentActivity);
    }

    /**
     * Package-visible so it can also take a given activity; with null it only hides the wait
     * dialog.
     */
    void _sdk_c_onBuildOrderFailed(Activity activity) {
        HideWaitDialogue();
        if (activity != null) {
            showBuildOrderFailedDialog(activity);
        }
    }

    /**
     * Shows a message dialog whose single button just dismisses it; no listener callback is made
     * on failure.
     */
    private void showBuildOrderFailedDialog(Activity activity) {
        AlertDialog.Builder ab = new AlertDialog.Builder(activity);
        ab.setMessage("启动支付环境失败。");
        ab.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        ab.create().show();
    }

    /**
     * Runs once the build reply is stored. It passes the display fields and the open pay-way list
     * to DJSDKPayView through a Bundle and starts it from the parent activity.
     */
    private void _sdk_c_onBuildOrderSuccess() {
        HideWaitDialogue();

        // Open the pay view with the order details
        Intent intent = new Intent(mParentActivity, DJSDKPayView.class);
        Bundle bundle = new Bundle();
        bundle.putString(Constant.USERNAME, mUiInfo.sdkUserName);
        bundle.putString(Constant.CSPHONE, mUiInfo.sdkCSPh);
        bundle.putString(Constant.WARENAME, mUiInfo.sdkWareName);
        bundle.putString(Constant.WAREDESC, mUiInfo.sdkWareDesc);
        bundle.putString(Constant.AMOUNT, mUiInfo.sdkAmount);
        String rollingInfo = "";
        try {
            // The roll info arrives URL-encoded, so "a%20b" becomes "a b"; if decoding fails, an
            // empty string is passed.
            rollingInfo = URLDecoder.decode(mUiInfo.sdkUIInfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        bundle.putString(Constant.ROLLINGINFO, rollingInfo);
        // The cast holds because the build reply handler always stores an ArrayList here.
        bundle.putIntegerArrayList(Constant.PAYWAYLIST,
                (ArrayList<Integer>) mUiInfo.sdkPaywayList);
        intent.putExtras(bundle);

        mParentActivity.startActivity(intent);
    }

    /**
     * The result is a ";"-separated list of items. Only the first item that starts with
     * resultStatus={ is examined, and success is reported only when its value is "9000".
     */
    private void _sdk_c_onAlipayComplete(String result) {
        // Look for the resultStatus={...} item of the Alipay result
        String[] resultArr = result.split(";");
        for (String item : resultArr) {
            if (item.startsWith("resultStatus={")) {
                // Takes the text between the opening brace and the item's first "}". For example,
                // resultStatus={9000} yields "9000".
                String resultstatus = item.substring("resultStatus={".length(),
                        item.indexOf("}"));
                if ("9000".equals(resultstatus) && mPaymentListener != null) {
                    mPaymentListener.OnPaySuccess();
                }
                break;
            }
        }
        
        // Runs whatever the status, so OnPayComplete always follows, and any OnPaySuccess always
        // comes first.
        _sdk_c_onCommonPayComplete(result);
    }
    private void _sdk_c_onUnionpayComplete(String result) {
        // Only the exact string "success" counts; any other result still reaches OnPayComplete.
        if (result.equals("success") && mPaymentListener != null) {
            mPaymentListener.OnPaySuccess();
        }
        
        _sdk_c_onCommonPayComplete(result);
    }
    /**
     * Passes the raw result to OnPayComplete, then broadcasts, limited to the pay permission, the
     * action that asks the pay view to close.
     */
    private void _sdk_c_onCommonPayComplete(String result) {
        if (mPaymentListener != null) {
            mPaymentListener.OnPayComplete(result);
        }

        // Ask the pay view to close
        Intent intent = new Intent(PayBaseActivity.ACTION_CLOSE_PAY_ACTIVITY);
        mParentActivity.sendBroadcast(intent, PayBaseActivity.PERMISSION_PAY_BROADCAST);
    }

    /**
     * Walks every interface and address and collects the textual addresses that are not loopback.
     * It returns the first match, or "" when there is none or when listing the interfaces throws
     * SocketException.
     */
    private String getIPv4Address() {
        String ipv4 = "";
        try {
            // return the first non-loopback IPv4 address found
            List<String> addresses = new ArrayList<String>(2);
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                    en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                        enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipAddress = inetAddress.getHostAddress();
                        // IPv4 text contains dots, while IPv6 text uses colons, so this test keeps
                        // only IPv4 addresses.
                        if (ipAddress.contains(".")){
                            addresses.add(ipAddress);
                        }
                    }
                }
            }
            if (addresses.size() > 0) {
                ipv4 = addresses.get(0);
            }
        } catch (SocketException ex) {
            DJPayLog.e(Constant.LOG_TAG, ex.toString());
        }
        return ipv4;
    }
}
