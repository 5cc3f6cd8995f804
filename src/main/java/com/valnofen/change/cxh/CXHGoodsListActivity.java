/*
 * Lists goods from new_cxh_goods_list using filters taken from the Intent: category, keyword,
 * dealer and sort. onCreate reads the extras into fields, then builds the top bar, the list and
 * the load, in that order, because the title and the request both read those fields. The loaded
 * goods_list backs both the adapter and the row handlers. A row tap opens the goods detail, and
 * the row's cart button calls delOnClick, which adds one unit through new_cxh_cart_add or sends a
 * logged-out user to login first.
 */
package com.valnofen.change.cxh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.valnofen.change.NewLoginActivity;
import com.valnofen.change.R;
import com.valnofen.change.cxh.adapter.CXHKindListAdapter;
import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.topbar.TopBarManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.HttpUtil;
import com.valnofen.change.util.UserInfoContext;

import java.util.List;
import java.util.Map;

/**
 * 商品列表：按分类(type "1")、关键词(type "2"，关键词放在 cat_name)、经销商(dealer_id)和排序(sort)
 * 加载 new_cxh_goods_list；点击行进入商品详情，行内按钮加入购物车（未登录先去登录）。
 */
public class CXHGoodsListActivity extends Activity implements CXHKindListAdapter.ItemPrGvListener {

	Activity mActivity;
	private TopBarManager mTopBarManager;

	private ListView lv_goods_list;
	private LinearLayout linear_goods_null;
	private CXHKindListAdapter mAdapter;
	private List<Map> goods_list;

	/**
	 * Filters not given in the Intent go to the server as empty strings, and sort defaults to "0".
	 */
	private String cat_id = "";
	private String cat_name = "";
	private String keyword = "";
	private String dealer_id = "";
	private String sort = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aaigo_activity_person_cxh_list);
		mActivity = this;

		Intent mintent = getIntent();
		String type = mintent.getStringExtra("type");
		// cat_name serves as the title whatever the type, and for type "2" it also holds the
		// keyword.
		if (!CkxTrans.isNull(mintent.getStringExtra("cat_name"))) {
			cat_name = mintent.getStringExtra("cat_name");
		}
		// 关键词搜索时关键词放在 cat_name 里，cat_id 为空
		if ("2".equals(type)) {
			// For a keyword search cat_id stays empty even if the Intent carries one.
			keyword = cat_name;
		} else if (!CkxTrans.isNull(mintent.getStringExtra("cat_id"))) {
			cat_id = mintent.getStringExtra("cat_id");
		}
		if (!CkxTrans.isNull(mintent.getStringExtra("dealer_id"))) {
			dealer_id = mintent.getStringExtra("dealer_id");
		}
		if (!CkxTrans.isNull(mintent.getStringExtra("sort"))) {
			sort = mintent.getStringExtra("sort");
		}

		initTopBar();
		initUI();
		loadDate();
	}

	private void initTopBar() {
		View view = findViewById(R.id.topbar_cxh_list);
		mTopBarManager = new TopBarManager(view, mActivity);
		mTopBarManager.setLeftImgBg(R.drawable.nsc_01);
		mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTopBarManager.setRightImgVisibile(View.INVISIBLE);
		// With no cat_name the title falls back to "商品列表".
		mTopBarManager.setChannelText("".equals(cat_name) ? "商品列表" : cat_name);
	}

	private void initUI() {
		lv_goods_list = (ListView) findViewById(R.id.lv_goods_list);
		linear_goods_null = (LinearLayout) findViewById(R.id.linear_goods_null);
		lv_goods_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent mintent = new Intent(mActivity, CXHGoodsDetailActivity.class);
				// goods_list is set only when a load succeeds, and rows exist only after that, so
				// a tap always reads a loaded list.
				mintent.putExtra("goods_id", "" + goods_list.get(position).get("goods_id"));
				startActivity(mintent);
			}
		});
	}

	/**
	 * The reply is a JSON map. Its "data" holds "list", and each row map there needs at least a
	 * "goods_id".
	 */
	private void loadDate() {
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().new_cxh_goods_list(
						UserInfoContext.getAigo_ID(mActivity), cat_id, keyword,
						dealer_id, sort);
			}
		}, new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map map = CkxTrans.getMap(result);
						if ("ok".equals("" + map.get("code"))) {
							Map data_map = CkxTrans.getMap("" + map.get("data"));
							goods_list = CkxTrans.getList("" + data_map.get("list"));
							// An empty list shows the placeholder layout and hides the ListView,
							// and the two are swapped back when rows arrive.
							if (goods_list.size() == 0) {
								linear_goods_null.setVisibility(View.VISIBLE);
								lv_goods_list.setVisibility(View.GONE);
							} else {
								linear_goods_null.setVisibility(View.GONE);
								lv_goods_list.setVisibility(View.VISIBLE);
								// 监听要在 setAdapter 之前设置，行绑定时才会挂上加入购物车按钮
								mAdapter = new CXHKindListAdapter(mActivity, goods_list);
								mAdapter.setPrGvListener(CXHGoodsListActivity.this);
								lv_goods_list.setAdapter(mAdapter);
							}
						} else if ("systemError".equals("" + map.get("msg"))) {
							CkxTrans.systemErr(mActivity);
						}
					} else {
						Toast.makeText(mActivity, "请求服务器失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}, true);
	}

	/**
	 * 行内加入购物车按钮：未登录先进入登录界面，否则加入一件（无属性）
	 */
	@Override
	public void delOnClick(int position, View v) {
		// The login check runs before any request, and returning from login does not retry the
		// add.
		if (CkxTrans.isNull(UserInfoContext.getAigo_ID(mActivity))) {
			Intent intent = new Intent(mActivity, NewLoginActivity.class);
			startActivity(intent);
			return;
		}
		// The goods id is read now, on the UI thread, so the request keeps this row's id even if
		// the list is replaced meanwhile.
		final String goods_id = "" + goods_list.get(position).get("goods_id");
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				// Adds a quantity of "1" with an empty attribute string, so goods that need a
				// choice of attributes cannot be picked here.
				return CxhService.getInstance().new_cxh_cart_add(
						UserInfoContext.getAigo_ID(mActivity),
						UserInfoContext.getSession_ID(mActivity), goods_id, "1", "");
			}
		}, new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map map = CkxTrans.getMap(result);
						if ("ok".equals("" + map.get("code"))) {
							Toast.makeText(mActivity, "加入购物车成功", Toast.LENGTH_SHORT).show();
						} else if ("systemError".equals("" + map.get("msg"))) {
							CkxTrans.systemErr(mActivity);
						} else {
							// Any failure other than "systemError" is reported as a goods problem.
							Toast.makeText(mActivity, "请检查商品信息", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mActivity, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}, true);
	}
}
