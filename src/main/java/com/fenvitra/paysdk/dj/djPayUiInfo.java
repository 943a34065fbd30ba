/*
 * Mutable holder for the current payment screen's parameters, which package code reads and writes
 * as plain fields.
 */
package com.fenvitra.paysdk.dj;

import java.util.List;

//支付平台UI参数信息
class djPayUiInfo {
	int sdkPayway ;				//选择的充值方式
	long sdkOrderId ;			//SDK获取到的订单号
	long sdkUserId ;			//用户ID
	String sdkPaySign;			//SDK返回的支付签名
	String sdkNotifyUrl ;		//SDK返回的支付通知地址
	String sdkUserName ;		//用户昵称
	String sdkCSPh ;			//SDK返回的客服电话
	String sdkAmount ;			//支付金额
	String sdkWareName ;		//支付渠道商品名
	String sdkWareDesc ;		//支付渠道商品信息
	String sdkUIInfo ;			//UI参数
	List<Integer> sdkPaywayList;	//支持的充值方式列表
	String extraParam1;
	String extraParam2;
	String extraParam3;
	String extraParam4;
	/**
	 * Clears every field so the holder can be reused. The payway list is emptied before it is
	 * dropped, so any other reference to the same list also sees it empty.
	 */
	void reset(){
		sdkPayway = 0 ;
		sdkOrderId = 0 ;
		sdkUserId = 0 ;
		sdkPaySign = null ;
		sdkNotifyUrl = null ;
		sdkUserName = null ;
		sdkCSPh = null ;
		sdkAmount = null ;
		sdkWareName = null ;
		sdkWareDesc = null ;
		sdkUIInfo = null ;
		if(sdkPaywayList != null){
			sdkPaywayList.clear();
			sdkPaywayList = null ;
		}
		extraParam1 = null;
		extraParam2 = null;
		extraParam3 = null;
		extraParam4 = null;
	}
}
