/*
 * Builds and sends a WeChat pay request for one order. getInstance keeps one shared object and
 * overwrites its API handle and order fields on every call, so initOrder sends whatever order the
 * latest getInstance call set. initOrder fills a PayReq, signs six of its fields with the merchant
 * key through md5, then registers the app and sends the request.
 */
package com.valnofen.change.wx_pay;

import android.content.Context;
import android.util.Log;

import com.valnofen.change.wx_pay.simcpux.Constants;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Starts a WeChat payment for one order: builds a signed PayReq and sends it through the WeChat API.
 * The prepay id is made from the order number.
 */
public class WxPayUtil {

	private static final String TAG = "WxPayUtil";

	private static WxPayUtil instance;

	private IWXAPI api;
	private String body;
	private String amount;
	private String out_trade_no;

	private WxPayUtil() {
	}

	/** Each call takes the order it is given; amount is in yuan. */
	public static synchronized WxPayUtil getInstance(IWXAPI api, Context context, String body, String amount,
			String out_trade_no) {
		if (instance == null) {
			instance = new WxPayUtil();
		}
		instance.api = api;
		instance.body = body;
		instance.amount = amount;
		instance.out_trade_no = out_trade_no;
		return instance;
	}

	public void initOrder() {
		// 元转分
		String total_fee = new BigDecimal(amount).multiply(new BigDecimal(100)).setScale(0, RoundingMode.HALF_UP).toString();
		// total_fee is the yuan amount times 100, rounded half up to whole fen: "12.345" gives
		// 1234.5 and then "1235", while "12.3" gives "1230". An amount that is not a number makes
		// the BigDecimal constructor throw.
		Log.d(TAG, "order " + out_trade_no + " " + body + " total_fee=" + total_fee);

		PayReq req = new PayReq();
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		req.prepayId = "wx" + out_trade_no;
		// The nonce is the 32-character lowercase hex MD5 of a random number from 0 to 9999.
		req.nonceStr = md5(String.valueOf(new Random().nextInt(10000)));
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.packageValue = "Sign=WXPay";

		// A TreeMap sorts the keys, so the joined string always reads appid, noncestr, package,
		// partnerid, prepayid, timestamp, with key appended last. Any change to this order changes
		// the signature.
		Map<String, String> signParams = new TreeMap<String, String>();
		signParams.put("appid", req.appId);
		signParams.put("noncestr", req.nonceStr);
		signParams.put("package", req.packageValue);
		signParams.put("partnerid", req.partnerId);
		signParams.put("prepayid", req.prepayId);
		signParams.put("timestamp", req.timeStamp);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : signParams.entrySet()) {
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		sb.append("key=").append(Constants.API_KEY);
		req.sign = md5(sb.toString()).toUpperCase();

		api.registerApp(Constants.APP_ID);
		api.sendReq(req);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from printing as ffffff..; %02x pads 0x0a
				// to "0a", so the digest is always 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
