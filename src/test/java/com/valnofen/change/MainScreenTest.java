/*
 * Tests the main screen. Its tabs are child activities held by the LocalActivityManager under the
 * ids "0" to "3". The home tab's ads load asynchronously from the server, so the test waits before
 * reading them. Tab clicks are checked both logged out and logged in, and logged in they also push
 * the cart quantities to the server.
 */
package com.valnofen.change;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.valnofen.change.cxh.CXHCatgDetailActivity;
import com.valnofen.change.cxh.CXHGoodsDetailActivity;
import com.valnofen.change.cxh.CXHGoodsListActivity;
import com.valnofen.change.cxh.service.CxhService;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The main screen: the home tab's ads and entries, and the tab bar with and without a login. */
public class MainScreenTest extends AppTestBase {

	@Test
	public void homeTabShowsTheAdsAndOpensSearchAndCategories() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		// The home tab is the child activity registered under id "0".
		final Activity home = main.getLocalActivityManager().getActivity("0");
		final List<Map> scroll = (List<Map>) server.ads.get("pic_scroll");
		final List<Map> middle = (List<Map>) server.ads.get("pic_middle");
		// The banner ViewPager is only added once the ad reply arrives, so the test polls until
		// the container has a child. The pager then holds one page for each scroll ad.
		await(() -> ((ViewGroup) home.findViewById(R.id.headviewpager)).getChildCount() > 0);
		ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.headviewpager)).getChildAt(0);
		assertEquals(scroll.size(), banner.getAdapter().getCount());
		String shown = texts(home.getWindow().getDecorView());
		for (Map ad : middle)
			assertTrue(shown.contains("" + ad.get("ad_name")));

		// The first bottom ad opens the goods detail for that ad's goods_id.
		home.findViewById(R.id.img_ad1).performClick();
		Intent bottom = nextStarted(home);
		assertEquals(CXHGoodsDetailActivity.class.getName(), bottom.getComponent().getClassName());
		assertEquals(((List<Map>) server.ads.get("pic_bottom")).get(0).get("goods_id"), bottom.getStringExtra("goods_id"));

		EditText search = (EditText) home.findViewById(R.id.search_input_et);
		// Spaces are removed from the search text, so " 核 桃" is sent as "核桃", and a keyword search
		// is sent with type "2".
		search.setText(" 核 桃");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent list = nextStarted(home);
		assertEquals(CXHGoodsListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("核桃", list.getStringExtra("cat_name"));
		assertEquals("2", list.getStringExtra("type"));

		home.findViewById(R.id.tv_cxh_home_kind).performClick();
		assertEquals(CXHCatgDetailActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	@Test
	public void aTabTappedLoggedOutOpensTheLoginAndStaysHome() {
		MainActivity main = start(MainActivity.class, new Intent());
		// Tapping the me tab while logged out opens the login screen. The tab bar stays on home,
		// with id "0" current and tab 0 selected.
		tab(main, 3).performClick();
		settle();
		assertEquals(NewLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertEquals("0", main.getLocalActivityManager().getCurrentId());
		assertTrue(tab(main, 0).isSelected());
	}

	@Test
	public void loggedInTheTabSwitchesAndTheCartNumbersAreSent() throws Exception {
		login();
		Map user = server.user("13800138000");
		// A quantity of 2 is put in the cart on the server before the screen starts, so the cart
		// tab shows it.
		CxhService.getInstance().new_cxh_cart_add("" + user.get("aigo_id"), "" + user.get("session_id"), "1", "2", "");
		MainActivity main = start(MainActivity.class, new Intent());
		tab(main, 2).performClick();
		settle();
		assertEquals("2", main.getLocalActivityManager().getCurrentId());

		final Map row = server.cart("" + user.get("aigo_id")).get(0);
		// The server row is changed to 5 behind the app's back. Leaving the cart tab must send the
		// app's own count, which sets the row back to "2".
		row.put("goods_number", "5");
		tab(main, 0).performClick();
		await(() -> "2".equals(row.get("goods_number")));
		assertEquals("2", row.get("goods_number"));
		assertEquals("0", main.getLocalActivityManager().getCurrentId());
	}
}
