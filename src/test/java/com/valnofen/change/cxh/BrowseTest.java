/*
 * Exercises the browsing screens against the stub server. It covers the category tab with its
 * title list, content list and keyword search, the goods list for a dealer, a shop page and its
 * three sorted lists, and a topic page. It also checks the failure toasts shown when data is
 * missing. Each test starts a screen, reads its visible text through texts(), taps a row or
 * button, and starts the next screen from the intent the tap produced, checking its extras on the
 * way. The last test calls three row adapters directly to check that a reused row view is reset.
 */
package com.valnofen.change.cxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnofen.change.AppTestBase;
import com.valnofen.change.NewLoginActivity;
import com.valnofen.change.R;
import com.valnofen.change.cxh.adapter.CXHGoodsAdapter;
import com.valnofen.change.cxh.adapter.CXHKindListAdapter;
import com.valnofen.change.cxh.adapter.ShopDetailAdapter;
import com.valnofen.change.util.CkxTrans;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Categories tab, goods list, shop and topic screens against the stub server. */
public class BrowseTest extends AppTestBase {

	/**
	 * Passes the laid-out child as the clicked view, so position must be a row currently on
	 * screen.
	 */
	private static void clickItem(AdapterView<?> list, int position) {
		list.performItemClick(list.getChildAt(position), position, 0);
	}

	private static String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	private static void assertOpens(Class<?> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void categoriesTabShowsThreeLevelsAndOpensTheGoodsList() throws Exception {
		CXHCatgDetailActivity a = start(CXHCatgDetailActivity.class, new Intent());
		// On start the screen shows the top categories followed, in order, by the first category's
		// children.
		assertTrue(shown(a).contains("食品饮料\n服装服饰\n家居数码\n休闲零食\n坚果炒货\n饼干糕点\n酒水茶饮"));

		((ListView) a.findViewById(R.id.cat_lv_title)).getChildAt(1).performClick();
		settle();
		ListView content = (ListView) a.findViewById(R.id.cat_lv_content);
		assertTrue(texts(content).startsWith("男装\nT恤\n衬衫\n女装"));

		// Item 0 of the grid in the first content row is the leaf category 211; its goods list
		// keeps the T-shirt and leaves out the shirt from the same parent.
		clickItem((AdapterView<?>) content.getChildAt(0).findViewById(R.id.cat_gv_info), 0);
		Intent leaf = nextStarted(a);
		assertOpens(CXHGoodsListActivity.class, leaf);
		assertEquals("211", leaf.getStringExtra("cat_id"));
		String list = shown(start(CXHGoodsListActivity.class, leaf));
		assertTrue(list.contains("纯棉圆领T恤") && !list.contains("商务长袖衬衫"));

		EditText search = (EditText) a.findViewById(R.id.search_input_et);
		search.setText("核 桃");
		// The search action starts the goods list with the typed words and the space removed, so
		// "核 桃" becomes "核桃"; the list then keeps only matching goods.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent byKeyword = nextStarted(a);
		assertEquals("核桃", byKeyword.getStringExtra("cat_name"));
		list = shown(start(CXHGoodsListActivity.class, byKeyword));
		assertTrue(list.contains("云南野生核桃 500g") && !list.contains("每日坚果"));
	}

	@Test
	public void goodsListRowsOpenTheDetailAndAddToTheCart() throws Exception {
		Intent byDealer = new Intent();
		byDealer.putExtra("dealer_id", "3");
		// Fourteen copies of goods.get(5) with the new ids 100 to 113 make the list long; the
		// count of 18 below includes them.
		for (int i = 0; i < 14; i++) {
			Map<String, Object> more = new HashMap<String, Object>(server.goods.get(5));
			more.put("goods_id", "" + (100 + i));
			server.goods.add(more);
		}
		CXHGoodsListActivity a = start(CXHGoodsListActivity.class, byDealer);
		ListView lv = (ListView) a.findViewById(R.id.lv_goods_list);
		assertEquals(18, lv.getAdapter().getCount());
		assertTrue(texts(lv).contains("法式碎花连衣裙") && !texts(lv).contains("核桃"));

		// Row 2 opens the detail of goods 8.
		clickItem(lv, 2);
		Intent detail = nextStarted(a);
		assertOpens(CXHGoodsDetailActivity.class, detail);
		assertEquals("8", detail.getStringExtra("goods_id"));

		View addButton = lv.getChildAt(2).findViewById(R.id.ll_today_dd_btn);
		// While logged out, the row's add button opens the login instead; after login() the same
		// button adds goods 8, and await waits until the server's cart holds that one row.
		addButton.performClick();
		assertOpens(NewLoginActivity.class, nextStarted(a));
		login();
		addButton.performClick();
		await(() -> server.cart("80001").size() == 1);
		assertEquals("8", server.cart("80001").get(0).get("goods_id"));
		assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shopShowsItsGoodsAndOpensAllNewAndPromotedLists() throws Exception {
		Intent toShop = new Intent();
		toShop.putExtra("dealer_id", "1");
		CXHShopDetailActivity a = start(CXHShopDetailActivity.class, toShop);
		assertTrue(shown(a).contains("诚信优品旗舰店"));
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.new_good_gv);
		assertEquals(5, grid.getAdapter().getCount());
		clickItem(grid, 1);
		assertEquals("10", nextStarted(a).getStringExtra("goods_id"));

		// Each of the three layouts opens the goods list for dealer 1 with its own sort code: all
		// goods 0, new goods 2, promoted goods 4.
		int[] ids = { R.id.all_goods_layout, R.id.new_goods_layout, R.id.cu_goods_layout };
		String[] sorts = { "0", "2", "4" };
		Intent[] lists = new Intent[3];
		for (int i = 0; i < 3; i++) {
			a.findViewById(ids[i]).performClick();
			lists[i] = nextStarted(a);
			assertOpens(CXHGoodsListActivity.class, lists[i]);
			assertEquals("1", lists[i].getStringExtra("dealer_id"));
			assertEquals(sorts[i], lists[i].getStringExtra("sort"));
		}
		ListView all = (ListView) start(CXHGoodsListActivity.class, lists[0]).findViewById(R.id.lv_goods_list);
		// The unsorted list matches the shop's five grid goods; the promoted list keeps only two
		// of them.
		assertEquals(5, all.getAdapter().getCount());
		ListView newest = (ListView) start(CXHGoodsListActivity.class, lists[1]).findViewById(R.id.lv_goods_list);
		assertTrue(texts(newest.getChildAt(0)).contains("明前西湖龙井"));
		ListView promoted = (ListView) start(CXHGoodsListActivity.class, lists[2]).findViewById(R.id.lv_goods_list);
		assertEquals(2, promoted.getAdapter().getCount());
		assertTrue(texts(promoted).contains("不锈钢炒锅") && !texts(promoted).contains("蓝牙无线耳机"));
	}

	@Test
	public void topicShowsHeaderTitleAndGoodsThatOpenTheirDetail() throws Exception {
		Intent toTopic = new Intent();
		toTopic.putExtra("ad_id", "5");
		TopicActivity a = start(TopicActivity.class, toTopic);
		ListView lv = (ListView) a.findViewById(R.id.new_goods_lv);
		// The topic header is the list's child 0, so goods rows start at child 1 and the count
		// minus one equals the number of the topic's goods_ids.
		assertEquals(1, lv.getHeaderViewsCount());
		assertTrue(lv.getChildAt(0).findViewById(R.id.sure_btn) != null);
		assertEquals("春季焕新专题", ((TextView) a.findViewById(R.id.topbar_title)).getText().toString());
		assertEquals(((List<?>) server.topics.get(0).get("goods_ids")).size(), lv.getCount() - 1);
		assertTrue(texts(lv.getChildAt(1)).contains("纯棉圆领T恤"));

		// Tapping the first goods row opens the detail of the topic's first goods id.
		lv.getChildAt(1).findViewById(R.id.recom_item_info_layout).performClick();
		Intent detail = nextStarted(a);
		assertOpens(CXHGoodsDetailActivity.class, detail);
		assertEquals("" + ((List<?>) server.topics.get(0).get("goods_ids")).get(0), detail.getStringExtra("goods_id"));
	}

	@Test
	public void anEmptyCategoryListAndAnUnknownTopicSayTheRequestFailed() throws Exception {
		// With no categories the category screen shows its failure toast; an ad_id with no topic
		// on the server gives the topic screen's own, differently worded toast.
		server.categories.clear();
		start(CXHCatgDetailActivity.class, new Intent());
		assertEquals("请求服务器失败", ShadowToast.getTextOfLatestToast());
		start(TopicActivity.class, new Intent().putExtra("ad_id", "999"));
		assertEquals("访问服务器失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recycledRowsDropThePreviousPictureAndPrice() throws Exception {
		// Row 0 has a picture and the price 9.9; row 1 has an empty picture and a zero price.
		List<Map> rows = CkxTrans.getList("[{img:'drawable://2130837667',ad_img:'drawable://2130837667',goods_price:'9.9'},"
				+ "{img:'',ad_img:'',goods_price:'0'}]");
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		BaseAdapter[] adapters = { new ShopDetailAdapter(ctx, rows), new CXHGoodsAdapter(ctx, rows) };
		int[] icons = { R.id.gv_icon, R.id.goods_china_icon };
		for (int i = 0; i < adapters.length; i++) {
			// Row 1 is drawn into the view made for row 0, as a scrolling list recycles it; the
			// icon must be back to the default small image, not row 0's picture.
			View row = adapters[i].getView(1, adapters[i].getView(0, null, null), null);
			ImageView icon = (ImageView) row.findViewById(icons[i]);
			assertEquals(R.drawable.img_small_default, shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		CXHKindListAdapter goodsRows = new CXHKindListAdapter(ctx, rows);
		View row = goodsRows.getView(1, goodsRows.getView(0, null, null), null);
		// The zero price of row 1 leaves the price field empty rather than keeping 9.9.
		assertEquals("", ((TextView) row.findViewById(R.id.today_dd_mpirce)).getText().toString());
	}
}
