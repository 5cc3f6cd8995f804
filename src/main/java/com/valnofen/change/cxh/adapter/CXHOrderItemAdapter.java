/*
 * Shows the goods lines of one order inside an order row, and opens a comment screen or an order
 * detail screen when tapped. The constructor takes the goods maps, the parent order map and a mode
 * flag. getView turns each goods map into strings and parsed status numbers, picks the label texts
 * from them, then binds two click handlers. Both handlers read the goods map of the row and the
 * shared parent order map.
 */
package com.valnofen.change.cxh.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnofen.change.R;
import com.valnofen.change.customviews.rounded.RoundedImageView;
import com.valnofen.change.cxh.CXHOrderListDetailActivity;
import com.valnofen.change.cxh.MyOrderPLNewActivity;
import com.valnofen.change.cxh.entity.OrderDetailEntity;
import com.valnofen.change.cxh.entity.OrderGoodsDetailEntity;
import com.valnofen.change.imageloder.ImageLoaderManager;
import com.valnofen.change.util.CkxTrans;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CXHOrderItemAdapter extends BaseAdapter {
	// 外部传接的值
	Context context;
	/**
	 * Goods maps of one order, read by position; getCount returns its size, so it must be non-null
	 * before the list is shown.
	 */
	List<Map> list;
	private LayoutInflater flater;
	/**
	 * The whole parent order map. Only the click handlers read it, for order_id and the fields
	 * copied into the detail entity.
	 */
	private Map mapDate;
	// 内部值
	int myStatus;

	/**
	 * myStatus 0 makes the status column show used or unused text from state, and makes the
	 * comment screen get goods_type "0". Any other value shows price and quantity and sends "1".
	 */
	public CXHOrderItemAdapter(int myStatus, Context context, List<Map> list,
			Map map) {
		this.context = context;
		flater = LayoutInflater.from(context);
		this.list = list;
		this.myStatus = myStatus;
		this.mapDate = map;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position,View convertView,ViewGroup parent) {
		ViewHolder holder;
		// Inflation and findViewById run only for a new view; a recycled view gets its holder back
		// from the tag.
		if(null == convertView){
			holder =new ViewHolder();
			convertView = flater.inflate(R.layout.aaigo_activity_ppgordersinfo_item, null);
			holder.orderinfo_layout = (LinearLayout) convertView.findViewById(R.id.orderinfo_layout);
			holder.orderinfo_touxiang = (RoundedImageView) convertView.findViewById(R.id.orderinfo_touxiang);
			holder.orderinfo_name = (TextView) convertView.findViewById(R.id.orderinfo_name);
			holder.orderinfo_id = (TextView) convertView.findViewById(R.id.orderinfo_id);
			holder.orderinfo_status = (TextView) convertView.findViewById(R.id.orderinfo_status);
			holder.tv_myorders_jjpj = (TextView) convertView.findViewById(R.id.tv_myorders_jjpj);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Final so the click handlers capture this row's map. The handlers are set again on every
		// bind, so a recycled view always acts on the row it now shows.
		final Map map = list.get(position);
		
		// Concatenating with "" turns a missing key into the text "null" instead of a null
		// reference, so every string read here is non-null.
		String goods_id  = "" + map.get("goods_id");
		String cat_id  = "" + map.get("cat_id");
		String goods_source = "" + map.get("goods_source");
		String linkto = "" + map.get("linkto");
		String express_no = "" + map.get("express_no");
		String rec_id = "" + map.get("rec_id");
		String code = "" + map.get("code");
		String goods_name = "" + map.get("goods_name");
		String goods_number = "" + map.get("goods_number");
		String order_amount = "" + map.get("order_amount");
		String shipping_fee = "" + map.get("shipping_fee");
		
		double pay_status = 0.0;
		double order_status = 0.0;
		double state = 0.0;
		double goods_price = 0.0;
		// A missing status stays 0.0; one NumberFormatException skips the remaining parses.
		try {
			if(!CkxTrans.isNull(""+map.get("pay_status"))){
				pay_status = Double.valueOf("" + map.get("pay_status"));
			}
			if(!CkxTrans.isNull(""+map.get("order_status"))){
				order_status = Double.valueOf("" + map.get("order_status"));
			}
			if(!CkxTrans.isNull(""+map.get("state"))){
				state = Double.valueOf("" + map.get("state"));
			}
			// goods_price has no isNull check, so a missing value, read as the text "null", throws
			// here and leaves the price at 0.0, which hides it further down.
			goods_price = Double.valueOf("" + map.get("goods_price"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		// The verification code is shown only for local goods that have pay_status 2 and
		// order_status 1. Rows matching no branch leave orderinfo_id empty.
		holder.orderinfo_id.setText("");
		// The constant is on the left of each equals, so any goods_source value, including "null",
		// just falls through to the next test.
		if("local".equals(goods_source)){
			if(!CkxTrans.isNull(code) && pay_status==2.0&&order_status==1.0){
				holder.orderinfo_id.setText("验证码："+code);
			}
		}else if("shenghuotianxia.com".equals(goods_source)){
			holder.orderinfo_id.setText("来自[生活天下]");
		}else if("ticketworld".equals(goods_source)){
			holder.orderinfo_id.setText("来自[票务世界]");
		}
		
		// Made visible on every bind, so the comment button shows on every line.
		holder.tv_myorders_jjpj.setVisibility(View.VISIBLE);
		
		holder.orderinfo_name.setText(goods_name);
		// For example, state 0.0 gives "未用" in orange and state 1.0 gives "已用" in grey. A state
		// that failed to parse stays 0.0 and reads as "未用".
		if(myStatus==0){
			if(state==0.0){
				holder.orderinfo_status.setTextColor(CkxTrans.parseToColor("#ff7200"));
				holder.orderinfo_status.setText("未用");
				holder.orderinfo_status.setTextSize(16);
			}else{
				holder.orderinfo_status.setTextColor(CkxTrans.parseToColor("#666666"));
				holder.orderinfo_status.setText("已用");
				holder.orderinfo_status.setTextSize(16);
			}
		}else{
			holder.orderinfo_status.setTextColor(CkxTrans.parseToColor("#333333"));
			// A zero or unparseable price leaves the status text empty. A price of 12.5 with
			// goods_number 2 renders "¥12.5", a line break, then "X2", and 12 renders as "12.0".
			holder.orderinfo_status.setText("");
			if (goods_price != 0) {
				holder.orderinfo_status.setText(Html.fromHtml("<font color='#ff6600'><small>¥</small><big>"
						+ goods_price
						+ "</big></font>"
						+"<Br/>"
						+"X"+goods_number));
			}
		}
		
		// A missing goods_img reads as "null", which is not empty and so goes to the loader. Only
		// an empty string sets the default drawable directly.
		String imageUrl = "" + map.get("goods_img");
		if (!"".equals(imageUrl)) {
			// A loader is created on each bind here, while CXHorderGoodsAdapter builds one in its
			// constructor and reuses it.
			ImageLoaderManager manager = new ImageLoaderManager(context);
			manager.setViewImage(holder.orderinfo_touxiang, imageUrl, R.drawable.img_default);
		} else {
			holder.orderinfo_touxiang.setImageResource(R.drawable.img_default);
		}
		holder.tv_myorders_jjpj.setOnClickListener(new View.OnClickListener() {//商品评价
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,MyOrderPLNewActivity.class);
				intent.putExtra("goods_id", ""+map.get("goods_id"));
				intent.putExtra("goods_img", ""+map.get("goods_img"));
				intent.putExtra("goods_name", ""+map.get("goods_name"));
				// The order id comes from the parent order map, not from the goods line.
				intent.putExtra("order_id", ""+mapDate.get("order_id"));
				if(myStatus==0){
					intent.putExtra("goods_type", "0");
				}else{
					intent.putExtra("goods_type", "1");
				}
				
				context.startActivity(intent);
				
			}
		});
		
		// Builds the detail entity from the parent order map and rebuilds every goods line from
		// its order_goods_data. The detail screen therefore gets all goods of the order, whichever
		// line was tapped.
		holder.orderinfo_layout.setOnClickListener(new View.OnClickListener() {//商品详情
			
			@Override
			public void onClick(View view) {
				OrderDetailEntity data = new OrderDetailEntity();
				
				data.setOrderId(""+mapDate.get("order_id"));
				data.setOrderStatus(""+mapDate.get("order_status_name"));
				data.setOrderNum(""+mapDate.get("order_sn"));
				data.setOrderTime(""+mapDate.get("add_time"));
				data.setRecvName(""+mapDate.get("recv_name"));
				data.setRecvTel(""+mapDate.get("recv_tel"));
				data.setRecvAddress(""+mapDate.get("recv_address"));
				data.setOrder_amount(""+mapDate.get("order_amount"));
				data.setGoodsAmount(""+mapDate.get("goods_amount"));
				data.setShippingFee(""+mapDate.get("shipping_fee"));
				data.setPostscript(""+mapDate.get("postscript"));
				data.setAllow_return_order(""+mapDate.get("allow_return_order"));
				
				// Each entry of the order's order_goods_data becomes one goods entity. Every goods
				// entity also gets the parent order_id.
				List<Map> datalist = CkxTrans.getList(""+mapDate.get("order_goods_data"));
				List<OrderGoodsDetailEntity> datalistdetail =new ArrayList<OrderGoodsDetailEntity>();
				for (int i = 0; i < datalist.size(); i++) {
					OrderGoodsDetailEntity datadetail = new  OrderGoodsDetailEntity();
					datadetail.setGoodsImg(""+datalist.get(i).get("goods_img"));
					datadetail.setGoodsName(""+datalist.get(i).get("goods_name"));
					datadetail.setGoodsNum(""+datalist.get(i).get("goods_number"));
					datadetail.setGoodsPrice(""+datalist.get(i).get("goods_price"));
					datadetail.setExpress_name(""+datalist.get(i).get("express_name"));
					datadetail.setIntegral(""+datalist.get(i).get("integral"));
					
					datadetail.setExpressNo(""+datalist.get(i).get("express_no"));
					datadetail.setExpress_content(""+datalist.get(i).get("express_content"));
					datadetail.setAllowComment(""+datalist.get(i).get("allow_comment"));
					datadetail.setGoodsId(""+datalist.get(i).get("goods_id"));
					datadetail.setExchange_integral(""+datalist.get(i).get("exchange_integral"));
					
					datadetail.setOrder_id(""+mapDate.get("order_id"));
					
					datalistdetail.add(datadetail);
				}
				data.setGoodsList(datalistdetail);
				
				Intent mintent = new Intent(context,CXHOrderListDetailActivity.class);
				Bundle mbundle = new Bundle();
				// putSerializable takes a Serializable, so OrderDetailEntity must implement it for
				// this call to compile.
				mbundle.putSerializable("data", data);
				mintent.putExtras(mbundle);
				
				context.startActivity(mintent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Cached child views of one inflated row, stored as the row view's tag.
	 */
	private class ViewHolder{
		LinearLayout orderinfo_layout; //点击
		RoundedImageView orderinfo_touxiang;//头像
		TextView orderinfo_name;
		TextView orderinfo_id;
		TextView orderinfo_status;//订单状态
		TextView tv_myorders_jjpj; //马上评论
	}
}
