/*
 * Binds a list of category names into list rows, one text label per row, and forwards taps on a
 * row's layout to a CatItemLvClick callback with that row's position. getView reuses recycled rows
 * through the ViewHolder kept in the view tag. The tap callback is only attached while a row is
 * being bound, so setCatItemOnclick has to be called before rows are bound or be followed by a
 * data-change notification.
 */
package com.valnofen.change.cxh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnofen.change.R;

import java.util.List;

public class CatSecClassAdapter extends BaseAdapter {
	Context context;
	private List<String> catNameList;
	private LayoutInflater flater;
	CatItemLvClick mListener;
	public CatSecClassAdapter(Context context, List<String> catNameList) {
		this.context=context;
		this.catNameList=catNameList;
		flater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list can be shown before its data arrives.
		return catNameList==null?0:catNameList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return catNameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its child views; a recycled row gets them back from
		// the holder stored in its tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=flater.inflate(R.layout.activity_china_shop_lv_item, null);
			holder.cat_lv_item_layout=(LinearLayout) convertView.findViewById(R.id.cat_lv_item_layout);
			holder.cat_secconed_name=(TextView) convertView.findViewById(R.id.cat_secconed_name);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
			
		}
		if(catNameList!=null){
			holder.cat_secconed_name.setText(String.valueOf(catNameList.get(position)));
		}
		if(mListener!=null){
			// The click handler is replaced on every bind because a recycled row can move to a new
			// position; the captured position is the one being bound now.
			holder.cat_lv_item_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mListener.OnCatItemClick(position);
					
				}
			});
		}
		return convertView;
	}
	 public void setCatItemOnclick(CatItemLvClick itemListener){
			this.mListener=itemListener;
		}
	    public class ViewHolder{
	    	LinearLayout cat_lv_item_layout;
	    	TextView cat_secconed_name;
	    }
	    /*隐藏级别Listview的item监听事件*/
	    public static interface CatItemLvClick{
			public void OnCatItemClick(int position);
		}

}
