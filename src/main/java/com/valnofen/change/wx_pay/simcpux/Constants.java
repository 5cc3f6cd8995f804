/*
 * Holds the WeChat Pay app id, merchant id and merchant API key for the payment code.
 */
package com.valnofen.change.wx_pay.simcpux;

public class Constants {

	public static final String APP_ID = "YOUR_WX_APP_ID";
	public static final String MCH_ID = "YOUR_MCH_ID";// 商户号
	public static final String API_KEY = "YOUR_API_KEY";//商户支付密钥
}
