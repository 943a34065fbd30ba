/*
 * Screen that lists three pay methods in a grid and starts the one the user picks. A tap maps the
 * grid position to a pay-method id, shows a wait dialog, asks the platform singleton to commit the
 * order, and saves the id as the last method. The pay view then offers that method the next time
 * it is created. The order result comes back as the ordered broadcast handled in PayBaseActivity.
 */
package com.fenvitra.paysdk.dj;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

public class DJSDKMorePayMethodsActivity extends PayBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Priority 2 beats the pay view's 1, so this screen's receiver gets the order result first
		// and aborts it. It must be set here because onStart registers the filter.
		intentFilter.setPriority(2);
		setContentView(R.layout.more_pay_methods);
		
		GridView gv = findViewById(R.id.gv_pay_methods);
		gv.setAdapter(new PayMethodAdapter());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 becomes ALIPAY_ID 1, 1 becomes TENPAY_ID 2, and 2 becomes UNIONPAY_ID
				// 3.
				int payWay = position+1;
				String message;
				switch (payWay) {
				case Constant.ALIPAY_ID:
					message = "正在准备支付宝支付环境...";
					break;
				case Constant.TENPAY_ID:
					message = "正在准备财付通支付环境...";
					break;
				case Constant.UNIONPAY_ID:
					message = "正在准备银联支付环境...";
					break;
				default:
					message = "不支持的支付方式!";
					break;
				}
				djPayplatform.getInstance().ShowWaitDialogue(DJSDKMorePayMethodsActivity.this, "", message, false);
				djPayplatform.getInstance().SDKCommitOrder(payWay, DJSDKMorePayMethodsActivity.this);
				
				// commit writes synchronously, so the saved id is in place before any later read.
				DJSDKMorePayMethodsActivity.this.getSharedPreferences(Constant.SP_NAME, MODE_PRIVATE).edit()
						.putInt(Constant.SP_KEY_LAST_PAY_METHOD, payWay).commit();
			}
		});
	}
	
	private class PayMethodAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 3;//支付宝、财付通、银联
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row is reused through the holder kept in its tag, so the views are not
			// looked up again.
			if (convertView==null) {
				convertView = View.inflate(DJSDKMorePayMethodsActivity.this, R.layout.pay_method_item, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			switch (position+1) {
			case Constant.ALIPAY_ID:
				viewHolder.iv.setImageResource(R.drawable.pay_alipay);
				viewHolder.tv.setText(R.string.ali_pay);
				break;
			case Constant.TENPAY_ID:
				viewHolder.iv.setImageResource(R.drawable.pay_tenpay);
				viewHolder.tv.setText(R.string.tencent_pay);
				break;
			case Constant.UNIONPAY_ID:
				viewHolder.iv.setImageResource(R.drawable.pay_unionpay);
				viewHolder.tv.setText(R.string.union_pay);
				break;
			}
			return convertView;
		}
	}
	
	static class ViewHolder {
		private ImageView iv;
		private TextView tv;
		private ViewHolder(View baseView) {
			iv = baseView.findViewById(R.id.iv_pay_method);
			tv = baseView.findViewById(R.id.tv_pay_method);
		}
	}
}
