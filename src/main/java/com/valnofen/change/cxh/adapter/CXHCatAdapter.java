/*
 * Lists categories, each row holding a title from "cat_name" and a NoScrollGridView of that
 * category's children. The children come from the row's "cat_son" value, which CkxTrans.getList
 * turns into a list of maps shown through a CatThreeAdapter. Tapping a child opens
 * CXHGoodsListActivity with the child's id and name and a type of "1".
 */
package com.valnofen.change.cxh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnofen.change.R;
import com.valnofen.change.customviews.NoScrollGridView;
import com.valnofen.change.cxh.CXHGoodsListActivity;
import com.valnofen.change.util.CkxTrans;

import java.util.List;
import java.util.Map;

public class CXHCatAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater flater;
	private List<Map> catInfoList;

	public CXHCatAdapter(Context context, List<Map> catInfoList) {
		this.context = context;
		this.catInfoList = catInfoList;
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for one.
		return catInfoList == null ? 0 : catInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return catInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hv = null;
		if (convertView == null) {
			hv = new ViewHolder();
			convertView = flater.inflate(R.layout.aaigo_activity_cat_item, null);
			hv.cat_title_name = (TextView) convertView.findViewById(R.id.cat_title_name);
			hv.cat_gv_info = (NoScrollGridView) convertView.findViewById(R.id.cat_gv_info);
			convertView.setTag(hv);
		} else {
			hv = (ViewHolder) convertView.getTag();
		}
		Map map  = catInfoList.get(position);
		hv.cat_title_name.setText(""+map.get("cat_name"));
		// A new grid adapter and click listener are built on every bind, so a recycled row shows
		// and opens the children of its current category. cat_son is final so the listener keeps
		// this bind's list.
		final List<Map> cat_son = CkxTrans.getList(""+map.get("cat_son"));
		CatThreeAdapter catThreeAdapter = new CatThreeAdapter(context,cat_son);
		hv.cat_gv_info.setAdapter(catThreeAdapter);
		//给商品加跳转链接
		hv.cat_gv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Intent mintent = new Intent(context, CXHGoodsListActivity.class);
				mintent.putExtra("cat_id",""+cat_son.get(position).get("cat_id"));
				mintent.putExtra("cat_name",""+cat_son.get(position).get("cat_name"));
				mintent.putExtra("type","1");
				context.startActivity(mintent);
			}
		});
		return convertView;
	}
	
	public class ViewHolder {
		public TextView cat_title_name;
		
		public NoScrollGridView cat_gv_info;
	}

}
