/*
 * Fills an evaluation photo grid. Each cell shows the Bitmap stored under "item_small_img" in its
 * row map, and rows are reused through a ViewHolder tag.
 */
package com.valnofen.change.cxh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valnofen.change.R;

import java.util.List;
import java.util.Map;

/**
 * 评价晒图的格子：每格显示 "item_small_img" 的缩略图（第0格是添加按钮），点击由 GridView 处理。
 */
public class MyOrderPLPhotoNewAdapter extends BaseAdapter {

	Context mcontext;
	private LayoutInflater flater;
	List<Map> photo_list;

	public MyOrderPLPhotoNewAdapter(Context context, List<Map> photo_list) {
		this.mcontext = context;
		this.flater = LayoutInflater.from(mcontext);
		this.photo_list = photo_list;
	}

	@Override
	public int getCount() {
		return photo_list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return placeholders, so callers must read photo_list by position
		// themselves.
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
			// The row is inflated with a null parent, so the root layout params in the XML are not
			// applied.
			convertView = flater.inflate(R.layout.activity_tabbar_my_myorder_pl_item, null);
			holder.pl_photo_img = (ImageView) convertView.findViewById(R.id.pl_photo_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The value must be a Bitmap. Any other type throws ClassCastException while the row
		// binds, and a missing key clears the image.
		holder.pl_photo_img.setImageBitmap((Bitmap) photo_list.get(position).get("item_small_img"));
		return convertView;
	}

	private class ViewHolder {
		ImageView pl_photo_img;
	}
}
