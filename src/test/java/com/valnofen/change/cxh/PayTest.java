/*
 * Tests both payment screens: PayActivity for a just-submitted order (extra mapDaMap) and
 * PayUtilActivity for an existing one (separate extras). Balance payment takes the order amount
 * from cx money when sel is 2 and from aigo money otherwise, marks the order paid and opens the
 * result screen. Short balances, Alipay, UnionPay and WeChat are driven through the same clicks,
 * with UnionPay.succeed and WXAPIFactory.payResult choosing what those SDKs answer. Both are
 * static and reset after each test. Every case uses seeded order 101 for 67.60 and reads the
 * outcome from the server's order, user and ledger maps.
 */
package com.valnofen.change.cxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.android.UnionPay;
import com.valnofen.change.AppTestBase;
import com.valnofen.change.R;
import com.valnofen.change.util.UserInfoContext;
import com.valnofen.change.wxapi.WXPayEntryActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** PayActivity and PayUtilActivity: balance payments, short balances, Alipay, UnionPay and WeChat. */
public class PayTest extends AppTestBase {

	@After
	public void unpaidAgain() {
		// Both fields are static and steer the next test's payments unless reset.
		UnionPay.succeed = false;
		WXAPIFactory.payResult = -1;
	}

	/** The order's data as the order confirmation screens get it from the submit call and pass as "mapDaMap". */
	private String submitted(String orderId) throws Exception {
		// Only the fields the pay screen reads are rebuilt; integral is fixed at "0".
		Map o = server.order(orderId);
		JSONArray goods = new JSONArray();
		for (Map g : (List<Map>) o.get("goods"))
			goods.put(new JSONObject().put("goods_name", g.get("goods_name")).put("goods_number", g.get("goods_number")));
		return new JSONObject().put("order_id", orderId).put("order_sn", o.get("order_sn"))
				.put("shipping_fee", o.get("shipping_fee")).put("order_amount_total", o.get("order_amount"))
				.put("order_integral_total", "0").put("order_goods_list", goods).toString();
	}

	/** From CXHOrderSureActivity (sel 2) or MyOrderSureActivity (no sel). */
	private PayActivity payNew(Integer sel) throws Exception {
		Intent i = new Intent().putExtra("mapDaMap", submitted("101"));
		if (sel != null)
			i.putExtra("sel", sel);
		return start(PayActivity.class, i);
	}

	/** From the order list's 立即支付 (detail = false) or the order detail's button. */
	private PayUtilActivity payExisting(boolean detail) {
		Map o = server.order("101");
		Intent i = new Intent().putExtra("goods_name", "" + ((List<Map>) o.get("goods")).get(0).get("goods_name"))
				.putExtra("order_amount", detail ? "67.6" : "" + o.get("order_amount"))
				.putExtra("order_sn", "" + o.get("order_sn")).putExtra("order_id", 101).putExtra("sel", 2);
		if (detail)
			i.putExtra("integral", "0");
		return start(PayUtilActivity.class, i);
	}

	private String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	private void assertResult(Activity pay, int type) {
		// The result type shows which balance paid: 2 for cx money, 1 for aigo money.
		Intent next = nextStarted(pay);
		assertEquals(HPExchangePointComOrderTips.class.getName(), next.getComponent().getClassName());
		assertEquals(type, next.getIntExtra("type", -1));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void newOrderPaysFromCxMoney() throws Exception {
		login();
		Map user = server.user("13800138000");
		PayActivity pay = payNew(2);
		assertTrue(shown(pay), shown(pay).contains("诚信币支付\n300.00"));
		assertTrue(shown(pay).contains("¥67.60"));

		click(pay, R.id.aigo_layout);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("paid", server.order("101").get("state"));
		assertEquals("2", server.order("101").get("pay_id"));
		// 300.00 − 67.60 = 232.40, and the same debit is written as a ledger line naming the order
		// number.
		assertEquals("232.40", user.get("my_cx_money"));
		Map line = server.ledger.get(server.ledger.size() - 1);
		assertEquals("-67.60", line.get("cx_money"));
		assertTrue(("" + line.get("change_desc")).contains("20240305100101"));
		assertResult(pay, 2);
	}

	@Test
	public void newOrderPaysFromAigoMoney() throws Exception {
		login();
		Map user = server.user("13800138000");
		int ledger = server.ledger.size();
		// Without sel the screen pays from aigo money instead.
		PayActivity pay = payNew(null);
		assertTrue(shown(pay), shown(pay).contains("爱国币支付\n500.00"));
		assertTrue(shown(pay).contains("¥67.60"));

		click(pay, R.id.aigo_layout);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("paid", server.order("101").get("state"));
		assertEquals("1", server.order("101").get("pay_id"));
		assertEquals("432.40", user.get("aigo_money"));
		assertEquals("300.00", user.get("my_cx_money"));
		// An aigo money payment adds no ledger line, while a cx money one does.
		assertEquals(ledger, server.ledger.size());
		assertResult(pay, 1);
	}

	@Test
	public void existingOrderPaysFromCxMoney() throws Exception {
		login();
		PayUtilActivity pay = payExisting(false);
		assertTrue(shown(pay), shown(pay).contains("诚信币支付\n300.00"));
		assertTrue(shown(pay).contains("¥67.60"));

		click(pay, R.id.aigo_layout);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("paid", server.order("101").get("state"));
		assertEquals("232.40", server.user("13800138000").get("my_cx_money"));
		assertResult(pay, 2);
	}

	@Test
	public void shortBalanceIsRefusedAndTheOrderStaysUnpaid() throws Exception {
		login();
		Map user = server.user("13800138000");
		// 60.00 is below the 67.60 order in both balances.
		user.put("my_cx_money", "60.00");
		user.put("aigo_money", "60.00");
		// All three screens are built before any click, so each is refused on its own and starts
		// nothing.
		Activity[] screens = { payNew(2), payNew(null), payExisting(true) };
		String[] refusals = { "诚信币不足，请先充值", "爱国币不足，请先充值", "诚信币不足，请先充值" };
		for (int i = 0; i < screens.length; i++) {
			click(screens[i], R.id.aigo_layout);
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			assertNull(nextStarted(screens[i]));
		}
		// Neither balance moved and the order is still unpaid.
		assertEquals("unpaid", server.order("101").get("state"));
		assertEquals("60.00", user.get("my_cx_money"));
		assertEquals("60.00", user.get("aigo_money"));
	}

	@Test
	public void alipayAndUnionPayEndUnpaid() throws Exception {
		login();
		for (Activity pay : new Activity[] { payNew(2), payExisting(false) }) {
			click(pay, R.id.zhifub_layout);
			// Alipay reports failure with a toast; UnionPay reports nothing and leaves the screen
			// open.
			assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
			click(pay, R.id.wangyin_layout);
			assertNull(nextStarted(pay));
			assertFalse(pay.isFinishing());
		}
		assertEquals("unpaid", server.order("101").get("state"));

		// The trade number reached the UnionPay stand-in: answering paid now opens the result.
		UnionPay.succeed = true;
		PayActivity pay = payNew(2);
		click(pay, R.id.wangyin_layout);
		// The result screen type 2 follows the cx money choice of sel 2.
		assertResult(pay, 2);

		// A refused trade number says so.
		Activity[] pays = { payNew(2), payExisting(false) };
		// The screens are built before this change, so the user id is read when the click happens;
		// with "0" the trade number request is refused.
		UserInfoContext.setUserInfoForm(pay, UserInfoContext.AIGO_ID, "0");
		for (Activity p : pays) {
			// Reset so the check sees this click's toast, not the previous screen's.
			ShadowToast.reset();
			click(p, R.id.wangyin_layout);
			assertEquals("系统异常，请稍后", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void wechatGoesThroughTheStandInToItsResultScreen() throws Exception {
		login();
		for (Activity pay : new Activity[] { payNew(2), payExisting(true) }) {
			click(pay, R.id.wx_layout);
			Intent next = nextStarted(pay);
			assertEquals(WXPayEntryActivity.class.getName(), next.getComponent().getClassName());
			// Both screens set the result state to 2 before opening the WeChat result.
			assertEquals(2, WXPayEntryActivity.i_status);
			WXPayEntryActivity result = start(WXPayEntryActivity.class, next);
			// payResult is still -1 here, so the result reads as a failed purchase.
			assertTrue(shown(result), shown(result).contains("购买失败"));
		}
		// No WeChat answer marks the order paid; only the result screen changes.
		assertEquals("unpaid", server.order("101").get("state"));
	}
}
