/*
 * Fills a shipment tracking list. Each row shows the "context" and "time" strings of one map from
 * the given list, and recycled rows reuse their ViewHolder.
 */
package com.valnofen.change.cxh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnofen.change.R;

import java.util.List;
import java.util.Map;

/**
 * 订单物流跟踪：每行显示 "context"（物流信息）和 "time"（时间）。
 */
public class PpgExcpressInfoAdapter extends BaseAdapter {

	Context mcontext;
	private LayoutInflater flater;
	List<Map> list;

	public PpgExcpressInfoAdapter(Context context, List<Map> list) {
		this.mcontext = context;
		this.flater = LayoutInflater.from(mcontext);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return placeholders, so rows are found only by position in list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The row is inflated with a null parent, so the root layout params in the XML are
			// dropped.
			convertView = flater.inflate(R.layout.aaigo_activity_ppg_express_info_item, null);
			holder.express_context = (TextView) convertView.findViewById(R.id.express_context);
			holder.express_time = (TextView) convertView.findViewById(R.id.express_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map map = list.get(position);
		// A missing key shows the text "null", because the value is joined to an empty string.
		holder.express_context.setText("" + map.get("context"));
		holder.express_time.setText("" + map.get("time"));
		return convertView;
	}

	private class ViewHolder {
		TextView express_context;
		TextView express_time;
	}
}
