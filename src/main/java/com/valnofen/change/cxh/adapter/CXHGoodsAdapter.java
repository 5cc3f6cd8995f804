/*
 * Shows goods ad tiles, each bound from a map's "ad_name", "ad_name_2" and "ad_img" values.
 * getView reuses rows through a ViewHolder tag and loads the image through an ImageLoaderManager
 * or shows the small default. When a listener was set through setItemOnclick, a tap on the tile's
 * china_layout reports the tile position.
 */
package com.valnofen.change.cxh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnofen.change.R;
import com.valnofen.change.imageloder.ImageLoaderManager;

import java.util.List;
import java.util.Map;

public class CXHGoodsAdapter extends BaseAdapter {

	Context context;

	private LayoutInflater flater;

	List<Map> list;

	ItemOnClickChinaListener mListener;

	public CXHGoodsAdapter(Context mcontext, List<Map> mlist) {
		this.context = mcontext;
		this.flater = LayoutInflater.from(context);
		this.list = mlist;
	}

	public int getCount() {
		return list.size();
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
			convertView = flater.inflate(R.layout.aaigo_activity_person_cxh_gv_item, null);
			mview.goods_name_china = (TextView) convertView.findViewById(R.id.goods_name_china);
			mview.goods_name_china_two = (TextView) convertView.findViewById(R.id.goods_name_china_two);
			mview.goods_china_icon = (ImageView) convertView.findViewById(R.id.goods_china_icon);
			mview.china_layout = (LinearLayout) convertView.findViewById(R.id.china_layout);
			convertView.setTag(mview);
		} else {
			mview = (ViewHolder) convertView.getTag();
		}
		Map map = list.get(position);
		// Concatenation makes a missing name show as the text "null".
		mview.goods_name_china.setText(""+map.get("ad_name"));
		mview.goods_name_china_two.setText(""+map.get("ad_name_2"));
		// Loading is skipped only when "ad_img" is the empty string, and the default shows. A
		// missing key becomes "null", so loading is still tried.
		if (!"".equals("" + map.get("ad_img"))) {
			// A new ImageLoaderManager is built with the adapter's context each time a row with an
			// image is bound.
			ImageLoaderManager manager = null;
			if (manager == null) {
				manager = new ImageLoaderManager(context);
			}
			manager.setViewImage(mview.goods_china_icon, "" + map.get("ad_img"), R.drawable.img_small_default);

		}else{
			// The default is set explicitly because a recycled view may still hold the previous
			// tile's image.
			mview.goods_china_icon.setImageResource(R.drawable.img_small_default);
		}
		// Rows bound before setItemOnclick is called get no click handler. The handler captures
		// this bind's position, and a later rebind of the same view replaces it.
		if (mListener != null) {

			mview.china_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mListener.ItemOnClick(position);

				}
			});

		}
		return convertView;
	}

	public class ViewHolder {
		public TextView goods_name_china;
		public TextView goods_name_china_two;
		public ImageView goods_china_icon;
		public LinearLayout china_layout;
	}

	/**
	 * Callback for tile taps; ItemOnClick receives the adapter position of the tapped tile.
	 */
	public interface ItemOnClickChinaListener {

		void ItemOnClick(int position);

	}

	public void setItemOnclick(ItemOnClickChinaListener itemListener) {

		this.mListener = itemListener;

	}

}
