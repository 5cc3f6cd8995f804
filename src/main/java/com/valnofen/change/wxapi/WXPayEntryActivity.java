/*
 * Shows the result of a WeChat Pay payment. onCreate builds the views and top bar, then hands the
 * launch intent to the WeChat API, which calls onResp. onResp flags the "my" page for refresh,
 * then sets the result text and icon from errCode and the static i_status mode. onNewIntent
 * repeats that when the activity is reused. Both buttons close the screen, and mode 2 first opens
 * the order list.
 */
package com.valnofen.change.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.valnofen.change.R;
import com.valnofen.change.cxh.CXHOrderListActivity;
import com.valnofen.change.topbar.TopBarManager;
import com.valnofen.change.util.UserInfoContext;
import com.valnofen.change.wx_pay.simcpux.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler , OnClickListener{
	
	private static final String TAG = "PayResult";
	
    private IWXAPI api;
    
    private TextView tv_paystatus;
    private TextView tv_order_point;
    private Button btn_order,btn_exc;
    
    private String status;
    private String pay_status;
    private TextView tv_pay_success;
	private TopBarManager mTopBarManager;
	Activity mActivity;
	/**
	 * Mode set by the launching screen before starting this one; only 0 to 3 change the labels,
	 * and being static it keeps its value across launches.
	 */
	public static int i_status = 0 ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.aaigo_activity_homepage_excpoint_comordertips);
		mActivity = this;

		// The views must exist before handleIntent, because the response handler writes into them.
		initView();
		initTopbar();
		// Created with the app id so the SDK accepts responses meant for this app.
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
	    api.handleIntent(getIntent(), this);
	}

	private void initTopbar() {
		View view = findViewById(R.id.topbar_home_comorder);
		mTopBarManager = new TopBarManager(view, this);
		mTopBarManager.setLeftImgBg(R.drawable.nsc_01);
		mTopBarManager.setLeftImgOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mTopBarManager.setRightImgVisibile(View.INVISIBLE);
		mTopBarManager.setChannelText("支付结果");

	}

	private void initView() {
		tv_paystatus = (TextView) findViewById(R.id.tv_paystatus);
		tv_order_point = (TextView) findViewById(R.id.tv_order_point);
		tv_pay_success = (TextView) findViewById(R.id.tv_pay_success);
		btn_order = (Button) findViewById(R.id.btn_order);
		btn_order.setOnClickListener(this);

		btn_exc= (Button) findViewById(R.id.btn_exc);
		btn_exc.setOnClickListener(this);
		
		if(i_status == 1){
			tv_order_point.setVisibility(View.GONE);
			btn_exc.setText("继续购买");
		} else if(i_status == 0){
			tv_order_point.setVisibility(View.VISIBLE);
			btn_exc.setText("继续兑换");
		}else if(i_status == 2){
			tv_order_point.setVisibility(View.GONE);
			btn_exc.setText("继续购买");
		}else if(i_status == 3){
			tv_order_point.setVisibility(View.GONE);
			btn_order.setText("确定");
			btn_exc.setVisibility(View.GONE);
		}
		

	}
	
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Replaces the stored intent so later getIntent calls see the newest response.
    	setIntent(intent);
        api.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		Log.d(TAG, "onPayFinish, errStr = " + resp.errStr);
		//任意支付回调后都要刷新我的页面
		UserInfoContext.setUserInfoForm(mActivity, UserInfoContext.REFRESH_MY, true);
		
		// 5: 微信支付回调
		if (resp.getType() == 5) {
			// errCode 0 is success and -1 is failure; each mode 0 to 3 gets its own word for the
			// result.
			if (resp.errCode == 0) {
				if( i_status == 1){
					tv_pay_success.setText("购买成功");
				}else if(i_status == 0){
					tv_pay_success.setText("兑换成功");
				}else if(i_status == 2){
					tv_pay_success.setText("购买成功");
				}else if(i_status == 3){
					tv_pay_success.setText("支付成功");
				}
				
				// 支付成功
				tv_paystatus.setBackgroundResource(R.drawable.ndhcg_07);
			} else if (resp.errCode == -1) {
				if( i_status == 1){
					tv_pay_success.setText("购买失败");
				}else if(i_status == 0){
					tv_pay_success.setText("兑换失败");
				}else if(i_status == 2){
					tv_pay_success.setText("购买失败");
				}else if(i_status == 3){
					tv_pay_success.setText("支付失败");
				}
				tv_paystatus.setBackgroundResource(R.drawable.zfsb_01);
			} else if (resp.errCode == -2) {
				// 用户取消
				tv_pay_success.setText("取消支付");
				// Cancel and "already paid" share the failure icon; codes not handled here leave
				// the layout's default text.
				tv_paystatus.setBackgroundResource(R.drawable.zfsb_01);
			} else if (resp.errCode == 800) {
				// 订单已经支付
				tv_pay_success.setText("订单已支付");
				tv_paystatus.setBackgroundResource(R.drawable.zfsb_01);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.btn_order:
			// Only i_status 2 opens the order list. Every state closes this screen, so Back from
			// the order list does not return to the payment result.
			if(i_status == 2){
				// Opens the order list on tab 4 through the sel_tab extra.
				Intent intent = new Intent(mActivity,CXHOrderListActivity.class);
				intent.putExtra("sel_tab", 4);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.btn_exc:
			// Closes the screen in every mode; with mode 3 this button is hidden.
			mActivity.finish();
			break;
		
		}
	}
}
