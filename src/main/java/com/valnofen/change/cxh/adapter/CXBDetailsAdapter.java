/*
 * Shows a list of balance change records, one row per map with "change_desc", "cx_money" and
 * "add_time" values. getView reuses recycled rows through a ViewHolder tag. It parses the amount
 * to a float and formats it with at most two decimals. Whether the amount is above zero decides
 * its sign and color.
 */
package com.valnofen.change.cxh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnofen.change.R;
import com.valnofen.change.util.CkxTrans;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class CXBDetailsAdapter extends BaseAdapter{
	Context context;

	private LayoutInflater flater;
	
	List<Map> list;

	public CXBDetailsAdapter(Context mcontext,List<Map> list) {
		
		this.context=mcontext;
		this.flater=LayoutInflater.from(context);
		this.list=list;
		
	}

	public int getCount() {
		return list.size();
	}
	
	public Object getItem(int position) {
		return null;
	}
	public long getItemId(int position) {
		return 0;
	}
	
	

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mview;
		if(convertView==null){
			mview=new ViewHolder();
			convertView=flater.inflate(R.layout.aaigo_activity_person_cxh_details_item, null);
			mview.tv_detail_change_desc=(TextView) convertView.findViewById(R.id.tv_detail_change_desc);
			mview.tv_detail_value=(TextView) convertView.findViewById(R.id.tv_detail_value);
			mview.tv_detail_change_time=(TextView) convertView.findViewById(R.id.tv_detail_change_time);
			
			convertView.setTag(mview);
		}else{
			
			mview=(ViewHolder) convertView.getTag();
		}
		Map map = list.get(position);
		String cx_money=""+map.get("cx_money");
		// A missing or non-numeric "cx_money" (a missing key becomes "null" here) leaves the
		// amount at 0, so the row shows "0".
		float f_cx_money = 0f;
		try {
			f_cx_money = Float.valueOf(cx_money);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		DecimalFormat df = new DecimalFormat("#.##");
		// Amounts above zero get a leading plus and #ff6600, so 3.5 shows as "+3.5" and 12.0 as
		// "+12". Zero and negative amounts keep their own sign in #000000, so -2.25 shows as
		// "-2.25".
		if(f_cx_money>0){
			mview.tv_detail_value.setTextColor(CkxTrans.parseToColor("#ff6600"));
			mview.tv_detail_value.setText("+"+df.format(f_cx_money));
		}else{
			mview.tv_detail_value.setTextColor(CkxTrans.parseToColor("#000000"));
			mview.tv_detail_value.setText(df.format(f_cx_money));
		}
		mview.tv_detail_change_desc.setText(""+map.get("change_desc"));
		mview.tv_detail_change_time.setText(""+map.get("add_time"));
		return convertView;
	}
	private class  ViewHolder {
		TextView tv_detail_change_desc;
		TextView tv_detail_value;
		TextView tv_detail_change_time;
		
	}
}
