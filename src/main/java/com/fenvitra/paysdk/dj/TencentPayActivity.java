/*
 * Shows a payment page in a WebView sized like a dialog. On creation it sends a broadcast, limited
 * to holders of the pay permission, asking the open pay activity to close. It then sizes the
 * content frame to 90% of the screen and loads the URL from the launching intent's extra.
 */
package com.fenvitra.paysdk.dj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class TencentPayActivity extends Activity{
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 关闭app中显示的PayActivity，仅显示WebView
		Intent intent = new Intent(PayBaseActivity.ACTION_CLOSE_PAY_ACTIVITY);
		sendBroadcast(intent, PayBaseActivity.PERMISSION_PAY_BROADCAST);
		// 调整WebView的尺寸变成dialog
		FrameLayout fl = this.findViewById(android.R.id.content);
		int width = DisplayUtil.getScreenWidth(this);
		int height = DisplayUtil.getScreenHeight(this);
		// Integer arithmetic truncates, so a 1080x1920 screen gives a 972x1728 frame.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width * 9 /10, height * 9 / 10);
		fl.setLayoutParams(params);
		WebView myWebView = new WebView(this);
		this.setContentView(myWebView);
		String Url = this.getIntent().getStringExtra(Constant.EXTRA_NAME_WEBVIEW_URL);
		// With no URL extra, the WebView stays empty.
		if (Url != null) {
			WebSettings webSettings = myWebView.getSettings();
	        webSettings.setJavaScriptEnabled(true);  
	        // A plain WebViewClient keeps link navigation inside this WebView rather than handing
	        // it to a browser.
	        myWebView.setWebViewClient(new WebViewClient());
	        // Android 3.0及以上改用软件层渲染
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        	myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			myWebView.loadUrl(Url);
		}
	}

}
