/*
 * Subclasses the library's WeChat callback activity without adding any behaviour.
 */
package com.fenvitra.qwmx.dj.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
