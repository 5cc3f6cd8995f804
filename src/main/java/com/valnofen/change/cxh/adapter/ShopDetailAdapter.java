/*
 * Binds a list of maps to grid cells that show an image, a name and a price, read from each map
 * under the keys img, goods_name and goods_price. getView reuses cells through a ViewHolder kept
 * in the view tag. getItem returns the row's map and getItemId returns its position.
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
import com.valnofen.change.imageloder.ImageLoaderManager;

import java.util.List;
import java.util.Map;

public class ShopDetailAdapter extends BaseAdapter {
    private Context mcontext;
    private List<Map> mList;
    private LayoutInflater flater;

    public ShopDetailAdapter(Context mcontext,List<Map> mList){
        this.mcontext = mcontext;
        this.mList = mList;
        this.flater = LayoutInflater.from(mcontext);
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mview;
        // Children are inflated and looked up only when there is no recycled cell to reuse.
        if (convertView == null){
            mview = new ViewHolder();
            convertView = flater.inflate(R.layout.china_shop_gv_item,null);
            mview.goodsIcon = (ImageView) convertView.findViewById(R.id.gv_icon);
            mview.goodsName = (TextView) convertView.findViewById(R.id.gv_name);
            mview.goodsPrice = (TextView) convertView.findViewById(R.id.gv_price);
            mview.marketPrice = (TextView) convertView.findViewById(R.id.gv_price2);
            convertView.setTag(mview);
        }else{
            mview = (ViewHolder) convertView.getTag();
        }
        // Only an empty string skips loading and shows the default. A missing key gives null,
        // which is not "", so it is still passed to the loader, as the text "null".
        if (!"".equals(mList.get(position).get("img"))){
            ImageLoaderManager mImageLoaderManager = new ImageLoaderManager(mcontext);
            mImageLoaderManager.setViewImage(mview.goodsIcon,mList.get(position).get("img")+"",R.drawable.img_small_default);
        }else{
            mview.goodsIcon.setImageResource(R.drawable.img_small_default);
        }

        // A missing key turns into the text "null" through string concatenation; the price gets a
        // "￥" prefix, so "12" shows as "￥12".
        mview.goodsName.setText(mList.get(position).get("goods_name")+"");
        mview.goodsPrice.setText("￥"+mList.get(position).get("goods_price"));
        // The market price view is hidden on every bind, so a recycled cell never shows it either.
        mview.marketPrice.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Holds the four child views of one grid cell.
     */
    class ViewHolder{
        ImageView goodsIcon;
        TextView goodsName;
        TextView goodsPrice;
        TextView marketPrice;
    }
}
