/*
 * Tests the two payment result screens and the WeChat registration receiver.
 * HPExchangePointComOrderTips is started directly with a type and checked for its wording and
 * where each button leads. WXPayEntryActivity is reached by running a real WxPayUtil order from a
 * plain activity. The errCode it reports is set through WXAPIFactory.payResult, and the state
 * comes from the static WXPayEntryActivity.i_status. Both statics outlive a test, so payResult is
 * reset after each test and i_status is set before each start.
 */
package com.valnofen.change.cxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valnofen.change.AppTestBase;
import com.valnofen.change.MainActivity;
import com.valnofen.change.R;
import com.valnofen.change.util.UserInfoContext;
import com.valnofen.change.wx_pay.WxPayUtil;
import com.valnofen.change.wx_pay.simcpux.Constants;
import com.valnofen.change.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** HPExchangePointComOrderTips, WXPayEntryActivity and AppRegister. */
public class PayResultTest extends AppTestBase {

	@After
	public void unpaidAgain() {
		// payResult is static, so the next test would otherwise inherit this one's errCode.
		WXAPIFactory.payResult = -1;
	}

	private HPExchangePointComOrderTips tips(int type) {
		return start(HPExchangePointComOrderTips.class, new Intent().putExtra("type", type));
	}

	/** A WeChat payment through WxPayUtil and the stand-in answering errCode, seen in the given state. */
	private WXPayEntryActivity wxResult(int state, int errCode) {
		WXAPIFactory.payResult = errCode;
		// A bare activity is enough to launch from; WxPayUtil starts the result screen from it.
		Activity payScreen = Robolectric.buildActivity(Activity.class).setup().get();
		WxPayUtil.getInstance(WXAPIFactory.createWXAPI(payScreen, null), payScreen, "诚信商圈：20240305100101", "67.60",
				"20240305100101").initOrder();
		// The result screen reads the static state when it starts, so it must be set first.
		WXPayEntryActivity.i_status = state;
		return start(WXPayEntryActivity.class, nextStarted(payScreen));
	}

	private String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	private Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return nextStarted(a);
	}

	@Test
	public void resultScreenWordingPerType() {
		// Types 1 and 2 share the same purchase wording; type 0 is the exchange wording and type 3
		// has only a confirm button.
		String[] wording = { "兑换成功\n兑换成功\n积分已存入您的账户\n继续兑换\n查看订单\n", "购买成功\n购买成功\n继续购买\n查看订单\n",
				"购买成功\n购买成功\n继续购买\n查看订单\n", "支付成功\n支付成功\n确定\n" };
		for (int type = 0; type < 4; type++)
			assertEquals(wording[type], shown(tips(type)));
	}

	@Test
	public void resultScreenButtons() {
		HPExchangePointComOrderTips tips = tips(2);
		Intent next = click(tips, R.id.btn_order);
		assertEquals(CXHOrderListActivity.class.getName(), next.getComponent().getClassName());
		// The order button opens the order list on sel_tab 4 and closes the result screen.
		assertEquals(4, next.getIntExtra("sel_tab", 0));
		assertTrue(tips.isFinishing());
		assertEquals(CXHHomeActivity.class.getName(), click(tips(2), R.id.btn_exc).getComponent().getClassName());
		// Continue leads to CXHHomeActivity for type 2 and to MainActivity for type 1.
		assertEquals(MainActivity.class.getName(), click(tips(1), R.id.btn_exc).getComponent().getClassName());

		tips = tips(3);
		// For type 3 the order button only closes the screen; the back arrow does the same for
		// type 1.
		assertNull(click(tips, R.id.btn_order));
		assertTrue(tips.isFinishing());
		tips = tips(1);
		assertNull(click(tips, R.id.topbar_left_img));
		assertTrue(tips.isFinishing());
	}

	@Test
	public void wechatResultWordingPerErrCodeAndState() {
		// Each pair is {state, errCode}: errCode picks success, failure, cancel or the errCode 800
		// wording, while state picks the purchase, exchange or payment wording.
		int[][] cases = { { 2, 0 }, { 2, -1 }, { 1, 0 }, { 0, 0 }, { 0, -1 }, { 3, 0 }, { 3, -1 }, { 2, -2 }, { 2, 800 } };
		String[] wording = { "购买成功\n继续购买", "购买失败\n继续购买", "购买成功\n继续购买", "兑换成功\n积分已存入您的账户\n继续兑换",
				"兑换失败\n积分已存入您的账户\n继续兑换", "支付成功\n确定", "支付失败\n确定", "取消支付\n继续购买", "订单已支付\n继续购买" };
		for (int i = 0; i < cases.length; i++) {
			// The flag is cleared before each case so the check below proves this result screen
			// set it.
			UserInfoContext.setUserInfoForm(RuntimeEnvironment.getApplication(), UserInfoContext.REFRESH_MY, false);
			String shown = shown(wxResult(cases[i][0], cases[i][1]));
			assertTrue(shown, shown.startsWith("支付结果\n" + wording[i] + "\n"));
			assertTrue(UserInfoContext.isRefreshMy(RuntimeEnvironment.getApplication()));
		}
	}

	@Test
	public void wechatResultButtons() {
		WXPayEntryActivity result = wxResult(2, 0);
		Intent next = click(result, R.id.btn_order);
		assertEquals(CXHOrderListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, next.getIntExtra("sel_tab", 0));
		assertTrue(result.isFinishing());

		for (int id : new int[] { R.id.btn_order, R.id.btn_exc, R.id.topbar_left_img }) {
			// With errCode -1, state 3's order button and state 1's continue and back buttons each
			// only close the screen.
			result = wxResult(id == R.id.btn_order ? 3 : 1, -1);
			assertNull(click(result, id));
			assertTrue(result.isFinishing());
		}
	}

	@Test
	public void appRegisterRegistersTheAppOnItsBroadcast() {
		// Cleared first so that the id can only have come from handling the broadcast.
		WXAPIFactory.registeredAppId = null;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		settle();
		assertEquals(Constants.APP_ID, WXAPIFactory.registeredAppId);
	}
}
