/*
 * Binds product rows from one map per row: name, units sold, member price, struck-through market
 * price and a rounded image. getView reuses rows via a ViewHolder tag and makes a fresh
 * ImageLoaderManager for each row that has an image. When a listener was registered through
 * setPrGvListener, getView wires the row's button to it. The member price is parsed to a float
 * before display, while the market price and sales count are shown as the text found in the map.
 */
package com.valnofen.change.cxh.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnofen.change.R;
import com.valnofen.change.customviews.rounded.RoundedImageView;
import com.valnofen.change.imageloder.ImageLoaderManager;

import java.util.List;
import java.util.Map;

public class CXHKindListAdapter extends BaseAdapter {

	Context mcontext;

	private LayoutInflater flater;

	List<Map> lstImageItem;

	ItemPrGvListener mListener;
	LinearLayout ll_today_dd_btn;
	private int selectItem = -1;

	public CXHKindListAdapter(Context context, List<Map> lstImageItem) {
		this.mcontext = context;
		this.flater = LayoutInflater.from(mcontext);
		this.lstImageItem = lstImageItem;
	}

	public int getCount() {
		return lstImageItem.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder mview;
		if (convertView == null) {
			mview = new ViewHolder();
			convertView = flater.inflate(R.layout.aaigo_activity_person_cxh_list_item, null);
			mview.today_dd_img = (RoundedImageView) convertView.findViewById(R.id.today_dd_img);
			mview.today_dd_sales = (TextView) convertView.findViewById(R.id.today_dd_sales);
			mview.today_dd_gprice = (TextView) convertView.findViewById(R.id.today_dd_gprice);
			mview.today_dd_mpirce = (TextView) convertView.findViewById(R.id.today_dd_mpirce);
			mview.today_dd_name = (TextView) convertView.findViewById(R.id.today_dd_name);
			mview.tv_nullgoods = (TextView) convertView.findViewById(R.id.tv_nullgoods);
			mview.ll_today_dd_btn = (LinearLayout) convertView.findViewById(R.id.ll_today_dd_btn);
			mview.linear_nullgoods = (LinearLayout) convertView.findViewById(R.id.linear_nullgoods);
			convertView.setTag(mview);
		} else {
			mview = (ViewHolder) convertView.getTag();
		}
		Map map = lstImageItem.get(position);
		// Both prices are read by concatenation, so a missing key becomes "null". The market price
		// is shown unparsed, so it would read 市场价：¥null.
		String goods_price = ""+map.get("goods_price");
		String market_price = ""+map.get("market_price");

		// Background alpha runs from 0 to 255, so 150 leaves the empty-stock label about 59%
		// opaque and 50 leaves its layout about 20% opaque. Both are set again on every bind.
		mview.tv_nullgoods.getBackground().setAlpha(150);
		mview.linear_nullgoods.getBackground().setAlpha(50);
		// Html.fromHtml colors only the count: a "sales" of 8 renders as 已售出8件 with the 8 in
		// #ff7109.
		mview.today_dd_sales.setText(Html.fromHtml("已售出<font color='#ff7109'>"+map.get("sales")+"</font>件"));
		mview.today_dd_name.setText(""+map.get("goods_name"));
		
		// An unparsable or zero price clears the member-price text. A parsed float prints like
		// 12.0, not 12.
		float d_goods_price = 0f;
		try {
			d_goods_price  = Float.valueOf(goods_price);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if(d_goods_price!=0){
			// A price of 12.5 renders as a small ¥ followed by a large 12.5, both in #ff6600.
			mview.today_dd_mpirce.setText(Html.fromHtml("<font color='#ff6600'><small>¥</small><big>"+d_goods_price+"</big></font>"));
		}else{
			mview.today_dd_mpirce.setText("");
		}
		mview.today_dd_gprice.setText("市场价：¥"+market_price);
		// setFlags replaces the paint's whole flag set with the strike-through flag rather than
		// adding it to the existing flags.
		mview.today_dd_gprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		String imageUrl = ""+map.get("img");
		// Only an empty string skips loading; a missing "img" key becomes "null" and is still
		// passed to the loader. The else branch resets the image so a recycled row does not keep
		// an earlier product's picture.
		if(!"".equals(imageUrl)){
			ImageLoaderManager manager = new ImageLoaderManager(mcontext);
			manager.setViewImage(mview.today_dd_img, imageUrl, R.drawable.img_default);
		}else{
			mview.today_dd_img.setImageResource(R.drawable.img_default);
		}
		
		// 商品回调
		if (mListener != null) {
			// Attached only when a listener exists at bind time. The callback gets this row's
			// position and the tapped button view.
			mview.ll_today_dd_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.delOnClick(position, v);
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		RoundedImageView today_dd_img;
		/** 已售出 **/
		public TextView today_dd_sales;
		/** 市场价 **/
		TextView today_dd_gprice;
		/** 会员价 **/
		TextView today_dd_mpirce;
		/** 名称 **/
		TextView today_dd_name;
		/** 库存为0 **/
		public TextView tv_nullgoods;
		/** 加入购物车按钮 **/
		public LinearLayout ll_today_dd_btn;
		/** 库存为0 **/
		public LinearLayout linear_nullgoods;
	}

	/**
	 * Callback for the row button; it receives the row position and the view that was tapped.
	 */
	public interface ItemPrGvListener {
		void delOnClick(int position, View v);
	};

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public void setPrGvListener(ItemPrGvListener listener) {
		this.mListener = listener;
	}

}
