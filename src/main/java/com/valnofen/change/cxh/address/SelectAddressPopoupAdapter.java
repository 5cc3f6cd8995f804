/*
 * Shows each address entry in the popup with its "area_name" in place of the text the parent
 * adapter sets. getView lets SelectCollAddressAdapter build or recycle the row, then overwrites
 * the row's text view.
 */
package com.valnofen.change.cxh.address;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnofen.change.R;
import com.valnofen.change.customviews.wheelview.SelectCollAddressAdapter;

import java.util.List;
import java.util.Map;

/**
 * 收货地址的编辑/删除弹窗列表：SelectCollAddressAdapter 的行（不显示箭头），文字取 "area_name"；
 * 点击行回调 ItemElement3Listener.delOnClick。
 */
public class SelectAddressPopoupAdapter extends SelectCollAddressAdapter {

	List<Map> list;

	public SelectAddressPopoupAdapter(Context mcontext, List<Map> list) {
		// The list is kept here as well so getView can read "area_name" from the same maps the
		// parent binds.
		super(mcontext, list, 0);
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent binds first, then the text is replaced, so the parent's text never shows.
		convertView = super.getView(position, convertView, parent);
		// 父类显示的是 "region_name"，弹窗的行用 "area_name"
		((TextView) convertView.findViewById(R.id.popuview_tv)).setText("" + list.get(position).get("area_name"));
		return convertView;
	}

	/**
	 * This interface adds nothing and keeps the parent's callback under this class's name.
	 */
	public interface ItemElement3Listener extends SelectCollAddressAdapter.ItemElement3Listener {
	}
}
