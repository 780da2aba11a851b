/*
 * Constants for the WeChat and Alipay payment QR codes and the official-account QR code.
 */
package com.norsara.tools.util;

public interface Integrity {

	/** 微信二维码信息 */
	public final static String weixin = "https://pay.example/wechat";

	/** 支付宝二维码信息 */
	public final static String zhifubao = "https://pay.example/alipay";

	/** 公众号二维码信息 */
	public final static String gzh = "https://qr.example/official-account";

}
