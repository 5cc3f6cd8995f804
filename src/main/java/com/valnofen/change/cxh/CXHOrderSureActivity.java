/*
 * Shows the order confirmation screen for a delivery order and submits the order to the server as
 * soon as the screen opens. onCreate reads the goods ids, the remark and an address map from the
 * intent extras. It must run initUI before commitOrder, because commitOrder reads the remark view
 * and its reply callback writes into the other views. A successful reply fills in the consignee,
 * address, order number, freight, goods subtotal, total and goods list. It also stores the raw
 * data JSON in allOrderinfo, which the commit button needs before it can open the payment screen.
 */
package com.valnofen.change.cxh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnofen.change.R;
import com.valnofen.change.customviews.NoScrollListView;
import com.valnofen.change.cxh.adapter.CXHorderGoodsAdapter;
import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.topbar.TopBarManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.Contant;
import com.valnofen.change.util.HttpUtil;
import com.valnofen.change.util.MyMap;
import com.valnofen.change.util.UserInfoContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CXHOrderSureActivity extends Activity implements View.OnClickListener{
	private Activity mActivity;
	private TopBarManager mTopBarManager;
	private NoScrollListView order_list;	//商品列表
	private CXHorderGoodsAdapter goodsAdapter;
	private RelativeLayout addressInfo;
	private TextView userName,userPhone,addrssCon,orderNum,orderCMoney , orderTime,yuanfei_money;
	private ImageView userIcon,phoneIcon;	//ICO箭头	
	private String goodsImg,goodsName,goodsPrice,goodsNum;	//商品图标，名称，单价，数量
	private List<Map> data_list,order_goods_list;
	private Map addressList;
	private String orderRemark1;
	private TextView sureMoney,orderRemark,commitOrderTv,orderCon,orderRemarkSum;
	private String order_sn,userNameText,userPhoneText,addresscon,remark,addrssConText,shipping_fee,allOrderinfo;
	private ImageView orderIcon;
	private TextView orderShu;
	private String goods_ids="";
	private MyMap maddressList;
	private Map mapDaMap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_order_sure);
		mActivity = this;
		Bundle bundle=getIntent().getExtras();
		goods_ids=bundle.getString("goods_ids");
		orderRemark1=bundle.getString("orderRemark");
		
		// The address arrives as a serialized MyMap under the key "data_list". Its inner map
		// becomes addressList, which commitOrder reads.
		maddressList=(MyMap)bundle.get("data_list");
		if (maddressList!=null) {
			addressList=maddressList.getMap();
		}
		initTopBar();
		initUI();
		commitOrder();
	}
	/**
	 * 提交订单
	 */
	private void commitOrder(){
		final Map<String,Object> params = new HashMap<String, Object>();
		// Each address value is read with toString, so the map passed in must carry provinceId,
		// cityId, districtId, address, recv_name and tel.
		params.put("province", addressList.get("provinceId").toString());
		params.put("city", addressList.get("cityId").toString());
		params.put("district", addressList.get("districtId").toString());
		params.put("address", addressList.get("address").toString());
		params.put("consignee", addressList.get("recv_name").toString());
		params.put("tel", addressList.get("tel").toString());// 手机
		// The remark comes from the view that initUI filled with the intent's remark, which is why
		// initUI runs first in onCreate.
		params.put("postscript", orderRemark.getText().toString());// 备注
		params.put("session_id", UserInfoContext.getSession_ID(mActivity)); // 用户标识
		if (!CkxTrans.isNull(goods_ids)) {
			// This drops the last character of goods_ids, so "3,5," is sent as "3,5". The key is
			// left out entirely when goods_ids is empty.
			params.put("goods_ids", goods_ids.substring(0, goods_ids.length()-1));
		}
		
		// The request runs in the NetTask, and the UiTask receives its string result, or an
		// exception, to update the screen.
		HttpUtil.postTask(mActivity,new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {					
				return CxhService.getInstance().new_cxh_order_submit(UserInfoContext.getAigo_ID(mActivity), params);
			}
		}, new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String result, Exception exception) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map mapJson = CkxTrans.getMap(result);
						Log.e("DevTag","提交订单返回："+result);
						// The refresh_my flag is set for any non-empty reply, before the code is
						// checked, so it is set even on a "fail" reply.
						UserInfoContext.setUserInfoForm(mActivity, "refresh_my", true);
						if ("ok".equals(mapJson.get("code").toString())) {
							// allOrderinfo keeps the whole data object as text. onClick forwards
							// it to the payment screen and ignores clicks while it is empty.
							allOrderinfo=mapJson.get("data")+"";
							mapDaMap = CkxTrans.getMap(mapJson.get("data")+"");
							String order_sn = mapDaMap.get("order_sn")+"";
							String order_id = mapDaMap.get("order_id")+"";
							String shipping_fee = mapDaMap.get("shipping_fee")+"";
							String order_amount_total = mapDaMap.get("order_amount_total")+"";
							String postscript = mapDaMap.get("postscript")+"";
							String province = mapDaMap.get("province")+"";
							String city = mapDaMap.get("city")+"";
							String district = mapDaMap.get("district")+"";
							String address = mapDaMap.get("address")+"";
							String consignee = mapDaMap.get("consignee")+"";
							String tel = mapDaMap.get("tel")+"";
							userName.setText(consignee);
							userPhone.setText(tel);
							addrssCon.setText(province+city+district+address);
							orderNum.setText("订单编号："+order_sn);
							// The goods subtotal is the total minus freight, for example 105.5 −
							// 5.5 = 100. A non-numeric value throws here and lands in the outer
							// catch, which skips every later view update.
							double goodsTotal = Double.valueOf(order_amount_total) - Double.valueOf(shipping_fee);
							yuanfei_money.setText("¥"+shipping_fee+"");
							if (goodsTotal != 0) {
								orderCMoney.setText(Html.fromHtml("<font color='#ff6600'><small>¥</small><big>" + CkxTrans.dtostr(goodsTotal) + "</big></font>"));
							}
							// The total is parsed again under its own catch, with 0 as the
							// fallback. A total of 0 leaves the total line unchanged.
							double d_order_amount_total = 0;
							try {
								d_order_amount_total = Double.valueOf(order_amount_total);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							if (d_order_amount_total != 0) {
								sureMoney.setText(Html.fromHtml("总金额：<small>¥</small><big>" + CkxTrans.dtostr(d_order_amount_total) + "</big>"));
							}
							order_goods_list = CkxTrans.getList(mapDaMap.get("order_goods_list")+"");
							goodsAdapter = new CXHorderGoodsAdapter(mActivity, order_goods_list);
							order_list.setAdapter(goodsAdapter);
						}else if("fail".equals(mapJson.get("code").toString())){
							if("ok".equals(mapJson.get("msg").toString())) {
								Intent intent = new Intent(mActivity,HPExchangePointComOrderTips.class);
								intent.putExtra("type", 2);
								startActivity(intent);
								finish();
							}
						}
						
					} else {
						// An empty or null result only shows a server-access failure toast.
						Toast.makeText(mActivity, "访问服务器失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, true);
	}
	
	private void initUI() {
		userName=(TextView)findViewById(R.id.user_name);
		userPhone=(TextView)findViewById(R.id.user_phone);
		addrssCon=(TextView)findViewById(R.id.addrss_con);
		orderTime=(TextView)findViewById(R.id.order_time);
		orderNum=(TextView)findViewById(R.id.order_num);
		orderCMoney=(TextView)findViewById(R.id.fukuan_money);
		order_list=(NoScrollListView)findViewById(R.id.order_list);
		orderRemark=(TextView)findViewById(R.id.order_beizhu_edit);
		orderRemark.setText(orderRemark1);
		yuanfei_money=(TextView)findViewById(R.id.yuanfei_money);
		commitOrderTv=(TextView)findViewById(R.id.commit_order);
		commitOrderTv.setOnClickListener(this);
		addressInfo=(RelativeLayout)findViewById(R.id.address_info);
		userIcon=(ImageView)findViewById(R.id.user_icon);
		phoneIcon=(ImageView)findViewById(R.id.phone_icon);
		sureMoney=(TextView)findViewById(R.id.money);
	}
	
	private void initTopBar() {
		// The left header area acts as the back button and simply closes the screen.
		findViewById(R.id.header_title_left_linear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView headerTitle=(TextView)findViewById(R.id.header_title);
		headerTitle.setText("确认订单");
		
	}
            
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_order:
			// The commit button does nothing until a successful reply has set allOrderinfo. It
			// then passes that text as "mapDaMap" with sel 2 to PayActivity, registers this
			// activity with Contant and finishes.
			if (allOrderinfo != null && !allOrderinfo.equals("")) {
				Intent mintent=new Intent(CXHOrderSureActivity.this,PayActivity.class);
				mintent.putExtra("mapDaMap", allOrderinfo);
				mintent.putExtra("sel", 2);
				startActivity(mintent);
				Contant.addActivity(mActivity);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
