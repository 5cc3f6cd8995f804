/*
 * Payment screen for one order: it reads the goods name, amount, order number, order id, points
 * and a mode value sel from the launching Intent, shows the price, and offers Alipay, UnionPay,
 * WeChat or an in-app coin balance. sel steers the flow: 2 switches the coin option and the
 * balance lookup to the 诚信币 endpoints, 3 hides the coin option, and the value is handed on to
 * WXPayEntryActivity and to the order-tips screen. Each server call goes through
 * HttpUtil.postTask, pairing a NetTask that calls CxhService with a UiTask that parses the
 * returned JSON string through CkxTrans and then updates views or shows toasts. Coin, Alipay and
 * UnionPay successes set the refresh_my flag, open HPExchangePointComOrderTips with type sel and
 * finish this activity.
 */
package com.valnofen.change.cxh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.alipay.android.app.AlixPay.AlixPayResultListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.android.IUnionResult;
import com.unionpay.android.UnionPay;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 *  支付界面
 ***/
public class PayUtilActivity extends Activity implements OnClickListener,IUnionResult{
	private TopBarManager mTopBarManager;
	private Activity mActivity;
	/**
	 * Created in onCreate with this activity as its IUnionResult listener; GetTNCode starts
	 * payments on it and onActivityResult feeds results back into it.
	 */
	UnionPay mUnionPay;
	private TextView moneys;
	private RelativeLayout zhiFbLayout, wangYLayout ,wx_layout ,aigoLayout;
	
	
	private TextView aigo_money;								//爱国币	
	private String goods_name;									//商品名称
	private String order_amount;								//总价
	/**
	 * Used as the trade number for Alipay, UnionPay and WeChat, and inside the "诚信商圈：" subject
	 * line.
	 */
	private String order_sn;									//订单号
	/**
	 * Defaults to 0 when the extra is absent; the coin payment calls send it as a string.
	 */
	private int    order_id;									                     //订单id
	/**
	 * 2 selects the 诚信币 balance and payment, 3 hides the coin option, and any other value uses the
	 * 爱国币 calls.
	 */
	private int    sel=0;                                      //标记值
	/**
	 * Stays "0" in mode 2 because the extra is only read for other modes.
	 */
	private String integral ="0";                              //积分

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_pay);
		mActivity = this;
		Intent mintent=getIntent();
		goods_name   = mintent.getStringExtra("goods_name");
		order_amount = mintent.getStringExtra("order_amount");
		order_sn =mintent.getStringExtra("order_sn");
		order_id =mintent.getIntExtra("order_id", 0);
		sel= mintent.getIntExtra("sel", 0);
		// In mode 2 integral keeps "0", so the price shows either as cash only or, if the amount
		// is also 0, as "0积分+¥0".
		if (sel!=2) {
			integral=mintent.getStringExtra("integral");
		}
		
		initTopBar();
		initUi();
		// The listener must be registered before GetTNCode can start a payment, or its result has
		// nowhere to go.
		mUnionPay = new UnionPay(mActivity);
		mUnionPay.setResult(this);
		// Looked up before the balance requests below start, because their callbacks write into
		// this view.
		aigo_money=(TextView) findViewById(R.id.aigo_money);
		
		// Mode 2 loads the 诚信币 balance through new_cxh_my_cxh; every other mode loads the 爱国币
		// balance through getUserInfo. The inner test is reached only when sel is 2, so it always
		// passes.
		if (sel!=2) {
			getUserInfo();
		}else
			if (sel!=3) {
				new_cxh_my_cxh();
			}
		
	
	}

	private void initUi() {
		zhiFbLayout=(RelativeLayout) findViewById(R.id.zhifub_layout);
		zhiFbLayout.setOnClickListener(this);
		wangYLayout=(RelativeLayout) findViewById(R.id.wangyin_layout);
		wangYLayout.setOnClickListener(this);
		aigoLayout=(RelativeLayout) findViewById(R.id.aigo_layout);
		aigoLayout.setOnClickListener(this);
		wx_layout=(RelativeLayout) findViewById(R.id.wx_layout);
		wx_layout.setOnClickListener(this);
		moneys=(TextView) findViewById(R.id.moneys);
		
        TextView zhifu_tv=(TextView) findViewById(R.id.zhifu_tv);
        
        // Mode 2 relabels the coin option; its click is routed in onClick.
        if (sel==2) {
			zhifu_tv.setText("诚信币支付");
			
		}
       // Mode 3 removes the coin option entirely; every other mode shows it.
       if (sel==3) {
    	   aigoLayout.setVisibility(ViewGroup.GONE);
		}else{
			aigoLayout.setVisibility(ViewGroup.VISIBLE);
		}
       
      double d_goods_price = 0;
      double d_exchange_integral = 0;
		// Both values start at 0. If order_amount cannot be parsed, both stay 0. If only integral
		// fails, the parsed price is kept.
		try {
			d_goods_price = Double.valueOf(order_amount);
			d_exchange_integral = Double.valueOf(integral);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Points only, for example integral "100" with amount "0", renders "100积分".
		if (d_exchange_integral != 0 && d_goods_price == 0) {
			moneys.setText(Html
					.fromHtml("<font color='#ff6600'><big>"
							+ CkxTrans.dtostr(d_exchange_integral)
							+ "</big><small>积分</small></font>"));
		}else if(d_exchange_integral == 0 && d_goods_price != 0){
			moneys.setText(Html
					.fromHtml("<font color='#ff6600'><small>¥</small><big>"
							+ CkxTrans.dtostr(d_goods_price)
							+ "</big></font>"));
		} else {
			moneys.setText(Html
					.fromHtml("<font color='#ff6600'><big>"
							+ CkxTrans.dtostr(d_exchange_integral)
							+ "</big><small>积分</small><small>+</small></font><small>¥</small><big>"
							+ CkxTrans.dtostr(d_goods_price) + "</big>"));
		}
        
	}
// 获取用户诚信币
	private void new_cxh_my_cxh() {

		// Asks the server for the 诚信币 balance and writes data.my_cx_money into aigo_money.
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {

				return CxhService.getInstance().new_cxh_my_cxh(
						UserInfoContext.getAigo_ID(mActivity));
			}

		}, new HttpUtil.UiTask<String>() {

			@Override
			public void execute(String result, Exception e) {

				try {

					if (!CkxTrans.isNull(result)) {
						Map map = CkxTrans.getMap(result);

						// A fail code only reacts when msg is "systemError"; any other failure
						// leaves the view unchanged.
						if ("fail".equals(map.get("code").toString())) {
							if ("systemError".equals(map.get("msg").toString())) {
								CkxTrans.systemErr(mActivity);
							}
						} else if ("ok".equals(map.get("code"))) {
							// The data field is turned back into a string and parsed a second time
							// as its own map.
							Map data_map = CkxTrans.getMap("" + map.get("data"));
							String my_cx_money = "" + data_map.get("my_cx_money");
							aigo_money.setText(my_cx_money);
						}
					}

				} catch (Exception e1) {
					e1.printStackTrace();
					Toast.makeText(mActivity, "请求服务器失败", Toast.LENGTH_SHORT).show();
				} 
			}

		}, true);

	}
	
	private void getUserInfo() {
		// Reads data.aigo_money into the balance view without checking the response code. Errors
		// are only printed, so the view can stay at its layout default.
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {

			@Override
			public String execute() throws Exception {

				return CxhService.getInstance().getUserInfo(
						UserInfoContext.getAigo_ID(mActivity));
			}

		}, new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map mapjson = CkxTrans.getMap(result);
						Map data_map = CkxTrans.getMap(mapjson.get("data")
								.toString());
						aigo_money.setText(data_map.get("aigo_money") + "");
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}, true);
	}
	
	/**
	 * The left image closes the screen and the right image is hidden.
	 */
	private void initTopBar() {
		View view = findViewById(R.id.topbar_home);
		mTopBarManager = new TopBarManager(view, this);
		mTopBarManager.setLeftImgBg(R.drawable.nsc_01);
		mTopBarManager.setRightImgVisibile(View.INVISIBLE);	
		mTopBarManager.setRightTvTextColor("#FFFFFF");
		mTopBarManager.setChannelText(R.string.zhifuxiangqing);
				
		mTopBarManager.setLeftImgOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	 /**
	  * Asks the server for a UnionPay transaction number (TN) for order_sn and order_amount, then
	  * starts the UnionPay payment with it.
	  */
	 private void GetTNCode()
	    {
	        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
	            @Override
	            public String execute() throws Exception {
	                return CxhService.getInstance().initYinlianPay(UserInfoContext.getAigo_ID(mActivity), order_sn,""+order_amount);
				}}, 
	            new HttpUtil.UiTask<String>() {
	                @Override
	                public void execute(String result, Exception e) {
						try {
							if(!CkxTrans.isNull(result)){
								Map mapjson = CkxTrans.getMap(result);
									if("ok".equals(mapjson.get("code").toString())){
										// The TN is read from the first element of the data list.
										// An empty list throws, and the catch shows the failure.
										List<Map> mapdata = CkxTrans.getList(mapjson.get("data") + "");
										String TN =	 (mapdata.get(0).get("tn") + "");
										mUnionPay.pay(TN);
									}else{
										Toast.makeText(mActivity, "系统异常，请稍后",Toast.LENGTH_SHORT).show();
									}
							}else{
								Toast.makeText(mActivity, "服务器连接超时，请稍后再试",Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							Toast.makeText(mActivity, "请求服务器失败", Toast.LENGTH_SHORT).show();
						}
	                }
	            }, true);
	    }
	@Override
	public void onClick(View v) {
		// Set before the switch, so every payment choice, including WeChat, publishes the current
		// mode through this static field.
		WXPayEntryActivity.i_status=sel;
		switch (v.getId()) {
		case R.id.zhifub_layout:
			AlixPay mAlixPay = new AlixPay(mActivity);
			
			AlixPayResultListener mAlixPayResultListener = new AlixPayResultListener() {
			    	 public void paySucceed()
			    	    {
			    	  	  // Waits one second on a Timer thread. The toast and the refresh flag are
			    	  	  // posted to the UI thread, while the navigation and finish run on the
			    	  	  // timer thread. cancel stops the timer after this single run.
			    	  	  Timer timer=new Timer();
				  			timer.schedule(new TimerTask(){
				  				@Override
				  				public void run() {
				  					runOnUiThread(new Runnable(){
					  					public void run()
					  					{ 
					  						Toast.makeText(mActivity, "支付成功", Toast.LENGTH_LONG).show();
					  						UserInfoContext.setUserInfoForm(mActivity, "refresh_my", true);
					  					}
									});
					  				
					  				Intent intent = new Intent(mActivity, HPExchangePointComOrderTips.class);
					  				intent.putExtra("type", sel);
					  				startActivity(intent); 
					  				Contant.addActivity(mActivity);
					  				finish();
					  				timer.cancel();
				  				}
				  			
				  			}, 1000);
			    	  	 
			    	    }

			    	    @Override
			                public void payFailed() {
			                    runOnUiThread(new Runnable() {
			                        public void run() {
			                            Toast.makeText(mActivity, "支付失败",Toast.LENGTH_LONG).show();
			                        }
			                    });
			        }
			    
			};
			
			// Subject is "诚信商圈：" plus the order number, the body is goods_name, and order_sn is
			// passed as the trade number.
			mAlixPay.pay("诚信商圈："+order_sn,goods_name,order_amount,order_sn,mAlixPayResultListener);
			break;
		case R.id.wangyin_layout:
			GetTNCode();
			break;
		
		case R.id.wx_layout:
			
			// Created with a null app id and used here only to check that WeChat is installed
			// before building the order.
			IWXAPI msgApi = WXAPIFactory.createWXAPI(mActivity,null);
		
		if (msgApi.isWXAppInstalled()) {
		
			// Builds and starts the order with the same subject format as Alipay. No success
			// handling happens on this screen.
			WxPayUtil instance = WxPayUtil.getInstance(msgApi,mActivity,"诚信商圈："+order_sn,order_amount,order_sn);
			instance.initOrder();
		} else {
			Toast.makeText(mActivity,
					"您没有安装微信，暂不能试用微信支付", Toast.LENGTH_SHORT).show();
		}

			
			
			break;
			
			
		case R.id.aigo_layout:
			// Mode 2 pays with 诚信币; any other mode pays with 爱国币.
			if (sel!=2) {
				aigoPay_new();
			}else
				new_cxh_cx_money_pay();
			break;

		default:
			break;
		}
	}
	/**
	 * 取用用户爱国币支付
	 */
	private void aigoPay_new() {
		// Pays order_id from the user's 爱国币 balance. On "ok" it shows a toast, sets refresh_my,
		// opens the order-tips screen with type sel and finishes. Unlike the Alipay and UnionPay
		// paths, it does not call Contant.addActivity.
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().aigoPay_new(
						UserInfoContext.getAigo_ID(mActivity), ""+order_id);
			}
		}, new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map map = CkxTrans.getMap(result);
						Log.i("Mengxh", "支付情况：" + result);
						// A missing code becomes the string "null" here and fails this test. The
						// toString in the next test then throws, and the catch only prints the
						// error.
						if ("ok".equals("" + map.get("code"))) {
							              
							Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
							UserInfoContext.setUserInfoForm(mActivity,"refresh_my", true);
							Intent intent = new Intent(mActivity,HPExchangePointComOrderTips.class);
							intent.putExtra("type", sel);
							startActivity(intent); 
							finish();

						}else if("fail".equals(map.get("code").toString()))    //支付失败
						{
							// Only "noaigomoney" produces a message; any other fail msg is silent.
							if (map.get("msg").equals("noaigomoney")) {//爱国币不足
					        	Toast.makeText(mActivity, "爱国币不足，请先充值", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
							Toast.makeText(mActivity,
									"服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
						}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}, true);
	}
	
	/***
	 * 支付 诚信币
	 * **/
	private void new_cxh_cx_money_pay() {
		// Same flow as aigoPay_new, but against the 诚信币 endpoint, and the shortage message is
		// keyed on "nomoney".
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().new_cxh_cx_money_pay(
						UserInfoContext.getAigo_ID(mActivity), ""+order_id);
			}
		}, new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map map = CkxTrans.getMap(result);
						Log.i("Mengxh", "支付情况：" + result);
						if ("ok".equals("" + map.get("code"))) {
							
							Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
							UserInfoContext.setUserInfoForm(mActivity,"refresh_my", true);
							Intent intent = new Intent(mActivity,HPExchangePointComOrderTips.class);
							intent.putExtra("type", sel);
							startActivity(intent); 
							finish();

						}else if("fail".equals(map.get("code").toString()))    //支付失败
						{
							if (map.get("msg").equals("nomoney")) {//诚信币不足
					        	Toast.makeText(mActivity, "诚信币不足，请先充值", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
							Toast.makeText(mActivity,
									"服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
						}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}, true);
	
		
	}
	/**
	 * Confirming starts the voice-code request before closing the dialog; cancelling only closes
	 * it.
	 */
	private void showDialogup() {
		final Dialog dialog = new Dialog(mActivity, R.style.myYYDialogTheme);
		View layout = getLayoutInflater().inflate(
				R.layout.aaigo_activity_com_dialog_doublekey, null);
		TextView edit_msg = (TextView) layout.findViewById(R.id.edit_msg);
		edit_msg.setText("使用爱国币支付需要进行语音验证，确定使用爱国币支付吗？");
		TextView commit_1 = (TextView) layout.findViewById(R.id.commit);
		commit_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getVoiceCode();
				dialog.dismiss();
			}
		});
		TextView dismiss = (TextView) layout.findViewById(R.id.dismiss);
		dismiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(layout);
		dialog.show();  
	}
	// 获取语音验证码
	private void getVoiceCode() {
		// Requests a voice verification code. An "ok" reply has no further effect here, and only a
		// "fail" code shows a message.
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().getAigoMVoiCode(
						UserInfoContext.getAigo_ID(mActivity));
			}
		}, new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map mapjson = CkxTrans.getMap(result);
						if (mapjson.get("code").equals("ok")) {

						} else if (mapjson.get("code").equals("fail")) {
							Toast.makeText(mActivity, "系统异常，请稍后",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mActivity,
								"服务器连接超时，请稍后再试", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}, true);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	    // Hands the result to UnionPay, which reports the outcome through the IUnionResult
	    // callbacks below.
	    mUnionPay.result(requestCode, resultCode, data);
	}

	/**
	 * Left empty; the outcome arrives through paySucceed and payFailed instead.
	 */
	@Override
	public void onResult(int arg0, int arg1, Intent arg2) {
		
	}

	@Override
	public void paySucceed() {
		 // Only the toast and the flag are posted to the UI thread. The navigation below runs
		 // straight away on the calling thread, without waiting for them.
		 runOnUiThread(new Runnable() {
	            public void run() {
	                Toast.makeText(mActivity, "支付成功",Toast.LENGTH_LONG).show();
	                UserInfoContext.setUserInfoForm(mActivity,"refresh_my", true);
	            }
	        });

	        Intent intent = new Intent(mActivity,HPExchangePointComOrderTips.class);
	        intent.putExtra("type", sel);
	        startActivity(intent);
	        Contant.addActivity(mActivity);
	        finish();
		
	}

	/**
	 * Does nothing, so a failed UnionPay payment shows no message on this screen.
	 */
	@Override
	public void payFailed() {
		
	}
	
}
