/*
 * Callback interface for a finished pay flow and for a successful payment.
 */
package com.fenvitra.paysdk.dj;

public interface IPaymentListener {
    //支付流程完成回调
    public void OnPayComplete(String szResult);
	
    //支付成功回调
	public void OnPaySuccess();
}
