package com.valnofen.change.cxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valnofen.change.AppTestBase;
import com.valnofen.change.MainActivity;
import com.valnofen.change.R;
import com.valnofen.change.cxh.service.CxhService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The cart tab and the goods detail's cart: grouping, checks, + and -, delete, total, 结算, the empty cart. */
public class CartTest extends AppTestBase {

	/** Puts goods into the cart the way the goods detail does; rec_ids 9, 10, 11 in this order. */
	private void add(String... goodsIds) throws Exception {
		Map user = server.user("13800138000");
		for (String id : goodsIds)
			CxhService.getInstance().new_cxh_cart_add("" + user.get("aigo_id"), "" + user.get("session_id"), id, "1", "");
	}

	/** The nearest ancestor of the view showing text that holds a view with the id. */
	private static View rowOf(Activity a, String text, int id) {
		View v = find(a.getWindow().getDecorView(), text);
		while (v.findViewById(id) == null)
			v = (View) v.getParent();
		return v;
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals("" + ((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	private static void tap(View v) {
		v.setPressed(true);
		v.performClick();
		v.setPressed(false);
		settle();
	}

	private static String total(Activity a) {
		return "" + ((TextView) a.findViewById(R.id.money)).getText();
	}

	private static String number(Activity a, String goods) {
		return "" + ((TextView) rowOf(a, goods, R.id.goods_num).findViewById(R.id.goods_num)).getText();
	}

	private String numberOnServer(String recId) {
		for (Map<String, Object> r : server.cart("80001"))
			if (recId.equals(r.get("rec_id")))
				return "" + r.get("goods_number");
		return null;
	}

	/** Runs the cart on a screen: the three-row cart (7 of dealer 3; 1 and 3 of dealer 2). */
	private void cartWorks(Activity cart) throws Exception {
		String shown = texts(cart.getWindow().getDecorView());
		assertTrue(shown, shown.indexOf("潮流服饰馆") < shown.indexOf("商务长袖衬衫")
				&& shown.indexOf("商务长袖衬衫") < shown.indexOf("绿源食品专营店")
				&& shown.indexOf("绿源食品专营店") < shown.indexOf("云南野生核桃 500g"));
		assertEquals("总金额 ¥207.70", total(cart));

		tap(rowOf(cart, "手工黄油曲奇", R.id.right_add).findViewById(R.id.right_add));
		tap(rowOf(cart, "手工黄油曲奇", R.id.right_add).findViewById(R.id.right_add));
		tap(rowOf(cart, "手工黄油曲奇", R.id.left_subtra).findViewById(R.id.left_subtra));
		assertEquals("2", number(cart, "手工黄油曲奇"));
		assertEquals("总金额 ¥236.50", total(cart));
		tap(rowOf(cart, "商务长袖衬衫", R.id.left_subtra).findViewById(R.id.left_subtra));
		assertEquals("1", number(cart, "商务长袖衬衫"));

		// A dealer box redraws the rows: the numbers stay, the total follows the checks.
		CheckBox dealer2 = (CheckBox) rowOf(cart, "绿源食品专营店", R.id.check_all_car).findViewById(R.id.check_all_car);
		tap(dealer2);
		assertEquals("总金额 ¥139.00", total(cart));
		assertEquals("2", number(cart, "手工黄油曲奇"));
		tap(rowOf(cart, "绿源食品专营店", R.id.check_all_car).findViewById(R.id.check_all_car));
		assertEquals("总金额 ¥236.50", total(cart));
		tap(rowOf(cart, "商务长袖衬衫", R.id.check_car).findViewById(R.id.check_car));
		assertEquals("总金额 ¥97.50", total(cart));

		// Delete the first goods of dealer 2 after the dialog; the rows after it keep their numbers and checks.
		rowOf(cart, "云南野生核桃 500g", R.id.update_shop_car).findViewById(R.id.update_shop_car).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除这个商品吗", "" + ((TextView) dialog.findViewById(R.id.dialog_title)).getText());
		dialog.findViewById(R.id.btn_left).performClick();
		settle();
		assertEquals(2, server.cart("80001").size());
		assertEquals("总金额 ¥57.60", total(cart));
		tap(rowOf(cart, "手工黄油曲奇", R.id.right_add).findViewById(R.id.right_add));
		assertEquals("总金额 ¥86.40", total(cart));

		// 结算 sends the numbers in rec_id text order ("9" before "11") and opens the order with the checked goods.
		cart.findViewById(R.id.commit_order).performClick();
		settle();
		assertEquals("1", numberOnServer("9"));
		assertEquals("3", numberOnServer("11"));
		Intent order = nextStarted(cart);
		assertEquals(CXHOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("3,", order.getStringExtra("goods_ids"));

		// No goods checked any more shows a zero total: the last one unchecked, the only checked one deleted.
		tap(rowOf(cart, "手工黄油曲奇", R.id.check_car).findViewById(R.id.check_car));
		assertEquals("总金额 ¥0.00", total(cart));
		tap(rowOf(cart, "商务长袖衬衫", R.id.check_car).findViewById(R.id.check_car));
		assertEquals("总金额 ¥139.00", total(cart));
		rowOf(cart, "商务长袖衬衫", R.id.update_shop_car).findViewById(R.id.update_shop_car).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		settle();
		assertEquals("总金额 ¥0.00", total(cart));
	}

	@Test
	public void cartTab() throws Exception {
		login();
		add("7", "1", "3");
		cartWorks(start(CXHHomeShopCarListActivity.class, new Intent()));
	}

	@Test
	public void cartFromGoodsDetail() throws Exception {
		login();
		add("7", "1", "3");
		cartWorks(start(CXHShopCarListActivity.class, new Intent()));
	}

	@Test
	public void sameCartUnderAnotherName() throws Exception {
		login();
		add("7", "1", "3");
		cartWorks(start(CXHFinalShopCarListActivity.class, new Intent()));
	}

	@Test
	public void backLeavesCartThatDidNotLoad() {
		// Nobody is logged in, so the load fails; back still closes each cart screen.
		for (Class<? extends Activity> c : Arrays.asList(CXHShopCarListActivity.class, CXHFinalShopCarListActivity.class,
				CXHHomeShopCarListActivity.class)) {
			Activity cart = start(c, new Intent());
			cart.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			cart.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(c.getSimpleName(), cart.isFinishing());
		}
	}

	@Test
	public void aDealerBoxIsCheckedOnlyWhenAllItsGoodsAre() throws Exception {
		login();
		add("1", "2", "3");
		for (Class<? extends Activity> c : Arrays.asList(CXHShopCarListActivity.class, CXHFinalShopCarListActivity.class,
				CXHHomeShopCarListActivity.class)) {
			Activity cart = start(c, new Intent());
			tap(rowOf(cart, "手工黄油曲奇", R.id.check_car).findViewById(R.id.check_car));
			View dealer = rowOf(cart, "绿源食品专营店", R.id.check_all_car).findViewById(R.id.check_all_car);
			assertFalse(c.getSimpleName(), ((CheckBox) dealer).isChecked());
		}
	}

	@Test
	public void emptyCartGoesShopping() throws Exception {
		login();
		MainActivity main = start(MainActivity.class, new Intent());
		tab(main, 2).performClick();
		settle();
		Activity cart = main.getLocalActivityManager().getActivity("2");
		// Robolectric's shadow answers getParent() from its own field, which LocalActivityManager does not set.
		shadowOf(cart).setParent(main);
		assertEquals(View.VISIBLE, cart.findViewById(R.id.rela_null).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.bottom_layout).getVisibility());
		cart.findViewById(R.id.myshoppingcartgo).performClick();
		settle();
		assertTrue(tab(main, 0).isSelected());
		assertEquals(View.GONE, cart.getWindow().getDecorView().getVisibility());

		CXHShopCarListActivity detailCart = start(CXHShopCarListActivity.class, new Intent());
		assertEquals(View.VISIBLE, detailCart.findViewById(R.id.rela_null).getVisibility());
		detailCart.findViewById(R.id.myshoppingcartgo).performClick();
		Intent home = nextStarted(detailCart);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(1, home.getIntExtra("isGo", 0));
	}
}
