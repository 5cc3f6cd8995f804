/*
 * Shows order line items from maps: the goods image, name, attributes, quantity, and a price label
 * built from a points amount and a cash amount. The points value comes from either
 * "exchange_integral" or "points". Both amounts are parsed as doubles, and the pair decides which
 * of three HTML-styled price texts is shown, each formatted with CkxTrans.dtostr. Rows are
 * recycled through a ViewHolder in the view tag, and one image loader serves every row.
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

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyorderGoodsAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater flater;
	List<Map> list;
	private ImageLoaderManager manager;
	public MyorderGoodsAdapter(Context mcontext, List<Map> mlist) {
		context=mcontext;
		flater=LayoutInflater.from(context);
		manager=new ImageLoaderManager(context);
		list=mlist;
		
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=flater.inflate(R.layout.activity_home_orderlist_item, null);
			holder.goods_icon=(ImageView) convertView.findViewById(R.id.goods_icon);
			holder.order_con=(TextView) convertView.findViewById(R.id.order_con);
			holder.order_goods_attr=(TextView) convertView.findViewById(R.id.order_goods_attr);
			holder.order_shu=(TextView) convertView.findViewById(R.id.order_shu);
			holder.order_price=(TextView) convertView.findViewById(R.id.order_price);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		Map map = list.get(position);
		// Each map needs "goods_price" and "img" entries, because toString is called on the values
		// returned by get.
		String goods_price = map.get("goods_price").toString();
		String points = "";
		
		try {
			// The keys are scanned rather than looked up directly. If both keys are present,
			// whichever one the map iterates last supplies the points.
			for(Iterator keys = map.keySet().iterator();keys.hasNext();){
				String key = (String) keys.next();
				if("exchange_integral".equals(key)){
					points = map.get("exchange_integral")+"";
				}else if("points".equals(key)){
					points = map.get("points")+"";
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String imageUrl = map.get("img").toString();
		holder.order_con.setText(""+map.get("goods_name"));
		holder.order_goods_attr.setText(""+map.get("goods_attr"));
		// The quantity is wrapped as 共N件, with N taken straight from "goods_number".
		holder.order_shu.setText("共"+map.get("goods_number")+"件");
		double d_exchange_integral = 0;
		double d_goods_price = 0 ;
		try {
			// Points are parsed first and count as 0 when empty, for example when neither key
			// exists. If they fail, goods_price is not parsed either and both stay 0.
			if (!CkxTrans.isNull(points)) {
				d_exchange_integral = Double.valueOf(points);
			}
			d_goods_price = Double.valueOf(goods_price);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// With non-zero points and a zero price, only points are shown (200 and 0 give the
		// points-only text). With zero points and a non-zero price, only "¥" and the price are
		// shown. Every other case, including both zero or both non-zero, shows points plus price.
		if(d_exchange_integral!=0&&d_goods_price==0){
			holder.order_price.setText(Html.fromHtml("<font color='#ff6600'><big>"+CkxTrans.dtostr((d_exchange_integral))+"</big><small>积分</small></font>"));
		}else if(d_exchange_integral==0&&d_goods_price!=0){
			holder.order_price.setText(Html.fromHtml("<font color='#ff6600'><small>¥</small><big>"+CkxTrans.dtostr((d_goods_price))+"</big></font>"));
		}else{
			holder.order_price.setText(Html.fromHtml("<font color='#ff6600'><big>"+CkxTrans.dtostr((d_exchange_integral))+"</big><small>积分</small><small>+</small></font><small>¥</small><big>"+CkxTrans.dtostr((d_goods_price))+"</big>"));
		}
		
		// An empty image address shows the launcher icon instead of starting a load.
		if(!"".equals(imageUrl)){
			manager.setViewImage(holder.goods_icon, imageUrl, R.drawable.img_default);
		}else{
			holder.goods_icon.setImageResource(R.drawable.ic_launcher);
		}
		return convertView;
	}
	private class ViewHolder{
		ImageView goods_icon;
		TextView order_con,order_shu,order_price;
		public TextView order_goods_attr;
	}
}
