/*
 * Tests the goods detail screen against the stub server. It covers the screen's pages (description
 * web view, reviews with their filters), attribute choices and the price they produce, quantity
 * limits, the cart, buying, the favourite, the header menu, sharing and the notice for hidden
 * goods. Tests open the screen with a goods_id and tap views by id through click(). They check the
 * shown text, toasts, the intents the screen starts, and the server's cart and favourites. Some
 * tests change the server's goods maps before opening the screen, and the last test checks that
 * the guarded actions open the login when nobody is logged in.
 */
package com.valnofen.change.cxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnofen.change.AppTestBase;
import com.valnofen.change.MainActivity;
import com.valnofen.change.NewLoginActivity;
import com.valnofen.change.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The goods detail screen: its pages, attributes and prices, quantity, cart, buying, favourite, menu and share. */
public class GoodsDetailTest extends AppTestBase {

	private CXHGoodsDetailActivity open(String goodsId) {
		Intent intent = new Intent();
		intent.putExtra("goods_id", goodsId);
		return start(CXHGoodsDetailActivity.class, intent);
	}

	/**
	 * All taps happen first and settle() runs only once, after the last one.
	 */
	private static void click(Activity a, int id, int times) {
		for (int i = 0; i < times; i++) {
			a.findViewById(id).performClick();
		}
		settle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Draws frames until the pager's page scroll has finished, as a device does. */
	private static void finishScroll(Activity a) {
		// Bitmap.createBitmap rejects a zero width or height, so the decor view must already be
		// laid out; each draw pass lets child views such as the pager compute their scroll.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View d = a.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888));
		d.draw(canvas);
		d.draw(canvas);
		settle();
	}

	private Map<String, Object> attrValue(String goodsId, int group, int value) {
		// Returns the map held in the server's goods data at attr_list[group].attr_value[value],
		// so a test can change a value before opening the screen.
		Map<String, Object> g = (Map<String, Object>) ((List<?>) server.goods(goodsId).get("attr_list")).get(group);
		return (Map<String, Object>) ((List<?>) g.get("attr_value")).get(value);
	}

	private static void assertOpens(Class<?> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void showsTheGoodsItsDescriptionAndItsReviews() throws Exception {
		CXHGoodsDetailActivity a = open("1");
		String shown = texts(a.getWindow().getDecorView());
		// Name, sale price and market price appear in this order.
		assertTrue(shown.contains("云南野生核桃 500g\n¥39.9\n¥59.00"));
		assertTrue(shown.contains("库存：200件") && shown.contains("绿源食品专营店") && shown.contains("全部商品（4）"));

		click(a, R.id.excinfo_tv_info, 1);
		// The description tab loads the goods HTML into the web view; the last loaded data is read
		// from Robolectric's WebView shadow.
		String html = shadowOf((WebView) a.findViewById(R.id.detailinfo_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("皮薄肉厚"));

		click(a, R.id.excinfo_tv_circle, 1);
		assertEquals("评价(2)", text(a, R.id.excinfo_tv_circle));
		ListView reviews = (ListView) a.findViewById(R.id.comment_list);
		assertTrue(texts(reviews).contains("李**") && texts(reviews).contains("王**"));
		// my_ly narrows the reviews to one, and my_col brings both back.
		click(a, R.id.my_ly, 1);
		assertEquals(1, reviews.getAdapter().getCount());
		assertTrue(texts(reviews).contains("核桃很新鲜"));
		click(a, R.id.my_col, 1);
		assertEquals(2, reviews.getAdapter().getCount());
	}

	@Test
	public void priceIsGoodsPricePlusTheChosenAttributesAndReachesTheOrderScreen() throws Exception {
		login();
		// the default size carries a price of its own, so the shown price differs from goods_price
		attrValue("6", 1, 0).put("attr_price", "2.00");
		// an id that is the start of the chosen 101 is not chosen
		attrValue("6", 1, 1).put("goods_attr_id", "10");
		CXHGoodsDetailActivity a = open("6");
		// ¥61.0 is the goods price plus the prices of the chosen attributes; the second opening
		// below picks the attribute views 102 and 105 and reaches ¥64.0, three more.
		assertEquals("¥61.0", text(a, R.id.goods_price));
		click(a, R.id.btn_buy, 1);
		Intent order = nextStarted(a);
		assertOpens(CXHOrderActivity.class, order);
		assertEquals(1, order.getIntExtra("type", 0));
		// The order gets the price with one decimal, while the server's cart row stores two;
		// goods_attr is the chosen names, each followed by a space, and buying also finishes the
		// detail screen.
		assertEquals("61.0", order.getStringExtra("goods_price"));
		assertEquals("白色 M ", order.getStringExtra("goods_attr"));
		assertEquals("1", order.getStringExtra("goods_number"));
		assertEquals("61.00", server.cart("80001").get(0).get("goods_price"));
		assertTrue(a.isFinishing());

		a = open("6");
		// The attribute values are clickable views whose ids are their goods_attr_id values, 102
		// and 105 here.
		click(a, 102, 1);
		click(a, 105, 1);
		assertEquals("¥64.0", text(a, R.id.goods_price));
		click(a, R.id.btn_buy, 1);
		order = nextStarted(a);
		assertEquals("64.0", order.getStringExtra("goods_price"));
		assertEquals("黑色 XL ", order.getStringExtra("goods_attr"));
		// The second purchase becomes the cart's second row.
		assertEquals("64.00", server.cart("80001").get(1).get("goods_price"));
	}

	@Test
	public void quantityStaysBetweenOneAndTheStock() throws Exception {
		CXHGoodsDetailActivity a = open("5");
		// Seven taps each way: the number stops at 5 going up and at 1 going down, so goods 5
		// allows at most five.
		click(a, R.id.right_add, 7);
		assertEquals("5", text(a, R.id.goods_num));
		click(a, R.id.left_subtra, 7);
		assertEquals("1", text(a, R.id.goods_num));
	}

	@Test
	public void addToCartFromTheReviewsPageCountsTheCartInTheBadge() throws Exception {
		login();
		CXHGoodsDetailActivity a = open("6");
		// The cart badge is the second child of the header's left group.
		View badge = ((ViewGroup) a.findViewById(R.id.linear_header_left).getParent()).getChildAt(1);
		click(a, R.id.right_add, 1);
		click(a, R.id.excinfo_tv_circle, 1);
		// Switches to the reviews page and lets its scroll finish before adding, so the add runs
		// from that page.
		finishScroll(a);
		click(a, R.id.btn_addtocar, 1);
		assertEquals("商品已加入购物车", ShadowToast.getTextOfLatestToast());
		Map<String, Object> row = server.cart("80001").get(0);
		// The default attribute ids 101 and 103 reach the server joined by a comma, with the
		// number 2 from the one extra tap; the badge then shows 2.
		assertEquals("101,103", row.get("goods_attr_ids"));
		assertEquals("2", row.get("goods_number"));
		assertEquals("2", ((TextView) badge).getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		click(a, R.id.header_title_left_img, 1);
		assertOpens(CXHShopCarListActivity.class, nextStarted(a));
	}

	@Test
	public void favouriteIsAddedThenRemovedBySecondTap() throws Exception {
		login();
		CXHGoodsDetailActivity a = open("1");
		click(a, R.id.collect_layout, 1);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.findViewById(R.id.collect_icon).isSelected());
		// The server starts with one favourite; the first tap adds one and the second tap removes
		// it.
		assertEquals(2, server.favourites.size());
		click(a, R.id.collect_layout, 1);
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(a.findViewById(R.id.collect_icon).isSelected());
		assertEquals(1, server.favourites.size());
	}

	@Test
	public void opensTheDealersPageAndAllItsGoods() throws Exception {
		CXHGoodsDetailActivity a = open("1");
		// Both the address row and the phone row lead to dealer 2 of goods 1: the first to its
		// shop page, the second to its goods list.
		click(a, R.id.liear_exc_point_address, 1);
		Intent shop = nextStarted(a);
		assertOpens(CXHShopDetailActivity.class, shop);
		assertEquals("2", shop.getStringExtra("dealer_id"));
		click(a, R.id.liear_exc_point_phone, 1);
		Intent list = nextStarted(a);
		assertOpens(CXHGoodsListActivity.class, list);
		assertEquals("2", list.getStringExtra("dealer_id"));
	}

	private static void menu(Activity a, int row) {
		click(a, R.id.header_title_right_img, 1);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView rows = (ListView) popup.getContentView().findViewById(R.id.s_lv);
		rows.getChildAt(row).performClick();
		settle();
		// Each menu row closes the popup once it is tapped.
		assertFalse(popup.isShowing());
	}

	@Test
	public void menuOpensHomeAndSearchAndRefreshes() throws Exception {
		CXHGoodsDetailActivity a = open("1");
		menu(a, 1);
		assertOpens(SearchActivity.class, nextStarted(a));

		// The quantity is raised to 3 and the description page is shown before the server's name
		// and description change; menu row 2 reloads both and puts the quantity back to 1.
		click(a, R.id.right_add, 2);
		click(a, R.id.excinfo_tv_info, 1);
		server.goods("1").put("goods_name", "云南野生核桃 1kg");
		server.goods("1").put("goods_desc", "<p>新果上市</p>");
		menu(a, 2);
		assertEquals("云南野生核桃 1kg", text(a, R.id.gh_txt_goodname));
		assertTrue(shadowOf((WebView) a.findViewById(R.id.detailinfo_webview)).getLastLoadDataWithBaseURL().data.contains("新果上市"));
		assertEquals("1", text(a, R.id.goods_num));

		// Row 0 opens the main screen and finishes the detail screen.
		menu(a, 0);
		assertOpens(MainActivity.class, nextStarted(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void shareOpensTheChooserAndConsultShowsItsNotice() throws Exception {
		login();
		CXHGoodsDetailActivity a = open("1");
		click(a, R.id.share_layout, 1);
		Intent chooser = nextStarted(a);
		// Share wraps an ACTION_SEND intent carrying the goods name in a chooser.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("云南野生核桃 500g"));

		click(a, R.id.zixun_layout, 1);
		assertEquals("暂未开放，敬请期待", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hiddenGoodsShowsItsNoticeAndCloses() throws Exception {
		CXHGoodsDetailActivity a = open("13");
		// Goods 13 makes the screen show a notice dialog on opening, and its commit button closes
		// the screen.
		View notice = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content_msg);
		assertEquals("该商品已下架", ((TextView) notice).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.commit).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void loggedOutCartFavouriteShareAndBuyingOpenTheLogin() throws Exception {
		CXHGoodsDetailActivity a = open("1");
		// Each of these buttons opens the login; none of them changes the server's cart or its one
		// favourite.
		int[] ids = { R.id.header_title_left_img, R.id.collect_layout, R.id.share_layout, R.id.btn_addtocar, R.id.btn_buy };
		for (int id : ids) {
			click(a, id, 1);
			assertOpens(NewLoginActivity.class, nextStarted(a));
		}
		assertTrue(server.cart("80001").isEmpty());
		assertEquals(1, server.favourites.size());
	}
}
