/*
 * Fills a search history list from maps that hold "item_title". Each row's delete label calls back
 * with the row position through ItemElementListener, which setListener installs. Views are
 * recycled through a ViewHolder.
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
 * 搜索记录列表：每行显示 "item_title"，行尾的删除按钮回调 ItemElementListener.delOnClick。
 */
public class SeachListAdapter extends BaseAdapter {

	Context mcontext;
	private LayoutInflater flater;
	List<Map> list;
	ItemElementListener mListener;

	public SeachListAdapter(Context context, List<Map> list) {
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
		// getItem and getItemId return placeholders, so callers go by position.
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
			convertView = flater.inflate(R.layout.activity_search_item, null);
			holder.search_item_title = (TextView) convertView.findViewById(R.id.search_item_title);
			holder.search_item_del = (TextView) convertView.findViewById(R.id.search_item_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A missing "item_title" shows the text "null".
		holder.search_item_title.setText("" + list.get(position).get("item_title"));
		// SearchActivity sets the listener after setAdapter, so it is read when the button is tapped.
		holder.search_item_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new click handler is set on every bind, so a recycled row always reports its
				// current position. Taps before any listener is set are ignored.
				if (mListener != null) {
					mListener.delOnClick(position);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView search_item_title;
		TextView search_item_del;
	}

	public interface ItemElementListener {
		void delOnClick(int position);
	}

	public void setListener(ItemElementListener listener) {
		this.mListener = listener;
	}
}
