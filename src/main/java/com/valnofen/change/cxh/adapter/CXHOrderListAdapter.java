/*
 * Shows one row per order: order number, time, paid amount, status labels and action buttons, with
 * the order's goods in a nested CXHOrderItemAdapter. getView parses the order map's numbers, then
 * sets label and button visibility from the allow_* flags, pay_status, order_status,
 * shipping_status and mysel. The delete, refund, receipt, logistics and row taps go to listener
 * interfaces with the row position. getView attaches a handler only when its listener is non-null,
 * so the setters must be called before rows are bound. The pay button starts PayUtilActivity
 * itself and then finishes the host, so context must be an Activity.
 */
package com.valnofen.change.cxh.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnofen.change.R;
import com.valnofen.change.customviews.NoScrollListView;
import com.valnofen.change.cxh.PayUtilActivity;
import com.valnofen.change.util.CkxTrans;

import java.util.List;
import java.util.Map;

public class CXHOrderListAdapter extends BaseAdapter {
	// 外部传接的值
	Context context;
	List<Map> list;
	private LayoutInflater flater;
	// 内部值
	int mysel;
	
	/**
	 * Row callbacks. Each gets the adapter position, which the caller maps back to its own list.
	 */
	ItemElementListener mListener;
	ItemTuiDanListener tdListener;
	ItemShouHuoListener shListener;
	ItemWuLiuListener wlListener;
	/**
	 * Replaced on every bind, so it only refers to the adapter built for the most recently bound
	 * row.
	 */
	CXHOrderItemAdapter mItemAdapter;
	ItemDelSNListener delListener;//删除订单
	
	/**
	 * Its method is called when the whole order_layout of a row is tapped.
	 */
	public interface ItemElementListener {
		void delOnClick(int position);
	}
	
	public interface ItemTuiDanListener {//退单
		void tdOnClick(int position);
	}
	
	public interface ItemShouHuoListener {//收货
		void shOnClick(int position);
	}
	
	public interface ItemWuLiuListener {//物流
		void wlOnClick(int position);
	}
	
	public interface ItemDelSNListener {//删除订单
		void delsnOnClick(int position);
	}
	
	/**
	 * mysel is passed on to each item adapter as its myStatus. The value 1 also drops the
	 * shipping_status test and turns on the receipt-confirmed label for paid orders.
	 */
	public CXHOrderListAdapter(int mysel, Context context, List<Map> list) {
		this.context = context;
		flater = LayoutInflater.from(context);
		this.list = list;
		this.mysel = mysel;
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
	public View getView(final int position,View convertView,ViewGroup parent) {
		ViewHolder holder;
		if(null == convertView){
			holder =new ViewHolder();
			convertView = flater.inflate(R.layout.activity_anew_myorders_item, null);
			holder.order_layout = (LinearLayout) convertView.findViewById(R.id.order_layout);
			holder.tv_myorder_id = (TextView) convertView.findViewById(R.id.tv_myorder_id);
			holder.tv_myorder_time = (TextView) convertView.findViewById(R.id.tv_myorder_time);
			holder.nolv_myorderinfo_list = (NoScrollListView) convertView.findViewById(R.id.nolv_myorderinfo_list);
			
			holder.tv_myorders_status = (TextView) convertView.findViewById(R.id.tv_myorders_status);
			holder.tv_myorders_status1 = (TextView) convertView.findViewById(R.id.tv_myorders_status1);
			holder.tv_myorder_price = (TextView) convertView.findViewById(R.id.tv_myorder_price);
			
			holder.tv_myorders_ljzf = (TextView) convertView.findViewById(R.id.tv_myorders_ljzf);
			holder.tv_myorders_sqtd = (TextView) convertView.findViewById(R.id.tv_myorders_sqtd);
			holder.tv_myorders_ckwl = (TextView) convertView.findViewById(R.id.tv_myorders_ckwl);
			holder.tv_myorders_qrsh = (TextView) convertView.findViewById(R.id.tv_myorders_qrsh);
			holder.tv_myorders_delsn = (TextView) convertView.findViewById(R.id.tv_myorders_delsn);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// No parse below is inside a catch, so each key must be present and numeric. A missing key
		// reads as "null" and Double.valueOf throws out of getView.
		Map map = list.get(position);
		
		String goods_amount = "" + map.get("goods_amount");
		Double d_goods_amount = Double.valueOf(goods_amount);
		
		String shipping_fee = "" + map.get("shipping_fee");
		double d_shipping_fee = Double.valueOf(shipping_fee);
		
		String shipping_confirm_time = "" + map.get("shipping_confirm_time");
		double d_shipping_confirm_time = Double.valueOf(shipping_confirm_time);
		
		String order_amount = "" + map.get("order_amount");
		double d_order_amount = Double.valueOf(order_amount);
		
		String pay_status = "" + map.get("pay_status");
		double d_pay_status = Double.valueOf(pay_status);

		final String order_sn = "" + map.get("order_sn"); //订单号
		// order_id and order_status go through Integer.valueOf, so a value such as "3.0" fails
		// here although the Double fields above accept it.
		final int orderId = Integer.valueOf("" + map.get("order_id")); //订单id
		final int order_status = Integer.valueOf("" + map.get("order_status"));
		final Float shipping_status = Float.valueOf("" + map.get("shipping_status"));
		final String return_reason = "" + map.get("return_reason");//退货原因
		final String allow_view_express = "" + map.get("allow_view_express");//是否可以查看物流
		final String allow_return_order = "" + map.get("allow_return_order");//是否可以申请退款/退货
		final String allow_pay = "" + map.get("allow_pay");//是否可以支付
		final String allow_confirm_order = "" + map.get("allow_confirm_order");//是否可以确认收货
		
		// The order number goes through Html.fromHtml, so any markup characters in order_sn are
		// read as HTML.
		holder.tv_myorder_id.setText(Html.fromHtml("订单号："+order_sn));
		
		holder.tv_myorder_time.setText(""+map.get("add_time"));
		
		final List<Map> orderinfo_list = CkxTrans.getList(""+map.get("order_goods_data"));
		
		// For order_amount "25" and shipping_fee "5" this first sets "实付款:¥25.0 （含运费：¥5.0）". The
		// non-zero amount then replaces it with the coloured amount and no fee, so the plain line
		// stays only when the amount is 0.
		holder.tv_myorder_price.setText("实付款:"+"¥" + d_order_amount +" （含运费：" + "¥" + d_shipping_fee + "）");
		if (d_order_amount != 0) {
			holder.tv_myorder_price.setText(Html.fromHtml("实付款："
					+"<font color='#ff6600'><small>¥</small><big>"
					+d_order_amount
					+"</big></font>"));
		}
		
		if("yes".equals(allow_pay)){
			holder.tv_myorders_ljzf.setVisibility(View.VISIBLE); // 可以支付
		}else{
			holder.tv_myorders_ljzf.setVisibility(View.GONE);
		}
		
		// The delete button is shown only while pay_status is 0.
		if (d_pay_status == 0) {
			holder.tv_myorders_delsn.setVisibility(View.VISIBLE); // 可以删除
		}else{
			holder.tv_myorders_delsn.setVisibility(View.GONE);
		}
		
		// Sets the status label for order_status 4. Later blocks may change this text or its
		// visibility.
		if(order_status == 4){ // 退货状态
			holder.tv_myorders_status.setText("已退单");
			holder.tv_myorders_status.setVisibility(View.VISIBLE);
			
		}else{
			
			holder.tv_myorders_status.setVisibility(View.GONE);
		}
		
		if("yes".equals(allow_view_express)){
			holder.tv_myorders_ckwl.setVisibility(View.VISIBLE); // 可以查看物流
		}else{
			holder.tv_myorders_ckwl.setVisibility(View.GONE);
		}
		
		if("yes".equals(allow_confirm_order)){
			holder.tv_myorders_qrsh.setVisibility(View.VISIBLE); // 可以确认收货
		}else{
			holder.tv_myorders_qrsh.setVisibility(View.GONE);
		}
		
		// Only the text changes here; visibility stays as set above. With order_status 4 the label
		// reads "已申请退单". With any other status it stays hidden unless the paid branch below shows
		// it.
		if("yes".equals(allow_return_order)){
			holder.tv_myorders_status.setText("已申请退单");
			holder.tv_myorders_sqtd.setVisibility(View.VISIBLE); // 可以申请退款-申请退货
		}else{
			holder.tv_myorders_sqtd.setVisibility(View.GONE);
			
		}
		
		// Reset on every bind so a recycled row does not keep the receipt label.
		holder.tv_myorders_status1.setVisibility(View.GONE);
		if(d_pay_status == 2){ // 已支付状态
			
			if(order_status != 4){// 非退货状态
				
				// With mysel 1 shipping_status is not checked; otherwise only orders with
				// shipping_status 0.0 get here. For example, pay_status 2, order_status 1, mysel 0
				// and shipping_status 1.0 skip this block and keep the earlier visibility.
				if(mysel==1 || shipping_status == 0.0){
					
					if(!CkxTrans.isNull(return_reason)){
						holder.tv_myorders_status.setText("已申请退单");
						holder.tv_myorders_status.setVisibility(View.VISIBLE); // 已申请退货
					}else{
						
						holder.tv_myorders_status.setVisibility(View.GONE);
					}
				}
			}
			
			if(mysel==1){
				
				if(order_status != 4){// 非退货状态
					
					// shipping_confirm_time 0 means receipt is not confirmed. status1 is only
					// shown for paid, non-returned orders when mysel is 1.
					if(d_shipping_confirm_time==0){
						holder.tv_myorders_status1.setVisibility(View.GONE);
					}else{
						holder.tv_myorders_status1.setText("已确认收货");
						holder.tv_myorders_status1.setVisibility(View.VISIBLE); //  已确认收货
					}
				}
			}
			
		}
		
		// A new item adapter is built on every bind and gets the whole order map, which its click
		// handlers read for order fields.
		mItemAdapter = new CXHOrderItemAdapter(mysel,context,orderinfo_list,map);
		holder.nolv_myorderinfo_list.setAdapter(mItemAdapter);
		
		// position is the final parameter of getView, so the handler reports the row it was bound
		// for.
		if (delListener != null) {
			holder.tv_myorders_delsn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delListener.delsnOnClick(position);
				}

			});
		}
		
		// The pay handler is attached on every bind, with no listener involved.
		holder.tv_myorders_ljzf.setOnClickListener(new View.OnClickListener() {//立即支付
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,PayUtilActivity.class);
				
				
				// Reads goods_name and order_amount from the first goods entry with toString, so
				// entry 0 must exist and hold both keys when this is tapped.
				intent.putExtra("goods_name", orderinfo_list.get(0).get("goods_name").toString());
				intent.putExtra("order_amount", orderinfo_list.get(0).get("order_amount").toString());
				intent.putExtra("order_sn", order_sn);
				intent.putExtra("order_id", orderId);
				intent.putExtra("sel", 2);
				
				// After the pay screen starts, the next statement casts context to Activity and
				// finishes it.
				context.startActivity(intent);
				((Activity) context).finish();
			}
		});
		
		if (tdListener != null) {
			holder.tv_myorders_sqtd.setOnClickListener(new View.OnClickListener() {//申请退单
				
				@Override
				public void onClick(View v) {
					tdListener.tdOnClick(position);
				}
			});
		}
		
		if (shListener != null) {
			holder.tv_myorders_qrsh.setOnClickListener(new View.OnClickListener() {//确认收货
				
				@Override
				public void onClick(View v) {
					shListener.shOnClick(position);
				}
			});
		}
		
		if (wlListener != null) {
			holder.tv_myorders_ckwl.setOnClickListener(new View.OnClickListener() {//查看物流
				
				@Override
				public void onClick(View v) {
					wlListener.wlOnClick(position);
				}
			});
		}
		
		if (mListener != null) {
			holder.order_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mListener.delOnClick(position);
				}
			});
		}
		return convertView;
	}
	
	public void setTDListener(ItemTuiDanListener listener) {
		tdListener = listener;
	}
	
	public void setSHListener(ItemShouHuoListener listener) {
		shListener = listener;
	}
	
	public void setWLListener(ItemWuLiuListener listener) {
		wlListener = listener;
	}
	
	public void setDelsnListener(ItemDelSNListener listener) {
		delListener = listener;
	}
	
	public void setListener(ItemElementListener listener) {
		mListener = listener;
	}
	
	/**
	 * Cached child views of one order row, stored as the row view's tag.
	 */
	private class ViewHolder{
		LinearLayout order_layout;
		TextView tv_myorder_id;//订单编号
		TextView tv_myorder_time;//下单时间
		NoScrollListView nolv_myorderinfo_list;//商品list
		
		TextView tv_myorders_status;//状态1--已退货
		TextView tv_myorders_status1;//状态2--已确认收货
		
		TextView tv_myorder_price;//实付款价
		
		TextView tv_myorders_ljzf;//立即支付
		TextView tv_myorders_sqtd;//申请退款--申请退货
		
		TextView tv_myorders_ckwl;//查看物流
		TextView tv_myorders_qrsh;//确认收货
		public TextView tv_myorders_delsn;//删除订单
	}
}
