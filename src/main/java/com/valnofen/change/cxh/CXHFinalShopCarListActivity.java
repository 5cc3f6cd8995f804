/*
 * Shows the shopping cart grouped by seller and sums the price of checked items into the bottom
 * total. Per-item counts and check flags live in two lists on ACApplication. onResume clears those
 * lists, and loadDate then fetches the cart, marks every item checked, rebuilds the lists and
 * installs HPShopCarAdapter, which builds one HPChinaGoodsShopCarAdapter per seller row. Both
 * adapters edit s_list and the shared lists in place and recompute the total locally, and the plus
 * and minus buttons do not contact the server; the collected counts are sent on back, from the
 * top-bar button and before the order screen opens. Seller i of s_list matches entry i of
 * cxhd_numList and cxhd_isCheckedList, and goods row j matches key j inside those entries, so
 * every removal must keep the three aligned.
 */
package com.valnofen.change.cxh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnofen.change.ACApplication;
import com.valnofen.change.MainActivity;
import com.valnofen.change.R;
import com.valnofen.change.customviews.NoScrollListView;
import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.imageloder.ImageLoaderManager;
import com.valnofen.change.topbar.TopBarManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.HttpUtil;
import com.valnofen.change.util.MyMap;
import com.valnofen.change.util.UserInfoContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 新的购物车
 */
public class CXHFinalShopCarListActivity extends Activity implements
		OnClickListener {
	private Activity mActivity;
	private TopBarManager mTopBarManager;
	private NoScrollListView mlistView;
	/**
	 * Data object of the latest ok cart response; loadDate and updateData replace it.
	 */
	Map mapDate;
	/**
	 * Seller entries taken from data.dealer_list.list; each one's goods_list value is JSON text,
	 * so every read reparses it and every edit must write the text back.
	 */
	private List<Map> s_list;
	private List<Map> data_list;
	private List<Map> copy_all_list;
	public static Double total_price = 0.0;
	/**
	 * Checked-goods total from the last load or server refresh; it is handed to the adapters when
	 * they are built.
	 */
	private double total;
	private TextView money;
	private TextView commit_order;
	private RelativeLayout rela_null;
	private TextView myshoppingcartgo;
	private LinearLayout bottom_layout;
	private View v_tips;
	int goodsNum;
	TextView goods_num;
	int num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aaigo_activity_person_cxh_car_list);
		mActivity = this;

		initTopBar();
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing both lists makes loadDate rebuild them from the fresh response, so coming back
		// to this screen replaces unsent local counts and checks and re-checks every item.
		ACApplication.cxhd_numList = null;
		ACApplication.cxhd_isCheckedList = null;
		loadDate();
	}

	private void initUI() {
		v_tips = findViewById(R.id.v_tips);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		commit_order = (TextView) findViewById(R.id.commit_order);
		commit_order = (TextView) findViewById(R.id.commit_order);
		commit_order.setOnClickListener(this);
		mlistView = (NoScrollListView) findViewById(R.id.mlistview_reddetil);
		money = (TextView) findViewById(R.id.money);
		rela_null = (RelativeLayout) findViewById(R.id.rela_null);
		myshoppingcartgo = (TextView) findViewById(R.id.myshoppingcartgo);
		myshoppingcartgo.setOnClickListener(this);
	}

	/**
	 * 加载数据
	 */
	private void loadDate() {
		// Fetches the cart on a background task and handles the reply on the UI task. A null or
		// empty reply shows a toast, a code other than ok does nothing, and an exception while
		// parsing is printed and leaves the screen as it was.
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().new_cxh_cart_list(
						UserInfoContext.getAigo_ID(mActivity),
						UserInfoContext.getSession_ID(mActivity));
			}
		}, new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map mapJson = CkxTrans.getMap(result);
						// The code is read as text, so a missing code becomes "null" and counts as
						// not ok.
						String code = mapJson.get("code") + "";
						if ("ok".equals(code)) {
							mapDate = CkxTrans.getMap(mapJson.get("data") + "");
							Map dealer_map = CkxTrans.getMap(mapDate
									.get("dealer_list") + "");
							s_list = CkxTrans.getList(dealer_map.get("list")
									+ "");
							// copy_all_list receives the same seller map objects as s_list, so the
							// seller_all_bl flag set below also lands on s_list's entries.
							copy_all_list = null;
							if (copy_all_list == null) {
								copy_all_list = new ArrayList<Map>();
							}
							copy_all_list.addAll(s_list);
							for (int i = 0; i < copy_all_list.size(); i++) {
								// 店铺默认全选
								Map seller_map = copy_all_list.get(i);
								seller_map.put("seller_all_bl", true);

								Map goods_list_map = CkxTrans.getMap(seller_map
										.get("goods_list") + "");
								List<Map> pro_list = CkxTrans
										.getList(goods_list_map.get("list")
												+ "");
								for (int j = 0; j < pro_list.size(); j++) {
									// 商品
									Map goods_map = pro_list.get(j);
									goods_map.put("pro_all_bl", true);
								}
							}
							// The lists are rebuilt only while null, which onResume ensures; a
							// reload started from notifyData keeps the existing lists.
							if (ACApplication.cxhd_numList == null) {
								ACApplication.cxhd_numList = new ArrayList<Map>();
								ACApplication.cxhd_isCheckedList = new ArrayList<Map>();
								for (int i = 0; i < s_list.size(); i++) {
									Map goods_list_map = CkxTrans.getMap(s_list
											.get(i).get("goods_list") + "");
									List<Map> mlist = CkxTrans
											.getList(goods_list_map.get("list")
													+ "");
									// t_num adds up each seller's goods count and is passed on to
									// the adapters.
									t_num += mlist.size();
									Map tmap = new HashMap();
									Map<String, Map> allCheckedMap = new HashMap<String, Map>();
									for (int j = 0; j < mlist.size(); j++) {
										// Per row: rec_id, count and goods_id as strings, stored
										// under the Integer key j, so readers must call get(j),
										// not get(j + "").
										Map smap = new HashMap();
										smap.put("rec_id", mlist.get(j)
												.get("rec_id") + "");
										smap.put("number", mlist.get(j)
												.get("goods_number") + "");
										smap.put("goods_id", mlist.get(j)
												.get("goods_id") + "");
										tmap.put(j, smap);
										// Check flags are keyed by goods_id inside a map stored
										// under the String key j + "", unlike the Integer keys of
										// tmap; every item starts checked.
										Map isCheckedMap = new HashMap();
										isCheckedMap.put(
												mlist.get(j).get("goods_id")
														+ "", true);// 默认全选
										allCheckedMap.put(j + "", isCheckedMap);
									}
									// add(i, ...) with i equal to the current size appends, so
									// index i stays aligned with seller i of s_list.
									ACApplication.cxhd_isCheckedList.add(i,
											allCheckedMap);
									ACApplication.cxhd_numList.add(i, tmap);
								}
							}

							// shopAdapter is cleared first, so each ok load installs a new adapter
							// built from the current s_list and t_num.
							shopAdapter = null;
							if (shopAdapter == null) {
								shopAdapter = new HPShopCarAdapter(mActivity,
										money, total, t_num);
								mlistView.setAdapter(shopAdapter);
							} else {
								shopAdapter.notifyDataSetChanged();
							}
							// 计算选中商品的总金额
							total = 0;
							// Sums price times the cxhd_numList count for each checked row.
							// Example: rows of 12.5 x 2 and 8 x 1, both checked, give 33.0;
							// unchecking the second gives 25.0.
							for (int i = 0; i < s_list.size(); i++) {
								Map goods_list_map = CkxTrans.getMap(s_list
										.get(i).get("goods_list") + "");
								List<Map> mlist = CkxTrans
										.getList(goods_list_map.get("list")
												+ "");
								Map checkedMap = ACApplication.cxhd_isCheckedList
										.get(i);
								Map numMap = ACApplication.cxhd_numList.get(i);
								for (int j = 0; j < mlist.size(); j++) {
									double price = Double.valueOf(mlist
											.get(j).get("goods_price") + "");
									Map goodsNumMap = (Map) numMap.get(j);
									int number = Integer.valueOf(goodsNumMap
											.get("number") + "");

									Map goodsCheckedMap = (Map) checkedMap.get(j + "");
									Set<String> set = goodsCheckedMap.keySet();
									Iterator<String> iterator = set.iterator();
									while (iterator.hasNext()) {
										String keyId = iterator.next();
										// Each flag map built above holds a single goods_id key,
										// so a checked row is added once.
										if ((Boolean) goodsCheckedMap.get(keyId)) {
											total += number * price;
										}
									}
								}
							}
							// A zero total leaves the previous text on the money view.
							if (total != 0) {
								money.setText(Html
										.fromHtml("总金额 <small>¥</small><big>"
												+ CkxTrans.dtostr(total)
												+ "</big>"));
							}
							// A non-empty cart shows the bottom bar and tips and hides the
							// empty-cart layout; an empty cart does the reverse.
							if (s_list.size() != 0) {
								bottom_layout.setVisibility(View.VISIBLE);
								v_tips.setVisibility(View.VISIBLE);
								rela_null.setVisibility(View.GONE);
							} else {
								bottom_layout.setVisibility(View.GONE);
								v_tips.setVisibility(View.GONE);
								rela_null.setVisibility(View.VISIBLE);
							}
						}

					} else {
						Toast.makeText(mActivity, "请求服务器失败", Toast.LENGTH_SHORT)
								.show();
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}, true);
	}

	/**
	 * Refreshes the seller list after a child adapter changed s_list; when no sellers remain it
	 * reloads from the server, which leads to the empty layout.
	 */
	public void notifyData() {
		shopAdapter.notifyDataSetChanged();
		if (s_list.size() == 0) {
			loadDate();
		}
	}

	private void initTopBar() {
		View topbar = findViewById(R.id.topbar_home);
		mTopBarManager = new TopBarManager(topbar, this);
		mTopBarManager.setLeftImgBg(R.drawable.nsc_01);
		// The left image is made invisible but still receives the click handler set below.
		mTopBarManager.setLeftImgVisibile(View.INVISIBLE);
		mTopBarManager.setRightImgVisibile(View.INVISIBLE);
		mTopBarManager.setChannelText(R.string.gouwuche);
		mTopBarManager.setLeftImgOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Result code 2 is set and finish is requested first; the code below still runs in
				// this call, so the counts are still posted.
				Intent intent = new Intent();
				mActivity.setResult(2, intent);
				mActivity.finish();

				if (ACApplication.cxhd_numList != null) {
					String newNum = "";
					List<Map> t_list = new ArrayList<Map>();

					// 封装数据
					for (int i = 0; i < ACApplication.cxhd_numList.size(); i++) {
						Map map = ACApplication.cxhd_numList.get(i);
						if (map != null) {
							for (int j = 0; j < map.size(); j++) {
								t_list.add((Map) map.get(j));
							}
						}
					}
					// 按 rec_id 倒序排序
					Collections.sort(t_list, new Comparator<Map>() {

						// rec_id is compared as text, in descending order, so the order is by
						// characters: rec_ids 105, 12 and 9 come out as 9, 12, 105. rec_id was
						// stored with + "", so it is never null here.
						public int compare(Map o1, Map o2) {
							return o2.get("rec_id")
									.toString()
									.compareTo(o1.get("rec_id").toString());
						}
					});

					// Builds one count per item with a trailing comma; counts 1, 3 and 2 give
					// "1,3,2,". The string carries counts only, so their meaning rests on this
					// rec_id order.
					for (int j = 0; j < t_list.size(); j++) {
						Map map = t_list.get(j);
						newNum = newNum + map.get("number") + "";
						newNum = newNum + ",";
					}
					updateBackData(newNum);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_order:
			// Nothing happens until a load has created the shared lists.
			if (ACApplication.cxhd_numList != null) {
				String newNum = "";
				String goods_ids = "";
				List<Map> t_list = new ArrayList<Map>();

				// 封装数据
				for (int i = 0; i < ACApplication.cxhd_numList.size(); i++) {
					Map map = ACApplication.cxhd_numList.get(i);
					if (map != null) {
						for (int j = 0; j < map.size(); j++) {
							t_list.add((Map) map.get(j));
						}
					}
				}
				// 按 rec_id 倒序排序
				Collections.sort(t_list, new Comparator<Map>() {

					public int compare(Map o1, Map o2) {
						return o2.get("rec_id").toString()
								.compareTo(o1.get("rec_id").toString());
					}
				});

				for (int j = 0; j < t_list.size(); j++) {
					Map map = t_list.get(j);
					newNum = newNum + map.get("number") + "";
					newNum = newNum + ",";
				}

				// 封装选中的goods_id
				for (int z = 0; z < ACApplication.cxhd_numList.size(); z++) {
					Map map = ACApplication.cxhd_isCheckedList.get(z);
					Map numMap = ACApplication.cxhd_numList.get(z);
					for (int y = 0; y < numMap.size(); y++) {
						Map goodsNumMap = (Map) numMap.get(y);
						String goods_id = goodsNumMap.get("goods_id") + "";
						Map goodsCheckedMap = (Map) map.get(y + "");
						for (Object key : goodsCheckedMap.keySet()) {
							if (goods_id.equals(key)) {
								if ((Boolean) goodsCheckedMap.get(goods_id)) {
									goods_ids = goods_ids + goods_id;
									goods_ids = goods_ids + ",";
								}
							}
						}
					}
				}
				// The counts are saved first, and the order screen opens only after the server
				// answers ok.
				updataShopCarList(newNum, goods_ids);
			}
			break;
		case R.id.myshoppingcartgo:
			// Opens MainActivity with isGo set to 1 and closes the cart.
			Intent intent1 = new Intent(mActivity, MainActivity.class);
			intent1.putExtra("isGo", 1);
			startActivity(intent1);
			finish();
			break;
		default:
			break;
		}

	}

	// 将购物车数量更新到服务器
	private void updateBackData(final String newNum) {
		// Uploads the counts string and ignores the reply.
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().cart_updateCarList(
						UserInfoContext.getAigo_ID(mActivity),
						UserInfoContext.getSession_ID(mActivity), newNum);
			}
		}, new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String result, Exception e) {

			}
		}, true);
	}

	// 跳转到订单
	public void updataShopCarList(final String newNum, final String goods_ids) {
		// Uploads the counts, then on ok opens CXHOrderActivity with the checked goods_ids, or
		// shows the empty-cart toast when s_list is null. A code other than ok does nothing, and a
		// null or empty reply shows the failure toast.
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().cart_updateCarList(
						UserInfoContext.getAigo_ID(mActivity),
						UserInfoContext.getSession_ID(mActivity), newNum);
			}
		}, new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map mapJson = CkxTrans.getMap(result);
						String code = mapJson.get("code") + "";
						if ("ok".equals(code)) {
							if (s_list == null) {
								Toast.makeText(mActivity, "购物车空空如也，先去逛逛吧",
										Toast.LENGTH_LONG).show();
							} else {
								Intent mintent = new Intent(mActivity,
										CXHOrderActivity.class);
								mintent.putExtra("goods_ids", goods_ids);
								startActivity(mintent);
							}
						}

					} else {
						Toast.makeText(mActivity, "更新失败", Toast.LENGTH_SHORT)
								.show();
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}, true);
	}

	// 无论什么改变都给服务器更新一次
	public void updataShopCar(final TextView subtra, final int num,
			final String newNum) {
		// Uploads the counts and, on ok, calls updateData to fetch the cart again and show num in
		// the given count view.
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().cart_updateCarList(
						UserInfoContext.getAigo_ID(mActivity),
						UserInfoContext.getSession_ID(mActivity), newNum);
			}
		}, new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map mapJson = CkxTrans.getMap(result);
						String code = mapJson.get("code") + "";
						if ("ok".equals(code)) {
							updateData(subtra, num);
						}

					} else {
						Toast.makeText(mActivity, "更新失败", Toast.LENGTH_SHORT)
								.show();
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}, true);
	}

	/**
	 * 底部数值计算
	 */
	private void updateData(final TextView subtra, final int num) {
		// Fetches the cart again but replaces only mapDate; s_list and the shared lists keep their
		// local values. The count view shows num only once this fetch returns ok.
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().new_cxh_cart_list(
						UserInfoContext.getAigo_ID(mActivity),
						UserInfoContext.getSession_ID(mActivity));
			}
		}, new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {

						Map mapJson = CkxTrans.getMap(result);
						String code = mapJson.get("code") + "";
						if ("ok".equals(code)) {
							mapDate = CkxTrans.getMap(mapJson.get("data") + "");
							subtra.setText(num + "");

							try {
								// Here the total comes from the server's "total" field, not from
								// the local sum. A parse failure keeps the previous total.
								total = Double.parseDouble(mapDate.get("total")
										+ "");
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							if (total != 0) {
								money.setText(Html
										.fromHtml("总金额 <small>¥</small><big>"
												+ CkxTrans.dtostr(total) + "</big>"));
							}
						}

					} else {
						Toast.makeText(mActivity, "请求服务器失败", Toast.LENGTH_SHORT)
								.show();
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}, false);
	}

	private HPShopCarAdapter shopAdapter;
	int t_num = 0;

	/**
	 * 购物车商城适配器
	 */
	private class HPShopCarAdapter extends BaseAdapter {
		/**
		 * One row per seller in s_list; total and t_num are only passed on to each row's child
		 * adapter.
		 */
		private Context context;
		private int Num = 0;
		private LayoutInflater flater;
		private TextView totalMoney;
		private double total;
		private int t_num;
		/**
		 * Child adapter of the row being drawn; getView clears it before returning.
		 */
		private HPChinaGoodsShopCarAdapter shopAdapter;

		public HPShopCarAdapter(Context mcontext, TextView totalMoney,
				double total, int t_num) {
			this.context = mcontext;
			this.flater = LayoutInflater.from(context);
			this.totalMoney = totalMoney;
			this.total = total;
			this.t_num = t_num;
		}

		@Override
		public int getCount() {
			// Reads s_list directly, so any change to s_list must be followed by
			// notifyDataSetChanged.
			return s_list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;

			// A new row inflates the seller layout and caches its views in the tag; a recycled row
			// reads them back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = flater.inflate(
						R.layout.hp_activity_home_car_item, null);
				holder.check_all_car = (CheckBox) convertView
						.findViewById(R.id.check_all_car);
				holder.tv_dealer_name = (TextView) convertView
						.findViewById(R.id.tv_dealer_name);
				holder.dealer_layout = (RelativeLayout) convertView
						.findViewById(R.id.dealer_layout);
				holder.shopcar_nolv = (NoScrollListView) convertView
						.findViewById(R.id.shopcar_nolv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Map map = s_list.get(position);
			String dealer_name = map.get("dealer_name") + "";
			holder.tv_dealer_name.setText(dealer_name);
			// A new listener replaces the old one on each draw, so a recycled view acts on its
			// current position.
			holder.check_all_car
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// isPressed filters out programmatic setChecked calls, such as the one
							// below and the one from a child row, so only a touch rewrites the
							// flags.
							if (buttonView.isPressed()) {
								Map isCheckedMap = ACApplication.cxhd_isCheckedList
										.get(position);
								// Every goods flag of this seller, under keys "0" to "n-1", is set
								// to the box state.
								if (isChecked) {

									for (int i = 0; i < isCheckedMap.size(); i++) {
										Map map = (Map) isCheckedMap.get(i
												+ "");
										Set<String> set = map.keySet();
										Iterator<String> iterator = set
												.iterator();
										while (iterator.hasNext()) {
											String keyId = iterator.next();
											map.put(keyId, true);
										}
									}
								} else {

									for (int i = 0; i < isCheckedMap.size(); i++) {
										Map map = (Map) isCheckedMap.get(i
												+ "");
										Set<String> set = map.keySet();
										Iterator<String> iterator = set
												.iterator();
										while (iterator.hasNext()) {
											String keyId = iterator.next();
											map.put(keyId, false);
										}
									}
								}
								// Redraws the seller rows so each new child adapter reads the
								// changed flags.
								HPShopCarAdapter.this.notifyDataSetChanged();
								// 重新计算选中商品的总金额
								double d_price = 0;
								// Recomputes the total over all sellers. Example: checking a
								// seller with one row of 2 x 15.0 while another checked row of
								// 10.0 stands gives 40.0. Unlike loadDate, a zero total is shown
								// too.
								for (int i = 0; i < s_list.size(); i++) {
									List<Map> mlist = CkxTrans.getList(CkxTrans.getMap(s_list.get(i).get("goods_list") + "").get("list") + "");
									for (int j = 0; j < mlist.size(); j++) {
										// Flag lookups use the String key j + "" and count lookups
										// the Integer key j, matching how loadDate built them.
										if ((Boolean) ((Map) ACApplication.cxhd_isCheckedList.get(i).get(j + "")).get(mlist.get(j).get("goods_id") + "")) {
											d_price += Integer.valueOf(((Map) ACApplication.cxhd_numList.get(i).get(j)).get("number") + "") * Double.valueOf(mlist.get(j).get("goods_price") + "");
										}
									}
								}
								totalMoney.setText(Html.fromHtml("总金额 <small>¥</small><big>" + CkxTrans.dtostr(d_price) + "</big>"));
							}
						}
					});
			// Always true, because shopAdapter is cleared before returning; every draw builds a
			// fresh child adapter bound to this seller's index, goods list and seller box.
			if (shopAdapter == null) {
				Map isCheckedMap = ACApplication.cxhd_isCheckedList
						.get(position);
				// The seller box shows checked only when all its goods are checked.
				holder.check_all_car.setChecked(isSelect(isCheckedMap));
				Map map1 = s_list.get(position);

				Map goods_list_map = CkxTrans.getMap(map1.get("goods_list")
						+ "");
				List<Map> mlist = CkxTrans.getList(goods_list_map.get("list")
						+ "");
				shopAdapter = new HPChinaGoodsShopCarAdapter(context, mlist,
						totalMoney, total, position, t_num,
						holder.check_all_car);
				holder.shopcar_nolv.setAdapter(shopAdapter);
			} else {
				shopAdapter.notifyDataSetChanged();
			}
			shopAdapter = null;
			return convertView;
		}

		/**
		 * 选中的商品多于未选中的商品时返回 true
		 */
		private boolean isSelect(Map map) {
			// Counts true flags and returns false at the first flag that is not true; comparing
			// the text form accepts a Boolean or a String true. Example: {true, true} gives true,
			// {true, false} gives false, and a seller with no goods gives false because num stays
			// 0.
			int num = 0;
			for (int i = 0; i < map.size(); i++) {

				Map isCheckedMap = (Map) map.get(i + "");
				Object[] s = isCheckedMap.keySet().toArray();
				for (int j = 0; j < isCheckedMap.size(); j++) {
					if ("true".equals(isCheckedMap.get(s[j]) + "")) {
						num++;
					} else {
						return false;
					}
				}

			}

			if (num > 0) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Caches a seller row's views so a recycled row skips findViewById.
		 */
		private class ViewHolder {
			public TextView tv_dealer_name;
			public NoScrollListView shopcar_nolv;
			public CheckBox check_all_car;
			public RelativeLayout dealer_layout;
		}
	}

	/**
	 * 国内商城购物车总适配
	 */
	private class HPChinaGoodsShopCarAdapter extends BaseAdapter {
		private Context context;
		private int Num = 0;
		/**
		 * Index of this seller in s_list and in both shared lists.
		 */
		private int sel_pos = 0;
		private LayoutInflater flater;
		private TextView totalMoney;
		private double total;
		private int t_num;
		/**
		 * Shared by every row this adapter draws; set from each row's price before it is shown.
		 */
		private double d_goods_price = 0;// 商品单价

		/**
		 * Running sum for setContent and deleteShopCar; setContent adds onto it, so callers reset
		 * it to 0 first.
		 */
		private double d_price = 0;// 总价
		/**
		 * This seller's goods rows parsed from goods_list; edits here are copied back into s_list
		 * as JSON text.
		 */
		private List<Map> list;
		/**
		 * The seller row's box, re-derived after each item toggle.
		 */
		private CheckBox check_all_car;

		private HPChinaGoodsShopCarAdapter(Context mcontext, List<Map> mlist,
				TextView totalMoney, double total, int position, int t_num,
				CheckBox check_all_car) {
			this.context = mcontext;
			this.flater = LayoutInflater.from(context);
			this.list = mlist;
			this.totalMoney = totalMoney;
			this.total = total;
			this.sel_pos = position;
			this.t_num = t_num;
			this.check_all_car = check_all_car;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = flater.inflate(R.layout.activity_home_car_item,
						null);
				holder.check = (CheckBox) convertView
						.findViewById(R.id.check_car);
				holder.goodsName = (TextView) convertView
						.findViewById(R.id.goods_name);
				holder.atrrValue = (TextView) convertView
						.findViewById(R.id.goods_color);
				holder.goodsPrice = (TextView) convertView
						.findViewById(R.id.goods_price);
				holder.left_subtra = (LinearLayout) convertView
						.findViewById(R.id.left_subtra);
				holder.goods_num = (TextView) convertView
						.findViewById(R.id.goods_num);
				holder.right_add = (LinearLayout) convertView
						.findViewById(R.id.right_add);
				holder.brand_img = (ImageView) convertView
						.findViewById(R.id.recom_item_icon);
				holder.update_shop_car = (TextView) convertView
						.findViewById(R.id.update_shop_car);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Map map = list.get(position);
			String goods_id = map.get("goods_id") + "";
			// The flag is looked up as [sel_pos][position + ""][goods_id]; a missing entry throws
			// inside the try, is printed, and the box keeps its previous state.
			Map isCheckedMap = ACApplication.cxhd_isCheckedList.get(sel_pos);
			Map tmap = (Map) isCheckedMap.get(position + "");
			try {
				holder.check.setChecked((Boolean) tmap.get(goods_id));
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			String goods_price = map.get("goods_price") + "";
			// A non-numeric price is printed and leaves d_goods_price from the row drawn before; a
			// zero price leaves the price view as it was.
			try {
				this.d_goods_price = Double.valueOf(goods_price);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (d_goods_price != 0) {
				holder.goodsPrice
						.setText(Html
								.fromHtml("<font color='#ff6600'><small>¥</small><big>"
										+ d_goods_price + "</big></font>"));
			}

			// The click handlers read the row index and the count TextView back from these tags.
			holder.check.setTag(R.string.text_key, holder.check);
			holder.check.setTag(R.string.position_key, position);
			holder.right_add.setTag(R.string.text_key, holder.goods_num);
			holder.left_subtra.setTag(R.string.text_key, holder.goods_num);
			holder.right_add.setTag(R.string.position_key, position);
			holder.left_subtra.setTag(R.string.position_key, position);

			holder.goodsName.setText(map.get("goods_name") + "");
			holder.atrrValue.setText(map.get("goods_attr") + "");
			// The count comes from the row map, which the plus and minus handlers keep up to date.
			holder.goods_num.setText(map.get("goods_number") + "");

			holder.check
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Only a touch acts. It changes the flag of row position2, read from
							// the tag; the loops visit every row but write only that one.
							if (buttonView.isPressed()) {
								Map isCheckedMap = ACApplication.cxhd_isCheckedList
										.get(sel_pos);
								int position2 = (Integer) buttonView.getTag(R.string.position_key);

								if (isChecked) {

									for (int i = 0; i < isCheckedMap.size(); i++) {
										Map map = (Map) isCheckedMap.get(i
												+ "");
										Set<String> set = map.keySet();
										Iterator<String> iterator = set
												.iterator();
										while (iterator.hasNext()) {
											String keyId = iterator.next();
											if (i == position2) {
												map.put(keyId, true);
											}
										}
									}
								} else {

									for (int i = 0; i < isCheckedMap.size(); i++) {
										Map map = (Map) isCheckedMap.get(i
												+ "");
										Set<String> set = map.keySet();
										Iterator<String> iterator = set
												.iterator();
										while (iterator.hasNext()) {
											String keyId = iterator.next();
											if (i == position2) {
												map.put(keyId, false);
											}
										}
									}
								}
								// The seller box is re-derived: checked when all goods are. This
								// setChecked is not a press, so the seller listener does nothing.
								check_all_car
										.setChecked(isSelect(isCheckedMap));
								// setContent adds onto d_price, so it is zeroed first.
								d_price = 0;
								setContent();
							}

						}
					});

			holder.right_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView subtra = (TextView) v
							.getTag(R.string.text_key);
					int position2 = (Integer) v
							.getTag(R.string.position_key);
					Log.i("CartDebug", "position2=" + position2);
					Log.i("CartDebug", "position=" + position);
					Log.i("CartDebug", "sel_pos=" + sel_pos);
					// goods_number is cast to String, so the row maps must hold it as text; the
					// handlers write it back with num + "".
					int num = Integer
							.valueOf((String) list.get(position2).get("goods_number"));
					// The count changes locally only. The row map, its copy in s_list and
					// cxhd_numList are all updated so that the total and the counts sent on
					// leaving agree. Nothing is sent to the server here.
					num++;
					subtra.setText(num + "");

					Map map = list.get(position2);
					map.put("goods_number", num + "");
					list.set(position2, map);
					// Without this write-back, the next reparse of goods_list would bring back the
					// old count.
					Map gmap = CkxTrans.getMap(s_list.get(sel_pos).get("goods_list") + "");
					gmap.put("list", list);
					s_list.get(sel_pos).put("goods_list", CkxTrans.MapToJsonStr(gmap));

					// cxhd_numList feeds both the total below and the counts string sent later.
					Map tmap = ACApplication.cxhd_numList.get(sel_pos);
					Map smap = (Map) tmap.get(position2);
					smap.put("number",
							list.get(position2).get("goods_number") + "");

					// This local d_price shadows the field. Example: a checked row at 30.0 going
					// from 2 to 3 raises the shown total by 30.0. A zero sum leaves the old text.
					double d_price = 0;
					for (int i = 0; i < s_list.size(); i++) {
						Map goods_list_map = CkxTrans.getMap(s_list.get(i)
								.get("goods_list")
								+ "");
						List<Map> mlist = CkxTrans.getList(goods_list_map
								.get("list") + "");
						Map checkedMap = ACApplication.cxhd_isCheckedList.get(i);
						Map numMap = ACApplication.cxhd_numList.get(i);
						for (int j = 0; j < mlist.size(); j++) {
							double price = Double.valueOf(mlist.get(j)
									.get("goods_price")
									+ "");
							Map goodsNumMap = (Map) numMap.get(j);
							int number = Integer.valueOf(goodsNumMap.get("number")
									+ "");

							Map goodsCheckedMap = (Map) checkedMap.get(j + "");
							Set<String> set = goodsCheckedMap.keySet();
							Iterator<String> iterator = set.iterator();
							while (iterator.hasNext()) {
								String keyId = iterator.next();
								if ((Boolean) goodsCheckedMap.get(keyId)) {
									d_price += number * price;
								}
							}
						}
					}
					if (d_price != 0) {
						totalMoney
								.setText(Html
										.fromHtml("总金额 <small>¥</small><big>"
												+ CkxTrans.dtostr(d_price)
												+ "</big>"));
					}
				}
			});
			holder.left_subtra.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView subtra = (TextView) v
							.getTag(R.string.text_key);
					int position2 = (Integer) v
							.getTag(R.string.position_key);
					Log.i("CartDebug", "position2=" + position2);
					Log.i("CartDebug", "position=" + position);
					Log.i("CartDebug", "sel_pos=" + sel_pos);

					int num = Integer.valueOf((String) list.get(position2).get(
							"goods_number"));
					// The count stops at 1; an item is removed only through the delete button.
					if (num > 1) {
						--num;
						subtra.setText(num + "");

						Map map = list.get(position2);
						map.put("goods_number", num + "");
						list.set(position2, map);
						Map gmap = CkxTrans.getMap(s_list.get(sel_pos).get("goods_list") + "");
						gmap.put("list", list);
						s_list.get(sel_pos).put("goods_list", CkxTrans.MapToJsonStr(gmap));

						Map tmap = ACApplication.cxhd_numList.get(sel_pos);
						Map smap = (Map) tmap.get(position2);
						smap.put("number",
								list.get(position2).get("goods_number") + "");

						double d_price = 0;
						for (int i = 0; i < s_list.size(); i++) {
							Map goods_list_map = CkxTrans.getMap(s_list.get(i)
									.get("goods_list")
									+ "");
							List<Map> mlist = CkxTrans.getList(goods_list_map
									.get("list") + "");
							Map checkedMap = ACApplication.cxhd_isCheckedList.get(i);
							Map numMap = ACApplication.cxhd_numList.get(i);
							for (int j = 0; j < mlist.size(); j++) {
								double price = Double
										.valueOf(mlist.get(j).get("goods_price")
												+ "");
								Map goodsNumMap = (Map) numMap.get(j);
								int number = Integer.valueOf(goodsNumMap
										.get("number") + "");

								Map goodsCheckedMap = (Map) checkedMap.get(j + "");
								Set<String> set = goodsCheckedMap.keySet();
								Iterator<String> iterator = set.iterator();
								while (iterator.hasNext()) {
									String keyId = iterator.next();
									if ((Boolean) goodsCheckedMap.get(keyId)) {
										d_price += number * price;
									}
								}
							}
						}
						if (d_price != 0) {
							totalMoney
									.setText(Html
											.fromHtml("总金额 <small>¥</small><big>"
													+ CkxTrans.dtostr(d_price)
													+ "</big>"));
						}
					}
				}
			});

			// 删除按钮
			holder.update_shop_car
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Confirm (left button) deletes this row; cancel (right button) only
							// closes the dialog.
							final Dialog dialog = new Dialog(context,
									R.style.myYYDialogTheme);
							dialog.setContentView(R.layout.activity_home_dialog);
							final TextView dialog_title = (TextView) dialog
									.findViewById(R.id.dialog_title);
							dialog_title.setText("确定要删除这个商品吗");
							final TextView btn_left = (TextView) dialog
									.findViewById(R.id.btn_left);
							btn_left.setText("确定");
							final TextView btn_right = (TextView) dialog
									.findViewById(R.id.btn_right);
							btn_right.setText("取消");
							btn_left.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Uses the position captured when this row was drawn.
									deleteShopCar(position, dialog);
								}
							});
							btn_right.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					});

			// A missing img becomes the text "null", which is not empty, so it goes to the loader
			// with its default image.
			final String imageUrl = map.get("img") + "";
			if (!"".equals(imageUrl)) {
				ImageLoaderManager manager = new ImageLoaderManager(context);
				manager.setViewImage(holder.brand_img, imageUrl,
						R.drawable.img_default);
			} else {
				holder.brand_img.setImageResource(R.drawable.ic_launcher);
			}
			return convertView;
		}

		/**
		 * 选中的商品多于未选中的商品时返回 true
		 */
		private boolean isSelect(Map map) {
			// Same rule as the seller adapter's isSelect: true only if every flag is true and at
			// least one flag exists.
			int num = 0;
			for (int i = 0; i < map.size(); i++) {
				Map isCheckedMap = (Map) map.get(i + "");
				Object[] s = isCheckedMap.keySet().toArray();
				for (int j = 0; j < isCheckedMap.size(); j++) {
					if ("true".equals(isCheckedMap.get(s[j]) + "")) {
						num++;
					} else {
						return false;
					}
				}

			}

			if (num > 0) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Adds price times the cxhd_numList count of each checked row across all sellers into
		 * d_price, then shows it, zero included.
		 */
		private void setContent() {
			for (int i = 0; i < s_list.size(); i++) {
				Map goods_list_map = CkxTrans.getMap(s_list.get(i).get(
						"goods_list")
						+ "");
				List<Map> mlist = CkxTrans.getList(goods_list_map.get("list")
						+ "");
				Map checkedMap = ACApplication.cxhd_isCheckedList.get(i);
				Map numMap = ACApplication.cxhd_numList.get(i);
				for (int j = 0; j < mlist.size(); j++) {
					double price = Double.valueOf(mlist.get(j).get(
							"goods_price")
							+ "");
					Map goodsNumMap = (Map) numMap.get(j);
					int number = Integer.valueOf(goodsNumMap.get("number") + "");

					Map map = (Map) checkedMap.get(j + "");
					Set<String> set = map.keySet();
					Iterator<String> iterator = set.iterator();
					while (iterator.hasNext()) {
						String keyId = iterator.next();
						if ((Boolean) map.get(keyId)) {
							d_price += number * price;
						}
					}
				}
			}
			totalMoney.setText(Html.fromHtml("总金额 <small>¥</small><big>"
					+ CkxTrans.dtostr(d_price) + "</big>"));
		}

		// 直接删除购物车并及时更新
		private void deleteShopCar(final int position, final Dialog dialog) {
			// Deletes the row on the server by its rec_id; the local lists change only after an ok
			// reply. A null or empty reply does nothing and leaves the dialog open, and so does a
			// reply without a code, whose exception is printed.
			HttpUtil.postTask(context, new HttpUtil.NetTask<String>() {
				@Override
				public String execute() throws Exception {
					return CxhService.getInstance().new_cxh_cart_del(
							UserInfoContext.getSession_ID(context),
							list.get(position).get("rec_id") + "",
							UserInfoContext.getAigo_ID(context));
				}

			}, new HttpUtil.UiTask<String>() {

				@Override
				public void execute(String result, Exception e) {
					try {
						if (!CkxTrans.isNull(result)) {
							Map result_map = CkxTrans.getMap(result);
							if (result_map.get("code").equals("ok")) {
								dialog.dismiss();
								// 在删除之前将剩下的总金额计算
								d_price = 0;
								// Totals the remaining checked rows, taking counts from
								// goods_number in s_list and skipping the deleted row by rec_id.
								// Example: checked rows of 2 x 10.0 and 1 x 5.0 with the second
								// deleted show 20.0.
								for (int i = 0; i < s_list.size(); i++) {
									Map goods_list_map = CkxTrans.getMap(s_list
											.get(i).get("goods_list")
											+ "");
									List<Map> mlist = CkxTrans
											.getList(goods_list_map.get("list")
													+ "");
									Map checkedMap = ACApplication.cxhd_isCheckedList
											.get(i);
									for (int j = 0; j < mlist.size(); j++) {
										int num = Integer.valueOf(mlist.get(j)
												.get("goods_number")
												+ "");
										double price = Double
												.valueOf(mlist.get(j).get(
														"goods_price")
														+ "");
										String rec_id = mlist.get(j).get(
												"rec_id")
												+ "";
										Map map = (Map) checkedMap.get(j + "");
										Set<String> set = map.keySet();
										Iterator<String> iterator = set
												.iterator();
										while (iterator.hasNext()) {
											String keyId = iterator.next();
											if ((Boolean) map.get(keyId)) {
												if (!rec_id.equals(list.get(
														position)
														.get("rec_id") + "")) {
													d_price += num * price;
												}
											}
										}
									}
								}
								totalMoney
										.setText(Html
												.fromHtml("总金额 <small>¥</small><big>"
														+ CkxTrans
																.dtostr(d_price)
														+ "</big>"));
								// Removing the row shifts the later rows of this seller up by one,
								// and their numbers and checks move with them.
								// The shortened list is written back into s_list as a JSON string,
								// because goods_list is stored as text and reparsed on every read.
								list.remove(position);
								ACApplication.removeCartRow(sel_pos, position, list.size());
								Map goods_list_map = CkxTrans.getMap(s_list.get(
										sel_pos).get("goods_list")
										+ "");
								goods_list_map.put("list", list);
								s_list.get(sel_pos).put("goods_list",
										CkxTrans.MapToJsonStr(goods_list_map));
								// A seller left with no goods is dropped from all three lists
								// together, so the indexes stay aligned.
								if (list.size() == 0) {
									s_list.remove(sel_pos);
									ACApplication.cxhd_isCheckedList
											.remove(sel_pos);
									ACApplication.cxhd_numList.remove(sel_pos);
								}
							} else {
								dialog.dismiss();
								Toast.makeText(context, "网络异常，请稍后再试",
										Toast.LENGTH_SHORT).show();
							}
							// Redraws this seller's rows; when the seller is emptied, the handler
							// then makes the activity refresh the seller list, and reload if none
							// remain.
							notifyDataSetChanged();
							if (list.size() == 0) {
								myHandler.sendEmptyMessage(0);
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			},true);
		}

		private class ViewHolder {
			CheckBox check;// 勾选
			/** 商品名称、商品属性值、商品价格、商品数量 */
			TextView goodsName, atrrValue, goodsPrice, goods_num;
			LinearLayout left_subtra, right_add;// 左减、右加
			ImageView brand_img; // 商品图片
			TextView update_shop_car;
		}
	}

	// 删除购物车商品后刷新界面
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 is sent by deleteShopCar when a seller's goods list becomes empty.
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				notifyData();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 carries an address index in the return extra, which defaults to 0.
		if (resultCode == 1) {
			int position = data.getIntExtra("return", 0);
			loadAddrssInfo(position);
		}

	}

	private int mposition = 0;

	// 加载地址信息
	private void loadAddrssInfo(final int position) {
		// Fetches the address list, takes the entry at position and opens MyOrderSureActivity with
		// it wrapped in MyMap under data_list and an empty orderRemark. An index out of range
		// throws, and the exception is printed.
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
						mposition = position;
						data_list = CkxTrans.getList(result_map.get("data")
								+ "");
						MyMap myMap = new MyMap();
						myMap.setMap(data_list.get(position));
						Bundle bundle = new Bundle();
						Intent intent = new Intent(mActivity,
								MyOrderSureActivity.class);
						intent.putExtra("orderRemark", "");
						bundle.putSerializable("data_list", myMap);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here only when this activity has no parent and the cart was loaded. In
		// that case the counts are sent, result 2 is set and the activity finishes. In a tab the
		// key goes on to the parent; otherwise the superclass handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() == null
				&& ACApplication.cxhd_numList != null) {
			// Builds the same counts string as the top-bar handler and uploads it before
			// finishing.
			String newNum = "";
			List<Map> t_list = new ArrayList<Map>();

			// 封装数据
			for (int i = 0; i < ACApplication.cxhd_numList.size(); i++) {
				Map map = ACApplication.cxhd_numList.get(i);
				if (map != null) {
					for (int j = 0; j < map.size(); j++) {
						t_list.add((Map) map.get(j));
					}
				}
			}
			// 按 rec_id 倒序排序
			Collections.sort(t_list, new Comparator<Map>() {

				public int compare(Map o1, Map o2) {
					return o2.get("rec_id")
							.toString()
							.compareTo(o1.get("rec_id").toString());
				}
			});

			for (int j = 0; j < t_list.size(); j++) {
				Map map = t_list.get(j);
				newNum = newNum + map.get("number") + "";
				newNum = newNum + ",";
			}
			updateBackData(newNum);
			Intent intent = new Intent();
			mActivity.setResult(2, intent);
			mActivity.finish();
			// After finishing, the key still goes to the superclass and its result is returned.
			return super.onKeyDown(keyCode, event);
		}
		return getParent() == null && super.onKeyDown(keyCode, event);
	}
}
