/*
 * Shows the signed-in user's coin balance and account log. onCreate sets up the top bar and looks
 * up the two views, then starts two requests keyed by UserInfoContext.getAigo_ID. One request
 * writes the balance into tv_my_detail_tips, and the other fills gold_details_list through a
 * CXBDetailsAdapter. Neither callback reads state the other sets, so the replies may arrive in
 * either order.
 */
package com.valnofen.change.cxh;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnofen.change.R;
import com.valnofen.change.cxh.adapter.CXBDetailsAdapter;
import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.topbar.TopBarManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.HttpUtil;
import com.valnofen.change.util.UserInfoContext;

import java.util.List;
import java.util.Map;

/**
 * 我的诚信币明细
 * 
 */
public class IEMDetailActivity extends Activity implements View.OnClickListener {

	private TopBarManager mTopBarManager;

	Activity mActivity;

	private TextView tv_my_detail_tips;

	private ListView gold_details_list;

	private CXBDetailsAdapter mAdapter;

	/**
	 * Holds the list parsed from the latest successful log reply; the adapter is created over the
	 * list held when the first ok reply arrives.
	 */
	protected List<Map> data_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aaigo_activity_person_cxh_money_details);
		mActivity = this;
		initTopBar();
		initUI();
		// 两个请求服务器地址
		new_cxh_my_cxh();
		new_cxh_account_log();
	}

	private void initTopBar() {
		View view = findViewById(R.id.topbar_mydetails);

		mTopBarManager = new TopBarManager(view, this);
		mTopBarManager.setLeftImgBg(R.drawable.nsc_01);

		mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IEMDetailActivity.this.finish();
			}
		});
		mTopBarManager.setRightImgVisibile(View.INVISIBLE);
		mTopBarManager.setChannelText("诚信币明细");
	}

	private void initUI() {
		tv_my_detail_tips = (TextView) findViewById(R.id.tv_my_detail_tips);

		gold_details_list = (ListView) findViewById(R.id.gold_details_list);
	}

	private void new_cxh_my_cxh() {
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
					@Override
					public String execute() throws Exception {
						return CxhService.getInstance().new_cxh_my_cxh(
								UserInfoContext.getAigo_ID(mActivity));
					}
				}, new HttpUtil.UiTask<String>() {
					@Override
					public void execute(String result, Exception exception) {
						// The reply is parsed as a map; its data value is turned back into text by
						// string concatenation and parsed again, so my_cx_money is read from the
						// nested object. If that key is absent, "" + null yields the text "null",
						// which is then shown.
						try {
							if (!CkxTrans.isNull(result)) {
								Map map = CkxTrans.getMap(result);
								if ("ok".equals(map.get("code"))) {
									Map data_map = CkxTrans
											.getMap("" + map.get("data"));
									String my_cx_money = data_map
											.get("my_cx_money") + "";
									tv_my_detail_tips.setText(my_cx_money);
								}
							}
						} catch (Exception e) {
							// Parse failures are only logged, and the balance view keeps whatever
							// it showed before.
							e.printStackTrace();
						}
					}
				}, true);
	}

	private void new_cxh_account_log() {
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
					@Override
					public String execute() throws Exception {
						return CxhService.getInstance().new_cxh_account_log(
								UserInfoContext.getAigo_ID(mActivity));
					}
				}, new HttpUtil.UiTask<String>() {
					@Override
					public void execute(String result, Exception exception) {
						try {
							if (!CkxTrans.isNull(result)) {
								Map result_map = CkxTrans.getMap(result);

								// A reply whose code is fail and whose msg is systemError goes to
								// CkxTrans.systemErr and stops here. Both keys are read with
								// toString, so a reply missing code, or a fail reply missing msg,
								// throws and ends in the catch below with the failure toast.
								if ("fail".equals(result_map.get("code")
										.toString())
										&& "systemError".equals(result_map.get(
												"msg").toString())) {
									CkxTrans.systemErr(mActivity);
									return;
								}
								if ("ok".equals(result_map.get("code")
										.toString())) {
									// 是代表成功调用
									// data代表调用成功后的数据
									data_list = CkxTrans.getList(""
											+ result_map.get("data"));
									// The first ok reply creates the adapter and attaches it to
									// the list view; later ok replies take the else branch and
									// only call notifyDataSetChanged.
									if (mAdapter == null) {
										mAdapter = new CXBDetailsAdapter(
												mActivity, data_list);
										gold_details_list.setAdapter(mAdapter);
									} else {
										mAdapter.notifyDataSetChanged();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(mActivity, "请求服务器失败",
									Toast.LENGTH_LONG).show();
						}
					}
				}, true);
	}

	@Override
	public void onClick(View v) {
		// No view id has a case, so every click falls through to default and does nothing.
		switch (v.getId()) {

		default:
			break;
		}
	}

}
