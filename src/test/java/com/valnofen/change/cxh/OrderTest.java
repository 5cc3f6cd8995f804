/*
 * Tests the order-placing flow from two entry points: a cart with chosen goods ids, and buy-now
 * extras for a single goods. Goods reach the cart through the same service call the app uses, then
 * CXHOrderActivity shows the chosen goods, their total and the default or chosen address. Commit
 * passes goods_ids to CXHOrderSureActivity, whose start submits the order, removes the submitted
 * goods from the cart and shows totals with shipping. MyOrderSureActivity is checked apart: it
 * submits every cart row, with points, but only when an address comes in its intent. Results are
 * checked on the server's cart, order and address lists.
 */
package com.valnofen.change.cxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnofen.change.AppTestBase;
import com.valnofen.change.R;
import com.valnofen.change.cxh.adapter.MyorderGoodsAdapter;
import com.valnofen.change.cxh.address.CollectAddressActivity;
import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.MyMap;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The order screen from the cart and from buy now, the confirmation, and MyOrderSureActivity. */
public class OrderTest extends AppTestBase {

	private void add(String goodsId, String number, String attrIds) throws Exception {
		// The user id here must match the one cart and lastOrder read, so that all three look at
		// the same cart.
		CxhService.getInstance().new_cxh_cart_add("80001", "5f2b9c0e7a1d4c36", goodsId, number, attrIds);
	}

	private static String text(Activity a, int id) {
		// Concatenating with "" turns the CharSequence into a String for assertEquals.
		return "" + ((TextView) a.findViewById(id)).getText();
	}

	private List<String> cartGoods() {
		List<String> ids = new java.util.ArrayList<String>();
		for (Map<String, Object> r : server.cart("80001"))
			ids.add("" + r.get("goods_id"));
		return ids;
	}

	private Map<String, Object> lastOrder() {
		List<Map<String, Object>> orders = server.orders("80001");
		// New orders are appended, so the last entry is the one the confirmation screen just
		// submitted.
		return orders.get(orders.size() - 1);
	}

	/** A tap on the address opens the list; a tap on its row returns the choice to the order screen. */
	private void chooseAddress(CXHOrderActivity order, int row) {
		order.findViewById(R.id.address_info).performClick();
		Intent toList = nextStarted(order);
		// The order screen opens the address list with type "2", and that is the mode where a row
		// tap hands the address back.
		assertEquals("2", toList.getStringExtra("type"));
		CollectAddressActivity list = start(CollectAddressActivity.class, toList);
		ListView lv = (ListView) list.findViewById(R.id.ly_my_set_address);
		// performItemClick needs a laid-out child, so row must be a visible position.
		lv.performItemClick(lv.getChildAt(row), row, 0);
		assertTrue(list.isFinishing());
		// Robolectric does not pass a finished activity's result to its caller, so the test hands
		// the list's result code and intent to the order screen itself.
		shadowOf(order).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		settle();
	}

	private void addBeijingAddress() {
		Map<String, Object> a = new java.util.HashMap<String, Object>();
		// Id 2 differs from the default address, so choosing it visibly changes the name and
		// address fields.
		a.put("address_id", "2");
		a.put("aigo_id", "80001");
		a.put("recv_name", "李四");
		a.put("tel", "13900139000");
		a.put("address", "建国路1号");
		a.put("provinceId", "2");
		a.put("cityId", "52");
		a.put("districtId", "501");
		server.addresses.add(a);
	}

	@Test
	public void onlyTheChosenGoodsAreListed() throws Exception {
		login();
		add("1", "1", "");
		add("11", "1", "");
		// Goods 3 is made free so its row has to show no price.
		server.goods("3").put("goods_price", "0");
		add("3", "1", "");
		// goods_ids is a comma-terminated list; goods 1 is in the cart but not chosen, so it must
		// not appear.
		CXHOrderActivity order = start(CXHOrderActivity.class, new Intent().putExtra("goods_ids", "11,3,"));
		assertFalse(texts(order.getWindow().getDecorView()).contains("云南野生核桃 500g"));
		// A goods without a price shows none, also in a row view last bound to a priced goods.
		ListView lv = (ListView) order.findViewById(R.id.order_list);
		// The row holding goods 3's name is the free one; its index picks which position to
		// rebind.
		int free = texts(lv.getChildAt(0)).contains("手工黄油曲奇") ? 0 : 1;
		// The priced row's view is rebound to the free goods, so a price left over in it would
		// fail the check.
		View reused = lv.getAdapter().getView(free, lv.getChildAt(1 - free), lv);
		assertEquals("", "" + ((TextView) reused.findViewById(R.id.order_price)).getText());
	}

	@Test
	public void orderFromCartIsConfirmedAndLeavesTheCart() throws Exception {
		login();
		add("1", "1", "");
		add("3", "1", "");
		add("7", "1", "");
		addBeijingAddress();
		CXHOrderActivity order = start(CXHOrderActivity.class, new Intent().putExtra("goods_ids", "1,3,"));
		String shown = texts(order.getWindow().getDecorView());
		assertTrue(shown, shown.contains("云南野生核桃 500g") && shown.contains("手工黄油曲奇") && !shown.contains("商务长袖衬衫"));
		// The two chosen goods sum to 68.70; goods 7 stays out of the total.
		assertEquals("¥68.70", text(order, R.id.fukuan_money));
		assertEquals("张三", text(order, R.id.user_name));
		assertEquals("广东省 深圳市 南山区 科技园南路88号", text(order, R.id.addrss_con));

		// Row 0 is the default address and row 1 the one just added.
		chooseAddress(order, 1);
		assertEquals("李四", text(order, R.id.user_name));
		assertEquals("北京市 朝阳区 建国路1号", text(order, R.id.addrss_con));

		((EditText) order.findViewById(R.id.order_beizhu_edit)).setText("请尽快发货");
		order.findViewById(R.id.commit_order).performClick();
		Intent toSure = nextStarted(order);
		assertEquals(CXHOrderSureActivity.class.getName(), toSure.getComponent().getClassName());
		assertEquals("1,3,", toSure.getStringExtra("goods_ids"));

		CXHOrderSureActivity sure = start(CXHOrderSureActivity.class, toSure);
		// Starting the confirmation screen submits the order, so the server already holds it with
		// the chosen consignee and the note.
		Map<String, Object> o = lastOrder();
		assertEquals("李四", o.get("consignee"));
		assertEquals("请尽快发货", o.get("postscript"));
		assertEquals("订单编号：" + o.get("order_sn"), text(sure, R.id.order_num));
		// This screen joins the address parts without spaces, unlike the order screen.
		assertEquals("北京市北京市朝阳区建国路1号", text(sure, R.id.addrss_con));
		shown = texts(sure.getWindow().getDecorView());
		assertTrue(shown, shown.contains("云南野生核桃 500g") && shown.contains("手工黄油曲奇"));
		assertEquals("¥10.00", text(sure, R.id.yuanfei_money));
		assertEquals("¥68.70", text(sure, R.id.fukuan_money));
		// Goods 68.70 plus shipping 10.00 gives 78.70.
		assertEquals("总金额：¥78.70", text(sure, R.id.money));
		// Only the submitted goods leave the cart; goods 7 was never chosen and stays.
		assertEquals(java.util.Arrays.asList("7"), cartGoods());

		sure.findViewById(R.id.commit_order).performClick();
		Intent toPay = nextStarted(sure);
		assertEquals(PayActivity.class.getName(), toPay.getComponent().getClassName());
		// The payment screen gets the submitted order as a JSON string, which includes its order
		// number.
		assertTrue(toPay.getStringExtra("mapDaMap").contains("" + o.get("order_sn")));
	}

	@Test
	public void orderFromBuyNow() throws Exception {
		login();
		add("7", "1", "");
		add("6", "2", "102,104");
		// Buy now passes one goods through extras instead of goods_ids: 59.0 each, two of them.
		Intent buy = new Intent().putExtra("type", 1).putExtra("img", "").putExtra("goods_name", "纯棉圆领T恤")
				.putExtra("goods_price", "59.0").putExtra("exchange_integral", "").putExtra("goods_number", "2")
				.putExtra("goods_id", "6").putExtra("goods_attr", "黑色 L ");
		CXHOrderActivity order = start(CXHOrderActivity.class, buy);
		String shown = texts(order.getWindow().getDecorView());
		assertTrue(shown, shown.contains("纯棉圆领T恤") && shown.contains("黑色 L") && shown.contains("共2件"));
		// 59.0 × 2 = 118.00, shown with two decimals.
		assertEquals("¥118.00", text(order, R.id.fukuan_money));
		assertEquals("张三", text(order, R.id.user_name));

		order.findViewById(R.id.commit_order).performClick();
		Intent toSure = nextStarted(order);
		// Commit turns the single goods into a one-item goods_ids list.
		assertEquals("6,", toSure.getStringExtra("goods_ids"));
		CXHOrderSureActivity sure = start(CXHOrderSureActivity.class, toSure);
		// This order has no shipping fee, so the total stays 118.00.
		assertEquals("¥0.00", text(sure, R.id.yuanfei_money));
		assertEquals("总金额：¥118.00", text(sure, R.id.money));
		// Goods 6 had also been added to the cart; submitting it removes that row, leaving goods
		// 7.
		assertEquals(java.util.Arrays.asList("7"), cartGoods());
		// The trailing space of the passed goods_attr is gone in the stored order.
		assertEquals("黑色 L", ((List<Map>) lastOrder().get("goods")).get(0).get("goods_attr"));
	}

	@Test
	public void noAddressUntilOneIsChosen() throws Exception {
		login();
		add("3", "1", "");
		server.addresses.clear();
		CXHOrderActivity order = start(CXHOrderActivity.class, new Intent().putExtra("goods_ids", "3,"));
		assertEquals("很抱歉，您现在无可用收货地址，点击此处进行添编辑", text(order, R.id.addrss_con));
		// Without an address the name field is hidden and the address line carries the notice.
		assertEquals(View.GONE, order.findViewById(R.id.user_name).getVisibility());
		order.findViewById(R.id.commit_order).performClick();
		assertEquals("请先填写收货信息", ShadowToast.getTextOfLatestToast());
		// Commit is refused with a toast and starts nothing.
		assertNull(nextStarted(order));

		addBeijingAddress();
		// After the clear the added address is the list's only row, at position 0.
		chooseAddress(order, 0);
		assertEquals(View.VISIBLE, order.findViewById(R.id.user_name).getVisibility());
		assertEquals(View.VISIBLE, order.findViewById(R.id.user_phone).getVisibility());
		assertEquals("李四", text(order, R.id.user_name));
	}

	@Test
	public void myOrderSureSubmitsEveryCartRowWithPoints() throws Exception {
		login();
		// Goods 3 now costs 50 points besides its price, so the totals mix points and money.
		server.goods("3").put("exchange_integral", "50");
		add("3", "1", "");
		add("7", "1", "");
		// Without an address the screen opens and submits nothing.
		start(MyOrderSureActivity.class, new Intent().putExtra("orderRemark", ""));
		assertEquals(2, server.cart("80001").size());
		// The first address from the address service is wrapped in MyMap, the form the screen
		// expects in data_list.
		Map address = CkxTrans.getList("" + CkxTrans.getMap(CxhService.getInstance().newAddressList("80001")).get("data")).get(0);
		MyMap myMap = new MyMap();
		myMap.setMap(address);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderSureActivity.class)
				.putExtra("orderRemark", "").putExtra("data_list", myMap);
		MyOrderSureActivity sure = start(MyOrderSureActivity.class, intent);
		// Starting with an address submits every cart row, emptying the cart.
		assertTrue(server.cart("80001").isEmpty());
		Map<String, Object> o = lastOrder();
		assertEquals("订单编号：" + o.get("order_sn"), text(sure, R.id.order_num));
		String shown = texts(sure.getWindow().getDecorView());
		// Goods 3 shows 50.00 points plus 28.80 and goods 7 shows 139.00.
		assertTrue(shown, shown.contains("50.00积分+¥28.80") && shown.contains("¥139.00"));
		// 28.80 + 139.00 = 167.80, and the 50.00 points are carried as they are.
		assertEquals("50.00积分+¥167.80", text(sure, R.id.fukuan_money));
		assertEquals("总金额：50.00积分+¥167.80", text(sure, R.id.money));
		// Fields missing from a row must not render as the word null.
		assertFalse(shown.contains("null"));
		// A goods row without points still shows its price.
		Map row = new java.util.HashMap();
		row.put("goods_price", "28.8");
		row.put("img", "");
		// A row map without exchange_integral still shows its price as ¥28.80.
		View v = new MyorderGoodsAdapter(sure, java.util.Collections.singletonList(row)).getView(0, null, null);
		assertEquals("¥28.80", "" + ((TextView) v.findViewById(R.id.order_price)).getText());

		sure.findViewById(R.id.commit_order).performClick();
		assertEquals(PayActivity.class.getName(), nextStarted(sure).getComponent().getClassName());
	}
}
