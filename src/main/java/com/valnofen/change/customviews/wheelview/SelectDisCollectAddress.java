/*
 * Lets the user pick a district from the regions under a parent id and hands the choice back to
 * the caller. onCreate reads the "g_pos" and "pro_position" extras, wires the list and top bar,
 * then requests the child region list once. The reply's "data" list fills the list view through
 * SelectCollAddressAdapter with status 2, which hides each row's image. Tapping a row returns its
 * region name and id with result code 2 and closes the screen, while the back image closes it with
 * no result set.
 */
package com.valnofen.change.customviews.wheelview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valnofen.change.R;
import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.topbar.TopBarManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.HttpUtil;
import com.valnofen.change.util.UserInfoContext;

import java.util.List;
import java.util.Map;

public class SelectDisCollectAddress extends Activity {

	Activity mActivity;
	private String g_pos = "";
	private String pro_position = "";
	/**
	 * Null until the region request succeeds. The row click reads from it by position, which
	 * matches the rows because the adapter wraps this same list.
	 */
	protected List<Map> list_map_address_d;
	private SelectCollAddressAdapter cityAdapter;
	private TopBarManager mTopBarManager;
	private ListView select_lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aaigo_activity_person_set_select_colladdress);
		mActivity = this;
		Intent intent = getIntent();
		g_pos = intent.getStringExtra("g_pos");
		pro_position = intent.getStringExtra("pro_position");

		initUI();
		initTopBar();

		// A non-empty g_pos is used as the parent id, and an empty one falls back to pro_position.
		// For example, g_pos "" with pro_position "12" requests the children of "12".
		if (!"".equals(g_pos)) {
			initAddressDData(g_pos);
		} else {
			initAddressDData(pro_position);
		}

	}

	private void initUI() {

		select_lv = (ListView) findViewById(R.id.select_lv);
		select_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent();

				intent.putExtra("area_name", list_map_address_d.get(position)
						.get("region_name").toString());

				intent.putExtra("dis_position", list_map_address_d.get(position)
						.get("region_id").toString());
				// 返回码
				mActivity.setResult(2, intent);
				finish();

			}
		});
	}

	private void initTopBar() {
		View view = findViewById(R.id.topbar_selectaddress);
        mTopBarManager = new TopBarManager(view, this);
		mTopBarManager.setLeftImgBg(R.drawable.nsc_01);
        mTopBarManager.setRightImgVisibile(View.INVISIBLE);
		mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTopBarManager.setChannelText("选择区");
	}

	/**
	 * 获取下级地址列表
	 */
	private void initAddressDData(final String parent_id) {
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {

					@Override
					public String execute() throws Exception {
						// Asks for the regions whose parent is parent_id and sends the stored Aigo
						// id along with it.
						return CxhService
								.getInstance()
								.newLibCommonRegionList(
										UserInfoContext.getAigo_ID(mActivity),
										parent_id);
					}
				}, new HttpUtil.UiTask<String>() {

					@Override
					public void execute(String result, Exception e) {
						try {
							// A reply that CkxTrans.isNull accepts leaves the list empty with no
							// message, and a parse error is only printed. Each successful reply
							// builds a fresh adapter.
							if (!(CkxTrans.isNull(result))) {
								Map reuslt_map = CkxTrans.getMap(result);
								list_map_address_d = CkxTrans.getList(""
										+ reuslt_map.get("data"));

								cityAdapter = new SelectCollAddressAdapter(
										mActivity, list_map_address_d, 2);
								select_lv.setAdapter(cityAdapter);
							}

						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}, false);
	}

}
