/*
 * Covers the order list screen: tab filtering, view recycling, paging, the error and empty views,
 * and the row actions (pay, delete, confirm receipt, return, logistics). Each test logs in and
 * opens the list on a sel_tab value, then taps views and calls settle so background loads and
 * submits finish before checking. The server's order maps are both the fixture and the outcome.
 * Tests read them through sn and state, and some change them mid-test to steer what the server
 * answers. confirm bundles the usual tap, dialog commit and settle.
 */
package com.valnofen.change.cxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnofen.change.AppTestBase;
import com.valnofen.change.MainActivity;
import com.valnofen.change.R;
import com.valnofen.change.cxh.adapter.CXHOrderItemAdapter;
import com.valnofen.change.util.Contant;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order list (CXHOrderListActivity) as the me tab opens it: tabs, paging, empty and error views, row actions. */
public class OrderListTest extends AppTestBase {

	private CXHOrderListActivity open(int selTab) {
		login();
		// Login must run first because the list loads the logged-in user's orders when it starts.
		return start(CXHOrderListActivity.class, new Intent().putExtra("sel_tab", selTab));
	}

	private static ListView list(CXHOrderListActivity a) {
		return (ListView) a.findViewById(R.id.nolv_myorder);
	}

	/** The orders the list holds, footer left out. */
	private static int rows(CXHOrderListActivity a) {
		// The load-more footer is an adapter item too, so it is subtracted to count orders.
		return list(a).getCount() - list(a).getFooterViewsCount();
	}

	private static View firstRow(CXHOrderListActivity a, int id) {
		// getChildAt counts laid-out views, so this is the first visible row, not adapter position
		// 0 after a scroll.
		return list(a).getChildAt(0).findViewById(id);
	}

	private String sn(String orderId) {
		return "" + server.order(orderId).get("order_sn");
	}

	private String state(String orderId) {
		return "" + server.order(orderId).get("state");
	}

	/** Opens the row's action and confirms its dialog. */
	private static void confirm(CXHOrderListActivity a, int button) {
		firstRow(a, button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.commit).performClick();
		// Without settle the server call would still be pending and the toast and order state
		// unchanged.
		settle();
	}

	@Test
	public void eachTabShowsTheOrdersOfItsStateOnly() {
		CXHOrderListActivity a = open(0);
		// Tab 0 lists all five seeded orders, returned order 105 included.
		assertEquals(5, rows(a));
		String all = texts(list(a));
		assertTrue(all.contains(sn("105")) && all.contains("已退单"));
		View received = list(a).getChildAt(1);
		assertTrue(texts(received).contains(sn("104")) && texts(received).contains("已确认收货"));
		// That row's view, reused by the list for the unpaid order, no longer says so.
		View reused = list(a).getAdapter().getView(4, received, list(a));
		assertTrue(texts(reused).contains(sn("101")) && !texts(reused).contains("已确认收货"));

		// A goods without a price shows none, also in a goods row last bound to a priced one.
		((List<Map<String, Object>>) server.order("104").get("goods")).get(0).put("goods_price", "0");
		// A tap on another tab before the last one answers: only the new tab's order shows.
		a.findViewById(R.id.radioButton1).performClick();
		a.findViewById(R.id.radioButton2).performClick();
		// radioButton1's load is still pending when radioButton2 is tapped; one row showing 102
		// proves the late answer did not add to or replace the new tab.
		settle();
		assertEquals(1, rows(a));
		assertTrue(texts(list(a)).contains(sn("102")));
		// radioButton1 to radioButton4 each hold exactly one order, 101 to 104 in that order.
		int[] buttons = { R.id.radioButton1, R.id.radioButton2, R.id.radioButton3, R.id.radioButton4 };
		String[] ids = { "101", "102", "103", "104" };
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			settle();
			assertEquals(1, rows(a));
			assertTrue(texts(list(a)).contains(sn(ids[i])));
		}
		// After the loop the list shows order 104, whose goods price was set to "0" above; the
		// status text of that row is empty.
		assertEquals("", ((TextView) firstRow(a, R.id.orderinfo_status)).getText().toString());
		// A goods row without its statuses still shows its price.
		Map<String, Object> goods = new HashMap<String, Object>();
		goods.put("goods_price", "12.5");
		// Built straight from one goods map with no status fields, so a null status must not stop
		// the price from showing.
		View row = new CXHOrderItemAdapter(1, a, Collections.<Map>singletonList(goods), goods).getView(0, null, null);
		assertTrue(texts(row).contains("12.5"));

		// Tab 5 hides the tab bar, shows its own title and lists only the returned order 105.
		CXHOrderListActivity back = open(5);
		assertEquals(View.GONE, back.findViewById(R.id.linear_top).getVisibility());
		assertEquals(1, rows(back));
		assertTrue(texts(back.getWindow().getDecorView()).contains("退款/售后"));
		assertTrue(texts(list(back)).contains(sn("105")));
	}

	@Test
	public void theNextPageLoadsAtTheEndOfTheList() {
		Map<String, Object> unpaid = server.order("101");
		// Fifteen copies of unpaid order 101 with new ids and numbers make 16 unpaid orders.
		for (int i = 0; i < 15; i++) {
			Map<String, Object> o = new HashMap<String, Object>(unpaid);
			o.put("order_id", "" + (200 + i));
			o.put("order_sn", "S" + (200 + i));
			server.orders.add(o);
		}
		CXHOrderListActivity a = open(1);
		assertEquals(15, rows(a));
		// The first page holds 15 of the 16, so the footer shows that more can load.
		assertEquals(1, list(a).getFooterViewsCount());
		list(a).setSelection(14);
		settle();
		// Selecting the last loaded row and scrolling one list height reaches the end, which asks
		// for the next page.
		list(a).scrollListBy(list(a).getHeight());
		settle();
		assertEquals(16, rows(a));
		// With all 16 loaded the footer is removed, so no further page is requested.
		assertEquals(0, list(a).getFooterViewsCount());
	}

	@Test
	public void errorViewRetriesAndEmptyNoticeLeadsToTheMainScreen() {
		// An unreachable server makes the first load fail and show the error view.
		Contant.SERVER_URL = "http://127.0.0.1:1/";
		CXHOrderListActivity a = open(1);
		View error = a.findViewById(R.id.layout_null);
		assertEquals(View.VISIBLE, error.getVisibility());
		Contant.SERVER_URL = server.url();
		// The error view doubles as a retry button; with the URL restored, the tap reloads and
		// hides it.
		error.performClick();
		settle();
		assertEquals(View.GONE, error.getVisibility());
		assertTrue(texts(list(a)).contains(sn("101")));

		// An empty order store makes the all tab show the empty notice, whose button leads to the
		// main screen.
		server.orders.clear();
		a.findViewById(R.id.radioButton0).performClick();
		settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_loadnodata).getVisibility());
		a.findViewById(R.id.myshoppingcartgo).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void payOpensThePaymentScreen() {
		CXHOrderListActivity a = open(1);
		firstRow(a, R.id.tv_myorders_ljzf).performClick();
		Intent pay = nextStarted(a);
		assertEquals(PayUtilActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(101, pay.getIntExtra("order_id", 0));
		assertEquals(sn("101"), pay.getStringExtra("order_sn"));
		// The list formats the amount to two places and passes sel 2, then closes itself.
		assertEquals("67.60", pay.getStringExtra("order_amount"));
		assertEquals(2, pay.getIntExtra("sel", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void deleteAnUnpaidOrderButNotAPaidOne() {
		CXHOrderListActivity a = open(1);
		assertEquals(View.VISIBLE, firstRow(a, R.id.tv_myorders_delsn).getVisibility());
		// Paid meanwhile: the server refuses and the order stays.
		server.order("101").put("state", "paid");
		// The server rejects the delete once the order is paid, and the list shows the failure
		// toast.
		confirm(a, R.id.tv_myorders_delsn);
		assertEquals("您的订单删除失败", ShadowToast.getTextOfLatestToast());
		assertEquals("paid", state("101"));

		server.order("101").put("state", "unpaid");
		confirm(a, R.id.tv_myorders_delsn);
		assertEquals("您的订单删除成功", ShadowToast.getTextOfLatestToast());
		// A null lookup means the server dropped the order; with it gone the unpaid tab shows the
		// empty notice.
		assertEquals(null, server.order("101"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_loadnodata).getVisibility());

		a.findViewById(R.id.radioButton2).performClick();
		settle();
		// The order on radioButton2's tab is paid, and a paid row hides its delete action.
		assertEquals(View.GONE, firstRow(a, R.id.tv_myorders_delsn).getVisibility());
	}

	@Test
	public void confirmReceiptMovesTheOrderToAwaitingReview() {
		CXHOrderListActivity a = open(2);
		confirm(a, R.id.tv_myorders_qrsh);
		assertEquals("received", state("103"));
		// Receipt takes 103 out of the shipped tab, leaving it empty.
		assertEquals(0, rows(a));
		a.findViewById(R.id.radioButton4).performClick();
		settle();
		list(a).setSelection(1);
		settle();
		// After setSelection(1) the first visible child is position 1, where the newly received
		// 103 sits.
		assertTrue(texts(list(a).getChildAt(0)).contains(sn("103")));
		firstRow(a, R.id.tv_myorders_jjpj).performClick();
		Intent review = nextStarted(a);
		assertEquals(MyOrderPLNewActivity.class.getName(), review.getComponent().getClassName());
		assertEquals("103", review.getStringExtra("order_id"));
		// The review screen gets both the order id and its goods id, 6.
		assertEquals("6", review.getStringExtra("goods_id"));
	}

	@Test
	public void returnNeedsAReasonAndTakesARefundTarget() {
		CXHOrderListActivity a = open(4);
		firstRow(a, R.id.tv_myorders_sqtd).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.commit).performClick();
		settle();
		assertEquals("请您填写退货原因或者要求", ShadowToast.getTextOfLatestToast());
		// With no reason the dialog does not submit, so 102 stays paid.
		assertEquals("paid", state("102"));

		((EditText) d.findViewById(R.id.edit_msg_al)).setText("不想要了");
		// This radio choice is saved on the server as to_account "1", with the account text as
		// return_info.
		d.findViewById(R.id.radioFemale).performClick();
		((EditText) d.findViewById(R.id.edit_msg_acount)).setText("6222000011112222");
		// Port 1 refuses the connection so the first submit fails; the second reaches the restored
		// server.
		Contant.SERVER_URL = "http://127.0.0.1:1/";
		d.findViewById(R.id.commit).performClick();
		settle();
		assertEquals("您的退单申请提交失败", ShadowToast.getTextOfLatestToast());
		Contant.SERVER_URL = server.url();
		d.findViewById(R.id.commit).performClick();
		settle();
		Map<String, Object> o = server.order("102");
		assertEquals("returned", o.get("state"));
		assertEquals("不想要了", o.get("return_reason"));
		assertEquals("1", o.get("to_account"));
		assertEquals("6222000011112222", o.get("return_info"));
		// Once returned, 102 leaves the tab it was listed on.
		assertEquals(0, rows(a));
	}

	@Test
	public void logisticsDialogShowsWaybillAndSource() {
		CXHOrderListActivity a = open(2);
		firstRow(a, R.id.tv_myorders_ckwl).performClick();
		// The logistics dialog's own window is read, not the list's.
		String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(shown.contains("运单编号：SF1234567890"));
		assertTrue(shown.contains("信息来源：顺丰速运"));
	}
}
