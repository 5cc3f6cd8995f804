/*
 * Tests the me tab, the fourth child activity of the main screen, after storing a login. The tests
 * read the shown texts and BadgeViews, click the order shortcuts and check each Intent's sel_tab,
 * open the ledger and the settings screen, and confirm logout dialogs.
 */
package com.valnofen.change;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valnofen.change.customviews.BadgeView;
import com.valnofen.change.cxh.ASetActivity;
import com.valnofen.change.cxh.CXHGoodsDetailActivity;
import com.valnofen.change.cxh.CXHOrderListActivity;
import com.valnofen.change.cxh.IEMDetailActivity;
import com.valnofen.change.cxh.NewCXHCenterActivity;
import com.valnofen.change.cxh.NewChangePasswordActivity;
import com.valnofen.change.cxh.address.CollectAddressActivity;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.UserInfoContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The me tab: user, balance, order shortcuts with badges, ledger, settings, logout. */
public class MeTabTest extends AppTestBase {

	/**
	 * The controller is kept so that the logout test can deliver the returned Intent to this same
	 * main screen.
	 */
	private ActivityController<MainActivity> main;

	/** Logs in (with the name and mobile the login screen stores), starts the main screen, taps the me tab. */
	private Activity openMeTab() {
		login();
		UserInfoContext.setUserInfoForm(RuntimeEnvironment.getApplication(), UserInfoContext.USER_NAME, "张三");
		UserInfoContext.setUserInfoForm(RuntimeEnvironment.getApplication(), UserInfoContext.MOBILE, "13800138000");
		main = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		tab(main.get(), 3).performClick();
		settle();
		return main.get().getLocalActivityManager().getActivity("3");
	}

	/**
	 * Walks the whole view tree depth first and collects every BadgeView into the list it was
	 * given, so one list can gather badges from several screens.
	 */
	private static List<BadgeView> badges(View v, List<BadgeView> found) {
		if (v instanceof BadgeView)
			found.add((BadgeView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				badges(((ViewGroup) v).getChildAt(i), found);
		return found;
	}

	/**
	 * Clicks the positive button of the most recently shown dialog, which must still be open.
	 */
	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void meTabShowsUserBalanceAndOrderShortcuts() throws Exception {
		Activity me = openMeTab();
		assertTrue(me instanceof NewCXHCenterActivity);
		String shown = texts(me.getWindow().getDecorView());
		// The balance is shown with two decimals as "300.00".
		assertTrue(shown, shown.contains("张三\n13800138000\n我的诚信币：300.00"));
		assertEquals(server.user("13800138000").get("icon"), UserInfoContext.GetIcon(me));
		List<BadgeView> badges = badges(me.getWindow().getDecorView(), new ArrayList<BadgeView>());
		// The seeded orders give each of the five order states a count of 1, so all five badges
		// are visible and read "1".
		assertEquals(5, badges.size());
		for (BadgeView b : badges) {
			assertEquals(View.VISIBLE, b.getVisibility());
			assertEquals("1", b.getText().toString());
		}
		int[] ids = { R.id.rl_cxh_allorder, R.id.ll_cxh_dfk, R.id.ll_cxh_dfh, R.id.ll_cxh_dsh, R.id.ll_cxh_dpj, R.id.ll_cxh_tksh };
		// The sel_tab passed to the order list does not follow the shortcut order: the third and
		// fourth shortcuts map to tabs 4 and 2, and the sixth to tab 5.
		int[] tabs = { 0, 1, 4, 2, 3, 5 };
		for (int i = 0; i < ids.length; i++) {
			me.findViewById(ids[i]).performClick();
			Intent order = nextStarted(me);
			assertEquals(CXHOrderListActivity.class.getName(), order.getComponent().getClassName());
			assertEquals(tabs[i], order.getIntExtra("sel_tab", -1));
		}
	}

	@Test
	public void aZeroCountShowsNoBadge() throws Exception {
		// With no orders every count is zero. The goods detail screen adds a sixth badge, and all
		// six must be GONE instead of showing "0".
		server.orders.clear();
		Activity me = openMeTab();
		Intent goods = new Intent().putExtra("goods_id", "" + server.goods.get(0).get("goods_id"));
		Activity detail = start(CXHGoodsDetailActivity.class, goods);
		List<BadgeView> badges = badges(me.getWindow().getDecorView(), new ArrayList<BadgeView>());
		badges(detail.getWindow().getDecorView(), badges);
		assertEquals(6, badges.size());
		for (BadgeView b : badges)
			assertEquals(View.GONE, b.getVisibility());
	}

	@Test
	public void ledgerShowsBalanceAndChanges() throws Exception {
		Activity me = openMeTab();
		me.findViewById(R.id.linear_cxh_cxbdetail).performClick();
		IEMDetailActivity ledger = start(IEMDetailActivity.class, nextStarted(me));
		assertEquals("300.00", ((TextView) ledger.findViewById(R.id.tv_my_detail_tips)).getText().toString());
		ListView list = (ListView) ledger.findViewById(R.id.gold_details_list);
		// The ledger's three rows come from the server. Row 0's texts read amount, reason with
		// order number, then time.
		assertEquals(3, list.getAdapter().getCount());
		View pay = list.getAdapter().getView(0, null, list);
		assertEquals("-50\n订单支付 20240215100098\n2024-02-15 10:05:00\n", texts(pay));
		TextView gift = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_detail_value);
		assertEquals("+150", gift.getText().toString());
		// The gain row shows in the orange colour and the payment row in black.
		assertEquals(CkxTrans.parseToColor("#ff6600"), gift.getCurrentTextColor());
		assertEquals(CkxTrans.parseToColor("#000000"),
				((TextView) pay.findViewById(R.id.tv_detail_value)).getCurrentTextColor());
	}

	@Test
	public void settingsShowVersionAndOpenAddressesPasswordAndLogout() throws Exception {
		Activity me = openMeTab();
		me.findViewById(R.id.header_title_right_linear).performClick();
		ASetActivity set = start(ASetActivity.class, nextStarted(me));
		assertEquals("1.0", ((TextView) set.findViewById(R.id.tv_code)).getText().toString());
		set.findViewById(R.id.ll_aset_address).performClick();
		assertEquals(CollectAddressActivity.class.getName(), nextStarted(set).getComponent().getClassName());
		set.findViewById(R.id.rl_aset_password).performClick();
		assertEquals(NewChangePasswordActivity.class.getName(), nextStarted(set).getComponent().getClassName());
		// Logout asks for confirmation. Confirming clears the stored id, reopens the main screen
		// with isGo set to 1, and finishes the settings screen.
		set.findViewById(R.id.tv_aset_out).performClick();
		confirm();
		assertEquals("", UserInfoContext.getAigo_ID(set));
		Intent home = nextStarted(set);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(1, home.getIntExtra("isGo", 0));
		assertTrue(set.isFinishing());
	}

	@Test
	public void logoutFromMeTabReturnsToTheHomeTab() throws Exception {
		Activity me = openMeTab();
		me.findViewById(R.id.tv_cxh_center_tc).performClick();
		confirm();
		assertEquals("", UserInfoContext.getAigo_ID(me));
		Intent home = nextStarted(me);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(1, home.getIntExtra("isGo", 0));
		// Passing the Intent back to the existing main screen shows what isGo does: the me tab's
		// window is hidden and the home tab is selected again.
		main.newIntent(home);
		settle();
		assertEquals(View.GONE, me.getWindow().getDecorView().getVisibility());
		assertTrue(tab(main.get(), 0).isSelected());
	}
}
