/*
 * Sends each mall server call as a form POST over HttpURLConnection and returns the raw reply text
 * to the caller. Each public method builds an ordered field map with form and passes it, with its
 * endpoint name, to post. post encodes the map, appends the name to Contant.SERVER_URL, sends it
 * and reads the whole body as UTF-8. The single instance holds no state between calls, so calls do
 * not depend on one another's order, but each one blocks its thread until the reply arrives or a
 * timeout fires.
 */
package com.valnofen.change.cxh.service;

import com.valnofen.change.util.Contant;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The mall server's calls. Each method POSTs its arguments as UTF-8 form fields to
 * Contant.SERVER_URL + its own name and returns the reply body; it throws on a network failure.
 * A Map argument's entries are posted as fields of their own; null values are posted as "".
 */
public class CxhService {

	/**
	 * Created on the first getInstance call and then reused; it keeps no fields of its own.
	 */
	private static CxhService instance;

	private CxhService() {
	}

	/**
	 * synchronized so two threads that call this at the same moment cannot each build an instance.
	 */
	public static synchronized CxhService getInstance() {
		if (instance == null) {
			instance = new CxhService();
		}
		return instance;
	}

	// Account

	/** 登录 */
	public String newUserLogin(String account, String password) throws Exception {
		return post("newUserLogin", form("account", account, "password", password));
	}

	/** 发送短信验证码 */
	public String authPhonenNum(String phone) throws Exception {
		return post("authPhonenNum", form("phone", phone));
	}

	/** 校验短信验证码 */
	public String authCode(String phone, String code) throws Exception {
		return post("authCode", form("phone", phone, "code", code));
	}

	/** 重置密码 */
	public String resetPsw(String phone, String password) throws Exception {
		return post("resetPsw", form("phone", phone, "password", password));
	}

	/** 修改密码: params {oldpwd, password, pwd} */
	public String newUserPasswordUpdate(String aigo_id, Map<String, Object> params) throws Exception {
		// aigo_id goes in first and params are added after it. A params entry named aigo_id
		// replaces the value but keeps the first position, because LinkedHashMap keeps the order
		// in which a key was first added.
		Map<String, Object> form = form("aigo_id", aigo_id);
		form.putAll(params);
		return post("newUserPasswordUpdate", form);
	}

	/** 我的: 头像、手机 */
	public String newMyShow(String aigo_id) throws Exception {
		return post("newMyShow", form("aigo_id", aigo_id));
	}

	/** 余额与各状态订单数 */
	public String new_cxh_my_cxh(String aigo_id) throws Exception {
		return post("new_cxh_my_cxh", form("aigo_id", aigo_id));
	}

	/** 余额明细 */
	public String new_cxh_account_log(String aigo_id) throws Exception {
		return post("new_cxh_account_log", form("aigo_id", aigo_id));
	}

	/** 爱购余额 */
	public String getUserInfo(String aigo_id) throws Exception {
		return post("getUserInfo", form("aigo_id", aigo_id));
	}

	// Browsing

	/** 首页广告 */
	public String new_cxh_home(String aigo_id) throws Exception {
		return post("new_cxh_home", form("aigo_id", aigo_id));
	}

	/** 分类 */
	public String initChinaCatDate(String aigo_id, String parent_id) throws Exception {
		return post("initChinaCatDate", form("aigo_id", aigo_id, "parent_id", parent_id));
	}

	/** 商品列表 */
	public String new_cxh_goods_list(String aigo_id, String cat_id, String keyword, String dealer_id, String sort) throws Exception {
		// A null keyword, dealer_id or sort is sent as an empty field such as "keyword=", not left
		// out.
		return post("new_cxh_goods_list", form("aigo_id", aigo_id, "cat_id", cat_id, "keyword", keyword, "dealer_id", dealer_id, "sort", sort));
	}

	/** 商品详情 */
	public String new_cxh_goods_show(String aigo_id, String goods_id) throws Exception {
		return post("new_cxh_goods_show", form("aigo_id", aigo_id, "goods_id", goods_id));
	}

	/** 商品评价 */
	public String initCommenDate(String aigo_id, String goods_id, String sel, String type) throws Exception {
		return post("initCommenDate", form("aigo_id", aigo_id, "goods_id", goods_id, "sel", sel, "type", type));
	}

	/** 收藏商品 */
	public String initChinaGoodsCollect(String aigo_id, String goods_id, String type) throws Exception {
		return post("initChinaGoodsCollect", form("aigo_id", aigo_id, "goods_id", goods_id, "type", type));
	}

	/** 取消收藏 */
	public String newCollectRemoveGoods(String aigo_id, String goods_id) throws Exception {
		return post("newCollectRemoveGoods", form("aigo_id", aigo_id, "goods_id", goods_id));
	}

	/** 店铺 */
	public String new_cxh_dealer_show(String aigo_id, String dealer_id) throws Exception {
		return post("new_cxh_dealer_show", form("aigo_id", aigo_id, "dealer_id", dealer_id));
	}

	/** 专题 */
	public String getBannerTopic(String aigo_id, String ad_id) throws Exception {
		return post("getBannerTopic", form("aigo_id", aigo_id, "ad_id", ad_id));
	}

	// Cart

	/** 购物车列表 */
	public String new_cxh_cart_list(String aigo_id, String session_id) throws Exception {
		return post("new_cxh_cart_list", form("aigo_id", aigo_id, "session_id", session_id));
	}

	/** 加入购物车 */
	public String new_cxh_cart_add(String aigo_id, String session_id, String goods_id, String number, String goods_attr_ids) throws Exception {
		return post("new_cxh_cart_add", form("aigo_id", aigo_id, "session_id", session_id, "goods_id", goods_id, "number", number, "goods_attr_ids", goods_attr_ids));
	}

	/** 更新购物车数量 */
	public String cart_updateCarList(String aigo_id, String session_id, String numbers) throws Exception {
		return post("cart_updateCarList", form("aigo_id", aigo_id, "session_id", session_id, "numbers", numbers));
	}

	/** 删除购物车商品 */
	public String new_cxh_cart_del(String session_id, String rec_id, String aigo_id) throws Exception {
		return post("new_cxh_cart_del", form("session_id", session_id, "rec_id", rec_id, "aigo_id", aigo_id));
	}
	// Addresses and regions

	/** 收货地址列表 */
	public String newAddressList(String aigo_id) throws Exception {
		return post("newAddressList", form("aigo_id", aigo_id));
	}

	/** 保存收货地址: params {address_id, recv_name, tel, address, provinceId, cityId, districtId} */
	public String saveAddress(String aigo_id, Map<String, Object> params) throws Exception {
		// The address fields follow aigo_id in the iteration order of params, so a HashMap
		// argument gives no fixed field order.
		Map<String, Object> form = form("aigo_id", aigo_id);
		form.putAll(params);
		return post("saveAddress", form);
	}

	/** 删除收货地址 */
	public String delAddress(String aigo_id, String address_id) throws Exception {
		return post("delAddress", form("aigo_id", aigo_id, "address_id", address_id));
	}

	/** 地区列表 */
	public String newLibCommonRegionList(String aigo_id, String parent_id) throws Exception {
		return post("newLibCommonRegionList", form("aigo_id", aigo_id, "parent_id", parent_id));
	}

	// Orders

	/** 提交订单 */
	public String new_cxh_order_submit(String aigo_id, Map<String, Object> params) throws Exception {
		Map<String, Object> form = form("aigo_id", aigo_id);
		form.putAll(params);
		return post("new_cxh_order_submit", form);
	}

	/** 提交订单 */
	public String newcommitOrder(String aigo_id, Map<String, Object> params) throws Exception {
		Map<String, Object> form = form("aigo_id", aigo_id);
		form.putAll(params);
		return post("newcommitOrder", form);
	}

	/** 提交订单 */
	public String commitOrder(String aigo_id, String province, String city, String district, String address, String consignee, String tel, String postscript, String session_id) throws Exception {
		return post("commitOrder", form("aigo_id", aigo_id, "province", province, "city", city, "district", district, "address", address, "consignee", consignee, "tel", tel, "postscript", postscript, "session_id", session_id));
	}

	/** 订单列表 */
	public String new_cxh_order_list(String aigo_id, int sel, int sel_tab, int page) throws Exception {
		// The int arguments are boxed and sent through toString, so page 2 goes out as "page=2".
		return post("new_cxh_order_list", form("aigo_id", aigo_id, "sel", sel, "sel_tab", sel_tab, "page", page));
	}

	/** 删除订单 */
	public String new_cxh_order_del(String aigo_id, String order_id) throws Exception {
		return post("new_cxh_order_del", form("aigo_id", aigo_id, "order_id", order_id));
	}

	/** 确认收货 */
	public String new_cxh_shipping_confirm(String aigo_id, String order_id) throws Exception {
		return post("new_cxh_shipping_confirm", form("aigo_id", aigo_id, "order_id", order_id));
	}

	/** 申请退货: params {aigo_id, order_id, how_surplus, to_account, return_info} */
	public String new_cxh_order_return_apply(Map<String, Object> params) throws Exception {
		// params is sent as given, with nothing added, so aigo_id has to be one of its entries.
		return post("new_cxh_order_return_apply", params);
	}

	/** 申请退货 */
	public String newMyOrderReturnApply(String aigo_id, String order_id, String reason) throws Exception {
		return post("newMyOrderReturnApply", form("aigo_id", aigo_id, "order_id", order_id, "reason", reason));
	}

	/** 发表评价 */
	public String newGoodsCommentsubmit(String aigo_id, Map<String, Object> params) throws Exception {
		Map<String, Object> form = form("aigo_id", aigo_id);
		form.putAll(params);
		return post("newGoodsCommentsubmit", form);
	}

	/** 评价图片上传地址 (the reply is the address itself, not JSON); "" on a failure */
	public String newGoodsCommentpicupload(String aigo_id) {
		// Unlike the other calls, this one catches any failure, prints it and returns "", so
		// callers must check for an empty address.
		Map<String, Object> form = form("aigo_id", aigo_id);
		try {
			return post("newGoodsCommentpicupload", form);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// Payment

	/** 爱购余额支付 */
	public String aigoPay_new(String aigo_id, String order_id) throws Exception {
		return post("aigoPay_new", form("aigo_id", aigo_id, "order_id", order_id));
	}

	/** 余额支付 */
	public String new_cxh_cx_money_pay(String aigo_id, String order_id) throws Exception {
		return post("new_cxh_cx_money_pay", form("aigo_id", aigo_id, "order_id", order_id));
	}

	/** 银联支付流水号 */
	public String initYinlianPay(String aigo_id, String order_sn, String amount) throws Exception {
		return post("initYinlianPay", form("aigo_id", aigo_id, "order_sn", order_sn, "amount", amount));
	}

	/** 语音验证码 */
	public String getAigoMVoiCode(String aigo_id) throws Exception {
		return post("getAigoMVoiCode", form("aigo_id", aigo_id));
	}

	/** The name/value pairs as form fields, in order. */
	private static Map<String, Object> form(Object... fields) {
		// Reads the arguments as name, value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException, a name that is not a String throws ClassCastException,
		// and a repeated name keeps its last value at its first position.
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		for (int i = 0; i < fields.length; i += 2) {
			form.put((String) fields[i], fields[i + 1]);
		}
		return form;
	}

	/** POSTs the fields URL-encoded (UTF-8) to SERVER_URL + method and returns the body. */
	private String post(String method, Map<String, Object> form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, Object> entry : form.entrySet()) {
			// '&' goes before every field except the first, so an empty map gives an empty body.
			if (body.length() > 0) {
				body.append('&');
			}
			Object value = entry.getValue();
			// URLEncoder turns spaces into '+' and reserved characters into %XX, so the value "a
			// b&c" is sent as "a+b%26c".
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
		}
		// The byte count, not the char count, sets the length. A Chinese character takes three
		// UTF-8 bytes, so "登录" is 2 chars but 6 bytes before URL encoding.
		byte[] data = body.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(Contant.SERVER_URL + method)
				.openConnection();
		try {
			conn.setRequestMethod("POST");
			// Connecting may take up to 15 s and each read up to 30 s; going past either throws
			// SocketTimeoutException to the caller.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// Sends Content-Length in advance and streams without buffering; the bytes written
			// must match data.length exactly.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// For a 4xx or 5xx status, HttpURLConnection throws an IOException here, so the caller
			// gets the exception and never sees the error body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Reads 4 KB at a time until end of stream, so any size of reply is collected in full.
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// The reply is decoded as UTF-8 whatever charset the server declares.
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			// Runs on success and on any exception, so the connection is released either way.
			conn.disconnect();
		}
	}
}
