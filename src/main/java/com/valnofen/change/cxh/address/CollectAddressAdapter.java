/*
 * Binds address maps to list rows showing the recipient, a masked phone number, and the city
 * followed by the street address. Two listener interfaces report taps back to the owner.
 * ItemElementListener covers the row body and is attached only if it was set before the row is
 * bound. PopWindListener covers the arrow and is attached on every bind. Rows are reused through a
 * ViewHolder in the view tag, and listeners are set again on each bind, so a recycled row reports
 * its new position.
 */
package com.valnofen.change.cxh.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnofen.change.R;

import java.util.List;
import java.util.Map;

public class CollectAddressAdapter extends BaseAdapter {
    Context context;
    List<Map> list;
    ItemElementListener mListener;  // 监听者

    private LayoutInflater flater;
    String type;

    public CollectAddressAdapter(Context mcontext, List<Map> mlist, String type) {
        this.context = mcontext;
        this.flater = LayoutInflater.from(context);
        this.list = mlist;
        this.type = type;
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
    public View getView(final int position, View convertview, ViewGroup parent) {
        ViewHolder holder;
        if (convertview == null) {
            holder = new ViewHolder();
            convertview = flater.inflate(R.layout.aaigo_activity_person_set_collectaddress_item,
                    null);

            holder.linear_my_collect_address= (LinearLayout) convertview.findViewById(R.id.linear_my_collect_address);
            holder.tv_recv_name = (TextView) convertview
                    .findViewById(R.id.tv_recv_name);
            holder.tv_tel= (TextView) convertview.findViewById(R.id.tv_tel);
            holder.tv_address = (TextView) convertview
                    .findViewById(R.id.tv_address);

            holder.tv_arrows = (LinearLayout) convertview
                    .findViewById(R.id.tv_arrows);
            holder.is_select= (ImageView) convertview.findViewById(R.id.is_select);

            convertview.setTag(holder);
        } else {
            holder = (ViewHolder) convertview.getTag();
        }

        Map map = list.get(position);
        // A missing key becomes the text "null" through concatenation.
        String m_recv_name = map.get("recv_name") + ""; // 联系人 或者 收件人
        String m_tel = map.get("tel") + ""; // 联系人 电话
        // 隐藏电话号码中间四位
        m_tel = m_tel.substring(0,3) + "****" + m_tel.substring(7,m_tel.length());

        String m_province_name = map.get("province") + ""; // 省
        String m_city_name = map.get("city") + ""; // 市+区
        String m_address = map.get("address") + ""; // 详细地址

        holder.tv_recv_name.setText(m_recv_name);
        holder.tv_tel.setText(m_tel);
        // The city and the street address are joined by a single space.
        holder.tv_address.setText(m_city_name + " " + m_address);


        // 如果个人条目操作监听者不为空 设置条目监听事件
        if (mListener != null) {

            holder.linear_my_collect_address.setOnClickListener(new View.OnClickListener() {
                // 条目 的 点击事件
                @Override
                public void onClick(View v) {
                    // 回调点击监听事件
                    mListener.delOnClick(position);
                }
            });
        }
        holder.tv_arrows.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Passes the arrow view itself, which CollectAddressActivity uses as the anchor
                // for its popup.
                onListener.OnClick(v,position);
            }
        });
        return convertview;
    }

    private class ViewHolder {

        LinearLayout linear_my_collect_address;
        TextView tv_recv_name; // 联系人 或者 收件人
        TextView tv_tel ; // 联系人 电话
        TextView tv_address; // 详细地址
        ImageView is_select;

        // 箭头
        LinearLayout tv_arrows ;
    }

    /*
     * 自身类条目点击监听者
     *  解耦操作
     *  功能：
     *      1.调用者可以在它自身的适配器中重写监听操作的方法，然后自身手动操作
     *      2.可以在重写的方法中，获取监听方法中 获取到的 参数
     */
    public interface ItemElementListener {
        public void delOnClick(int position);
    }

    /**
     * Rows already on screen get the row listener only after they are bound again, for example
     * through notifyDataSetChanged.
     */
    public void setListener(ItemElementListener listener) {
        mListener = listener;
    }
    /*
     * 解耦操作 箭头点击时向外提供被点击的 View 和位置
     */
    PopWindListener onListener;
    /**
     * Arrow-tap callback that receives the tapped view and the row position.
     */
    public interface PopWindListener{
       public void OnClick(View v,int postion);
    }
    public void setItemListener(PopWindListener listener){
        //listener接收后向外提供
        onListener = listener;
    }
}
