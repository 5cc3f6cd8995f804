/*
 * Builds an order confirmation screen from a "type" intent extra. With type 0 it fetches the cart
 * and keeps the items named in goods_ids; with any other type it builds a one-item list from
 * intent extras. In both cases it shows the goods and a money or points total in orderCMoney. It
 * also fetches the address list and shows the entry at mposition. Tapping the address opens
 * CollectAddressActivity, and a result code of 1 reloads the list at the returned index.
 * Submitting passes that address, the remark and goods_ids to CXHOrderSureActivity, so data_list
 * and mposition must be filled by loadAddrssInfo first.
 */
package com.valnofen.change.cxh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnofen.change.R;
import com.valnofen.change.customviews.NoScrollListView;
import com.valnofen.change.cxh.adapter.CXHorderGoodsAdapter;
import com.valnofen.change.cxh.address.CollectAddressActivity;
import com.valnofen.change.cxh.entity.ListMapEntity;
import com.valnofen.change.cxh.entity.OrderInfoEntity;
import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.topbar.TopBarManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.Contant;
import com.valnofen.change.util.HttpUtil;
import com.valnofen.change.util.HttpUtil.NetTask;
import com.valnofen.change.util.HttpUtil.UiTask;
import com.valnofen.change.util.MyMap;
import com.valnofen.change.util.UserInfoContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CXHOrderActivity extends Activity implements OnClickListener,Serializable{
	private Activity mActivity;
	private TopBarManager mTopBarManager;
	private RelativeLayout addressInfo;// 收货地址管理
	private TextView commitOrderTv;//提交订单的按钮
	private String goodsImg,goodsName,goodsNum,goodsPrice;
	private OrderInfoEntity orderinfo;
	private NoScrollListView order_list;
	//收货地址列表
	private List<Map> data_list;
	
	private String postscript,consignee,tel,province,city,district,address;
	private TextView userName, orderRemarkSum, userPhone, addrssCon,orderCMoney;
	private EditText orderRemark;//订单备注
	private ImageView userIcon,phoneIcon;
	private ArrayList<Map> goodslist;
	private CXHorderGoodsAdapter goodsListAdapter;
	private ListMapEntity listMap;
	private String goods_ids;
	/**
	 * Sums of price times quantity and points times quantity over mlist, built up by loadDate and
	 * never reset.
	 */
	private double totalPrice=0;
	private List<Map>mlist=new ArrayList<Map>();
	/**
	 * Index of the shown address in data_list, set only once an address response arrives and read
	 * by onClick and commitOrder.
	 */
	private int mposition=0;
	private double totalPoint=0;
	/**
	 * 0 selects the cart path in onCreate and onClick; any other value selects the single-item
	 * path.
	 */
	private int type=0;
	private float t_price=0.00f;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_order);
		mActivity = this;
		// Keeps the keyboard closed on entry so the remark EditText does not pop it up.
		getWindow() .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		type=getIntent().getIntExtra("type", 0);
		initUI();
		initTopBar();
		if(type==0){
		goods_ids=getIntent().getStringExtra("goods_ids");
		loadDate();
		}else{
			String img= getIntent().getStringExtra("img");
			String goods_name=getIntent().getStringExtra("goods_name");
			String goods_price=getIntent().getStringExtra("goods_price");
			String exchange_integral=getIntent().getStringExtra("exchange_integral");
			String goods_number=getIntent().getStringExtra("goods_number");
			String goods_attr=getIntent().getStringExtra("goods_attr");
			String goods_id=getIntent().getStringExtra("goods_id");
			// Single-item total is price times quantity, e.g. "12.5" and "2" give 25.0; a
			// non-numeric value is caught and leaves t_price at 0.
			try {
				t_price=t_price+(Float.valueOf(goods_price)*Float.valueOf(goods_number));
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
			// A zero total leaves orderCMoney with its layout text.
			if(t_price!=0f){
				orderCMoney.setText(Html.fromHtml("<font color='#ff6600'><small>¥</small><big>"+CkxTrans.dtostr(t_price)+"</big></font>"));
			}
			// Uses the same keys as cart items so CXHorderGoodsAdapter renders both paths alike.
			goodslist = new ArrayList<Map>();
			Map mMap = new HashMap();
			mMap.put("img", img);
			mMap.put("goods_name", goods_name);
			mMap.put("goods_price", goods_price);
			mMap.put("exchange_integral", exchange_integral);
			mMap.put("goods_number", goods_number);
			mMap.put("goods_attr", goods_attr);
			mMap.put("goods_id",goods_id);
			goodslist.add(mMap);
			goodsListAdapter = new CXHorderGoodsAdapter(mActivity, goodslist);
			order_list.setAdapter(goodsListAdapter);
			
		}
		// Both paths start by showing the first address.
		loadAddrssInfo(mposition);
	}
	//获取商品数据集合的数据请求
	private void loadDate() {
		HttpUtil.postTask(mActivity, new NetTask<String>() {

			@Override
			public String execute() throws Exception {

				return CxhService.getInstance().new_cxh_cart_list(
						UserInfoContext.getAigo_ID(mActivity), UserInfoContext.getSession_ID(mActivity));
			}
		}, new UiTask<String>() {

			@Override
			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map mapJson = CkxTrans.getMap(result);
						if ("ok".equals("" + mapJson.get("code"))) {
							Map mapDate = CkxTrans.getMap("" + mapJson.get("data"));
							Map dealer_map=CkxTrans.getMap(""+mapDate.get("dealer_list"));
							 List<Map>dealer_list=CkxTrans.getList(""+dealer_map.get("list"));
							// For example, goods_ids "12,34," becomes ",12,34,", which contains
							// ",34," but not ",3,", so goods 34 is kept and goods 3 is dropped.
							for(int i=0;i<dealer_list.size();i++){
								Map map=CkxTrans.getMap(dealer_list.get(i).get("goods_list")+"");
								List<Map>dealer_goods=CkxTrans.getList(""+map.get("list"));
								for(int j=0;j<dealer_goods.size();j++){
									// goods_ids is a comma-joined id string (the single-item path
									// builds it as the id plus a trailing comma), and an item is
									// kept when its goods_id is one of them.
									if((","+goods_ids).contains(","+dealer_goods.get(j).get("goods_id")+",")){
										mlist.add(dealer_goods.get(j));
									}else{
										continue;
									}
								}
							}
							if(mlist==null){
								return;
							}
							for(int i=0;i<mlist.size();i++){
								String goodsPrice=mlist.get(i).get("goods_price")+"";
								String points="";
								
								// Points come from "exchange_integral" or "points", whichever key
								// the iteration reaches last; with neither, points stays empty.
								try {
									Iterator<String> it=mlist.get(i).keySet().iterator();
								
									while(it.hasNext()){
										String mKey=it.next();
										if("exchange_integral".equals(mKey)){
											points=mlist.get(i).get("exchange_integral")+"";
										}else if("points".equals(mKey)){
											points=mlist.get(i).get("points")+"";
										}
										
									}
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								
								String goodsNum=mlist.get(i).get("goods_number")+"";
								try {
									// Price is added before points, so an item with no points
									// value still counts toward totalPrice: Double.valueOf("")
									// throws and only skips the points line. For example, price 10
									// and number 3 add 30.
									totalPrice=totalPrice+(Double.valueOf(goodsPrice)*Double.valueOf(goodsNum));
									totalPoint=totalPoint+(Double.valueOf(points)*Double.valueOf(goodsNum));
								} catch (NumberFormatException e1) {
									e1.printStackTrace();
								}
							}
							// Only points shows "N积分", only money shows "¥N", and anything else
							// shows both, including "0积分+¥0" when both are zero.
							if(totalPoint!=0&&totalPrice==0){
								orderCMoney.setText(Html.fromHtml("<font color='#ff6600'><big>"+CkxTrans.dtostr(totalPoint)+"</big><small>积分</small></font>"));
							}else if(totalPoint==0&&totalPrice!=0){
								orderCMoney.setText(Html.fromHtml("<font color='#ff6600'><small>¥</small><big>"+CkxTrans.dtostr(totalPrice)+"</big></font>"));
							}else{
								orderCMoney.setText(Html.fromHtml("<font color='#ff6600'><big>"+CkxTrans.dtostr(totalPoint)+"</big><small>积分</small><small>+</small></font>"+"<small>¥</small>"+"<big>"+CkxTrans.dtostr(totalPrice)+"</big>"));
							}
							goodsListAdapter = new CXHorderGoodsAdapter(mActivity, mlist);
							order_list.setAdapter(goodsListAdapter);
						}
					} else {
						// The toast appears only for an empty response; a non-"ok" code changes
						// nothing on screen.
						Toast.makeText(mActivity, "请求服务器失败", Toast.LENGTH_SHORT).show();

					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}, false);
	}
	/**
	 * 初始化控件
	 */
	private void initUI(){
		order_list = (NoScrollListView) this.findViewById(R.id.order_list);
		userName = (TextView) this.findViewById(R.id.user_name);
		userPhone = (TextView) findViewById(R.id.user_phone);
		addrssCon = (TextView) findViewById(R.id.addrss_con);
		orderCMoney = (TextView) findViewById(R.id.fukuan_money);
		orderRemark = (EditText) findViewById(R.id.order_beizhu_edit);
		commitOrderTv = (TextView) findViewById(R.id.commit_order);
		commitOrderTv.setOnClickListener(this);
		
		addressInfo = (RelativeLayout) findViewById(R.id.address_info);
		addressInfo.setOnClickListener(this);
		
		userIcon = (ImageView) findViewById(R.id.user_icon);
		phoneIcon = (ImageView) findViewById(R.id.phone_icon);
	}
	/**
	 * 获取收货地址信息
	 * 
	 * @param position
	 */
	private void loadAddrssInfo(final int position) {
		HttpUtil.postTask(mActivity, new NetTask<String>() {
			@Override
			public String execute() throws Exception {

				return CxhService.getInstance().newAddressList(
						UserInfoContext.getAigo_ID(mActivity));
			}
		}, new UiTask<String>() {

			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map result_map = CkxTrans.getMap(result);
						mposition=position;

						data_list = CkxTrans.getList("" + result_map.get("data"));
						// An empty list hides the name and phone and shows a prompt; an address
						// shows them again. onClick refuses to go on while data_list is empty.
						if(data_list.size()>0) {
							userIcon.setVisibility(View.VISIBLE);
							phoneIcon.setVisibility(View.VISIBLE);
							userName.setVisibility(View.VISIBLE);
							userPhone.setVisibility(View.VISIBLE);
							userName.setText("" + data_list.get(position).get("recv_name"));
							userPhone.setText("" + data_list.get(position).get("tel"));
							String province = "" + data_list.get(position).get("province");
							String city = "" + data_list.get(position).get("city");
							// When province and city are the same string it is printed once, so
							// the line reads "city district address".
							if (province.equals(city)) {
								addrssCon.setText(city + " " + data_list.get(position).get("district") + " " + data_list.get(position).get("address"));
							} else {
								addrssCon.setText(province + " " + city + " " + data_list.get(position).get("district") + " " + data_list.get(position).get("address"));
							}
						}else{
							userIcon.setVisibility(View.GONE);
							phoneIcon.setVisibility(View.GONE);
							userName.setVisibility(View.GONE);
							userPhone.setVisibility(View.GONE);
							addrssCon.setText("很抱歉，您现在无可用收货地址，点击此处进行添编辑");
						}
					} 
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}, true);

	}
	/**
	 * 初始化顶部导航栏
	 */
	private void initTopBar() {
		View view = findViewById(R.id.topbar_home);
		mTopBarManager = new TopBarManager(view, this);
		mTopBarManager.setLeftImgBg(R.drawable.nsc_01);
		mTopBarManager.setRightImgVisibile(View.INVISIBLE);
		mTopBarManager.setChannelText("我的订单");
		mTopBarManager.setLeftImgOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 提交订单
	 */
	private void commitOrder() {
		HttpUtil.postTask(mActivity, new NetTask<String>() {
			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().commitOrder(UserInfoContext.getAigo_ID(mActivity), data_list.get(mposition).get("province")+"", data_list.get(mposition).get("city")+"", data_list.get(mposition).get("district")+"", data_list.get(mposition).get("address")+"", data_list.get(mposition).get("recv_name")+"",
						data_list.get(mposition).get("tel")+"", orderRemark.getText() + "", UserInfoContext.getSession_ID(mActivity));
			}
		}, new UiTask<String>() {

			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map mapJson = CkxTrans.getMap(result);
						Map mapDaMap = CkxTrans.getMap("" + mapJson.get("data"));
						String order_sn = mapDaMap.get("order_sn") + "";
						String order_id = mapDaMap.get("order_id") +"";
						String shipping_fee = mapDaMap.get("shipping_fee")+"";
						orderinfo = new OrderInfoEntity();
						orderinfo.setAddressCon(addrssCon.getText() + "");
						orderinfo.setGoodsImg(goodsImg);
						orderinfo.setGoodsName(goodsName);
						orderinfo.setGoodsNum(goodsNum);
						orderinfo.setGoodsPrice(goodsPrice);
						orderinfo.setOrder_id(order_id);
						orderinfo.setOrder_sn(order_sn);
						orderinfo.setRematrk(orderRemark.getText() + "");
						orderinfo.setShipping_fee(shipping_fee);
						orderinfo.setUserName(userName.getText() + "");
						orderinfo.setUserPhone(userPhone.getText() + "");
						// Total is goods price plus shipping fee, e.g. "20" and "5" give 25.0,
						// stored as the string "25.0"; a parse failure falls to the catch and no
						// screen opens.
						double total=Double.valueOf(goodsPrice)+Double.valueOf(shipping_fee);
						orderinfo.setTotal(total+"");
						Intent mintent=new Intent(CXHOrderActivity.this,CXHOrderSureActivity.class);
						Bundle mbundle=new Bundle();
						mbundle.putSerializable("orderinfo", orderinfo);
						mintent.putExtras(mbundle);
						startActivity(mintent);
						
					} else {
						Toast.makeText(mActivity, "访问服务器失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}, true);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_order:

			// Submitting needs at least one address; otherwise the user is asked to fill in
			// delivery details.
			if(data_list!=null&&data_list.size()>0){
				MyMap myMap = new MyMap();
				// The chosen address map is wrapped in MyMap so it can travel as a Serializable
				// extra.
				myMap.setMap(data_list.get(mposition));
				Bundle bundle = new Bundle();
				Intent intent = new Intent(mActivity, CXHOrderSureActivity.class);
				intent.putExtra("orderRemark", orderRemark.getText().toString());
				if(type==0){
				// The single-item path appends a comma so goods_ids has the same comma-joined form
				// as on the cart path.
				intent.putExtra("goods_ids", goods_ids);}else{
					intent.putExtra("goods_ids",goodslist.get(0).get("goods_id")+",");
				}
				bundle.putSerializable("data_list", myMap);
				intent.putExtras(bundle);
				startActivity(intent);
				Contant.addActivity(mActivity);
				// Finishing removes this screen, so going back from the confirmation screen does
				// not return here.
				finish();
			}else{
				Toast.makeText(mActivity, "请先填写收货信息", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.address_info:
			
			Intent mintet = new Intent(this,CollectAddressActivity.class);
			mintet.putExtra("type", "2");
			// The request code 10 is not checked on return; onActivityResult acts on the result
			// code alone.
			startActivityForResult(mintet, 10);

			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 reloads addresses, at the index in the "return" extra, which defaults
		// to 0.
		if (resultCode == 1)
			loadAddrssInfo(data.getIntExtra("return", 0));

	}
}
