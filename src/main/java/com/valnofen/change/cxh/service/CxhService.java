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

	private static CxhService instance;

	private CxhService() {
	}

	public static synchronized CxhService getInstance() {
		if (instance == null) {
			instance = new CxhService();
		}
		return instance;
	}

	// Account

	/** 登录 */
	public String newUserLogin(String account, String password) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("account", account);
		form.put("password", password);
		return post("newUserLogin", form);
	}

	/** 发送短信验证码 */
	public String authPhonenNum(String phone) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("phone", phone);
		return post("authPhonenNum", form);
	}

	/** 校验短信验证码 */
	public String authCode(String phone, String code) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("phone", phone);
		form.put("code", code);
		return post("authCode", form);
	}

	/** 重置密码 */
	public String resetPsw(String phone, String password) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("phone", phone);
		form.put("password", password);
		return post("resetPsw", form);
	}

	/** 修改密码: params {oldpwd, password, pwd} */
	public String newUserPasswordUpdate(String aigo_id, Map<String, Object> params) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.putAll(params);
		return post("newUserPasswordUpdate", form);
	}

	/** 我的: 头像、手机 */
	public String newMyShow(String aigo_id) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		return post("newMyShow", form);
	}

	/** 余额与各状态订单数 */
	public String new_cxh_my_cxh(String aigo_id) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		return post("new_cxh_my_cxh", form);
	}

	/** 余额明细 */
	public String new_cxh_account_log(String aigo_id) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		return post("new_cxh_account_log", form);
	}

	/** 爱购余额 */
	public String getUserInfo(String aigo_id) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		return post("getUserInfo", form);
	}

	// Browsing

	/** 首页广告 */
	public String new_cxh_home(String aigo_id) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		return post("new_cxh_home", form);
	}

	/** 分类 */
	public String initChinaCatDate(String aigo_id, String parent_id) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.put("parent_id", parent_id);
		return post("initChinaCatDate", form);
	}

	/** 商品列表 */
	public String new_cxh_goods_list(String aigo_id, String cat_id, String keyword, String dealer_id, String sort, String page) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.put("cat_id", cat_id);
		form.put("keyword", keyword);
		form.put("dealer_id", dealer_id);
		form.put("sort", sort);
		form.put("page", page);
		return post("new_cxh_goods_list", form);
	}

	/** 商品详情 */
	public String new_cxh_goods_show(String aigo_id, String goods_id) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.put("goods_id", goods_id);
		return post("new_cxh_goods_show", form);
	}

	/** 商品评价 */
	public String initCommenDate(String aigo_id, String goods_id, String sel, String type) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.put("goods_id", goods_id);
		form.put("sel", sel);
		form.put("type", type);
		return post("initCommenDate", form);
	}

	/** 收藏商品 */
	public String initChinaGoodsCollect(String aigo_id, String goods_id, String type) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.put("goods_id", goods_id);
		form.put("type", type);
		return post("initChinaGoodsCollect", form);
	}

	/** 取消收藏 */
	public String newCollectRemoveGoods(String aigo_id, String goods_id) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.put("goods_id", goods_id);
		return post("newCollectRemoveGoods", form);
	}

	/** 店铺 */
	public String new_cxh_dealer_show(String aigo_id, String dealer_id) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.put("dealer_id", dealer_id);
		return post("new_cxh_dealer_show", form);
	}

	/** 专题 */
	public String getBannerTopic(String aigo_id, String ad_id) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.put("ad_id", ad_id);
		return post("getBannerTopic", form);
	}

	// Cart

	/** 购物车列表 */
	public String new_cxh_cart_list(String aigo_id, String session_id) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.put("session_id", session_id);
		return post("new_cxh_cart_list", form);
	}

	/** 加入购物车 */
	public String new_cxh_cart_add(String aigo_id, String session_id, String goods_id, String number, String goods_attr_ids) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.put("session_id", session_id);
		form.put("goods_id", goods_id);
		form.put("number", number);
		form.put("goods_attr_ids", goods_attr_ids);
		return post("new_cxh_cart_add", form);
	}

	/** 更新购物车数量 */
	public String cart_updateCarList(String aigo_id, String session_id, String numbers) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.put("session_id", session_id);
		form.put("numbers", numbers);
		return post("cart_updateCarList", form);
	}

	/** 删除购物车商品 */
	public String new_cxh_cart_del(String session_id, String rec_id, String aigo_id) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("session_id", session_id);
		form.put("rec_id", rec_id);
		form.put("aigo_id", aigo_id);
		return post("new_cxh_cart_del", form);
	}
	// Addresses and regions

	/** 收货地址列表 */
	public String newAddressList(String aigo_id) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		return post("newAddressList", form);
	}

	/** 保存收货地址: params {address_id, recv_name, tel, address, provinceId, cityId, districtId} */
	public String saveAddress(String aigo_id, Map<String, Object> params) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.putAll(params);
		return post("saveAddress", form);
	}

	/** 删除收货地址 */
	public String delAddress(String aigo_id, String address_id) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.put("address_id", address_id);
		return post("delAddress", form);
	}

	/** 地区列表 */
	public String newLibCommonRegionList(String aigo_id, String parent_id) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.put("parent_id", parent_id);
		return post("newLibCommonRegionList", form);
	}

	// Orders

	/** 提交订单 */
	public String new_cxh_order_submit(String aigo_id, Map<String, Object> params) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.putAll(params);
		return post("new_cxh_order_submit", form);
	}

	/** 提交订单 */
	public String newcommitOrder(String aigo_id, Map<String, Object> params) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.putAll(params);
		return post("newcommitOrder", form);
	}

	/** 提交订单 */
	public String commitOrder(String aigo_id, String province, String city, String district, String address, String consignee, String tel, String postscript, String session_id) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.put("province", province);
		form.put("city", city);
		form.put("district", district);
		form.put("address", address);
		form.put("consignee", consignee);
		form.put("tel", tel);
		form.put("postscript", postscript);
		form.put("session_id", session_id);
		return post("commitOrder", form);
	}

	/** 订单列表 */
	public String new_cxh_order_list(String aigo_id, int sel, int sel_tab, int page) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.put("sel", sel);
		form.put("sel_tab", sel_tab);
		form.put("page", page);
		return post("new_cxh_order_list", form);
	}

	/** 删除订单 */
	public String new_cxh_order_del(String aigo_id, String order_id) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.put("order_id", order_id);
		return post("new_cxh_order_del", form);
	}

	/** 确认收货 */
	public String new_cxh_shipping_confirm(String aigo_id, String order_id) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.put("order_id", order_id);
		return post("new_cxh_shipping_confirm", form);
	}

	/** 申请退货: params {aigo_id, order_id, how_surplus, to_account, return_info} */
	public String new_cxh_order_return_apply(Map<String, Object> params) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.putAll(params);
		return post("new_cxh_order_return_apply", form);
	}

	/** 申请退货 */
	public String newMyOrderReturnApply(String aigo_id, String order_id, String reason) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.put("order_id", order_id);
		form.put("reason", reason);
		return post("newMyOrderReturnApply", form);
	}

	/** 发表评价 */
	public String newGoodsCommentsubmit(String aigo_id, Map<String, Object> params) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.putAll(params);
		return post("newGoodsCommentsubmit", form);
	}

	/** 评价图片上传地址 (the reply is the address itself, not JSON); "" on a failure */
	public String newGoodsCommentpicupload(String aigo_id) {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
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
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.put("order_id", order_id);
		return post("aigoPay_new", form);
	}

	/** 余额支付 */
	public String new_cxh_cx_money_pay(String aigo_id, String order_id) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.put("order_id", order_id);
		return post("new_cxh_cx_money_pay", form);
	}

	/** 银联支付流水号 */
	public String initYinlianPay(String aigo_id, String order_sn, String amount) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		form.put("order_sn", order_sn);
		form.put("amount", amount);
		return post("initYinlianPay", form);
	}

	/** 语音验证码 */
	public String getAigoMVoiCode(String aigo_id) throws Exception {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("aigo_id", aigo_id);
		return post("getAigoMVoiCode", form);
	}

	/** POSTs the fields URL-encoded (UTF-8) to SERVER_URL + method and returns the body. */
	private String post(String method, Map<String, Object> form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, Object> entry : form.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			Object value = entry.getValue();
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
		}
		byte[] data = body.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(Contant.SERVER_URL + method)
				.openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
