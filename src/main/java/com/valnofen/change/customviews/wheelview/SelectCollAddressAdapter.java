/*
 * Backs a list of region rows. Each row shows a map's "region_name" and an image that the
 * constructor's status shows when it is 1 and hides for any other value. Rows reuse their inflated
 * views through a ViewHolder kept in the view tag. When an ItemElement3Listener has been set,
 * tapping a row's container reports its position through delOnClick. getItem and getItemId carry
 * no data.
 */
package com.valnofen.change.customviews.wheelview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnofen.change.R;

import java.util.List;
import java.util.Map;

/**
 * 城市选择的adapter
 * 
 * 
 */
public class SelectCollAddressAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater flater;
	List<Map> list;
	int status;

	ItemElement3Listener mListener;

	public SelectCollAddressAdapter(Context mcontext, List<Map> list,int status) {
		context = mcontext;
		flater = LayoutInflater.from(context);
		this.list = list;
		this.status = status;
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
		// Inflation and the findViewById lookups happen only for new rows; recycled rows take
		// their holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.aaigo_activity_person_select_address_item, null);
			holder.list_item = (RelativeLayout) convertView.findViewById(R.id.list_item);
			holder.list_item_title = (TextView) convertView.findViewById(R.id.popuview_tv);
			holder.address_img_jt = (ImageView) convertView.findViewById(R.id.address_img_jt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map map = list.get(position);
		if(status == 1){
			holder.address_img_jt.setVisibility(View.VISIBLE);
		}else{
			holder.address_img_jt.setVisibility(View.GONE);
		}
		// Concatenation turns a missing "region_name" into the text "null" instead of throwing.
		String area_name = "" + map.get("region_name");
		holder.list_item_title.setText(area_name);
		// A listener is attached only while mListener is set, and a recycled row keeps any click
		// listener bound earlier, so clearing mListener does not remove taps already bound.
		if (mListener != null) {
			holder.list_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is captured at each bind, so a reused row reports its current
					// index.
					mListener.delOnClick(position);
				}
			});
		}

		return convertView;
	}

	private class ViewHolder {
		RelativeLayout list_item;
		TextView list_item_title;
		ImageView address_img_jt;
	}

	public interface ItemElement3Listener {
		public void delOnClick(int position);
	}

	public void setListener(ItemElement3Listener listener) {
		mListener = listener;
	}

}
