/*
 * Shows the order confirmation screen: it submits the order built from the launching intent's
 * extras, then fills the screen from the server's reply. onCreate reads the goods ids, remark and
 * address map from the extras and builds the views. Only when an address map is present does it
 * call commitOrder, whose reply callback writes the consignee, amounts and goods list into the
 * views and keeps the raw order data in allOrderinfo. The submit button then passes that string to
 * PayActivity. A reply coded fail with msg ok sends the user to HPExchangePointComOrderTips
 * instead.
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
import com.valnofen.change.cxh.adapter.MyorderGoodsAdapter;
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

/**
 * 确认订单界面
 */
public class MyOrderSureActivity extends Activity implements View.OnClickListener{
	private ImageView userIcon,phoneIcon,orderIcon;
	private TextView commitOrderTv;
	private Activity mActivity;
	private TextView    userName,userPhone,addrssCon,orderTime,orderNum,orderCMoney,yuanfei_money,orderShu,sureMoney;
	private TopBarManager mTopBarManager;
	private MyorderGoodsAdapter goodsAdapter;
	private NoScrollListView  order_list;
	private TextView  orderRemark , orderRemarkSum ,orderCon;
	private String orderRemark1;
	private RelativeLayout addressInfo;
	/**
	 * allOrderinfo stays null until a reply with code ok arrives; onClick checks it before leaving
	 * for payment, so until then the submit button does nothing.
	 */
	private String order_sn,goodsName,goodsImg,goodsNum,goodsPrice,addrssConText,addresscon,remark,userNameText,userPhoneText,shipping_fee,allOrderinfo;
	private List<Map> order_goods_list;
	private MyMap maddressList;
	/**
	 * addressList is the map unwrapped from the data_list extra; mapDaMap is the parsed data
	 * object of the commit reply.
	 */
	private Map mapDaMap,addressList;
	private String goods_ids = "";
	private List<Map> data_list;
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_order_sure);
		mActivity = this;
		Bundle bundle = this.getIntent().getExtras();
		// All three values come from the launching intent's extras; a missing data_list extra
		// leaves addressList null, and then no order is submitted.
		goods_ids = bundle.getString("goods_ids");
		orderRemark1 = bundle.getString("orderRemark");
		maddressList = (MyMap)bundle.get("data_list");
		if (maddressList != null) {
			addressList = maddressList.getMap();
		}
		initTopBar();
		initUI();
		// Must run after initUI, because commitOrder reads the remark view that initUI fills.
		// Without an address there is nothing to submit.
		if (addressList != null) {
			commitOrder();
		}
	}

	/**
	 * Builds the form fields from the address map, the remark view, the session and the goods ids,
	 * and posts them. The reply handler either fills the screen or redirects, and it shows a toast
	 * on an empty or unreadable reply.
	 */
	private void commitOrder(){
        final Map<String, Object> params = new HashMap<>();
		// toString is called on each of the six address values, so the map must hold provinceId,
		// cityId, districtId, address, recv_name and tel with non-null values.
		params.put("province",addressList.get("provinceId").toString());
		params.put("city",addressList.get("cityId").toString());
		params.put("district",addressList.get("districtId").toString());
		params.put("address",addressList.get("address").toString());
		params.put("consignee",addressList.get("recv_name").toString());
		params.put("tel",addressList.get("tel").toString());
		// The postscript is read from the remark view, which initUI seeded from the orderRemark
		// extra.
		params.put("postscript",orderRemark.getText().toString());
		params.put("session_id", UserInfoContext.getSession_ID(mActivity));
		if(!CkxTrans.isNull(goods_ids))
		params.put("goods_ids",  goods_ids.substring(0, goods_ids.length() - 1));
        // The first task sends the order through CxhService with the Aigo id and these params; the
        // second receives its reply string.
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {
                return CxhService.getInstance().newcommitOrder(UserInfoContext.getAigo_ID(mActivity), params);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!CkxTrans.isNull(result)) {
                        Map mapJson = CkxTrans.getMap(result);
                        Log.e("Mengxh", "提交订单返回：" + result);
						// The refresh_my flag is set for every reply that parses, before the code
						// is checked, so it is set whether the order succeeded or not.
						UserInfoContext.setUserInfoForm(mActivity, "refresh_my",true);
                        // Replies with any code other than ok, or fail with msg ok, change nothing
                        // on screen and leave allOrderinfo unset.
                        if ("ok".equals(mapJson.get("code").toString())) {
                            // Stored before the remaining parsing. If a later step in this branch
                            // throws and the toast shows, the submit button still opens
                            // PayActivity with this string.
                            allOrderinfo = "" + mapJson.get("data");
                            mapDaMap = CkxTrans.getMap("" + mapJson.get("data"));
                            String order_sn = "" + mapDaMap.get("order_sn");
                            String order_id = "" + mapDaMap.get("order_id");
                            String shipping_fee = "" + mapDaMap.get("shipping_fee");
                            String order_amount_total = "" + mapDaMap.get("order_amount_total");
                            String postscript = "" + mapDaMap.get("postscript");
                            String province = "" + mapDaMap.get("province");
                            String city = "" + mapDaMap.get("city");
                            String district = "" + mapDaMap.get("district");
                            String address = "" + mapDaMap.get("address");
                            String consignee = "" + mapDaMap.get("consignee");
                            String tel = "" + mapDaMap.get("tel");

                            String order_integral_total = "" + mapDaMap.get("order_integral_total");
                            // 用户信息
                            userName.setText(consignee);
                            userPhone.setText(tel);
                            // The four parts are joined with no separator between them.
                            addrssCon.setText((province + city + district + address));
                            orderNum.setText("订单编号：" + order_sn);
                            // 金额信息
                            double goodsTotal = (Double.valueOf(order_amount_total) - Double.valueOf(shipping_fee));
                            yuanfei_money.setText("\u00A5" + shipping_fee);
                            double d_order_integral_total = 0;
                            try {
                                // A missing order_integral_total also becomes the text "null";
                                // that throws, is caught here, and the points value stays 0.
                                d_order_integral_total = Double.valueOf(order_integral_total);
                            } catch (NumberFormatException e1) {
                                e1.printStackTrace();
                            }

                            // Points only when the subtotal is zero (200 points, 0 yuan shows
                            // "200积分"). Yuan only when the points are zero. Every other pair uses
                            // the combined form.
                            if (d_order_integral_total != 0 && goodsTotal == 0) {
                                orderCMoney.setText(Html
                                        .fromHtml("<font color='#ff6600'><big>"
                                                + CkxTrans.dtostr(d_order_integral_total)
                                                + "</big><small>积分</small></font>"));
                            } else if (d_order_integral_total == 0 && goodsTotal != 0) {
                                orderCMoney
                                        .setText(Html
                                                .fromHtml("<font color='#ff6600'><small>\u00A5</small><big>"
                                                        + CkxTrans.dtostr(goodsTotal)
                                                        + "</big></font>"));
                            } else {
                                orderCMoney
                                        .setText(Html
                                                .fromHtml("<font color='#ff6600'><big>"
                                                        + CkxTrans
                                                        .dtostr(d_order_integral_total)
                                                        + "</big><small>积分</small><small>+</small></font><small>\u00A5</small><big>"
                                                        + CkxTrans.dtostr(goodsTotal)
                                                        + "</big>"));
                            }

                            double d_order_amount_total = 0;
                            try {
                                d_order_amount_total = Double.valueOf(order_amount_total);
                            } catch (NumberFormatException e2) {
                                e2.printStackTrace();
                            }

                            // Same three-way choice as above, but on the full amount including
                            // shipping, e.g. 0 points and 58.00 shows "总金额：¥58".
                            if (d_order_integral_total != 0 && d_order_amount_total == 0) {
                                sureMoney.setText(Html
                                        .fromHtml("总金额：<big>"
                                                + CkxTrans
                                                .dtostr(d_order_integral_total)
                                                + "</big>"
                                                + "<small>积分</small>"));
                            } else if (d_order_integral_total == 0 && d_order_amount_total != 0) {
                                sureMoney
                                        .setText(Html
                                                .fromHtml("总金额：<small>\u00A5</small><big>"
                                                        + CkxTrans
                                                        .dtostr(d_order_amount_total)
                                                        + "</big>"));
                            } else {
                                sureMoney
                                        .setText(Html
                                                .fromHtml("总金额：<big>"
                                                        + CkxTrans
                                                        .dtostr(d_order_integral_total)
                                                        + "</big>"
                                                        + "<small>积分</small>"
                                                        + "<small>+</small>"
                                                        + "<small>\u00A5</small><big>"
                                                        + CkxTrans
                                                        .dtostr(d_order_amount_total)
                                                        + "</big>"));
                            }

                            // The goods rows come from the order_goods_list inside the reply data,
                            // not from the goods ids that were sent.
                            order_goods_list = CkxTrans.getList("" + mapDaMap.get("order_goods_list"));
                            goodsAdapter = new MyorderGoodsAdapter(mActivity, order_goods_list);
                            order_list.setAdapter(goodsAdapter);
                        } else if ("fail".equals(mapJson.get("code").toString())
                                && "ok".equals(mapJson.get("msg").toString())) {
                            Intent intent = new Intent(mActivity, HPExchangePointComOrderTips.class);
                            intent.putExtra("type", 1);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // An empty reply shows a toast, and so does a reply that fails to parse,
                        // lacks a code key or holds a malformed amount (the catch below).
                        Toast.makeText(mActivity, "访问服务器失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    Toast.makeText(mActivity, "访问服务器失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, true);
	}
	/**
	 * Binds the views that commitOrder and its callback write to. It also copies the remark extra
	 * into the remark view, which commitOrder later reads back as the postscript.
	 */
	private void initUI() {
		userName = (TextView)findViewById(R.id.user_name);
		userPhone = (TextView)findViewById(R.id.user_phone);
		addrssCon = (TextView)findViewById(R.id.addrss_con);
		orderTime = (TextView)findViewById(R.id.order_time);
		orderNum = (TextView)findViewById(R.id.order_num);
		orderCMoney = (TextView)findViewById(R.id.fukuan_money);
		order_list = (NoScrollListView)findViewById(R.id.order_list);
		orderRemark = (TextView)findViewById(R.id.order_beizhu_edit);
		orderRemark.setText(orderRemark1);
		yuanfei_money = (TextView)findViewById(R.id.yuanfei_money);
		commitOrderTv = (TextView)findViewById(R.id.commit_order);
		commitOrderTv.setOnClickListener(this);
		addressInfo = (RelativeLayout)findViewById(R.id.address_info);
		userIcon = (ImageView)findViewById(R.id.user_icon);
		phoneIcon = (ImageView)findViewById(R.id.phone_icon);
		sureMoney = (TextView)findViewById(R.id.money);
	}
	
	/**
	 * The left header area closes the screen without submitting; the title text is fixed.
	 */
	private void initTopBar(){
		findViewById(R.id.header_title_left_linear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
    	
    	((TextView)findViewById(R.id.header_title)).setText("确认订单");
    }

	@Override
	public void onClick(View v) {
		// Only the submit view is handled; this activity is registered only on that view.
		switch (v.getId()) {
		case R.id.commit_order:
			// Proceeds only after a successful reply, so tapping before the reply arrives, or
			// after a failed one, is ignored.
			if(allOrderinfo != null && !allOrderinfo.equals("")){
				Intent mintent = new Intent(this,PayActivity.class);
				mintent.putExtra("mapDaMap",allOrderinfo);
				startActivity(mintent);
				// Registers this activity with Contant before finishing it.
				Contant.addActivity(mActivity);
				finish();
			}
			break;
		}
	}
}
