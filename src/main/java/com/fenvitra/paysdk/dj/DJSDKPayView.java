/*
 * Main pay screen. It shows the user, service phone, ware name, amount and a scrolling notice
 * taken from the launching intent's extras, and offers either all three pay methods or only the
 * one saved last time. Each pay button uses one of PayBaseActivity's listeners, which commits the
 * order for its method; the result arrives through the inherited broadcast receiver. Another
 * button opens the more-methods screen, and Back asks for confirmation before finishing.
 */
package com.fenvitra.paysdk.dj;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class DJSDKPayView extends PayBaseActivity {
	
	/**
	 * Value returned when no last pay method was ever saved; it matches none of the method ids 1
	 * to 3.
	 */
	private static final int PAY_METHOD_CODE_DEFAULT = 0;
	private static DJSDKPayView PayView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//支付结果广播的接收优先级低于DJSDKMorePayMethodsActivity，打开更多支付方式界面时由其优先接收
		intentFilter.setPriority(1);
		
		PayView = this;
		setContentView(R.layout.payview);
		setContent();
	}
	
	private void setContent() {
		Intent intent = this.getIntent();
		// The launching intent must carry extras that include a PAYWAYLIST; a null bundle or list
		// throws NullPointerException below. The list is only logged, and the buttons shown depend
		// on the saved method.
		Bundle bundle = intent.getExtras();
		
		String userName = bundle.getString(Constant.USERNAME);
		String customerServicePhone = bundle.getString(Constant.CSPHONE);
		String wareName = bundle.getString(Constant.WARENAME);
		String wareDesc = bundle.getString(Constant.WAREDESC);
		String amount = bundle.getString(Constant.AMOUNT);
		String rollingInfo = bundle.getString(Constant.ROLLINGINFO);
		ArrayList<Integer> payWayList = bundle.getIntegerArrayList(Constant.PAYWAYLIST);
		
		DJPayLog.d(DJSDKPayView.class.getSimpleName(), "userName:"+userName+",customerServicePhone:"+customerServicePhone
				+",wareName:"+wareName+",wareDesc:"+wareDesc+",amount:"+amount+",rollingInfo:"+rollingInfo);
		for(Integer payWay : payWayList) {
			DJPayLog.d(DJSDKPayView.class.getSimpleName(), "payWay:"+payWay);
		}
		
		TextView tvAccountName = this.findViewById(R.id.tv_account_name);
		tvAccountName.setText(userName);
		
		TextView tvCustomerService = this.findViewById(R.id.tv_customer_service);
		tvCustomerService.setText(customerServicePhone);
		
		TextView tvWareName = this.findViewById(R.id.tv_ware_name);
		tvWareName.setText(wareName);
		
		TextView tvAmount = this.findViewById(R.id.tv_amount);
		tvAmount.setText(amount);
		
		AutoScrollTextView tvRollingInfo = this.findViewById(R.id.tv_consultation_methods);
		tvRollingInfo.setText(rollingInfo);
		tvRollingInfo.init(this.getWindowManager());
		tvRollingInfo.startScroll();
		
		// Runs only from onCreate, so a method saved on the more-methods screen appears here the
		// next time this activity is created.
		refreshLastPayMethod();
		
		Button btnMoreMethods = this.findViewById(R.id.btn_more_methods);
		btnMoreMethods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DJSDKPayView.this, DJSDKMorePayMethodsActivity.class);
				DJSDKPayView.this.startActivity(intent);
			}
		});
	}
	
	private void refreshLastPayMethod() {
		int payMethodCode = this.getSharedPreferences(Constant.SP_NAME, MODE_PRIVATE)
				.getInt(Constant.SP_KEY_LAST_PAY_METHOD, PAY_METHOD_CODE_DEFAULT);
		
		LinearLayout llPayMethods = findViewById(R.id.ll_pay_methods);
		LinearLayout llSavedPayMethod = findViewById(R.id.ll_saved_pay_method);
		// With nothing saved, all three buttons are shown. Otherwise only the saved-method row is
		// shown, and tapping it pays with that method.
		if (payMethodCode==PAY_METHOD_CODE_DEFAULT) {
			llSavedPayMethod.setVisibility(View.GONE);
			llPayMethods.setVisibility(View.VISIBLE);
			Button btnAlipay = llPayMethods.findViewById(R.id.imageButton1);
			Button btnTenpay = llPayMethods.findViewById(R.id.imageButton2);
			Button btnUnionpay = llPayMethods.findViewById(R.id.imageButton3);
			btnAlipay.setOnClickListener(onClickAlipay);
			btnTenpay.setOnClickListener(onClickTenpay);
			btnUnionpay.setOnClickListener(onClickUnionpay);
		}else {
			llPayMethods.setVisibility(View.GONE);
			llSavedPayMethod.setVisibility(View.VISIBLE);
			ImageView iv = llSavedPayMethod.findViewById(R.id.iv_saved_pay_method);
			TextView tv = llSavedPayMethod.findViewById(R.id.tv_saved_pay_method);
			// For example, a saved 2 shows the Tenpay icon and text and attaches onClickTenpay to
			// the whole row.
			switch (payMethodCode) {
			case Constant.ALIPAY_ID:
				iv.setImageResource(R.drawable.pay_alipay);
				tv.setText(R.string.ali_pay);
				llSavedPayMethod.setOnClickListener(onClickAlipay);
				break;
			case Constant.TENPAY_ID:
				iv.setImageResource(R.drawable.pay_tenpay);
				tv.setText(R.string.tencent_pay);
				llSavedPayMethod.setOnClickListener(onClickTenpay);
				break;
			case Constant.UNIONPAY_ID:
				iv.setImageResource(R.drawable.pay_unionpay);
				tv.setText(R.string.union_pay);
				llSavedPayMethod.setOnClickListener(onClickUnionpay);
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back never finishes the screen directly. The dialog's confirm button finishes it, and
		// the cancel button, which has a null listener, only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(R.string.confirm_to_quit_pay)
				.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DJSDKPayView.this.finish();
					}
				})
				.setNegativeButton(R.string.cancel, null);
		// A custom centred TextView replaces the default dialog title so its size and white colour
		// can be set.
		TextView title = new TextView(this);
		title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		title.setText(R.string.confirm_title);
		title.setTextSize(22f);
		title.setTextColor(getResources().getColor(android.R.color.white));
		builder.setCustomTitle(title);
		builder.create().show();
	}
}
