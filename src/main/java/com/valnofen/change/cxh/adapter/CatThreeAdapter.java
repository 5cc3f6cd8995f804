/*
 * Fills grid cells with a category name and icon, read from maps with "cat_name" and "img"
 * entries, and reports taps on a cell to a CatItemGvClick callback with the cell position. Cells
 * are recycled through a ViewHolder kept in the view tag. An empty "img" value shows a small
 * placeholder drawable, and any other value is handed to ImageLoaderManager with a default
 * drawable to show while loading.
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

public class CatThreeAdapter extends BaseAdapter {
	Context context;
	private List<Map> catInfoList;
	private LayoutInflater flater;
	private CatItemGvClick mListener;
	public CatThreeAdapter(Context context, List<Map> catInfoList) {
		this.context=context;
		this.catInfoList=catInfoList;
		flater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// A null list counts as zero cells; getView is then never called, so the later unguarded
		// reads of the list are not reached.
		return catInfoList==null?0:catInfoList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=flater.inflate(R.layout.activity_china_gv_item, null);
			holder.cat_gv_layout=(LinearLayout) convertView.findViewById(R.id.cat_gv_layout);
			holder.gv_name=(TextView) convertView.findViewById(R.id.gv_name);
			holder.gv_icon=(ImageView) convertView.findViewById(R.id.gv_icon);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		if(catInfoList!=null){
			// The empty-string concatenation turns a missing name into the text "null" instead of
			// throwing.
			holder.gv_name.setText(""+catInfoList.get(position).get("cat_name"));
		}
		// A new ImageLoaderManager is built for each bound cell that has a non-empty image value.
		if(!"".equals(catInfoList.get(position).get("img"))){
			ImageLoaderManager manager=new ImageLoaderManager(context);
			manager.setViewImage(holder.gv_icon, ""+catInfoList.get(position).get("img"), R.drawable.img_default);
		}else{
			holder.gv_icon.setImageResource(R.drawable.img_small_default);
		}
		if(mListener!=null){
			// The click handler is attached only if a callback was set before this bind, and it
			// captures the position bound now, because recycled cells change position.
			holder.cat_gv_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mListener.OnCatGvItemClick(position);
					
				}
			});
		}
		return convertView;
	}
	
	public void setCatItemOnclick(CatItemGvClick itemListener){
		this.mListener=itemListener;
	}
    public class ViewHolder{
    	LinearLayout cat_gv_layout;
    	ImageView gv_icon;
    	TextView gv_name;
    }
    /*隐藏级别Listview的item监听事件*/
    public static interface CatItemGvClick{
		public void OnCatGvItemClick(int position);
	}
}
