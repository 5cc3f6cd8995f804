/*
 * Supplies picture cells for a comment's picture grid from maps whose "img" entry is an image
 * address, and opens a full-screen dialog with the larger picture when a cell is tapped. The image
 * loader is created lazily in getView and reused by showBigImgDialog. That dialog can only open
 * from a click handler set after the loader exists, so the loader is set by then. Tapping the
 * large picture dismisses the dialog through the dialog field.
 */
package com.valnofen.change.cxh.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valnofen.change.R;
import com.valnofen.change.imageloder.ImageLoaderManager;

import java.util.List;
import java.util.Map;

class ImageAdapter extends BaseAdapter {
	private List<Map> imgList;
	private Context context;
	private LayoutInflater flater;
	ImageLoaderManager manager;
	public ImageAdapter(Context context, List<Map> imgList) {
		this.imgList=imgList;
		this.context=context;
		flater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must be non-null, because its size is read directly.
		return imgList.size();
	}

	@Override
	public Object getItem(int position) {
		return imgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new cell and ignores convertView, so cells are not recycled here.
		View v=flater.inflate(R.layout.activity_home_commen_item_gv, null);
		ImageView img=(ImageView) v.findViewById(R.id.imageView1);
		if(manager==null){
			manager=new ImageLoaderManager(context);
		}
		manager.setViewImage(img,""+imgList.get(position).get("img"),R.drawable.img_default);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The image address is read again at tap time using the captured position.
				showBigImgDialog(""+imgList.get(position).get("img"));				
			}
		});
		return v;
	}
	/**
	 * Holds the most recent dialog so its image click handler can dismiss it; each tap creates a
	 * new Dialog and replaces this reference.
	 */
	private Dialog dialog;
	/* 
	 *加载一个全屏显示大图的dialog 
	 * */
	private void showBigImgDialog(String imgUrl) {
		dialog=new Dialog(context,R.style.myYYDialogTheme);
		View view=LayoutInflater.from(context).inflate(R.layout.activity_tabar_explor_fans_bigimg, null);
		ImageView btn_big_img=(ImageView) view.findViewById(R.id.btn_big_img);
		manager.setViewImage(btn_big_img, imgUrl, R.drawable.img_default);
		btn_big_img.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});	
		dialog.setContentView(view);
		dialog.show();
	}
}
