/*
 * Shows a list of order goods, each with an icon, name, attribute text, count and price. A single
 * ImageLoaderManager is created in the constructor and shared by every row. getView fills the
 * views from each goods map and hides the price when it is zero or does not parse.
 */
package com.valnofen.change.cxh.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnofen.change.R;
import com.valnofen.change.imageloder.ImageLoaderManager;
import com.valnofen.change.util.CkxTrans;

import java.util.List;
import java.util.Map;

public class CXHorderGoodsAdapter extends BaseAdapter {
	// 外部传接的值
	Context context;
	List<Map> list;
	private LayoutInflater flater;
	// 内部值
	private ImageLoaderManager manager;
	
	/**
	 * The loader is created here once, not on each bind as in CXHOrderItemAdapter.
	 */
	public CXHorderGoodsAdapter(Context context,List<Map> list) {
		this.context = context;
		flater = LayoutInflater.from(context);
		manager = new ImageLoaderManager(context);
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(null == convertView){
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.activity_home_orderlist_item,null);
			holder.goods_icon = (ImageView) convertView.findViewById(R.id.goods_icon);
			holder.order_con = (TextView) convertView.findViewById(R.id.order_con);
			holder.order_goods_attr = (TextView) convertView.findViewById(R.id.order_goods_attr);
			holder.order_shu = (TextView) convertView.findViewById(R.id.order_shu);
			holder.order_price = (TextView) convertView.findViewById(R.id.order_price);
			
			convertView.setTag(holder);
		}else {

			holder = (ViewHolder) convertView.getTag();
		}
		Map map = list.get(position);
		// toString is called on goods_price and img, so every map must hold non-null values for
		// both keys or getView throws NullPointerException. The other fields use "" + and show
		// "null" instead.
		final String goods_price = map.get("goods_price").toString(); //商品金额
		String imageUrl = map.get("img").toString();
		holder.order_con.setText(""+map.get("goods_name"));
		holder.order_goods_attr.setText(""+map.get("goods_attr"));
		// A goods_number of 3 renders as "共3件"; a missing one renders as "共null件".
		holder.order_shu.setText("共" + map.get("goods_number") + "件");
		double d_goods_price = 0;
		try {
			d_goods_price = Double.valueOf(goods_price);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// A zero or unparseable price leaves the price text empty. Non-zero values are
		// formatted by CkxTrans.dtostr.
		holder.order_price.setText("");
		if (d_goods_price != 0) {
			holder.order_price.setText(Html.fromHtml("<font color='#ff6600'><small>¥</small><big>"
					+ CkxTrans.dtostr(d_goods_price)
					+"</big></font>"));
		}
		
		// An empty url shows ic_launcher directly, while a url goes to the loader with img_default
		// as its fallback drawable.
		if (!"".equals(imageUrl)) {
			manager.setViewImage(holder.goods_icon,imageUrl,R.drawable.img_default);
		} else {
			holder.goods_icon.setImageResource(R.drawable.ic_launcher);
		}
		
		return convertView;
	}
	
	/**
	 * Cached child views of one goods row, stored as the row view's tag.
	 */
	private class ViewHolder{
		ImageView goods_icon;
		TextView order_con;
		public TextView order_goods_attr;
		TextView order_shu;
		TextView order_price;
	}
}
