/*
 * Lets the user pay for one order, which arrives as a serialized map string in the "mapDaMap"
 * extra; the "sel" extra selects the payment mode. onCreate parses the order, builds the top bar
 * and the option rows, shows the amount due and fetches a balance, then creates the UnionPay
 * object whose callbacks this activity implements. Each click stores sel in
 * WXPayEntryActivity.i_status and then starts Alipay, UnionPay (using a server-issued TN), WeChat
 * Pay or a server-side balance payment. Successful paths open HPExchangePointComOrderTips with a
 * "type" extra and finish.
 */
package com.valnofen.change.cxh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnofen.change.R;
import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.topbar.TopBarManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.Contant;
import com.valnofen.change.util.HttpUtil;
import com.valnofen.change.util.UserInfoContext;
import com.valnofen.change.wx_pay.WxPayUtil;
import com.valnofen.change.wxapi.WXPayEntryActivity;
import com.alipay.android.app.AlixPay;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.android.IUnionResult;
import com.unionpay.android.UnionPay;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 支付
 */
public class PayActivity extends Activity implements View.OnClickListener,
		IUnionResult {

	private RelativeLayout zhiFbLayout, wangYLayout, aigoLayout, wx_layout;
	private TextView moneys, aigo_money;
	private Activity mActivity;
	private TopBarManager mTopBarManager;
	/**
	 * Parsed from orderinfo in onCreate. The keys read are order_amount_total,
	 * order_integral_total, order_sn, order_id and order_goods_list. It stays null when the extra
	 * is missing.
	 */
	private Map orderInfoMap;
	private String orderinfo;
	/**
	 * Payment mode taken from the "sel" extra, default 0. It decides row visibility, which balance
	 * is fetched, which balance-payment endpoint is called and the "type" extra passed on.
	 */
	private int sel = 0;
	UnionPay mUnionPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_pay);
		mActivity = this;
		Intent mintent = getIntent();
		orderinfo = mintent.getStringExtra("mapDaMap");
		sel = mintent.getIntExtra("sel", 0);
		// Without the order extra, no listeners, top bar or UnionPay object are set up, and the
		// screen shows only the inflated layout.
		if (orderinfo != null) {
			orderInfoMap = CkxTrans.getMap(orderinfo);
			initTopBar();
			initUi();
			mUnionPay = new UnionPay(mActivity);
			mUnionPay.setResult(this);
		}
	}

	private void initUi() {
		zhiFbLayout = (RelativeLayout) findViewById(R.id.zhifub_layout);
		zhiFbLayout.setOnClickListener(this);

		wangYLayout = (RelativeLayout) findViewById(R.id.wangyin_layout);
		wangYLayout.setOnClickListener(this);

		aigoLayout = (RelativeLayout) findViewById(R.id.aigo_layout);
		aigoLayout.setOnClickListener(this);

		wx_layout = (RelativeLayout) findViewById(R.id.wx_layout);
		wx_layout.setOnClickListener(this);

		moneys = (TextView) findViewById(R.id.moneys);
		TextView zhifu_tv = (TextView) findViewById(R.id.zhifu_tv);
		// A sel of 3 hides the balance-payment row; any other value shows it.
		if (sel == 3) {
			aigoLayout.setVisibility(View.GONE);
		} else {
			aigoLayout.setVisibility(View.VISIBLE);
		}
		if (sel == 2) {
			aigoLayout.setVisibility(View.VISIBLE);
			zhifu_tv.setText("诚信币支付");
			double d_goods_price = 0;
			// A missing key turns into the string "null", so Double.valueOf throws
			// NumberFormatException and the price stays 0.
			try {
				d_goods_price = Double.valueOf(orderInfoMap
						.get("order_amount_total") + "");
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// A zero price leaves the amount text as the layout defines it.
			if (d_goods_price != 0) {
				moneys.setText(Html.fromHtml("<font color='#ff6600'><small>"
						+ "\u00A5" + "</small><big>"
						+ CkxTrans.dtostr(d_goods_price)
						+ "</big></font>"));
			}
		} else {
			double d_goods_price = 0;
			double d_exchange_integral = 0;

			// Both values are parsed in one try block, so if the amount fails to parse, the
			// integral is never read and both stay 0.
			try {
				d_goods_price = Double.valueOf(orderInfoMap
						.get("order_amount_total") + "");
				d_exchange_integral = Double.valueOf(orderInfoMap
						.get("order_integral_total") + "");
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// Three display cases follow. If only points are due, e.g. integral 200 with amount 0,
			// the points line is shown. If only cash is due, the ¥ line is shown. Anything else,
			// including both being zero, shows points plus cash.
			if (d_exchange_integral != 0 && d_goods_price == 0) {
				moneys.setText(Html.fromHtml("<font color='#ff6600'><big>"
						+ CkxTrans.dtostr(d_exchange_integral)
						+ "</big><small>" + "积分" + "</small></font>"));

			} else if (d_exchange_integral == 0 && d_goods_price != 0) {
				moneys.setText(Html.fromHtml("<font color='#ff6600'><small>"
						+ "\u00A5" + "</small><big>"
						+ CkxTrans.dtostr(d_goods_price)
						+ "</big></font>"));
			} else {
				moneys.setText(Html.fromHtml("<font color='#ff6600'><big>"
						+ CkxTrans.dtostr(d_exchange_integral)
						+ "</big><small>" + "积分" + "</small><small>+</small></font>"
				+ "<small>" + "\u00A5" + "</small>" + "<big>"
						+ CkxTrans.dtostr(d_goods_price) + "</big>"));
			}
		}
		aigo_money = (TextView) findViewById(R.id.aigo_money);
		// In mode 2 the 诚信币 balance is shown in aigo_money; every other mode shows the user's
		// aigo_money field from the user info.
		if (sel != 2) {
			getUserInfo();
		} else {
			new_cxh_my_cxh();
		}
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// The NetTask makes the server call, and its result string is then handed to the UiTask,
		// which updates the views.
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {

			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().getUserInfo(
						UserInfoContext
								.getAigo_ID(PayActivity.this.mActivity));
			}

		}, new HttpUtil.UiTask<String>() {

			@Override
			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map map = CkxTrans.getMap(result);
						// The "data" field is parsed again as its own map. If it is missing, the
						// resulting exception is caught and printed, and the balance text stays
						// unchanged.
						Map data_map = CkxTrans.getMap(map.get("data")
								.toString());
						aigo_money.setText("" + data_map.get("aigo_money"));
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}
		}, true);
	}

	/**
	 * 获取诚信币数量
	 */
	private void new_cxh_my_cxh() {
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {

			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().new_cxh_my_cxh(
						UserInfoContext.getAigo_ID(PayActivity.this.mActivity));
			}

		}, new HttpUtil.UiTask<String>() {

			@Override
			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map map = CkxTrans.getMap(result);
						// A "fail" code with msg "systemError" goes to CkxTrans.systemErr. A
						// response with no code throws here, and the catch shows the
						// request-failure toast.
						if ("fail".equals(map.get("code").toString())
								&& "systemError".equals(map.get("msg")
										.toString())) {
							// 系统错误
							CkxTrans.systemErr(PayActivity.this.mActivity);
						} else if ("ok".equals(map.get("code"))) {
							Map data_map = CkxTrans.getMap(""
									+ map.get("data"));
							String my_cx_money = "" + data_map.get("my_cx_money");
							aigo_money.setText(my_cx_money);
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					Toast.makeText(PayActivity.this.mActivity, "请求服务器失败",
							Toast.LENGTH_SHORT).show();
				}
			}

		}, true);
	}

	// 初始化头部view
	private void initTopBar() {
		View view = this.findViewById(R.id.topbar_home);
		mTopBarManager = new TopBarManager(view, this);
		mTopBarManager.setLeftImgBg(R.drawable.nsc_01);
		mTopBarManager.setRightImgVisibile(View.INVISIBLE);
		mTopBarManager.setRightTvTextColor("#FFFFFF");
		mTopBarManager.setChannelText(R.string.zhifuxiangqing);
		mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 获得服务器返回的TN码
	 */
	private void GetTNCode() {
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {

			@Override
			public String execute() throws Exception {
				// Sends order_sn and order_amount_total to get a UnionPay transaction number for
				// this order.
				return CxhService.getInstance().initYinlianPay(
						UserInfoContext.getAigo_ID(PayActivity.this.mActivity),
						orderInfoMap.get("order_sn") + "",
						orderInfoMap.get("order_amount_total") + "");
			}
		}, new HttpUtil.UiTask<String>() {

			@Override
			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map mapjson = CkxTrans.getMap(result);

						// Only an "ok" code continues; a missing code throws and ends in the catch
						// toast.
						if (mapjson.get("code").equals("ok")) {
							List<Map> mapdata = CkxTrans
									.getList("" + mapjson.get("data"));
							// Only the first entry's "tn" is passed to UnionPay; an empty list
							// throws and the catch shows the failure.
							String TN = "" + mapdata.get(0).get("tn");
							// The UnionPay flow reports back through onActivityResult, which
							// passes the result to mUnionPay, which then calls this activity's
							// paySucceed or payFailed.
							mUnionPay.pay(TN);
						} else {
							Toast.makeText(PayActivity.this.mActivity, "系统异常，请稍后",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(PayActivity.this.mActivity, "服务器连接超时，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					Toast.makeText(PayActivity.this.mActivity, "请求服务器失败",
							Toast.LENGTH_SHORT).show();
				}

			}
		}, true);
	}

	@Override
	public void onClick(View v) {
		// Set before the switch, so the mode is recorded whichever option is tapped, including
		// before the WeChat flow starts.
		WXPayEntryActivity.i_status = sel;
		switch (v.getId()) {
		case R.id.zhifub_layout:

			AlixPay mAlixPay = new AlixPay(mActivity);
			AlixPay.AlixPayResultListener mAlixPayResultListener = new AlixPay.AlixPayResultListener() {

				@Override
				public void paySucceed() {
					// 支付成功，跳转
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {

							PayActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(mActivity, "支付成功",
											Toast.LENGTH_LONG).show();
									// Stores a "refresh_my" flag of true in the user info.
									UserInfoContext.setUserInfoForm(
											PayActivity.this.mActivity,
											"refresh_my", true);
								}
							});

							Intent intent = new Intent(mActivity,
									HPExchangePointComOrderTips.class);
							if (sel == 2) {
								intent.putExtra("type", 2);// 诚信币表示
							} else {
								intent.putExtra("type", 1);// 1表示兑换积分
							}
							startActivity(intent);
							// Hands this activity to Contant.addActivity just before finishing, as
							// the UnionPay success path does.
							Contant.addActivity(mActivity);
							finish();
							timer.cancel();
						}
					}, 1000L);

				}

				@Override
				public void payFailed() {
					PayActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(mActivity, "支付失败", Toast.LENGTH_LONG)
									.show();
						}
					});
				}
			};

			// Joins goods names with commas and no trailing comma: names A, B and C give "A,B,C",
			// and an empty list gives "".
			String OrderContent = "";
			List<Map> goodsList = CkxTrans.getList(""
					+ orderInfoMap.get("order_goods_list"));
			for (int i = 0; i < goodsList.size(); i++) {
				OrderContent += goodsList.get(i).get("goods_name");
				if (i != goodsList.size() - 1) {
					OrderContent += ",";
				}
			}

			// The subject is a fixed prefix plus order_sn, the body is the joined goods names, the
			// amount is order_amount_total and order_sn is the trade number. order_sn.toString()
			// throws if the key is absent.
			mAlixPay.pay("诚信商圈：" + orderInfoMap.get("order_sn"),
					OrderContent, "" + orderInfoMap.get("order_amount_total"),
					orderInfoMap.get("order_sn").toString(),
					mAlixPayResultListener);
			break;
		case R.id.wangyin_layout:
			GetTNCode();
			break;
		case R.id.wx_layout:
			IWXAPI msgApi = WXAPIFactory
					.createWXAPI(mActivity, null);
			// Without the WeChat app, a toast explains this and no order is created.
			if (!msgApi.isWXAppInstalled()) {
				Toast.makeText(mActivity, "您没有安装微信，暂不能试用微信支付",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Uses the same subject, amount and order number as the Alipay call; initOrder starts
			// the WeChat order.
			WxPayUtil.getInstance(msgApi, mActivity,
					"诚信商圈：" + orderInfoMap.get("order_sn"),
					"" + orderInfoMap.get("order_amount_total"),
					orderInfoMap.get("order_sn").toString()).initOrder();
			break;
		case R.id.aigo_layout:
			// Mode 2 pays from the 诚信币 balance; every other mode pays from the aigo balance. Both
			// endpoints receive order_id.
			if (sel != 2) {
				aigoPay_new();
			} else {
				new_cxh_cx_money_pay();
			}
			break;
		}
	}

	/**
	 * 爱国币支付
	 */
	private void aigoPay_new() {
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {

			@Override
			public String execute() throws Exception {

				return CxhService.getInstance().aigoPay_new(
						UserInfoContext.getAigo_ID(PayActivity.this.mActivity),
						orderInfoMap.get("order_id").toString());
			}

		}, new HttpUtil.UiTask<String>() {

			@Override
			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map map = CkxTrans.getMap(result);
						// Prefixing "" makes a missing code compare as "null", which is not "ok".
						// Only "ok" navigates, and only fail/noaigomoney shows the top-up hint.
						if ("ok".equals("" + map.get("code"))) {
							Toast.makeText(PayActivity.this.mActivity, "支付成功",
									Toast.LENGTH_SHORT).show();
							UserInfoContext.setUserInfoForm(
									PayActivity.this.mActivity, "refresh_my",
									true);
							Intent intent = new Intent(mActivity,
									HPExchangePointComOrderTips.class);
							if (sel == 2) {
								intent.putExtra("type", 2);// 诚信币标示
							} else {
								intent.putExtra("type", 1);
							}
							startActivity(intent);
							finish();
						} else if ("fail".equals(map.get("code").toString())
								&& map.get("msg").equals("noaigomoney")) {
							Toast.makeText(PayActivity.this.mActivity,
									"爱国币不足，请先充值", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(PayActivity.this.mActivity, "服务器连接超时，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}
		}, true);

	}

	/**
	 * 诚信币支付
	 */
	private void new_cxh_cx_money_pay() {
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {

			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().new_cxh_cx_money_pay(
						UserInfoContext.getAigo_ID(PayActivity.this.mActivity),
						orderInfoMap.get("order_id").toString());
			}

		}, new HttpUtil.UiTask<String>() {

			@Override
			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map map = CkxTrans.getMap(result);
						// Logs the raw server response for this payment.
						Log.i("PayLog", "支付情况：" + result);
						if ("ok".equals("" + map.get("code"))) {
							Toast.makeText(PayActivity.this.mActivity, "支付成功",
									Toast.LENGTH_SHORT).show();
							UserInfoContext.setUserInfoForm(
									PayActivity.this.mActivity, "refresh_my",
									true);
							Intent intent = new Intent(mActivity,
									HPExchangePointComOrderTips.class);
							// This callback runs only when sel is 2, so it passes type 2, matching
							// the 诚信币 marker set on the other success paths.
							intent.putExtra("type", sel);// 2表示诚信币
							startActivity(intent);
							finish();
						} else if ("fail".equals(map.get("code").toString())
								&& map.get("msg").equals("nomoney")) {
							Toast.makeText(PayActivity.this.mActivity,
									"诚信币不足，请先充值", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(PayActivity.this.mActivity, "服务器连接超时，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}
		}, true);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without this forwarding, UnionPay could not deliver its outcome to paySucceed or
		// payFailed.
		mUnionPay.result(requestCode, resultCode, data);
	}

	/**
	 * Called by UnionPay on success. Unlike the Alipay path it has no delay: the toast and refresh
	 * flag are posted to the UI thread, then the tips screen opens with type 2 for mode 2 and 1
	 * otherwise.
	 */
	@Override
	public void paySucceed() {
		PayActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mActivity, "支付成功", Toast.LENGTH_LONG).show();
				UserInfoContext.setUserInfoForm(PayActivity.this.mActivity,
						"refresh_my", true);
			}
		});

		Intent intent = new Intent(mActivity, HPExchangePointComOrderTips.class);
		if (sel == 2) {
			intent.putExtra("type", 2);// 诚信币表示
		} else {
			intent.putExtra("type", 1);// 1表示兑换积分
		}
		startActivity(intent);
		Contant.addActivity(mActivity);
		finish();
	}

	@Override
	public void payFailed() {

	}

	@Override
	public void onResult(int arg0, int arg1, Intent arg2) {

	}

}
