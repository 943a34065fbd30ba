package com.fenvitra.paysdk.dj;

/**
*	支付信息
*/

public class djPaymentInfo {
	/**用户ID*/
	public long lUid ;
	/**商品ID*/
	public int nWareId;
	/**
	 * Stored as an int, so amounts are whole numbers only.
	 */
	public int nAmount ;
	/**订单ID*/
	public String szOrderId ;
	/**本次支付回调信息*/
	public String szCallbackInfo ;
}
