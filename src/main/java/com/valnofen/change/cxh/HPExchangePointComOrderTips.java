/*
 * Shows a result screen whose wording and buttons depend on the int extra "type". Type 0 shows
 * exchange success with the point line visible. Types 1 and 2 show purchase success. Type 3 shows
 * payment success with a single confirm button. initTopBar sets the matching title. In the click
 * handler, only type 2 routes to this module's order list and home screens.
 */
package com.valnofen.change.cxh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnofen.change.MainActivity;
import com.valnofen.change.R;
import com.valnofen.change.topbar.TopBarManager;

public class HPExchangePointComOrderTips extends Activity implements View.OnClickListener{
	Activity mActivity;
	private TopBarManager mTopBarManager;
	private TextView tv_order_point,tv_pay_success;					//获得的盒币，是否付款成功
	private Button btn_exc,btn_order;							//继续兑换，查看订单
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aaigo_activity_homepage_excpoint_comordertips);
		mActivity=this;
		// A missing "type" extra defaults to 0, which gives the exchange-success layout.
		type = getIntent().getIntExtra("type",0);
		btn_exc = (Button)findViewById(R.id.btn_exc);
		btn_exc.setOnClickListener(this);
		btn_order = (Button)findViewById(R.id.btn_order);
		btn_order.setOnClickListener(this);
		tv_order_point=(TextView)findViewById(R.id.tv_order_point);
		tv_pay_success=(TextView)findViewById(R.id.tv_pay_success);
		// Any type other than 0 to 3 leaves the texts and visibility as the layout defines them.
		if (type==1) {
			tv_order_point.setVisibility(View.GONE);
			tv_pay_success.setText("购买成功");
			btn_exc.setText("继续购买");
		}else if (type == 0){
			tv_order_point.setVisibility(View.VISIBLE);
			tv_pay_success.setText("兑换成功");
			btn_exc.setText("继续兑换");
		}else if(type == 2){
			tv_order_point.setVisibility(View.GONE);
			tv_pay_success.setText("购买成功");
			btn_exc.setText("继续购买");
		}else if(type == 3){
			tv_order_point.setVisibility(View.GONE);
			tv_pay_success.setText("支付成功");
			btn_order.setText("确定");
			btn_exc.setVisibility(View.GONE);

		}
		initTopBar();
	}

	private void initTopBar() {
		View view = findViewById(R.id.topbar_home_comorder);
		mTopBarManager = new TopBarManager(view, this);
		mTopBarManager.setLeftImgBg(R.drawable.nsc_01);
		mTopBarManager.setRightImgVisibile(View.INVISIBLE);
		mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (type==1) {
			mTopBarManager.setChannelText("购买成功");
		}else if(type == 0){
			mTopBarManager.setChannelText("兑换成功");
		}else if (type==2) {
			mTopBarManager.setChannelText("购买成功");	
		}else if(type == 3){
			mTopBarManager.setChannelText("支付成功");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// The order button always closes this screen. Only type 2 first opens the order list on
		// tab 4.
		case R.id.btn_order:			//查看订单
			if(type == 2){				//车信汇跳转
				Intent intent=new Intent(mActivity, CXHOrderListActivity.class);
				intent.putExtra("sel_tab", 4);
		        startActivity(intent);
			}
			finish();
			break;
		// The continue button does not finish this screen. Type 2 opens CXHHomeActivity, and every
		// other type opens MainActivity.
		case R.id.btn_exc:
			if(type == 2){		//车信汇跳转
				Intent intent=new Intent(mActivity, CXHHomeActivity.class);
		        startActivity(intent);
			}else{
				Intent intent=new Intent(mActivity, MainActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
}
