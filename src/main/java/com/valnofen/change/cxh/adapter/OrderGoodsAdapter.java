/*
 * Binds a list of OrderGoodsDetailEntity items to order rows, each showing the name, the quantity,
 * a price in points, cash or both, and an image. getView reuses rows through a ViewHolder kept in
 * the view tag. It sets new click listeners on every call so they capture the current row's goods.
 * The evaluate button opens MyOrderPLNewActivity for that goods. The row itself opens
 * CXHGoodsDetailActivity only when the goods_type given to the constructor is neither 0 nor 1.
 */
package com.valnofen.change.cxh.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnofen.change.R;
import com.valnofen.change.customviews.rounded.RoundedImageView;
import com.valnofen.change.cxh.CXHGoodsDetailActivity;
import com.valnofen.change.cxh.MyOrderPLNewActivity;
import com.valnofen.change.cxh.entity.OrderGoodsDetailEntity;
import com.valnofen.change.imageloder.ImageLoaderManager;

import java.util.List;

public class OrderGoodsAdapter extends BaseAdapter {
    Context context;
    List<OrderGoodsDetailEntity> list;
    private LayoutInflater flater;
    /**
     * Chosen by the caller once for the whole list and read only in the row click handler, where 0
     * and 1 leave the click without effect.
     */
    private int goods_type;

    public OrderGoodsAdapter(Context mcontext, List<OrderGoodsDetailEntity> mlist, int goods_type) {
        this.context = mcontext;
        this.flater = LayoutInflater.from(context);
        this.list = mlist;
        this.goods_type = goods_type;
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(final int postion, View convertview, ViewGroup parent) {
        ViewHolder holder;
        // A null convertview means there is no row to recycle, so one is inflated and its child
        // views are cached in a holder; later calls then skip findViewById.
        if (convertview == null) {
            holder = new ViewHolder();
            convertview = flater.inflate(R.layout.activity_home_orderlist_item, null);
            holder.rela_all = (RelativeLayout) convertview.findViewById(R.id.rela_all);
            holder.goods_icon = (RoundedImageView) convertview.findViewById(R.id.goods_icon);
            holder.order_con = (TextView) convertview.findViewById(R.id.order_con);
            holder.order_shu = (TextView) convertview.findViewById(R.id.order_shu);
            holder.order_price = (TextView) convertview.findViewById(R.id.order_price);
            holder.textView1 = (TextView) convertview.findViewById(R.id.textView1);

            convertview.setTag(holder);
        } else {
            holder = (ViewHolder) convertview.getTag();
        }

        final OrderGoodsDetailEntity goods = list.get(postion);
        holder.order_con.setText(goods.getGoodsName());// 标题
        // The count is shown after an "X", so a count of 3 shows as "X3".
        holder.order_shu.setText("X" +goods.getGoodsNum());// 数量

        // Both start at 0.0, so a value that fails to parse counts as zero; if the price fails,
        // the integral is never parsed and also stays 0.0.
        double goods_price = 0.0;
        double integral = 0.0;
        try {
            goods_price = Double.valueOf(goods.getGoodsPrice());
            integral = Double.valueOf(goods.getExchange_integral());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Points alone when integral is non-zero and price is zero, cash alone in the reverse
        // case, and both joined by "+" otherwise, which includes both being zero. Doubles print
        // with a decimal: integral "100" with price "0" gives "100.0积分", and both "0" gives
        // "0.0积分+¥0.0".
        if (integral != 0 && goods_price == 0) {
            String priceHtml = "<font color='#ff6600'><big>" + integral + "</big><small>积分</small></font>";
            holder.order_price.setText(Html.fromHtml(priceHtml));
        } else if (integral == 0 && goods_price != 0) {
            String priceHtml = "<font color='#ff6600'><small>¥</small><big>" + goods_price + "</big></font>";
            holder.order_price.setText(Html.fromHtml(priceHtml));
        } else {
            // Only the points part sits inside the colored font tag; the cash part keeps the
            // view's default text color.
            String priceHtml = "<font color='#ff6600'><big>" + integral + "</big><small>积分</small><small>+</small></font>" + "<small>¥</small><big>" + goods_price + "</big>";
            holder.order_price.setText(Html.fromHtml(priceHtml));
        }

        String imageUrl = goods.getGoodsImg();
        // An empty image string shows the launcher icon without loading anything; any other value
        // goes to the loader with img_default as the placeholder.
        if (!"".equals(imageUrl)) {
            ImageLoaderManager mImageLoaderManager = new ImageLoaderManager(context);
            mImageLoaderManager.setViewImage(holder.goods_icon, imageUrl, R.drawable.img_default);
        } else {
            holder.goods_icon.setImageResource(R.drawable.ic_launcher);
        }

        //评价按钮
        holder.textView1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // goods_type is sent as the fixed string "1" here, whatever goods_type this
                // adapter holds.
                Intent intent = new Intent(context, MyOrderPLNewActivity.class);
                intent.putExtra("goods_id", goods.getGoodsId());
                intent.putExtra("goods_img", goods.getGoodsImg());
                intent.putExtra("goods_name", goods.getGoodsName());
                intent.putExtra("goods_type", "1");
                intent.putExtra("order_id", goods.getOrder_id());
                context.startActivity(intent);
            }
        });


        // 条目点击事件
        holder.rela_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mintent stays null for goods_type 0 or 1, so the null check below makes the
                // click do nothing for those types.
                Intent mintent = null;
                if (goods_type == 0 || goods_type == 1) {

                } else {
                    mintent = new Intent(context, CXHGoodsDetailActivity.class);
                    mintent.putExtra("goods_id", goods.getGoodsId());
                }

                if (mintent != null) {
                    context.startActivity(mintent);
                }
            }
        });

        return convertview;
    }

    /**
     * Cached child views of one row, stored in that row's tag.
     */
    private class ViewHolder {
        public RelativeLayout rela_all;
        RoundedImageView goods_icon;// 图标

        TextView order_con;// 商品标题
        TextView order_shu;// 商品数量
        TextView order_price;// 商品价格
        TextView textView1;
    }
}
