/*
 * Backs a list of popup tip rows, each built from a map whose "txt" value fills a text view and
 * whose "img" value goes to the ImageLoaderManager passed in, with a small default image. getView
 * inflates a row only when no recycled view is offered and keeps its child views in a ViewHolder
 * tag. It then rebinds those views for the current position. A listener registered through
 * setListener gets the row position when the row's LinearLayout is tapped.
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

import java.util.ArrayList;
import java.util.Map;

public class AigoPopAdapter extends BaseAdapter {
	Context mcontext;
	private LayoutInflater flater;
	/**
	 * Kept by reference, so the owner's later changes to this list change what getCount and
	 * getView see.
	 */
	ArrayList<Map<String, Object>> publiczoneItem;
	ItemElementListener mListener;
	ImageLoaderManager manager;
	
	public AigoPopAdapter(Context context, ArrayList<Map<String, Object>> publiczoneItem, ImageLoaderManager manager) {
		mcontext=context;
		this.flater = LayoutInflater.from(mcontext);
		this.publiczoneItem = publiczoneItem;
		this.manager = manager;
	}

	@Override
	public int getCount() {
		return publiczoneItem.size();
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(
					R.layout.aaigo_activity_pop_tips_item, null);
			holder.baidumap_list_search_tv = (LinearLayout) convertView
					.findViewById(R.id.baidumap_list_search_tv);
			holder.baidumap_list = (TextView) convertView
					.findViewById(R.id.baidumap_list);
			holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Map<String, Object> itemMap = publiczoneItem.get(position);
		// Concatenation turns a missing "txt" key into the text "null" instead of failing.
		holder.baidumap_list.setText(""+itemMap.get("txt"));
		manager.setViewImage(holder.imageView1, itemMap.get("img")+"", R.drawable.img_small_default);
		// Only rows bound after setListener is called get a click handler, so the listener should
		// be set before the list is shown.
		if (mListener != null) {
			holder.baidumap_list_search_tv
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mListener.delOnClick(position);
						}
					});
		}
		return convertView;
	}
	private class ViewHolder {
		TextView baidumap_list;
		LinearLayout baidumap_list_search_tv;
		ImageView imageView1;
	}
	public interface ItemElementListener {
		void delOnClick(int position);
	};

	public void setListener(ItemElementListener listener) {
		this.mListener = listener;
	}
}
