/*
 * Shows ChinaShopEntity items as grid cells with a name, a second detail line and an icon taken
 * from a drawable resource id, and passes taps on a cell to an ItemOnClickChinaListener with its
 * position. Cells are recycled through a ViewHolder stored in the view tag. The click handler is
 * attached during binding, so setItemOnclick must be called before cells are bound to take effect
 * on them.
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
import com.valnofen.change.cxh.entity.ChinaShopEntity;

import java.util.List;

public class HPChinaShopAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater flater;
	List<ChinaShopEntity> list;
	ItemOnClickChinaListener mListener;
	public HPChinaShopAdapter(Context mcontext, List<ChinaShopEntity> mlist) {
		context=mcontext;
		flater=LayoutInflater.from(context);
		list=mlist;
		
	}

	@Override
	public int getCount() {
		// The list must be non-null; unlike the other adapters, there is no null check here.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null, so callers read the item from their own list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mview = null;
		if(convertView==null){
			mview=new ViewHolder();
			convertView=flater.inflate(R.layout.aaigo_activity_homepage_chinashop_gv_item, null);
			mview.goods_name_china=(TextView) convertView.findViewById(R.id.goods_name_china);
			mview.goods_name_china_two=(TextView) convertView.findViewById(R.id.goods_name_china_two);
			mview.goods_china_icon=(ImageView) convertView.findViewById(R.id.goods_china_icon);
			mview.china_layout=(LinearLayout) convertView.findViewById(R.id.china_layout);
			convertView.setTag(mview);
		}else{
			mview=(ViewHolder) convertView.getTag();
		}
		mview.goods_name_china.setText(list.get(position).getCategoryName());
		mview.goods_name_china_two.setText(list.get(position).getCategoryDetil());
		// An empty-string icon means no icon is set. Any other value is cast to Integer and used
		// as a drawable resource id, so it must be an Integer. It is set as the view background,
		// not as the image.
		if (!"".equals(list.get(position).getCategoryIcon())) {
			mview.goods_china_icon.setBackgroundResource((Integer) list.get(position).getCategoryIcon());
		}
		if(mListener!=null){
			mview.china_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The captured position is the one bound in this call, so a recycled cell
					// reports its current item.
					mListener.ItemOnClick(position);
					
				}
			});
		}
		return convertView;
	}
	public class ViewHolder{
		TextView goods_name_china,goods_name_china_two;
		ImageView goods_china_icon;
		LinearLayout china_layout;
	}
	public void setItemOnclick(ItemOnClickChinaListener itemListener){
		this.mListener=itemListener;
	}
	/*隐藏级别Listview的item监听事件*/
	public static interface ItemOnClickChinaListener{
		public void ItemOnClick(int position);
	}

}
