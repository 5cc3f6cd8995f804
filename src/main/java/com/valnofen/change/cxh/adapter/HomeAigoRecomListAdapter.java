/*
 * Binds recommended-goods maps to list rows with a name, an image, and either a points-and-price
 * pair or the "shows" text, chosen by the type string fixed at construction. In the points mode
 * the numeric parts of both amounts are enlarged with RelativeSizeSpan, and a zero price is
 * hidden. Taps on a row's info layout go to an ItemOnClickAigoRecomListener with the row position.
 * The handler is attached at bind time, so setItemOnclick belongs before binding.
 */
package com.valnofen.change.cxh.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnofen.change.R;
import com.valnofen.change.imageloder.ImageLoaderManager;

import java.util.List;
import java.util.Map;

/**
 * Aigo推荐列表的适配器
 */
public class HomeAigoRecomListAdapter extends BaseAdapter {
	private Context context;
	private List<Map> mlist;
	private LayoutInflater minflater;
	private ItemOnClickAigoRecomListener mlistener;
	/**
	 * Compared with "1" on every bind and never changed after construction, so all rows use the
	 * same mode; a null type falls into the "shows" branch.
	 */
	private String type;
	public HomeAigoRecomListAdapter(Context context, List<Map> mlist,String type) {
		this.context = context;
		this.mlist = mlist;
		this.type = type;
		minflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must be non-null, because its size is read without a check.
		return mlist.size();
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
		ViewHolder myView;
		if (convertView == null) {
			myView=new ViewHolder();
			convertView = minflater.inflate(
					R.layout.activity_home_recom_list_item, null);
			myView.goodsIcon = (ImageView) convertView
					.findViewById(R.id.recom_item_icon);
			myView.goodsName = (TextView) convertView
					.findViewById(R.id.goods_name);
			myView.goodsPoints = (TextView) convertView
					.findViewById(R.id.goods_point_num);
			myView.goods_price = (TextView) convertView.findViewById(R.id.goods_price);
			myView.recom_item_info_layout=(RelativeLayout) convertView.findViewById(R.id.recom_item_info_layout);
			convertView.setTag(myView);
		}else{
			myView=(ViewHolder) convertView.getTag();
		}
		Map map = mlist.get(position);
		
		myView.goodsName.setText(""+map.get("goods_name"));
		// The price gets a two-character "+¥" prefix and the points get a two-character "积分"
		// suffix. The span ranges below rely on those fixed lengths, and a missing entry becomes
		// the text "null".
		String goods_price = "+¥"+map.get("goods_price");
		String exchange_integral = map.get("exchange_integral")+"积分";
		
		//type为1时显示积分和价格，否则只显示shows
		if("1".equals(type)){
			SpannableString i_msp = new SpannableString(exchange_integral);  
	        // The span covers everything except the two-character suffix. For example, "120积分" has
	        // length 5, so the span 0..3 enlarges "120".
	        i_msp.setSpan(new RelativeSizeSpan(1.5f), 0, exchange_integral.length() - 2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			myView.goodsPoints.setText(i_msp);
			
			SpannableString p_msp = new SpannableString(goods_price);  
	        // The span starts after the two-character prefix. For example, "+¥12.50" has length 7,
	        // so the span 2..7 enlarges "12.50".
	        p_msp.setSpan(new RelativeSizeSpan(1.5f), 2, goods_price.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			myView.goods_price.setText(p_msp);
			// Only the exact text "0.00" hides the price; values such as "0" or "0.0" are still
			// shown. Visibility is set in both branches because the row may be recycled.
			if ("+¥0.00".equals(goods_price)) {
				myView.goods_price.setVisibility(View.GONE);
			}else{
				myView.goods_price.setVisibility(View.VISIBLE);
			}
		}else{
			// In this mode the points view is hidden, and the price view is reused to show the
			// "shows" text.
			myView.goodsPoints.setVisibility(View.GONE);
			myView.goods_price.setText(""+mlist.get(position).get("shows"));
		}

		String imageUrl = ""+mlist.get(position).get("img");
		// The image value is compared with the empty string only after concatenation, so an empty
		// entry falls back to the default drawable without a load request.
		if(!"".equals(imageUrl)){
			ImageLoaderManager manager=new ImageLoaderManager(context);
			manager.setViewImage(myView.goodsIcon, imageUrl, R.drawable.img_default);
		}else{
			myView.goodsIcon.setImageResource(R.drawable.img_default);
		}
		
		if(mlistener!=null){
			myView.recom_item_info_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mlistener.ItemOnClick(position);
				}
			});
		}
		return convertView;
	}
	
	public void setItemOnclick(ItemOnClickAigoRecomListener itemListener){
		this.mlistener=itemListener;
	}
	/**
	 * item的点击事件回调
	 */
	public interface ItemOnClickAigoRecomListener{
		public void ItemOnClick(int position);
	}
	
	public class ViewHolder{
		private ImageView goodsIcon;
		private TextView goodsName;
		private TextView goodsPoints;
		private TextView goods_price;
		RelativeLayout recom_item_info_layout;
	}
}
