/*
 * Stand-in for the mall's server, which cannot be had here: a small HTTP server on 127.0.0.1 that
 * answers every call of CxhService (see PROTOCOL.md beside GUIDE.md) and does the real work each
 * call names, with its state in memory, seeded from stubs/mall/seed.json (or the file named by the
 * system property mall.seed). Tests and the start command run it in-process:
 * MallServer.start(), url(), stop(); the state is kept in the public fields below.
 */
package mall;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class MallServer {

	/** Users by aigo_id: account, password, aigo_id, session_id, user_id, user_name, mobile, icon, aigo_money, my_cx_money. */
	public final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
	/** Flat category list: cat_id, cat_name, parent_id ("0" = top), img. */
	public final List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> dealers = new ArrayList<Map<String, Object>>();
	/** Goods with goods_number (stock), sales, is_promote, add_time, allow_show, attr_list, exchange_integral (points, optional). */
	public final List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
	/** pic_scroll, pic_middle, pic_bottom: lists of ads. */
	public final Map<String, Object> ads = new LinkedHashMap<String, Object>();
	/** Topics: ad_id, ad_name, img_logo, goods_ids. */
	public final List<Map<String, Object>> topics = new ArrayList<Map<String, Object>>();
	/** Regions: region_id, region_name, parent_id ("0" = province). */
	public final List<Map<String, Object>> regions = new ArrayList<Map<String, Object>>();
	/** Reviews: comment_id, goods_id, aigo_id, user_name, icon, content, rplcontent, stars, add_time, pic_data. */
	public final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
	/** Addresses: address_id, aigo_id, recv_name, tel, address, provinceId, cityId, districtId. */
	public final List<Map<String, Object>> addresses = new ArrayList<Map<String, Object>>();
	/** Cart rows: rec_id, aigo_id, goods_id, goods_attr_ids, goods_attr, goods_number, goods_price. */
	public final List<Map<String, Object>> carts = new ArrayList<Map<String, Object>>();
	/** Favourites: aigo_id, goods_id, add_time. */
	public final List<Map<String, Object>> favourites = new ArrayList<Map<String, Object>>();
	/** Balance changes of my_cx_money: aigo_id, cx_money, change_desc, add_time. */
	public final List<Map<String, Object>> ledger = new ArrayList<Map<String, Object>>();
	/**
	 * Orders in the server's own form: order_id, order_sn, aigo_id, state (unpaid, paid, shipped,
	 * received, returned), pay_id, add_time, consignee, tel, province, city, district (names),
	 * address, postscript, goods_amount, shipping_fee, order_amount, shipping_confirm_time,
	 * return_reason, to_account, return_info, express_no, express_name, express_content, goods (rows
	 * with commented "0"/"1").
	 */
	public final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
	/** Uploaded pictures by name, served at pic/<name>. */
	public final Map<String, byte[]> pictures = new LinkedHashMap<String, byte[]>();
	/**
	 * Last SMS code sent to each phone, and when (wall-clock ms, read through Date because Robolectric
	 * fakes System.currentTimeMillis); a test may clear smsSentAt to send again within 60 s.
	 */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	public final Map<String, Long> smsSentAt = new HashMap<String, Long>();
	/** Phones whose last authCode matched; resetPsw uses this up. */
	public final Set<String> verifiedPhones = new HashSet<String>();

	private static final Set<String> USER_CALLS = new HashSet<String>(Arrays.asList("newUserPasswordUpdate",
			"newMyShow", "new_cxh_my_cxh", "new_cxh_account_log", "getUserInfo", "initChinaGoodsCollect",
			"newCollectRemoveGoods", "new_cxh_cart_list", "new_cxh_cart_add", "cart_updateCarList",
			"new_cxh_cart_del", "newAddressList", "saveAddress", "delAddress", "new_cxh_order_submit",
			"newcommitOrder", "commitOrder", "new_cxh_order_list", "new_cxh_order_del",
			"new_cxh_shipping_confirm", "new_cxh_order_return_apply", "newMyOrderReturnApply",
			"newGoodsCommentsubmit", "newGoodsCommentpicupload", "aigoPay_new", "new_cxh_cx_money_pay",
			"initYinlianPay", "getAigoMVoiCode"));
	private static final int PAGE_SIZE = 15;

	private HttpServer server;
	private String url;
	private final Random random = new Random();
	private int nextRecId = 1, nextOrderId = 1, nextOrderGoodsId = 1, nextAddressId = 1, nextCommentId = 1;
	private int nextPicId = 1, nextTn = 1;

	/** Starts a server on 127.0.0.1 on a free port, seeded from the seed file. */
	public static MallServer start() {
		try {
			MallServer m = new MallServer();
			m.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			m.url = "http://127.0.0.1:" + m.server.getAddress().getPort() + "/";
			String path = System.getProperty("mall.seed", "stubs/mall/seed.json");
			m.load(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
			m.server.createContext("/", m::handle);
			m.server.start();
			return m;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalStateException("bad seed file", e);
		}
	}

	public String url() {
		return url;
	}

	public void stop() {
		server.stop(0);
	}

	// ---- accessors for tests -------------------------------------------------------------

	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** The user whose account or mobile is the given one, or null. */
	public synchronized Map<String, Object> user(String account) {
		for (Map<String, Object> u : users.values()) {
			if (account.equals(u.get("account")) || account.equals(u.get("mobile"))) {
				return u;
			}
		}
		return null;
	}

	public synchronized List<Map<String, Object>> orders(String aigo_id) {
		return rowsOf(orders, aigo_id);
	}

	public synchronized Map<String, Object> order(String order_id) {
		return find(orders, "order_id", order_id);
	}

	public synchronized List<Map<String, Object>> cart(String aigo_id) {
		return rowsOf(carts, aigo_id);
	}

	public synchronized List<Map<String, Object>> addresses(String aigo_id) {
		return rowsOf(addresses, aigo_id);
	}

	public synchronized Map<String, Object> goods(String goods_id) {
		return find(goods, "goods_id", goods_id);
	}

	// ---- seed ----------------------------------------------------------------------------

	private void load(String text) throws JSONException {
		// "@/" at the start of a URL in the seed stands for this server's own address.
		JSONObject seed = new JSONObject(text.replace("\"@/", "\"" + url));
		Map<String, Object> s = asMap(fromJson(seed));
		for (Map<String, Object> u : maps(s.get("users"))) {
			users.put(str(u.get("aigo_id")), u);
		}
		categories.addAll(maps(s.get("categories")));
		dealers.addAll(maps(s.get("dealers")));
		goods.addAll(maps(s.get("goods")));
		ads.putAll(asMap(s.get("ads")));
		topics.addAll(maps(s.get("topics")));
		regions.addAll(maps(s.get("regions")));
		comments.addAll(maps(s.get("comments")));
		addresses.addAll(maps(s.get("addresses")));
		carts.addAll(maps(s.get("carts")));
		favourites.addAll(maps(s.get("favourites")));
		ledger.addAll(maps(s.get("ledger")));
		orders.addAll(maps(s.get("orders")));
		nextRecId = Math.max(toInt(s.get("next_rec_id"), 1), maxId(carts, "rec_id") + 1);
		nextOrderId = maxId(orders, "order_id") + 1;
		nextAddressId = maxId(addresses, "address_id") + 1;
		nextCommentId = maxId(comments, "comment_id") + 1;
		for (Map<String, Object> o : orders) {
			nextOrderGoodsId = Math.max(nextOrderGoodsId, maxId(maps(o.get("goods")), "rec_id") + 1);
		}
	}

	// ---- HTTP ----------------------------------------------------------------------------

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.startsWith("/pic/")) {
				byte[] b;
				synchronized (this) {
					b = pictures.get(name);
				}
				if (b == null) {
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", b);
				}
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> p = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			Object reply;
			synchronized (this) {
				if ("upload".equals(name)) {
					reply = upload(p.get("aigo_id"), ex.getRequestHeaders().getFirst("Content-Type"), body);
				} else {
					parseForm(new String(body, StandardCharsets.UTF_8), p);
					reply = call(name, p);
				}
			}
			if (reply instanceof String) {
				send(ex, 200, "text/plain; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
			} else {
				// One line, so the upload reply can be read with readLine.
				String json = toJson(reply).toString() + "\n";
				send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", ("" + e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** Dispatches one call by its method name: a reply map, or text for newGoodsCommentpicupload. */
	Object call(String m, Map<String, String> p) {
		Map<String, Object> u = null;
		if (USER_CALLS.contains(m)) {
			u = users.get(str(p.get("aigo_id")));
			if (u == null || (p.containsKey("session_id") && !p.get("session_id").equals(u.get("session_id")))) {
				return fail("systemError");
			}
		}
		switch (m) {
		case "newUserLogin": return login(p);
		case "authPhonenNum": return authPhonenNum(p.get("phone"));
		case "authCode": return authCode(str(p.get("phone")), str(p.get("code")));
		case "resetPsw": return resetPsw(str(p.get("phone")), str(p.get("password")));
		case "newUserPasswordUpdate": return passwordUpdate(u, p);
		case "newMyShow": return ok(obj("icon", u.get("icon"), "mobile", u.get("mobile")));
		case "new_cxh_my_cxh": return myCxh(u);
		case "new_cxh_account_log": return accountLog(u);
		case "getUserInfo": return ok(obj("aigo_money", u.get("aigo_money")));
		case "new_cxh_home": return ok(obj("pic_scroll", ads.get("pic_scroll"), "pic_middle", ads.get("pic_middle"),
				"pic_bottom", ads.get("pic_bottom")));
		case "initChinaCatDate": return ok(obj("list", catTree(isEmpty(p.get("parent_id")) ? "0" : p.get("parent_id"))));
		case "new_cxh_goods_list": return goodsList(p);
		case "new_cxh_goods_show": return goodsShow(p.get("goods_id"));
		case "initCommenDate": return commentList(p.get("goods_id"), str(p.get("sel")));
		case "initChinaGoodsCollect": return collect(u, p.get("goods_id"));
		case "newCollectRemoveGoods": return uncollect(u, p.get("goods_id"));
		case "new_cxh_dealer_show": return dealerShow(p.get("dealer_id"));
		case "getBannerTopic": return topic(p.get("ad_id"));
		case "new_cxh_cart_list": return cartList(u);
		case "new_cxh_cart_add": return cartAdd(u, p);
		case "cart_updateCarList": return cartUpdate(u, str(p.get("numbers")));
		case "new_cxh_cart_del": return cartDel(u, p.get("rec_id"));
		case "newAddressList": return addressList(u);
		case "saveAddress": return saveAddress(u, p);
		case "delAddress": return delAddress(u, p.get("address_id"));
		case "newLibCommonRegionList": return regionList(isEmpty(p.get("parent_id")) ? "0" : p.get("parent_id").trim());
		case "new_cxh_order_submit":
		case "newcommitOrder":
		case "commitOrder": return submitOrder(u, p);
		case "new_cxh_order_list": return orderList(u, toInt(p.get("sel_tab"), 0), toInt(p.get("page"), 1));
		case "new_cxh_order_del": return orderDel(u, p.get("order_id"));
		case "new_cxh_shipping_confirm": return shippingConfirm(u, p.get("order_id"));
		case "new_cxh_order_return_apply": return returnApply(u, p, str(p.get("how_surplus")));
		case "newMyOrderReturnApply": return returnApply(u, p, str(p.get("reason")));
		case "newGoodsCommentsubmit": return commentSubmit(u, p);
		case "newGoodsCommentpicupload": return uploadAddress(str(u.get("aigo_id")));
		case "aigoPay_new": return pay(u, p.get("order_id"), "aigo_money", "noaigomoney", "1");
		case "new_cxh_cx_money_pay": return pay(u, p.get("order_id"), "my_cx_money", "nomoney", "2");
		case "initYinlianPay": return yinlianPay(u, p.get("order_sn"));
		case "getAigoMVoiCode": return voiceCode(u);
		default: return fail("nomethod");
		}
	}

	private static Map<String, Object> ok(Object data) {
		return obj("code", "ok", "msg", "", "data", data);
	}

	private static Map<String, Object> fail(String msg) {
		return obj("code", "fail", "msg", msg, "data", "");
	}

	// ---- account -------------------------------------------------------------------------

	private Map<String, Object> login(Map<String, String> p) {
		Map<String, Object> u = user(str(p.get("account")));
		if (u == null) {
			return fail("nouser");
		}
		if (!str(p.get("password")).equals(u.get("password"))) {
			return fail("pwderror");
		}
		return ok(obj("aigo_id", u.get("aigo_id"), "session_id", u.get("session_id"), "user_id", u.get("user_id"),
				"user_name", u.get("user_name"), "mobile", u.get("mobile"), "icon", u.get("icon")));
	}

	private Map<String, Object> authPhonenNum(String phone) {
		phone = str(phone);
		if (phone.isEmpty() || find(new ArrayList<Map<String, Object>>(users.values()), "mobile", phone) == null) {
			return fail("nomobile");
		}
		Long last = smsSentAt.get(phone);
		long now = new Date().getTime();
		if (last != null && now - last < 60000) {
			return fail("morehits");
		}
		String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		smsSentAt.put(phone, now);
		System.out.println("SMS code for " + phone + ": " + code);
		return ok("");
	}

	private Map<String, Object> authCode(String phone, String code) {
		if (!phone.matches("\\d{11}")) {
			return fail("mobileerror");
		}
		if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
			return fail("codeerror");
		}
		verifiedPhones.add(phone);
		return ok("");
	}

	private Map<String, Object> resetPsw(String phone, String password) {
		Map<String, Object> u = find(new ArrayList<Map<String, Object>>(users.values()), "mobile", phone);
		if (u == null || !verifiedPhones.contains(phone)) {
			return fail("noauth");
		}
		if (password.isEmpty()) {
			return fail("pwderror");
		}
		verifiedPhones.remove(phone);
		smsCodes.remove(phone);
		u.put("password", password);
		return ok("");
	}

	private Map<String, Object> passwordUpdate(Map<String, Object> u, Map<String, String> p) {
		if (!str(p.get("oldpwd")).equals(u.get("password"))) {
			return fail("oldpwderror");
		}
		String password = str(p.get("password"));
		if (password.isEmpty() || !password.equals(p.get("pwd"))) {
			return fail("pwderror");
		}
		u.put("password", password);
		return ok("");
	}

	private Map<String, Object> myCxh(Map<String, Object> u) {
		int[] n = new int[6];
		for (Map<String, Object> o : rowsOf(orders, str(u.get("aigo_id")))) {
			for (int tab = 1; tab <= 5; tab++) {
				if (inTab(o, tab)) {
					n[tab]++;
				}
			}
		}
		return ok(obj("my_cx_money", u.get("my_cx_money"), "order_brand_unpay", "" + n[1], "order_brand_unexpress", "" + n[4],
				"order_brand_unrecv", "" + n[2], "order_brand_uncomment", "" + n[3], "order_brand_back", "" + n[5]));
	}

	private Map<String, Object> accountLog(Map<String, Object> u) {
		List<Object> list = new ArrayList<Object>();
		List<Map<String, Object>> rows = rowsOf(ledger, str(u.get("aigo_id")));
		for (int i = rows.size() - 1; i >= 0; i--) {
			Map<String, Object> l = rows.get(i);
			list.add(obj("cx_money", l.get("cx_money"), "change_desc", l.get("change_desc"), "add_time", l.get("add_time")));
		}
		return ok(list);
	}

	// ---- browsing ------------------------------------------------------------------------

	/** Categories under parent, nested; leaves carry img, the others cat_son. */
	private List<Object> catTree(String parent) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> c : categories) {
			if (parent.equals(c.get("parent_id"))) {
				Map<String, Object> n = obj("cat_id", c.get("cat_id"), "cat_name", c.get("cat_name"));
				List<Object> sons = catTree(str(c.get("cat_id")));
				if (sons.isEmpty()) {
					n.put("img", c.get("img"));
				} else {
					n.put("cat_son", sons);
				}
				list.add(n);
			}
		}
		return list;
	}

	/** True when the category catId is cat or one of its ancestors. */
	private boolean inCategory(String catId, String cat) {
		for (int depth = 0; catId != null && depth < 10; depth++) {
			if (catId.equals(cat)) {
				return true;
			}
			Map<String, Object> c = find(categories, "cat_id", catId);
			catId = c == null ? null : str(c.get("parent_id"));
		}
		return false;
	}

	private Map<String, Object> goodsList(Map<String, String> p) {
		String cat = str(p.get("cat_id")).trim(), keyword = str(p.get("keyword")).trim().toLowerCase(Locale.ROOT);
		String dealer = str(p.get("dealer_id")).trim(), sort = str(p.get("sort"));
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : goods) {
			if (!isEmpty(cat) && !inCategory(str(g.get("cat_id")), cat)) {
				continue;
			}
			if (!isEmpty(keyword) && !str(g.get("goods_name")).toLowerCase(Locale.ROOT).contains(keyword)) {
				continue;
			}
			if (!isEmpty(dealer) && !dealer.equals(g.get("dealer_id"))) {
				continue;
			}
			if ("4".equals(sort) && !"1".equals(g.get("is_promote"))) {
				continue;
			}
			found.add(g);
		}
		if ("2".equals(sort)) {
			found.sort((a, b) -> str(b.get("add_time")).compareTo(str(a.get("add_time"))));
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> g : found) {
			list.add(obj("goods_id", g.get("goods_id"), "goods_name", g.get("goods_name"), "goods_price", g.get("goods_price"),
					"market_price", g.get("market_price"), "sales", g.get("sales"), "img", g.get("img")));
		}
		return ok(obj("list", list));
	}

	private Map<String, Object> goodsShow(String goodsId) {
		Map<String, Object> g = find(goods, "goods_id", goodsId);
		if (g == null) {
			return fail("nogoods");
		}
		Map<String, Object> d = find(dealers, "dealer_id", str(g.get("dealer_id")));
		int total = 0, pics = 0, count = 0;
		for (Map<String, Object> c : comments) {
			if (goodsId.equals(c.get("goods_id"))) {
				total++;
				if (!maps(c.get("pic_data")).isEmpty()) {
					pics++;
				}
			}
		}
		for (Map<String, Object> o : goods) {
			if (str(g.get("dealer_id")).equals(o.get("dealer_id"))) {
				count++;
			}
		}
		return ok(obj("allow_show", g.get("allow_show"), "goods_name", g.get("goods_name"), "goods_price", g.get("goods_price"),
				"market_price", g.get("market_price"), "goods_weight", g.get("goods_weight"), "goods_number", g.get("goods_number"),
				"goods_img", g.get("img"), "shop_logo", d == null ? "" : d.get("logo"), "goods_desc", g.get("goods_desc"),
				"dealer_id", g.get("dealer_id"), "dealer_name", d == null ? "" : d.get("dealer_name"),
				"dealer_tel", d == null ? "" : d.get("tel"), "count_eva_total", "" + total, "count_eva_pic", "" + pics,
				"count_goods", "" + count, "attr_list", g.get("attr_list")));
	}

	private Map<String, Object> commentList(String goodsId, String sel) {
		List<Object> list = new ArrayList<Object>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			Map<String, Object> c = comments.get(i);
			List<Map<String, Object>> pics = maps(c.get("pic_data"));
			if (str(goodsId).equals(c.get("goods_id")) && (!"4".equals(sel) || !pics.isEmpty())) {
				list.add(obj("add_time", c.get("add_time"), "user_name", c.get("user_name"), "content", c.get("content"),
						"rplcontent", c.get("rplcontent"), "icon", c.get("icon"), "stars", c.get("stars"), "pic_data", pics));
			}
		}
		return ok(list);
	}

	private Map<String, Object> collect(Map<String, Object> u, String goodsId) {
		if (find(goods, "goods_id", goodsId) == null) {
			return fail("nogoods");
		}
		if (favourite(u, goodsId) != null) {
			return fail("collected");
		}
		favourites.add(obj("aigo_id", u.get("aigo_id"), "goods_id", goodsId, "add_time", now()));
		return ok("");
	}

	private Map<String, Object> uncollect(Map<String, Object> u, String goodsId) {
		Map<String, Object> f = favourite(u, goodsId);
		if (f == null) {
			return fail("nocollect");
		}
		favourites.remove(f);
		return ok("");
	}

	private Map<String, Object> favourite(Map<String, Object> u, String goodsId) {
		for (Map<String, Object> f : rowsOf(favourites, str(u.get("aigo_id")))) {
			if (str(goodsId).equals(f.get("goods_id"))) {
				return f;
			}
		}
		return null;
	}

	private Map<String, Object> dealerShow(String dealerId) {
		Map<String, Object> d = find(dealers, "dealer_id", dealerId);
		if (d == null) {
			return fail("nodealer");
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> g : goods) {
			if (dealerId.equals(g.get("dealer_id"))) {
				list.add(obj("goods_id", g.get("goods_id"), "goods_name", g.get("goods_name"), "goods_price", g.get("goods_price"),
						"img", g.get("img")));
			}
		}
		return ok(obj("baseinfo", obj("dealer_name", d.get("dealer_name"), "logo", d.get("logo")), "goods_list", list));
	}

	private Map<String, Object> topic(String adId) {
		Map<String, Object> t = find(topics, "ad_id", adId);
		if (t == null) {
			return fail("notopic");
		}
		List<Object> list = new ArrayList<Object>();
		for (Object id : (List<?>) t.get("goods_ids")) {
			Map<String, Object> g = find(goods, "goods_id", str(id));
			if (g != null) {
				list.add(obj("goods_id", g.get("goods_id"), "goods_name", g.get("goods_name"), "goods_price", g.get("goods_price"),
						"exchange_integral", points(g), "shows", "¥" + g.get("goods_price"), "img", g.get("img")));
			}
		}
		return ok(obj("img_logo", t.get("img_logo"), "ad_name", t.get("ad_name"), "list", list));
	}

	// ---- cart ----------------------------------------------------------------------------

	private Map<String, Object> cartList(Map<String, Object> u) {
		Map<String, Map<String, Object>> byDealer = new LinkedHashMap<String, Map<String, Object>>();
		double total = 0;
		for (Map<String, Object> r : rowsOf(carts, str(u.get("aigo_id")))) {
			Map<String, Object> g = find(goods, "goods_id", str(r.get("goods_id")));
			String dealerId = str(g.get("dealer_id"));
			Map<String, Object> group = byDealer.get(dealerId);
			if (group == null) {
				Map<String, Object> d = find(dealers, "dealer_id", dealerId);
				group = obj("dealer_id", dealerId, "dealer_name", d == null ? "" : d.get("dealer_name"),
						"goods_list", obj("list", new ArrayList<Object>()));
				byDealer.put(dealerId, group);
			}
			list(asMap(group.get("goods_list")).get("list")).add(obj("rec_id", r.get("rec_id"), "goods_id", r.get("goods_id"),
					"goods_number", r.get("goods_number"), "goods_price", r.get("goods_price"), "goods_name", g.get("goods_name"),
					"goods_attr", r.get("goods_attr"), "img", g.get("img"), "exchange_integral", points(g)));
			total += num(r.get("goods_price")) * toInt(r.get("goods_number"), 0);
		}
		return ok(obj("dealer_list", obj("list", new ArrayList<Object>(byDealer.values())), "total", money(total)));
	}

	private Map<String, Object> cartAdd(Map<String, Object> u, Map<String, String> p) {
		String aigo = str(u.get("aigo_id")), goodsId = str(p.get("goods_id"));
		Map<String, Object> g = find(goods, "goods_id", goodsId);
		if (g == null) {
			return fail("nogoods");
		}
		int number = toInt(p.get("number"), 0);
		if (number < 1) {
			return fail("numbererror");
		}
		// The chosen attribute values: their prices add to the goods price, their names make goods_attr.
		List<String> ids = new ArrayList<String>();
		for (String id : str(p.get("goods_attr_ids")).split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		ids.sort(null);
		double price = num(g.get("goods_price"));
		String names = "";
		int matched = 0;
		for (Map<String, Object> a : maps(g.get("attr_list"))) {
			for (Map<String, Object> v : maps(a.get("attr_value"))) {
				if (ids.contains(str(v.get("goods_attr_id")))) {
					matched++;
					price += num(v.get("attr_price"));
					names += (names.isEmpty() ? "" : " ") + v.get("value_name");
				}
			}
		}
		if (matched != ids.size()) {
			return fail("attrerror");
		}
		String attrIds = String.join(",", ids);
		int inCart = 0;
		Map<String, Object> row = null;
		for (Map<String, Object> r : rowsOf(carts, aigo)) {
			if (goodsId.equals(r.get("goods_id"))) {
				inCart += toInt(r.get("goods_number"), 0);
				if (attrIds.equals(r.get("goods_attr_ids"))) {
					row = r;
				}
			}
		}
		if (inCart + number > toInt(g.get("goods_number"), 0)) {
			return fail("nostock");
		}
		if (row == null) {
			row = obj("rec_id", "" + nextRecId++, "aigo_id", aigo, "goods_id", goodsId, "goods_attr_ids", attrIds,
					"goods_attr", names, "goods_number", "" + number, "goods_price", money(price));
			carts.add(row);
		} else {
			row.put("goods_number", "" + (toInt(row.get("goods_number"), 0) + number));
		}
		return ok(obj("rec_id", row.get("rec_id")));
	}

	/** Sets the numbers, given in the order of the user's rows sorted by rec_id as text, descending. */
	private Map<String, Object> cartUpdate(Map<String, Object> u, String numbers) {
		List<Map<String, Object>> rows = rowsOf(carts, str(u.get("aigo_id")));
		rows.sort((a, b) -> str(b.get("rec_id")).compareTo(str(a.get("rec_id"))));
		String[] n = numbers.trim().isEmpty() ? new String[0] : numbers.trim().split(",");
		if (n.length != rows.size()) {
			return fail("counterror");
		}
		for (String s : n) {
			if (toInt(s, 0) < 1) {
				return fail("numbererror");
			}
		}
		for (int i = 0; i < n.length; i++) {
			rows.get(i).put("goods_number", "" + toInt(n[i], 0));
		}
		return ok("");
	}

	private Map<String, Object> cartDel(Map<String, Object> u, String recId) {
		for (Map<String, Object> r : rowsOf(carts, str(u.get("aigo_id")))) {
			if (str(recId).equals(r.get("rec_id"))) {
				carts.remove(r);
				return ok("");
			}
		}
		return fail("norec");
	}

	// ---- addresses and regions -----------------------------------------------------------

	private Map<String, Object> addressList(Map<String, Object> u) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> a : rowsOf(addresses, str(u.get("aigo_id")))) {
			list.add(obj("address_id", a.get("address_id"), "recv_name", a.get("recv_name"), "tel", a.get("tel"),
					"province", regionName(str(a.get("provinceId"))), "city", regionName(str(a.get("cityId"))),
					"district", regionName(str(a.get("districtId"))), "address", a.get("address"),
					"provinceId", a.get("provinceId"), "cityId", a.get("cityId"), "districtId", a.get("districtId")));
		}
		return ok(list);
	}

	private Map<String, Object> saveAddress(Map<String, Object> u, Map<String, String> p) {
		String id = str(p.get("address_id")).trim();
		Map<String, Object> a;
		if (id.isEmpty() || "0".equals(id)) {
			a = obj("address_id", "" + nextAddressId++, "aigo_id", u.get("aigo_id"));
			addresses.add(a);
		} else {
			a = find(addresses(str(u.get("aigo_id"))), "address_id", id);
			if (a == null) {
				return fail("noaddress");
			}
		}
		// Region ids may carry a trailing space.
		a.put("recv_name", str(p.get("recv_name")).trim());
		a.put("tel", str(p.get("tel")).trim());
		a.put("address", str(p.get("address")).trim());
		a.put("provinceId", str(p.get("provinceId")).trim());
		a.put("cityId", str(p.get("cityId")).trim());
		a.put("districtId", str(p.get("districtId")).trim());
		return ok(obj("address_id", a.get("address_id")));
	}

	private Map<String, Object> delAddress(Map<String, Object> u, String id) {
		Map<String, Object> a = find(addresses(str(u.get("aigo_id"))), "address_id", str(id).trim());
		if (a == null) {
			return fail("noaddress");
		}
		addresses.remove(a);
		return ok("");
	}

	private Map<String, Object> regionList(String parent) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> r : regions) {
			if (parent.equals(r.get("parent_id"))) {
				list.add(obj("region_id", r.get("region_id"), "region_name", r.get("region_name")));
			}
		}
		return ok(list);
	}

	/** The name of a region id; text that is no region id (already a name) comes back as it is. */
	private String regionName(String s) {
		Map<String, Object> r = find(regions, "region_id", str(s).trim());
		return r == null ? str(s).trim() : str(r.get("region_name"));
	}

	// ---- orders --------------------------------------------------------------------------

	/** new_cxh_order_submit, newcommitOrder and commitOrder: the user's cart rows of goods_ids (all rows when absent) become an order. */
	private Map<String, Object> submitOrder(Map<String, Object> u, Map<String, String> p) {
		String aigo = str(u.get("aigo_id"));
		Set<String> ids = new HashSet<String>();
		for (String s : str(p.get("goods_ids")).split(",")) {
			if (!s.trim().isEmpty()) {
				ids.add(s.trim());
			}
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Map<String, Integer> need = new HashMap<String, Integer>();
		for (Map<String, Object> r : rowsOf(carts, aigo)) {
			String goodsId = str(r.get("goods_id"));
			if (ids.isEmpty() || ids.contains(goodsId)) {
				rows.add(r);
				need.put(goodsId, need.getOrDefault(goodsId, 0) + toInt(r.get("goods_number"), 0));
			}
		}
		if (rows.isEmpty()) {
			return fail("nogoods");
		}
		String consignee = str(p.get("consignee")).trim(), address = str(p.get("address")).trim();
		if (consignee.isEmpty() || address.isEmpty()) {
			return fail("noaddress");
		}
		for (String goodsId : need.keySet()) {
			if (need.get(goodsId) > toInt(goods(goodsId).get("goods_number"), 0)) {
				return fail("nostock");
			}
		}
		double amount = 0, integral = 0;
		List<Object> orderGoods = new ArrayList<Object>();
		List<Object> replyGoods = new ArrayList<Object>();
		for (Map<String, Object> r : rows) {
			Map<String, Object> g = goods(str(r.get("goods_id")));
			int n = toInt(r.get("goods_number"), 0);
			amount += num(r.get("goods_price")) * n;
			integral += num(points(g)) * n;
			orderGoods.add(obj("rec_id", "" + nextOrderGoodsId++, "goods_id", g.get("goods_id"), "goods_name", g.get("goods_name"),
					"goods_attr", r.get("goods_attr"), "goods_number", "" + n, "goods_price", r.get("goods_price"),
					"goods_img", g.get("img"), "cat_id", g.get("cat_id"), "commented", "0"));
			replyGoods.add(obj("goods_id", g.get("goods_id"), "goods_name", g.get("goods_name"), "goods_attr", r.get("goods_attr"),
					"goods_number", "" + n, "goods_price", r.get("goods_price"), "img", g.get("img"), "exchange_integral", points(g)));
			g.put("goods_number", "" + (toInt(g.get("goods_number"), 0) - n));
			g.put("sales", "" + (toInt(g.get("sales"), 0) + n));
		}
		carts.removeAll(rows);
		// Freight: free from 99 yuan of goods, 10 yuan below that.
		double fee = amount >= 99 ? 0 : 10;
		String id = "" + nextOrderId++;
		String sn = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + id;
		Map<String, Object> o = obj("order_id", id, "order_sn", sn, "aigo_id", aigo, "state", "unpaid", "pay_id", "0",
				"add_time", now(), "consignee", consignee, "tel", str(p.get("tel")).trim(),
				"province", regionName(p.get("province")), "city", regionName(p.get("city")),
				"district", regionName(p.get("district")), "address", address, "postscript", str(p.get("postscript")),
				"goods_amount", money(amount), "shipping_fee", money(fee), "order_amount", money(amount + fee),
				"shipping_confirm_time", "0", "return_reason", "", "express_no", "", "express_name", "",
				"express_content", new ArrayList<Object>(), "goods", orderGoods);
		orders.add(o);
		return ok(obj("order_id", id, "order_sn", sn, "shipping_fee", o.get("shipping_fee"), "order_amount_total",
				o.get("order_amount"), "order_integral_total", money(integral), "postscript", o.get("postscript"),
				"province", o.get("province"), "city", o.get("city"), "district", o.get("district"), "address", address,
				"consignee", consignee, "tel", o.get("tel"), "order_goods_list", replyGoods));
	}

	/** A goods' points (exchange_integral, which a goods may carry), "0" when it has none. */
	private static String points(Map<String, Object> g) {
		return isEmpty(g.get("exchange_integral")) ? "0" : str(g.get("exchange_integral"));
	}

	/** sel_tab 0 all, 1 unpaid, 2 shipped, 3 received with goods to review, 4 paid, 5 return applied. */
	private static boolean inTab(Map<String, Object> o, int tab) {
		String st = str(o.get("state"));
		switch (tab) {
		case 0: return true;
		case 1: return "unpaid".equals(st);
		case 2: return "shipped".equals(st);
		case 3:
			if ("received".equals(st)) {
				for (Map<String, Object> g : maps(o.get("goods"))) {
					if (!"1".equals(g.get("commented"))) {
						return true;
					}
				}
			}
			return false;
		case 4: return "paid".equals(st);
		case 5: return "returned".equals(st);
		default: return false;
		}
	}

	private Map<String, Object> orderList(Map<String, Object> u, int tab, int page) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : rowsOf(orders, str(u.get("aigo_id")))) {
			if (inTab(o, tab)) {
				found.add(o);
			}
		}
		found.sort((a, b) -> toInt(b.get("order_id"), 0) - toInt(a.get("order_id"), 0));
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> o : page(found, page)) {
			list.add(orderJson(o));
		}
		return ok(obj("data_list", list));
	}

	/** An order as the screens read it; the statuses follow from state. */
	private Map<String, Object> orderJson(Map<String, Object> o) {
		String st = str(o.get("state"));
		boolean express = !isEmpty(o.get("express_no"));
		String orderStatus = "unpaid".equals(st) ? "0" : "returned".equals(st) ? "4" : "1";
		String payStatus = "unpaid".equals(st) ? "0" : "2";
		String shippingStatus = "received".equals(st) ? "2" : express ? "1" : "0";
		String name = "unpaid".equals(st) ? "未付款" : "paid".equals(st) ? "待发货" : "shipped".equals(st) ? "已发货"
				: "received".equals(st) ? "确认收货" : "returned".equals(st) ? "退货" : "取消";
		List<Object> goodsData = new ArrayList<Object>();
		for (Map<String, Object> g : maps(o.get("goods"))) {
			String points = points(goods(str(g.get("goods_id"))));
			goodsData.add(obj("goods_id", g.get("goods_id"), "goods_name", g.get("goods_name"), "goods_number", g.get("goods_number"),
					"goods_price", g.get("goods_price"), "goods_img", g.get("goods_img"), "goods_source", "local", "code", "",
					"pay_status", payStatus, "order_status", orderStatus, "state", "0", "order_amount", o.get("order_amount"),
					"shipping_fee", o.get("shipping_fee"), "express_no", express ? o.get("express_no") : null,
					"express_name", express ? o.get("express_name") : null, "express_content", express ? o.get("express_content") : null,
					"integral", points, "exchange_integral", points,
					"allow_comment", "received".equals(st) && !"1".equals(g.get("commented")) ? "yes" : "no",
					"rec_id", g.get("rec_id"), "cat_id", g.get("cat_id"), "linkto", ""));
		}
		String recvAddress = o.get("province") + " " + (str(o.get("city")).equals(o.get("province")) ? "" : o.get("city") + " ")
				+ o.get("district") + " " + o.get("address");
		return obj("order_id", o.get("order_id"), "order_sn", o.get("order_sn"), "order_status", orderStatus,
				"order_status_name", name, "pay_status", payStatus, "pay_id", o.get("pay_id"), "shipping_status", shippingStatus,
				"shipping_confirm_time", o.get("shipping_confirm_time"), "goods_amount", o.get("goods_amount"),
				"shipping_fee", o.get("shipping_fee"), "order_amount", o.get("order_amount"), "add_time", o.get("add_time"),
				"recv_name", o.get("consignee"), "recv_tel", o.get("tel"), "recv_address", recvAddress,
				"postscript", o.get("postscript"), "return_reason", o.get("return_reason"),
				"allow_pay", "unpaid".equals(st) ? "yes" : "no", "allow_view_express", express ? "yes" : "no",
				"allow_return_order", "paid".equals(st) || "shipped".equals(st) ? "yes" : "no",
				"allow_confirm_order", "shipped".equals(st) ? "yes" : "no", "order_goods_data", goodsData);
	}

	private Map<String, Object> userOrder(Map<String, Object> u, String orderId) {
		return find(orders(str(u.get("aigo_id"))), "order_id", str(orderId).trim());
	}

	private Map<String, Object> orderDel(Map<String, Object> u, String orderId) {
		Map<String, Object> o = userOrder(u, orderId);
		if (o == null || !"unpaid".equals(o.get("state"))) {
			return fail("nodel");
		}
		for (Map<String, Object> og : maps(o.get("goods"))) {
			Map<String, Object> g = goods(str(og.get("goods_id")));
			if (g != null) {
				g.put("goods_number", "" + (toInt(g.get("goods_number"), 0) + toInt(og.get("goods_number"), 0)));
			}
		}
		orders.remove(o);
		return ok("");
	}

	private Map<String, Object> shippingConfirm(Map<String, Object> u, String orderId) {
		Map<String, Object> o = userOrder(u, orderId);
		if (o == null || !"shipped".equals(o.get("state"))) {
			return fail("noconfirm");
		}
		o.put("state", "received");
		o.put("shipping_confirm_time", "" + new Date().getTime() / 1000);
		return ok("");
	}

	private Map<String, Object> returnApply(Map<String, Object> u, Map<String, String> p, String reason) {
		Map<String, Object> o = userOrder(u, p.get("order_id"));
		if (o == null || !("paid".equals(o.get("state")) || "shipped".equals(o.get("state")))) {
			return fail("noreturn");
		}
		o.put("state", "returned");
		o.put("return_reason", reason);
		o.put("to_account", str(p.get("to_account")));
		o.put("return_info", str(p.get("return_info")));
		return ok("");
	}

	private Map<String, Object> commentSubmit(Map<String, Object> u, Map<String, String> p) {
		String goodsId = str(p.get("goods_id")).trim();
		if (goods(goodsId) == null) {
			return fail("nogoods");
		}
		int grade = toInt(p.get("eva_grade"), 1);
		List<Object> pics = new ArrayList<Object>();
		for (String s : str(p.get("pics")).split(",")) {
			if (!s.trim().isEmpty()) {
				pics.add(obj("img", s.trim()));
			}
		}
		comments.add(obj("comment_id", "" + nextCommentId++, "goods_id", goodsId, "aigo_id", u.get("aigo_id"),
				"user_name", u.get("user_name"), "icon", u.get("icon"), "content", str(p.get("content")), "rplcontent", "",
				"stars", grade > 0 ? "5" : grade == 0 ? "3" : "1", "add_time", now(), "pic_data", pics));
		// Marks the goods reviewed in the named order.
		Map<String, Object> o = userOrder(u, p.get("order_id"));
		for (Map<String, Object> g : maps(o == null ? null : o.get("goods"))) {
			if (goodsId.equals(g.get("goods_id"))) {
				g.put("commented", "1");
			}
		}
		return ok("");
	}

	/** The multipart POST of newGoodsCommentpicupload's address: stores the part "photo". */
	private Object upload(String aigoId, String contentType, byte[] body) {
		if (!users.containsKey(str(aigoId))) {
			return fail("systemError");
		}
		String ct = str(contentType);
		int b = ct.indexOf("boundary=");
		if (b < 0) {
			return fail("nophoto");
		}
		byte[] boundary = ("--" + ct.substring(b + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, boundary, 0);
		while (pos >= 0) {
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			if (headEnd < 0) {
				break;
			}
			String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
			int next = indexOf(body, ("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), headEnd);
			if (next < 0) {
				break;
			}
			if (head.contains("name=\"photo\"")) {
				String file = "photo.jpg";
				int f = head.indexOf("filename=\"");
				if (f >= 0) {
					file = head.substring(f + 10, head.indexOf('"', f + 10)).replaceAll("[^A-Za-z0-9._-]", "_");
				}
				String name = "c" + nextPicId++ + "_" + file;
				pictures.put(name, Arrays.copyOfRange(body, headEnd + 4, next));
				return obj("code", "ok", "msg", "", "data", url + "pic/" + name);
			}
			pos = next + 2;
		}
		return fail("nophoto");
	}

	private static int indexOf(byte[] a, byte[] x, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - x.length; i++) {
			for (int j = 0; j < x.length; j++) {
				if (a[i + j] != x[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---- payment -------------------------------------------------------------------------

	private Map<String, Object> pay(Map<String, Object> u, String orderId, String balance, String noMoney, String payId) {
		Map<String, Object> o = userOrder(u, orderId);
		if (o == null) {
			return fail("noorder");
		}
		if (!"unpaid".equals(o.get("state"))) {
			return fail("paid");
		}
		long amount = Math.round(num(o.get("order_amount")) * 100), have = Math.round(num(u.get(balance)) * 100);
		if (have < amount) {
			return fail(noMoney);
		}
		u.put(balance, money((have - amount) / 100.0));
		o.put("state", "paid");
		o.put("pay_id", payId);
		if ("my_cx_money".equals(balance)) {
			ledger.add(obj("aigo_id", u.get("aigo_id"), "cx_money", money(-amount / 100.0),
					"change_desc", "订单支付 " + o.get("order_sn"), "add_time", now()));
		}
		return ok("");
	}

	private Map<String, Object> yinlianPay(Map<String, Object> u, String orderSn) {
		if (find(orders(str(u.get("aigo_id"))), "order_sn", str(orderSn)) == null) {
			return fail("noorder");
		}
		String tn = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + String.format(Locale.US, "%07d", nextTn++);
		List<Object> list = new ArrayList<Object>();
		list.add(obj("tn", tn));
		return ok(list);
	}

	private Map<String, Object> voiceCode(Map<String, Object> u) {
		String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
		System.out.println("Voice code for " + u.get("mobile") + ": " + code);
		return ok("");
	}

	// ---- helpers -------------------------------------------------------------------------

	/** newGoodsCommentpicupload answers plain text: the address to POST the picture to. */
	private String uploadAddress(String aigoId) {
		return url + "upload?aigo_id=" + URLEncoder.encode(aigoId, StandardCharsets.UTF_8);
	}

	private static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	private static boolean isEmpty(Object o) {
		return o == null || "".equals(o) || "null".equals(o);
	}

	private static int toInt(Object o, int dflt) {
		try {
			return Integer.parseInt(str(o).trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static double num(Object o) {
		try {
			return Double.parseDouble(str(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String money(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static <T> List<T> page(List<T> all, int page) {
		int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
	}

	private static int maxId(List<Map<String, Object>> rows, String key) {
		int max = 0;
		for (Map<String, Object> r : rows) {
			max = Math.max(max, toInt(r.get(key), 0));
		}
		return max;
	}

	private static Map<String, Object> find(List<Map<String, Object>> rows, String key, String value) {
		for (Map<String, Object> r : rows) {
			if (value != null && value.equals(r.get(key))) {
				return r;
			}
		}
		return null;
	}

	private static List<Map<String, Object>> rowsOf(List<Map<String, Object>> rows, String aigoId) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : rows) {
			if (str(aigoId).equals(r.get("aigo_id"))) {
				list.add(r);
			}
		}
		return list;
	}

	/** A map of the given keys and values, in order. */
	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> asMap(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> maps(Object o) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Object x : list(o)) {
			if (x instanceof Map) {
				list.add((Map<String, Object>) x);
			}
		}
		return list;
	}

	/** org.json to plain maps and lists, every scalar as text. */
	private static Object fromJson(Object o) throws JSONException {
		if (o instanceof JSONObject) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			JSONObject j = (JSONObject) o;
			for (Iterator<String> it = j.keys(); it.hasNext();) {
				String k = it.next();
				m.put(k, fromJson(j.opt(k)));
			}
			return m;
		}
		if (o instanceof JSONArray) {
			List<Object> l = new ArrayList<Object>();
			JSONArray a = (JSONArray) o;
			for (int i = 0; i < a.length(); i++) {
				l.add(fromJson(a.opt(i)));
			}
			return l;
		}
		return o == null || o == JSONObject.NULL ? null : String.valueOf(o);
	}

	/** Plain maps and lists to org.json, every scalar as text, null as JSON null. */
	private static Object toJson(Object o) throws JSONException {
		if (o instanceof Map) {
			JSONObject j = new JSONObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				j.put(String.valueOf(e.getKey()), toJson(e.getValue()));
			}
			return j;
		}
		if (o instanceof List) {
			JSONArray a = new JSONArray();
			for (Object x : (List<?>) o) {
				a.put(toJson(x));
			}
			return a;
		}
		return o == null ? JSONObject.NULL : String.valueOf(o);
	}
}
