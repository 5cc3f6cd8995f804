/*
 * Lists the user's saved shipping addresses fetched from the server and lets the user edit, delete
 * or add one, or pick one to hand back to the calling screen. onCreate reads the caller's type
 * extra and wires the views. Each onResume drops the adapter and calls initData, which fetches the
 * list and builds a new CollectAddressAdapter. Tapping a row's arrow opens a two-item popup: edit
 * starts NewAddAddressActivity with the address as JSON, and delete asks for confirmation before
 * delAddress runs. address_list is shared by initData, the adapter, the popup handlers and
 * delAddress, and positions index straight into it.
 */
package com.valnofen.change.cxh.address;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnofen.change.R;
import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.topbar.TopBarManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.HttpUtil;
import com.valnofen.change.util.UserInfoContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectAddressActivity extends Activity implements View.OnClickListener {

    private RelativeLayout linear_my_set_address_null;
    TextView tv_my_set_address_newdz;

    private ListView ly_my_set_address;
    View footerView;
    /**
     * Replaced on each successful initData; the adapter holds this same list object, so removals
     * made in delAddress show after notifyDataSetChanged.
     */
    private List<Map> address_list;// 地址列表

      Activity mActivity;
    /**
     * Backing list for the popup menu, refilled by getData each time a popup is built.
     */
    private List<Map> list_popup = new ArrayList<Map>();

    /**
     * A new window is built for each arrow tap that opens one; it is set to null when dismissed by
     * touching its content.
     */
    private PopupWindow popupwindow;
    private ListView lv_pop_left;
    private SelectAddressPopoupAdapter popupwindowAdapter;
    protected CollectAddressAdapter mAdapter;

    /**
     * Set from the caller's "type" extra and may be null if none was sent; "2" and "3" make row
     * clicks return a position, and the value is forwarded to the new-address screen.
     */
    private String type = "";      // 来源页面类型

    // 删除按钮弹窗
    private Dialog dialog;
    private TopBarManager mTopBarManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aaigo_activity_person_set_collectaddress);
        mActivity = this;
        // 上一个页面 传递过来的 的 type 主要判断从哪里过来的
        type = getIntent().getStringExtra("type");

        initUI();
        initTopBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter keeps the list it was created with, but initData replaces address_list with a
        // newly fetched list. Clearing the adapter here makes initData build a new one over that
        // list, so changes made on the edit page show on return.
        mAdapter = null;
        initData();
    }

    private void initUI() {

        ly_my_set_address = (ListView) findViewById(R.id.ly_my_set_address);

        // type 为 2 或 3 时，点击条目把所选位置返回给上一个页面
        ly_my_set_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                try {
                    if ("2".equals(type)) {
                        Intent intent = new Intent();
                        intent.putExtra("return", position);//position是点击第几个
                        setResult(1, intent);
                        finish();

                    } else if ("3".equals(type)) {
                        Intent intent = new Intent();
                        intent.putExtra("return", position);//position是点击第几个
                        setResult(1, intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        linear_my_set_address_null = (RelativeLayout) findViewById(R.id.linear_my_set_address_null);
        tv_my_set_address_newdz = (TextView) findViewById(R.id.tv_my_set_address_newdz);
        tv_my_set_address_newdz.setOnClickListener(this);
        // The footer follows the last address and opens the new-address screen; this screen
        // finishes after starting it, so the list is built again when the screen is next opened.
        footerView = getLayoutInflater().inflate(R.layout.activity_tabar_my_set_address_foot_layout,null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 跳转到新建地址界面
                Intent i = new Intent(mActivity, NewAddAddressActivity.class);
                i.putExtra("isEdit", false);
                i.putExtra("type", type);
                startActivity(i);
                finish();

            }
        });

        ly_my_set_address.addFooterView(footerView);

    }

    // 初始化 顶部条
    private void initTopBar() {
        View chinashopTopBar = findViewById(R.id.topbar);
        mTopBarManager = new TopBarManager(chinashopTopBar, this);
        mTopBarManager.setLeftImgBg(R.drawable.nsc_01);
        mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTopBarManager.setRightImgVisibile(View.INVISIBLE);
        mTopBarManager.setChannelText("收货地址");
    }


    private void initData() {

        // An "ok" code replaces address_list with the "data" array. Any other code shows the empty
        // view. An empty result leaves the screen unchanged, and a parse failure shows a toast.
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {

            @Override
            public String execute() throws Exception {
                return CxhService.getInstance().newAddressList(
                        UserInfoContext.getAigo_ID(mActivity));
            }
        }, new HttpUtil.UiTask<String>() {

            @Override
            public void execute(String result, Exception e) {

                try {
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);
                        if ("ok".equals(result_map.get("code").toString())) {
                            address_list = CkxTrans.getList((result_map
                                    .get("data").toString()));

                            // 如果 这个适配器还未被实例化 则实例化 传入list数据
                            if (mAdapter == null) {

                                ly_my_set_address.setVisibility(View.VISIBLE);
                                linear_my_set_address_null
                                        .setVisibility(View.GONE);

                                // Only the arrow listener is registered here, so the adapter
                                // attaches no click listener of its own to the row body.
                                mAdapter = new CollectAddressAdapter(mActivity,
                                        address_list, "2");
                                // 设置适配器
                                ly_my_set_address.setAdapter(mAdapter);
                                // 给适配器设置 监听事件
                                mAdapter.setItemListener(new CollectAddressAdapter.PopWindListener() {
                                    // 在重写的 OnClick中接收到 适配器点击事件的参数
                                    @Override
                                    public void OnClick(View v, int postion) {
                                        // A tap while the popup is showing just closes it;
                                        // otherwise a popup is built for this row and shown 5 px
                                        // below the tapped arrow.
                                        if (popupwindow != null
                                                && popupwindow.isShowing()) {
                                            popupwindow.dismiss();
                                        } else {
                                            initmPopupWindowView(postion);
                                            // 以v 作为锚点 显示在它的下面 （0，5）
                                            popupwindow
                                                    .showAsDropDown(v, 0, 5);
                                        }

                                    }
                                });
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A code other than "ok" hides the list and shows the empty layout.
                            ly_my_set_address.setVisibility(View.GONE);
                            linear_my_set_address_null
                                    .setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Toast.makeText(mActivity, "请求服务器失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, true);
    }


    /**
     * 删除地址方法
     *
     * @param pos
     */
    private void delAddress(final int pos) {

        // A reply other than "ok", or one that fails to parse, leaves the list unchanged and shows
        // no message.
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {

            @Override
            public String execute() throws Exception {
                // pos indexes address_list as it stands when the request runs, and is read again when
                // the reply arrives.
                return CxhService.getInstance().delAddress(
                        UserInfoContext.getAigo_ID(mActivity),
                        address_list.get(pos).get("address_id").toString());
            }
        }, new HttpUtil.UiTask<String>() {

            @Override
            public void execute(String result, Exception e) {

                try {
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);
                        if ("ok".equals(result_map.get("code").toString())) {
                            // The row is removed locally only after the server answers "ok".
                            // address_list is the same list the adapter holds, so the refresh below
                            // shows the removal.
                            address_list.remove(pos);
                            // 数据为空 则显示空界面 隐藏listview
                            if (address_list.size() == 0) {
                                // The footer is removed along with hiding the list; initUI is the
                                // only place that adds it, so it returns only when the activity is
                                // created again.
                                ly_my_set_address.removeFooterView(footerView);
                                ly_my_set_address.setVisibility(View.GONE);
                                linear_my_set_address_null
                                        .setVisibility(View.VISIBLE);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }, true);
    }

    /**
     * Clears and refills the shared popup list with two entries, edit at index 0 and delete at
     * index 1, and delOnClick relies on that order. Clearing first keeps entries from piling up
     * across popups.
     */
    private List<Map> getData() {
        if (list_popup != null) {
            list_popup.clear();
        }
        Map<String, Object> edit_map = new HashMap<String, Object>();
        edit_map.put("area_name", "编辑");
        list_popup.add(edit_map);
        Map<String, Object> delete_map = new HashMap<String, Object>();
        delete_map.put("area_name", "删除");
        list_popup.add(delete_map);

        return list_popup;
    }

    public void initmPopupWindowView(final int pos) {

        View customView = LayoutInflater.from(mActivity).inflate(
                R.layout.activity_com_popuwindow, null, false);
        // 创建PopupWindow实例,宽度150,高度自适应
        popupwindow = new PopupWindow(customView, 150,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 点击空白处时，隐藏掉pop窗口
        customView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                    return false;
                }
                return false;
            }
        });

        lv_pop_left = (ListView) customView.findViewById(R.id.lv_pop_left);
        popupwindowAdapter = new SelectAddressPopoupAdapter(mActivity,
                getData());
        lv_pop_left.setAdapter(popupwindowAdapter);

        popupwindowAdapter
                .setListener(new SelectAddressPopoupAdapter.ItemElement3Listener() {
                    @Override
                    public void delOnClick(int position) {

                        // Index 0 is the edit entry built by getData; any other index is treated
                        // as delete.
                        if (position == 0) {

                            // 跳转到修改界面
                            Intent i = new Intent(mActivity,
                                    NewAddAddressActivity.class);
                            // The selected address is passed as JSON under data_map; this screen
                            // stays open, so onResume reloads the list on return.
                            i.putExtra("isEidt", true);
                            i.putExtra(
                                    "data_map",
                                    CkxTrans.MapToJsonStr(address_list
                                            .get(pos)));
                            i.putExtra("type", "");
                            startActivity(i);

                        } else {

                            // Deletion waits for the confirm button; the cancel button only closes
                            // the dialog.
                            dialog = new Dialog(mActivity,
                                    R.style.myYYDialogTheme);
                            View layout = LayoutInflater.from(
                                    mActivity).inflate(
                                    R.layout.aaigo_activity_com_dialog_doublekey,
                                    null);
                            TextView edit_msg = (TextView) layout
                                    .findViewById(R.id.edit_msg);
                            TextView commit = (TextView) layout
                                    .findViewById(R.id.commit);
                            TextView dismiss = (TextView) layout
                                    .findViewById(R.id.dismiss);
                            edit_msg.setText("是否删除该条收货地址");
                            commit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    delAddress(pos);
                                    dialog.dismiss();
                                }
                            });
                            dismiss.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setContentView(layout);
                            dialog.show();

                        }

                        // The popup closes whichever entry was chosen, while the edit screen or
                        // the dialog opens.
                        popupwindow.dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the new-address text is handled here; it does the same as the footer.
        switch (v.getId()) {

            case R.id.tv_my_set_address_newdz:
                Intent intent = new Intent(mActivity, NewAddAddressActivity.class);
                intent.putExtra("isEdit", false);
                intent.putExtra("type", type);
                startActivity(intent);
                finish();
                break;

        }
    }
}
