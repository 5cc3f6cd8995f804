/*
 * Renders comment rows showing the user name, avatar, a star-level icon, the first space-separated
 * part of "add_time", the "content" text, and an inner non-scrolling grid of attached pictures
 * parsed from "pic_data" by CkxTrans.getList. Each row with pictures gets its own ImageAdapter,
 * which also opens a full-screen view when a picture is tapped. The fields time, reply, imgList
 * and imgadapter are scratch values overwritten on every getView call, so they carry nothing from
 * one row to the next.
 */
package com.valnofen.change.cxh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnofen.change.R;
import com.valnofen.change.customviews.CircleImageView;
import com.valnofen.change.customviews.NoScrollGridView;
import com.valnofen.change.imageloder.ImageLoaderManager;
import com.valnofen.change.util.CkxTrans;

import java.util.List;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {
	Context context;
	private List<Map> commenList;
	private LayoutInflater flater;
	private ImageLoaderManager manager;
	public CommentAdapter(Context context, List<Map> commenList) {
		this.context=context;
		this.commenList=commenList;
		flater=LayoutInflater.from(context);
		// One image loader is created here and shared by all rows for their avatars.
		manager=new ImageLoaderManager(context);
	}
	@Override
	public int getCount() {
		return commenList==null?0:commenList.size();
	}

	@Override
	public Object getItem(int position) {
		return commenList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	private List<Map> imgList;

	private String time;
	private String reply;
	private ImageAdapter imgadapter;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=flater.inflate(R.layout.activity_home_commen_item, null);
			holder.userName=(TextView) convertView.findViewById(R.id.user_name);
			holder.userClass=(ImageView) convertView.findViewById(R.id.user_class);
			holder.cimg_commen_tx=(CircleImageView) convertView.findViewById(R.id.cimg_commen_tx);
			holder.commenTime=(TextView) convertView.findViewById(R.id.commen_time);
			holder.commenContent=(TextView) convertView.findViewById(R.id.commen_content);
			holder.grideView=(NoScrollGridView) convertView.findViewById(R.id.gift_pointchange_grid_gv);
			holder.kefu_back=(TextView) convertView.findViewById(R.id.kefu_back);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		time=""+commenList.get(position).get("add_time");
		// Only the part before the first space is shown: "A B" becomes "A", and a value with no
		// space is shown whole.
		String[] timeParts = time.split(" ");
		holder.userName.setText(""+commenList.get(position).get("user_name"));
		holder.commenTime.setText(timeParts[0]);
		holder.commenContent.setText(""+commenList.get(position).get("content"));
		reply=""+commenList.get(position).get("rplcontent");
		/*图像*/
		manager.setViewImage(holder.cimg_commen_tx, commenList.get(position).get("icon")+"", R.drawable.img_small_default);
		// The "stars" entry must be present, because equals is called on the value returned by
		// get. "1" to "4" pick commen_xin_1 to commen_xin_4, and "5" picks commen_huangguan. Any
		// other value leaves whatever background the recycled view already had.
		if(commenList.get(position).get("stars").equals("1")){
			holder.userClass.setBackgroundResource(R.drawable.commen_xin_1);
		}else if(commenList.get(position).get("stars").equals("2")){
			holder.userClass.setBackgroundResource(R.drawable.commen_xin_2);
		}else if(commenList.get(position).get("stars").equals("3")){
			holder.userClass.setBackgroundResource(R.drawable.commen_xin_3);
		}else if(commenList.get(position).get("stars").equals("4")){
			holder.userClass.setBackgroundResource(R.drawable.commen_xin_4);
		}else if(commenList.get(position).get("stars").equals("5")){
			holder.userClass.setBackgroundResource(R.drawable.commen_huangguan);
		}
		// An empty picture list hides the grid with GONE, so the row collapses to its text.
		imgList = CkxTrans.getList(""+commenList.get(position).get("pic_data"));
		if(imgList.size()>0){
			holder.grideView.setVisibility(View.VISIBLE);
			// Because imgadapter is cleared right after this block, every row with pictures builds
			// a new ImageAdapter bound to that row's own imgList.
			if(imgadapter==null){
				imgadapter=new ImageAdapter(context,imgList);
				holder.grideView.setAdapter(imgadapter);
			}else{
				imgadapter.notifyDataSetChanged();
			}
			imgadapter=null;
		}else{
			holder.grideView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView userName;
		ImageView userClass;
		public CircleImageView cimg_commen_tx;
		TextView commenTime;
		TextView commenContent;
		TextView kefu_back;
		NoScrollGridView grideView;
	}
}
