/*
 * Drives the order detail screen the way a user reaches it: log in, open the order list on a tab,
 * tap the first row's goods block, then start the detail from the intent the list launched. The
 * shipped-order test checks the shown fields and the goods and review links. It then walks the
 * return dialog through an empty reason, a failed submit and an accepted one. The unpaid-order
 * test checks that logistics are hidden and that payment is handed on. Expected values come from
 * the shared server's order maps, which the screen's calls also change.
 */
package com.valnofen.change.cxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.valnofen.change.AppTestBase;
import com.valnofen.change.R;
import com.valnofen.change.util.Contant;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order detail (CXHOrderListDetailActivity) as a goods row of the order list opens it. */
public class OrderDetailTest extends AppTestBase {

	private CXHOrderListDetailActivity openFromList(int selTab) {
		login();
		// The list loads under the logged-in user, so login must come first; the tab decides which
		// order sits in row 0.
		CXHOrderListActivity list = start(CXHOrderListActivity.class, new Intent().putExtra("sel_tab", selTab));
		((ListView) list.findViewById(R.id.nolv_myorder)).getChildAt(0).findViewById(R.id.orderinfo_layout).performClick();
		// Replaying the intent the list itself started gives the detail exactly the extras the row
		// set.
		return start(CXHOrderListDetailActivity.class, nextStarted(list));
	}

	@Test
	public void shippedOrderShowsItsTrackingGoodsAndReturn() {
		CXHOrderListDetailActivity a = openFromList(2);
		// texts gathers every text under the window, so each check below is a substring test over
		// the whole screen.
		String shown = texts(a.getWindow().getDecorView());
		Map<String, Object> o = server.order("103");
		for (String s : new String[] { "已发货", "" + o.get("order_sn"), "下单时间：2024-03-01 15:20:00", "张三", "13800138000",
				"广东省 深圳市 南山区 科技园南路88号", "信息来源：顺丰速运", "运单编号：SF1234567890", "快件到达深圳转运中心",
				"2024-03-02 09:40:00", "顺丰速运已收取快件", "纯棉圆领T恤", "X2", "¥118.0", "¥0.00" }) {
			assertTrue(s, shown.contains(s));
		}

		a.findViewById(R.id.rela_all).performClick();
		Intent goods = nextStarted(a);
		assertEquals(CXHGoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		// Order 103's only goods has id 6; the goods link and the review link both carry it.
		assertEquals("6", goods.getStringExtra("goods_id"));
		a.findViewById(R.id.textView1).performClick();
		Intent review = nextStarted(a);
		assertEquals(MyOrderPLNewActivity.class.getName(), review.getComponent().getClassName());
		assertEquals("6", review.getStringExtra("goods_id"));
		assertEquals("103", review.getStringExtra("order_id"));

		Button ret = (Button) a.findViewById(R.id.btn_left);
		assertEquals("申请退单", ret.getText().toString());
		// A shipped order offers only the return button, on the left.
		assertEquals(View.GONE, a.findViewById(R.id.btn_right).getVisibility());
		ret.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.commit).performClick();
		// settle lets the background submit run before the toast is read; an empty reason must
		// stop before any server call, so the state is still shipped.
		settle();
		assertEquals("请您填写退货原因或者要求", ShadowToast.getTextOfLatestToast());
		assertEquals("shipped", o.get("state"));
		((EditText) d.findViewById(R.id.edit_msg_al)).setText("尺码不合适");
		// Nothing listens on port 1 of the loopback address, so this submit fails; the URL is
		// restored before the same dialog is submitted again.
		Contant.SERVER_URL = "http://127.0.0.1:1/";
		d.findViewById(R.id.commit).performClick();
		settle();
		assertEquals("您的退单申请提交失败", ShadowToast.getTextOfLatestToast());
		Contant.SERVER_URL = server.url();
		d.findViewById(R.id.commit).performClick();
		settle();
		assertEquals("returned", o.get("state"));
		assertEquals("尺码不合适", o.get("return_reason"));
		// An accepted return closes the detail as well as updating the order.
		assertTrue(a.isFinishing());
	}

	@Test
	public void unpaidOrderOffersPayment() {
		CXHOrderListDetailActivity a = openFromList(1);
		// An unpaid order has no logistics block and no left button.
		assertEquals(View.GONE, a.findViewById(R.id.logistic_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btn_left).getVisibility());
		a.findViewById(R.id.btn_right).performClick();
		Intent pay = nextStarted(a);
		assertEquals(PayUtilActivity.class.getName(), pay.getComponent().getClassName());
		// The detail passes order_id as an int and the amount unformatted as "67.6", unlike the
		// list's "67.60".
		assertEquals(101, pay.getIntExtra("order_id", 0));
		assertEquals("67.6", pay.getStringExtra("order_amount"));
		assertEquals("" + server.order("101").get("order_sn"), pay.getStringExtra("order_sn"));
		assertTrue(a.isFinishing());
	}
}
