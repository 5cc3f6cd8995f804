/*
 * Shows the user's cart as a list of dealers, and each dealer row nests its own list of goods with
 * a check box, a quantity stepper and a delete action. loadDate fetches the cart. When the two
 * static lists on ACApplication are null, it fills them with one entry per dealer holding per-row
 * quantities and check flags. Both nested adapters then edit those lists in place and re-add
 * number × price over every checked row to refresh the total, so s_list, cxhd_numList and
 * cxhd_isCheckedList must stay aligned by dealer index and by row index. Leaving by Back or the
 * top-bar left image flattens all quantities into one comma-terminated string sorted by rec_id and
 * posts it, and the order button does the same. The order button also collects the checked goods
 * ids and opens CXHOrderActivity once that post succeeds.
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
import com.valnofen.change.util.HttpUtil.NetTask;
import com.valnofen.change.util.HttpUtil.UiTask;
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
 * The two adapters below are non-static inner classes, so they read and write this activity's
 * s_list field, its money view and myHandler directly.
 */
public class CXHShopCarListActivity extends Activity implements OnClickListener {
	private NoScrollListView mlistView;
	private TextView money, commit_order,myshoppingcartgo;
	private RelativeLayout rela_null;
	private LinearLayout bottom_layout;
	private Activity mActivity;
	private View v_tips;
	private TopBarManager mTopBarManager;
	
	/**
	 * Parsed "data" object of the last cart response; loadDate reads dealer_list from it and
	 * updateData reads its total.
	 */
	Map mapDate;
	/**
	 * One map per dealer, taken from dealer_list.list. Each map's goods_list value is a JSON
	 * string holding a list; it is re-parsed on every total pass and rewritten whenever a quantity
	 * changes or a row is deleted. It stays null until the first successful load.
	 */
	public List<Map> s_list;
	int num;
	int goodsNum;
	TextView goods_num;
	private HPShopCarAdapter shopAdapter;
	
	public static Double total_price = 0.0;
	
	/**
	 * Sum of number × price over checked rows. loadDate rebuilds it from zero, and updateData
	 * overwrites it with the server's total.
	 */
	private double total;
	
	/**
	 * Added to while the static lists are built and then handed to the dealer adapter, which
	 * passes it on to each goods adapter.
	 */
	int t_num = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aaigo_activity_person_cxh_car_list);
		mActivity = this;
		initTopBar();
		initUi();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing both shared lists forces loadDate to rebuild them from the server. So on every
		// return to this screen each row starts checked with the server's quantity, and local
		// edits held in the lists are dropped.
		ACApplication.cxhd_numList = null;
		ACApplication.cxhd_isCheckedList = null;
		loadDate();
	}

	private void initUi() {
		v_tips = findViewById(R.id.v_tips);
		
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		commit_order = (TextView) findViewById(R.id.commit_order);
		commit_order = (TextView) findViewById(R.id.commit_order);
		commit_order.setOnClickListener(this);
		mlistView = (NoScrollListView) findViewById(R.id.mlistview_reddetil);
		money = (TextView) findViewById(R.id.money);
		/** rela_null 空购物车点击事件处理 */
		rela_null = (RelativeLayout) findViewById(R.id.rela_null);
		myshoppingcartgo = (TextView) findViewById(R.id.myshoppingcartgo);
		myshoppingcartgo.setOnClickListener(this);
	}
	
	/**
	 * Fetches the cart, replaces s_list, builds the shared lists if they are null, installs a new
	 * dealer adapter, recomputes the total and switches between the list and the empty-cart
	 * layout. A null or empty response only shows a toast, and a code other than "ok" does
	 * nothing. Any parse or cast error is printed and swallowed, which can leave the screen partly
	 * updated.
	 */
	private void loadDate() {
		// 访问网络请求，获取购物车列表
		HttpUtil.postTask(mActivity, new NetTask<String>() {
			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().new_cxh_cart_list(
						UserInfoContext.getAigo_ID(mActivity),
						UserInfoContext.getSession_ID(mActivity));
			}
		}, new UiTask<String>() {
			@Override
			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map mapJson = CkxTrans.getMap(result);
						if ("ok".equals("" + mapJson.get("code"))) {
							// The response nests dealers as data.dealer_list.list and each
							// dealer's goods as goods_list.list. Each level is turned back into a
							// string with "" + value and parsed again.
							mapDate = CkxTrans.getMap("" + mapJson.get("data"));
							Map dealer_map = CkxTrans.getMap("" + mapDate.get("dealer_list"));
							
							s_list = CkxTrans.getList("" + dealer_map.get("list"));
							
							// Built only when the lists are null, which onResume guarantees. A
							// later call while they are set keeps the existing quantities and
							// check states. Entry i of each list belongs to dealer i of s_list at
							// this moment.
							if(ACApplication.cxhd_numList == null){
								ACApplication.cxhd_numList = new ArrayList<Map>();
								ACApplication.cxhd_isCheckedList = new ArrayList<Map>();
								for(int i = 0; i < s_list.size(); i++){
									Map goods_list_map = CkxTrans.getMap("" + s_list.get(i).get("goods_list"));
									
									List<Map> mlist = CkxTrans.getList("" + goods_list_map.get("list"));
									
									// Counts goods rows across all dealers.
									t_num = t_num + mlist.size();
									
									// tmap keys are autoboxed Integer row indexes, so readers must
									// look rows up with an int, as numMap.get(j) does; looking up
									// with a String finds nothing.
									Map tmap = new HashMap();
									// allCheckedMap keys are the row index as a String ("0", "1",
									// …). Each maps to a one-entry map from goods_id to a Boolean,
									// so every row starts checked. Lookups here must use j + ""
									// rather than j.
									Map<String,Map> allCheckedMap = new HashMap<String, Map>();
									for(int j = 0 ; j < mlist.size(); j++){
										Map smap = new HashMap();
										// Quantities are stored as strings, so each reader runs
										// Integer.valueOf on them; a non-numeric goods_number
										// makes later total passes throw.
										smap.put("rec_id",  mlist.get(j).get("rec_id")+"");
										smap.put("number", mlist.get(j).get("goods_number")+"");
										smap.put("goods_id", mlist.get(j).get("goods_id")+"");
										tmap.put(j, smap);
										
										// 是否打钩状态
										Map isCheckedMap = new HashMap();
										isCheckedMap.put(mlist.get(j).get("goods_id")+"", true);
										allCheckedMap.put(j+"", isCheckedMap);
									}
									// Adding at index i keeps both lists aligned with s_list by
									// dealer.
									ACApplication.cxhd_isCheckedList.add(i, allCheckedMap);
									ACApplication.cxhd_numList.add(i, tmap);
								}
							}
							
							// Clearing the field first means the null branch always runs, so each
							// successful load builds a fresh dealer adapter and sets it on the
							// list.
							shopAdapter = null;
							if (shopAdapter == null) {
								shopAdapter = new HPShopCarAdapter(mActivity,money,total,t_num);
								mlistView.setAdapter(shopAdapter);
							} else {
								shopAdapter.notifyDataSetChanged();
							}
							
							// 刷新总金额
							total = 0;
							// total = Σ number × price over checked rows. Example: a checked row
							// at price 12.5 with number 2 and an unchecked row at 3.0 with number
							// 1 give 25.0. Quantities come from cxhd_numList rather than the
							// response, so locally kept quantities win over server values.
							for(int i = 0; i < s_list.size(); i++){
								Map goods_list_map = CkxTrans.getMap("" + s_list.get(i).get("goods_list"));
								List<Map> mlist = CkxTrans.getList("" + goods_list_map.get("list"));
								
								
								Map checkedMap = ACApplication.cxhd_isCheckedList.get(i);
								Map numMap = ACApplication.cxhd_numList.get(i);
								// 刷新消耗金额
								for(int j = 0; j < mlist.size(); j++){
									double price = Double.valueOf(mlist.get(j).get("goods_price")+"");
									
									Map goodsNumMap = (Map) numMap.get(j);
									int number = Integer.valueOf(goodsNumMap.get("number") + "");
									
									Map goodsCheckedMap = (Map) checkedMap.get(j+"");
									// 遍历map.set的key 
									Set<String> set = goodsCheckedMap.keySet();
									// 遍历key 并且取出key所对应的值
									Iterator<String> iterator = set.iterator();
									// Each check map holds the single goods_id key built above, so
									// this loop adds a row's amount at most once.
									while (iterator.hasNext()) {
										String keyId = iterator.next();
										if ((Boolean) goodsCheckedMap.get(keyId)) {
											total = total + number*price;
										}
									}
								}
								
								
							}
							// A total of exactly zero leaves the money text unchanged, so after
							// unchecking everything the last non-zero amount stays shown.
							if(total != 0d){
								money.setText(Html.fromHtml("总金额 <small>\u00A5</small>"
										+ "<big>" + CkxTrans.dtostr(total) + "</big>"));
							}
							// A non-empty dealer list shows the list, tips and bottom bar. An
							// empty one shows the empty-cart layout, whose button goes back to
							// MainActivity.
							if (s_list.size() != 0) {
								bottom_layout.setVisibility(View.VISIBLE);
								v_tips.setVisibility(View.VISIBLE);
	    						rela_null.setVisibility(View.GONE);
							} else {// 购物车为空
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
	 * Called through myHandler after a delete. It refreshes the dealer list and, once the last
	 * dealer is gone, reloads so the empty-cart layout appears. It needs shopAdapter and s_list to
	 * have been set by an earlier successful load.
	 */
	public void notifyData(){
		shopAdapter.notifyDataSetChanged();
		if(s_list.size() == 0){// 购物车为空时刷新购物车
			loadDate();
		}
	}

	// 初始化topbar
		private void initTopBar() {
			View view = findViewById(R.id.topbar_home);
			mTopBarManager = new TopBarManager(view, this);
			mTopBarManager.setLeftImgBg(R.drawable.nsc_01);
			mTopBarManager.setLeftImgVisibile(View.INVISIBLE);
			mTopBarManager.setRightImgVisibile(View.INVISIBLE);
			mTopBarManager.setChannelText(R.string.gouwuche);
			// Same exit path as the Back key. Result code 2 is set and the activity finishes
			// first; then the quantities are flattened and posted. With no cart loaded, nothing is
			// posted.
			mTopBarManager.setLeftImgOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					mActivity.setResult(2, intent);
					mActivity.finish();
					if(ACApplication.cxhd_numList == null){
						return;
					}
					String newNum = "";
					List<Map> t_list = new ArrayList<Map>();
					for(int i = 0; i < ACApplication.cxhd_numList.size(); i++){
						Map map = ACApplication.cxhd_numList.get(i);
						 if(null == map){
							 continue;
						 }
						for(int j = 0; j < map.size(); j++){
							t_list.add((Map) map.get(j));
						}
					}
					
					// 根据rec_id从大到小排列
					Collections.sort(t_list, new Comparator<Map>() { 
						@Override
						public int compare(Map o1, Map o2) {
							// Sorts descending by rec_id compared as strings, not numbers.
							// Example: rec_ids "10" and "9" put "9" first because '9' > '1', so
							// rows {rec_id 10, number 2} and {rec_id 9, number 3} produce "3,2,".
							return o2.get("rec_id").toString().compareTo(o1.get("rec_id").toString());
						} 
					});
					
					// Each quantity is followed by a comma, so the string always ends with one,
					// and it is empty for a cart with no rows.
					for(int j = 0; j < t_list.size(); j++){
						Map map = t_list.get(j);
						newNum = newNum + map.get("number");
						newNum = newNum + ",";
					}
					
					updateBackData(newNum);
				}
			});
		}

	/** commit_order、myshoppingcartgo 点击事件处理 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The order button flattens quantities the same way as leaving, gathers the ids of checked
		// goods, then posts the quantities and opens the order screen only if that post succeeds.
		case R.id.commit_order:
			// 单品订单
			if(ACApplication.cxhd_numList == null){
				// Before the first successful load there is no state to submit, so the tap is
				// ignored.
				return;
			}
			String newNum = "";
			String goods_ids = "";
			List<Map> t_list = new ArrayList<Map>();
			for(int i = 0; i < ACApplication.cxhd_numList.size(); i++){
				Map map = ACApplication.cxhd_numList.get(i);
				 if(null == map){
					 continue;
				 }
				for(int j = 0; j < map.size(); j++){
					t_list.add((Map) map.get(j));
				}
			}
			
			// 根据rec_id从大到小排列
			Collections.sort(t_list, new Comparator<Map>() { 
				@Override
				public int compare(Map o1, Map o2) {
					return o2.get("rec_id").toString().compareTo(o1.get("rec_id").toString());
				} 
			});
			
			for(int j = 0; j < t_list.size(); j++){
				Map map = t_list.get(j);
				newNum = newNum + map.get("number");
				newNum = newNum + ",";
			}
			
			// goods_ids follows dealer-then-row order, unlike the rec_id-sorted quantity string.
			// Example: dealer 0 with goods 101 checked and 102 unchecked, and dealer 1 with goods
			// 205 checked, give "101,205,".
			for(int z = 0; z < ACApplication.cxhd_numList.size(); z++){
				
				Map checkedMap = ACApplication.cxhd_isCheckedList.get(z);
				// 每一项货物
				Map numMap = ACApplication.cxhd_numList.get(z);
				for(int y = 0; y < numMap.size(); y++){
					Map goodsNumMap = (Map) numMap.get(y);
					String goods_id = goodsNumMap.get("goods_id") + "";
					Map goodsCheckedMap = (Map) checkedMap.get(y+"");
					
					// 遍历map
					Set<String> set = goodsCheckedMap.keySet();
					// The check map's only key is the row's goods_id, so the match succeeds at
					// most once per row; a row whose stored goods_id differs from its check key is
					// never collected.
					for (Object key : set) {
						if(goods_id.equals(key)){
							
							if((Boolean)goodsCheckedMap.get(goods_id)){
								// 选中的商品
								goods_ids = goods_ids + goods_id;
								goods_ids = goods_ids + ",";
							}
						}
					}
				}
			}
			
			updataShopCarList(newNum,goods_ids);
			break;
		case R.id.myshoppingcartgo:
			// Opens MainActivity with isGo = 1 and closes the cart screen.
			Intent intent = new Intent(mActivity, MainActivity.class);
			intent.putExtra("isGo", 1);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the quantity string on exit. The response is ignored, so a failed update gives no
	 * feedback here.
	 */
	private void updateBackData(final String newNum) {
		// 访问网络请求，更新购物车数量
		HttpUtil.postTask(mActivity, new NetTask<String>() {
			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().cart_updateCarList(
						UserInfoContext.getAigo_ID(mActivity),
						UserInfoContext.getSession_ID(mActivity),newNum);
			}
		}, new UiTask<String>() {
			@Override
			public void execute(String result, Exception e) {

			}
		}, true);
	}
	/**
	 * Sends the quantities first so the order screen works from the current amounts, then starts
	 * CXHOrderActivity with the comma-terminated goods_ids. A code other than "ok" does nothing,
	 * and a null s_list shows the empty-cart toast instead.
	 */
	public void updataShopCarList(final String newNum,final String goods_ids) {
		// 访问网络请求，更新购物车数量后下单
		HttpUtil.postTask(mActivity, new NetTask<String>() {
			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().cart_updateCarList(
						UserInfoContext.getAigo_ID(mActivity),
						UserInfoContext.getSession_ID(mActivity),newNum);
			}
		}, new UiTask<String>() {
			@Override
			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map mapJson = CkxTrans.getMap(result);
						if ("ok".equals("" + mapJson.get("code"))) {
							// 跳转页面
							if(s_list == null){
								Toast.makeText(mActivity, "购物车空空如也，先去逛逛吧", Toast.LENGTH_LONG).show();
							}else{
								Intent mintent = new Intent(
										mActivity,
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
	/**
	 * Posts the quantity string and, on "ok", calls updateData, which refreshes the given number
	 * text and the total from the server.
	 */
	public void updataShopCar(final TextView subtra, final int num,final String newNum) {
		// 访问网络请求，更新购物车数量
		HttpUtil.postTask(mActivity, new NetTask<String>() {
			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().cart_updateCarList(
						UserInfoContext.getAigo_ID(mActivity),
						UserInfoContext.getSession_ID(mActivity),newNum);
			}
		}, new UiTask<String>() {
			@Override
			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map mapJson = CkxTrans.getMap(result);
						if ("ok".equals("" + mapJson.get("code"))) {
							updateData(subtra,num);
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
	 * Re-fetches the cart but reads only data.total from it; s_list and the shared lists are left
	 * as they are. The given TextView is set to num only after the server answers "ok".
	 */
	private void updateData(final TextView subtra, final int num) {
		HttpUtil.postTask(mActivity, new NetTask<String>() {
			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().new_cxh_cart_list(
						UserInfoContext.getAigo_ID(mActivity),
						UserInfoContext.getSession_ID(mActivity));
			}
		}, new UiTask<String>() {
			@Override
			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map mapJson = CkxTrans.getMap(result);
						if ("ok".equals("" + mapJson.get("code"))) {
							mapDate = CkxTrans.getMap("" + mapJson.get("data"));
							subtra.setText(num+"");
							// 处理总价格
							try {
								// If total is missing or not numeric, the exception is printed and
								// the previous total stays.
								total = Double.parseDouble(mapDate.get("total") + "");
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							if(total != 0){
								money.setText(Html.fromHtml("总金额 <small>\u00A5</small>"
										+ "<big>" + CkxTrans.dtostr(total) + "</big>"));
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with code 1 carries an address index in "return" (default 0), which picks the
		// address sent on to the confirm screen.
		if (resultCode == 1) {
			loadAddrssInfo(data.getIntExtra("return", 0));
		}
	}

	/**
	 * Index and address list from the last address response; both are written in loadAddrssInfo.
	 */
	private int mposition = 0;
	private List<Map> data_list;

	/**
	 * Fetches the address list and opens MyOrderSureActivity with the chosen address wrapped in a
	 * MyMap under "data_list" and an empty orderRemark. An index outside the returned list throws
	 * and is only printed.
	 */
	private void loadAddrssInfo(final int position) {
		// 访问网络请求，获取地址列表
		HttpUtil.postTask(mActivity, new NetTask<String>() {
			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().newAddressList(
						UserInfoContext.getAigo_ID(mActivity));
			}
		}, new UiTask<String>() {
			@Override
			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map result_map = CkxTrans.getMap(result);
						mposition = position;
						data_list = CkxTrans.getList("" + result_map.get("data"));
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
		// Handles Back only when this activity is not hosted in a parent activity and a cart has
		// been loaded. Hosted in a parent, the key goes on to the parent; otherwise the
		// superclass handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.getParent() == null
				&& ACApplication.cxhd_numList != null) {
			// Same flatten-and-post as the top-bar button: all rows sorted by rec_id descending as
			// strings, each quantity followed by a comma.
			String newNum = "";
			List<Map> t_list = new ArrayList<Map>();
			for(int i = 0; i < ACApplication.cxhd_numList.size(); i++){
				Map map = ACApplication.cxhd_numList.get(i);
				 if(null == map){
					 continue;
				 }
				for(int j = 0; j < map.size(); j++){
					t_list.add((Map) map.get(j));
				}
			}
			
			Collections.sort(t_list, new Comparator<Map>() { 
				@Override
				public int compare(Map o1, Map o2) {
					return o2.get("rec_id").toString().compareTo(o1.get("rec_id").toString());
				} 
			});
			
			for(int j = 0; j < t_list.size(); j++){
				Map map = t_list.get(j);
				newNum = newNum + map.get("number");
				newNum = newNum + ",";
			}
			
			updateBackData(newNum);
			
			// Result code 2 matches the one the top-bar exit sets. super.onKeyDown still runs
			// after finish and its answer is returned.
			Intent intent = new Intent();
			mActivity.setResult(2, intent);
			mActivity.finish();
			return super.onKeyDown(keyCode, event);
		}
		return getParent() == null && super.onKeyDown(keyCode, event);
	}

	/**
	 * 购物车商家适配器，继承于BaseAdapter
	 */
	private class HPShopCarAdapter extends BaseAdapter {

		private int Num = 0;
		/** 上下文 */
		private Context context;
		/**
		 * totalMoney is the activity's money view; total and t_num are only handed on to each
		 * goods adapter.
		 */
		private TextView totalMoney;
		private double total;
		private int t_num;
		private LayoutInflater flater;
		// 商家下的商品适配器
		private HPChinaGoodsShopCarAdapter shopAdapter;

		public HPShopCarAdapter(Context mcontext, TextView totalMoney,double total,int t_num) {
			this.context = mcontext;
			this.flater = LayoutInflater.from(context);
			this.totalMoney = totalMoney;
			this.total = total;
			this.t_num = t_num;
		}

		@Override
		public int getCount() {
			// One row per dealer. It reads s_list directly, so the adapter is only usable after
			// loadDate has filled it.
			return s_list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the dealer map.
			return position;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertview,
				ViewGroup parent) {
			final  ViewHolder vh;
			// 如果converview为null
			if (convertview == null) {
				// 就 inflate 一个布局文件出来
				convertview = flater.inflate(
						R.layout.hp_activity_home_car_item, null);
				// 实例化viewholder
				vh = new ViewHolder();
				// 获取控件
				vh.check_all_car = (CheckBox) convertview.findViewById(R.id.check_all_car);
				vh.tv_dealer_name = (TextView)convertview.findViewById(R.id.tv_dealer_name);
				vh.dealer_layout = (RelativeLayout)convertview.findViewById(R.id.dealer_layout);
				vh.shopcar_nolv = (NoScrollListView)convertview.findViewById(R.id.shopcar_nolv);
				// 绑定vh至convertview
				convertview.setTag(vh);
			} else {
				// 复用缓存的viewholder
				vh = (ViewHolder) convertview.getTag();
			}
			
			// 获取每个item数据的map
			final Map map= s_list.get(position);
			String dealer_name = map.get("dealer_name")+"";
			
			vh.tv_dealer_name.setText(dealer_name);// 店铺名称
			
			// A new listener is attached on every bind, replacing the one on a recycled view, and
			// it captures this bind's dealer index. Changes made by setChecked from code are not
			// presses, so they never reach the body.
			vh.check_all_car.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					 // 手动点击才有用
	                if (buttonView.isPressed()) {
	                	
	                	// 从商家项取出何种商品
						Map isCheckedMap = ACApplication.cxhd_isCheckedList.get(position);
						// Sets every row of this dealer to the new state. Keys "0" to "n-1" are
						// walked by count, so they must be contiguous.
						if(isChecked){// 全部选中
							// 遍历Map
							for(int i = 0; i < isCheckedMap.size();i++){
								Map map = (Map) isCheckedMap.get(i+"");
								// 遍历map.set的key 
								Set<String> set = map.keySet();
								// 遍历key 并且取出key所对应的值
								Iterator<String> iterator = set.iterator();
								while (iterator.hasNext()) {
									String keyId = iterator.next();
									map.put(keyId, true);
								}
							}
						}else{
							// 遍历Map
							for(int i = 0; i < isCheckedMap.size();i++){
								Map map = (Map) isCheckedMap.get(i+"");
								// 遍历map.set的key 
								Set<String> set = map.keySet();
								// 遍历key 并且取出key所对应的值
								Iterator<String> iterator = set.iterator();
								while (iterator.hasNext()) {
									String keyId = iterator.next();
									map.put(keyId, false);
								}
							}
						}
                        // Rebinding redraws the goods check boxes from the updated flags before
                        // the total is recomputed.
                        notifyDataSetChanged();	
						// 重新计算选中商品的总金额
						double d_price = 0;
						// This total is always written, even when zero, unlike loadDate, which
						// skips zero. It re-parses each dealer's goods_list and needs row j of
						// every dealer to have both a check entry and a quantity entry.
						for (int i = 0; i < s_list.size(); i++) {
							List<Map> mlist = CkxTrans.getList("" + CkxTrans.getMap("" + s_list.get(i).get("goods_list")).get("list"));
							for (int j = 0; j < mlist.size(); j++) {
								if ((Boolean) ((Map) ACApplication.cxhd_isCheckedList.get(i).get(j + "")).get(mlist.get(j).get("goods_id") + "")) {
									d_price += Integer.valueOf(((Map) ACApplication.cxhd_numList.get(i).get(j)).get("number") + "") * Double.valueOf(mlist.get(j).get("goods_price") + "");
								}
							}
						}
						totalMoney.setText(Html.fromHtml("总金额 <small>\u00A5</small><big>" + CkxTrans.dtostr(d_price) + "</big>"));
	                }
				}
			});
			
			// The field is set to null after each bind, so this branch always runs. The dealer
			// check box is set from whether all of its rows are checked, and a fresh goods adapter
			// for this dealer's rows is placed in the nested list.
			if(shopAdapter == null){
				Map isCheckedMap = ACApplication.cxhd_isCheckedList.get(position);
				boolean state =isSelect(isCheckedMap);
				
				// Set from code, so the listener above, which needs isPressed, leaves the flags
				// alone.
				vh.check_all_car.setChecked(state);
				
				
				Map map1 = s_list.get(position);
				Map goods_list_map = CkxTrans.getMap("" + map1.get("goods_list"));
				List<Map> mlist = CkxTrans.getList("" + goods_list_map.get("list"));
				
				shopAdapter = new HPChinaGoodsShopCarAdapter(context, mlist,totalMoney,total,position,t_num,vh.check_all_car);
				vh.shopcar_nolv.setAdapter(shopAdapter);
				
			}else{
				shopAdapter.notifyDataSetChanged();
			}
			shopAdapter = null;
			
			return convertview;
		}

		// 当选选择商品之和数量
		private boolean isSelect(Map map) {
			// Returns true when every item is checked: each checked entry adds 1 and an
			// unchecked one gives false. An empty map gives false.
			Object[] s;
		
			int num = 0;
			for (int i = 0; i < map.size(); i++) {
				Map isCheckedMap = (Map) map.get(i + "");
				s = isCheckedMap.keySet().toArray();
				for (int j = 0; j < isCheckedMap.size(); j++) {
					// Compares the string form, so a Boolean true or the string "true" both count;
					// a null value reads as "null" and makes the result false.
					if("true".equals(isCheckedMap.get(s[j]) + "")){
						num = num + 1;
					}else{
						return false;
					}
				}
			}
			if(num > 0){
				return true;
			}
			return false;
		}

		private class ViewHolder{
			public CheckBox check_all_car;
			public TextView tv_dealer_name;
			public RelativeLayout dealer_layout;
			// 一个商家下多个商品的商品列表
			public NoScrollListView shopcar_nolv;

		}
	}
	
	
	/**
	 * 购物车商品适配器，继承于BaseAdapter
	 */
	private class HPChinaGoodsShopCarAdapter extends BaseAdapter {

		private int Num = 0;
		/** 上下文 */
		private Context context;
		/** 商品的集合 */
		private List<Map> list;
		private LayoutInflater flater;
		private TextView totalMoney;
		/** 所属商家的位置 */
		private int sel_pos = 0;
		private double total;// 总钱数
		private int t_num;
		// 全选按钮
		private CheckBox check_all_car;

		/**
		 * sel_pos is the dealer index into s_list and both shared lists. list is the goods list
		 * parsed from that dealer's goods_list, which the click handlers edit and write back.
		 */
		private HPChinaGoodsShopCarAdapter(Context mcontext,
				List<Map> mlist, TextView totalMoney,double total,final int position,int t_num,CheckBox check) {
			this.context = mcontext;
			this.flater = LayoutInflater.from(context);
			this.list = mlist;
			this.totalMoney = totalMoney;
			this.total = total;
			this.sel_pos = position;
			this.t_num = t_num;
			this.check_all_car = check;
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
		public long getItemId(int arg0) {
			return 0;
		}

		// 设置总金额
		private double d_goods_price = 0.0;
		/**
		 * Running total that setContent only adds to, so it must be zeroed before each setContent
		 * call.
		 */
		private double d_price = 0;
		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			final ViewHolder vh;
			// 如果converview为null
			if (convertview == null) {
				// 就 inflate 一个布局文件出来
				convertview = flater.inflate(R.layout.activity_home_car_item,
						null);
				// 实例化viewholder
				vh = new ViewHolder();
				// 获取控件
				vh.check = (CheckBox) convertview.findViewById(R.id.check_car);

				vh.goodsName = (TextView) convertview
						.findViewById(R.id.goods_name);

				vh.atrrValue = (TextView) convertview
						.findViewById(R.id.goods_color);

				vh.goodsPrice = (TextView) convertview
						.findViewById(R.id.goods_price);

				vh.left_subtra = (LinearLayout) convertview
						.findViewById(R.id.left_subtra);

				vh.goods_num = (TextView) convertview
						.findViewById(R.id.goods_num);

				vh.right_add = (LinearLayout) convertview
						.findViewById(R.id.right_add);

				vh.brand_img = (ImageView) convertview
						.findViewById(R.id.recom_item_icon);
				// 移除此项
				vh.update_shop_car = (TextView) convertview
						.findViewById(R.id.update_shop_car);
				
				// 绑定vh至convertview
				convertview.setTag(vh);
			} else {
				// 复用缓存的viewholder
				vh = (ViewHolder) convertview.getTag();
			}

			// 获取每个item数据的map
			final Map map = list.get(position);
			String goods_id = map.get("goods_id") + "";
			
			// 从商家项取出何种商品
			Map isCheckedMap = ACApplication.cxhd_isCheckedList.get(sel_pos);
			
			// 控制商品是否打钩
			Map tmap = (Map) isCheckedMap.get(position+"");
			// If the check entry is missing, the null Boolean fails to unbox. The exception is
			// printed, and the box keeps whatever state the recycled view had.
			try {
				vh.check.setChecked((Boolean)tmap.get(goods_id));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			String goods_price = map.get("goods_price")+"";
			try {
				d_goods_price = Double.valueOf(goods_price);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// d_goods_price is a field reused across rows; a price of zero leaves the price text
			// unchanged.
			if(d_goods_price != 0){
				vh.goodsPrice.setText(Html
						.fromHtml("<font color='#ff6600'><small>" + "\u00A5</small><big>" + d_goods_price
								+ "</big></font>"));
			}
			// The row index and quantity TextView are stored as tags so the shared listeners can
			// read the row from the view they receive. Rebinding a recycled view overwrites these
			// tags.
			vh.check.setTag(R.string.text_key,vh.check);
			vh.check.setTag(R.string.position_key,position);
			vh.right_add.setTag(R.string.text_key,vh.goods_num);
			vh.left_subtra.setTag(R.string.text_key,vh.goods_num);
			vh.right_add.setTag(R.string.position_key,position);
			vh.left_subtra.setTag(R.string.position_key,position);
			
			vh.goodsName.setText(map.get("goods_name")+"");
			vh.atrrValue.setText(map.get("goods_attr")+"");
			vh.goods_num.setText(map.get("goods_number")+"");
			// 设置CheckBox的选中监听器
			vh.check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// 手动点击才有用，否则反复调用setContent() 出现bug
	                if (buttonView.isPressed()) {
	                	Map isCheckedMap = ACApplication.cxhd_isCheckedList.get(sel_pos);
	                	// The row index comes from the tag rather than from the captured position.
	                	int position2 = (Integer) buttonView.getTag(R.string.position_key);
						// Only the entry whose index equals position2 changes; the loop walks
						// every row of this dealer to reach it.
						if(isChecked){// 选中该项
							
							// 遍历Map
							for(int i = 0; i < isCheckedMap.size();i++){
								Map map = (Map) isCheckedMap.get(i+"");
								// 遍历map.set的key 
								Set<String> set = map.keySet();
								// 遍历key 并且取出key所对应的值
								Iterator<String> iterator = set.iterator();
								while (iterator.hasNext()) {
									String keyId = iterator.next();
									if(i==position2){
										
									map.put(keyId, true);
									}
								}
							}
						}else{
							
							// 遍历Map
							for(int i = 0; i < isCheckedMap.size();i++){
								Map map = (Map) isCheckedMap.get(i+"");
								// 遍历map.set的key 
								Set<String> set = map.keySet();
								// 遍历key 并且取出key所对应的值
								Iterator<String> iterator = set.iterator();
								while (iterator.hasNext()) {
									String keyId = iterator.next();
									if(i==position2){
										
									map.put(keyId, false);
									}
								}
							}
						}
						
						 // Syncs the dealer check box with whether all rows are now checked. This
						 // setChecked is not a press, so the dealer listener does not overwrite
						 // the row flags.
						 boolean isAllChecked = isSelect(isCheckedMap);
	                     check_all_car.setChecked(isAllChecked);
	                     
	                     // 重置总钱数
	                     d_price = 0.00;
	                     // setContent re-adds every checked row in every dealer into the freshly
	                     // zeroed d_price.
	                     setContent();
	                     
	                     
						
	                }
				}

			});

			// 加购物车
			vh.right_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击某项货物加
					TextView subtra = (TextView) v
							.getTag(R.string.text_key);
					int position2 = (Integer) v
							.getTag(R.string.position_key);
					Log.i("CartDebug", "position2="+position2);
					Log.i("CartDebug", "position="+position);
					Log.i("CartDebug", "sel_pos="+sel_pos);
					// 获取按下货物之前的数量
					int num = Integer.valueOf((String) list.get(position2).get("goods_number"));
					

					// No upper bound is applied. Example: a stored "2" becomes 3 and is shown at
					// once. The read above casts goods_number to String, so the value must already
					// be a string.
					num = num + 1;
					
					subtra.setText(num+"");
					// 再次给数量赋值
					Map map = list.get(position2);
					// The new quantity is stored back as a string, matching what the cast above
					// expects on the next tap.
					map.put("goods_number",num+"");
					list.set(position2, map);
					// Serializes this dealer's whole goods list back into s_list, since every
					// total pass re-parses goods_list from that string.
					Map gmap = CkxTrans.getMap("" + s_list.get(sel_pos).get("goods_list"));
					gmap.put("list", list);
					s_list.get(sel_pos).put("goods_list", CkxTrans.MapToJsonStr(gmap));
					
					// Mirrors the new quantity into s_list (above) and cxhd_numList, which is what
					// the back button and order submit send to the server. Nothing is uploaded here.
					Map tmap = ACApplication.cxhd_numList.get(sel_pos);
					
					Map smap = (Map) tmap.get(position2);
					smap.put("number", list.get(position2).get("goods_number") + "");
					// Recomputes over all dealers using the quantities in cxhd_numList; a zero
					// result leaves the money text unchanged.
					double d_price = 0.0;
					
					for(int i = 0; i < s_list.size(); i++){
						Map goods_list_map = CkxTrans.getMap("" + s_list.get(i).get("goods_list"));
						List<Map> mlist = CkxTrans.getList("" + goods_list_map.get("list"));
						
						Map checkedMap = ACApplication.cxhd_isCheckedList.get(i);
						Map numMap = ACApplication.cxhd_numList.get(i);
						
						for(int j = 0; j < mlist.size(); j++){
							double price = Double.valueOf(mlist.get(j).get("goods_price")+"");
							
							Map goodsNumMap = (Map) numMap.get(j);
							int number = Integer.valueOf(goodsNumMap.get("number")+"");
							
							Map goodsCheckedMap = (Map) checkedMap.get(j+"");
							// 遍历map.set的key 
							Set<String> set = goodsCheckedMap.keySet();
							// 遍历key 并且取出key所对应的值
							Iterator<String> iterator = set.iterator();
							while (iterator.hasNext()) {
								String keyId = iterator.next();
								if ((Boolean) goodsCheckedMap.get(keyId)) {
									d_price = d_price + number*price;
								}
							}
						}
					}
					
					
					if(d_price != 0.0){
						totalMoney.setText(Html
								.fromHtml("总金额 <small>\u00A5</small><big>" + CkxTrans.dtostr(d_price)
										+ "</big>"));
					}
				}

			});

			// 减购物车（数量为1时不再减少）
			vh.left_subtra.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击某项货物减
					TextView subtra = (TextView) v
							.getTag(R.string.text_key);
					int position2 = (Integer) v
							.getTag(R.string.position_key);
					
					Log.i("CartDebug", "position2="+position2);
					Log.i("CartDebug", "position="+position);
					Log.i("CartDebug", "sel_pos="+sel_pos);
					
					
					// 获取按下货物之前的数量
					int num = Integer.valueOf((String) list.get(position2).get("goods_number"));

					// Example: 3 becomes 2, and the same three places as in the add handler are
					// updated; at 1 the tap changes nothing.
					if (num > 1) {
						// 如果按下按钮之前数量大于1，则可以修改
						num = num - 1;
						subtra.setText(num + "");
						// 再次给数量赋值
						
						Map map = list.get(position2);
						map.put("goods_number",num+"");
						list.set(position2, map);
						Map gmap = CkxTrans.getMap("" + s_list.get(sel_pos).get("goods_list"));
						gmap.put("list", list);
						s_list.get(sel_pos).put("goods_list", CkxTrans.MapToJsonStr(gmap));
						Map tmap = ACApplication.cxhd_numList.get(sel_pos);
						
						Map smap = (Map) tmap.get(position2);
						smap.put("number", list.get(position2).get("goods_number") + "");
						double d_price = 0.0;
						
						for(int i = 0; i < s_list.size(); i++){
							Map goods_list_map = CkxTrans.getMap("" + s_list.get(i).get("goods_list"));
							List<Map> mlist = CkxTrans.getList("" + goods_list_map.get("list"));
							
							Map checkedMap = ACApplication.cxhd_isCheckedList.get(i);
							Map numMap = ACApplication.cxhd_numList.get(i);
							
							for(int j = 0; j < mlist.size(); j++){
								double price = Double.valueOf(mlist.get(j).get("goods_price")+"");
								
								Map goodsNumMap = (Map) numMap.get(j);
								int number = Integer.valueOf(goodsNumMap.get("number")+"");
								
								Map goodsCheckedMap = (Map) checkedMap.get(j+"");
								// 遍历map.set的key 
								Set<String> set = goodsCheckedMap.keySet();
								// 遍历key 并且取出key所对应的值
								Iterator<String> iterator = set.iterator();
								while (iterator.hasNext()) {
									String keyId = iterator.next();
									if ((Boolean) goodsCheckedMap.get(keyId)) {
										d_price = d_price + number*price;
									}
								}
							}
						}
						
						
						if(d_price != 0.0){
							totalMoney.setText(Html
									.fromHtml("总金额 <small>\u00A5</small><big>" + CkxTrans.dtostr(d_price)
											+ "</big>"));
						}
					}

				}
			});

			// 删除购物车中的某一个商品
			vh.update_shop_car.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirmation dialog: the left button confirms and the right one cancels.
					final Dialog dialog = new Dialog(context,
							R.style.myYYDialogTheme);
					dialog.setContentView(R.layout.activity_home_dialog);
					
					TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
					title.setText("确定要删除这个商品吗");
					
					TextView sure = (TextView) dialog.findViewById(R.id.btn_left);
					sure.setText("确定");
					TextView cancel = (TextView) dialog.findViewById(R.id.btn_right);
					cancel.setText("取消");
					
					sure.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Passes the position captured at bind time rather than a tag, plus
							// the dialog so deleteShopCar can dismiss it after the server replies.
							deleteShopCar(position, dialog);
						}
					});
					cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});

					dialog.show();
				}
			});
			
			// An image value of "" shows the launcher icon. Anything else, including "null" when
			// the key is absent, goes to the image loader with img_default as placeholder.
			String imageUrl = map.get("img") + "";
			if (!"".equals(imageUrl)) {
				ImageLoaderManager manager = new ImageLoaderManager(context);
				manager.setViewImage(vh.brand_img, imageUrl, R.drawable.img_default);
			} else {
				vh.brand_img.setImageResource(R.drawable.ic_launcher);
			}

			return convertview;
		}

		// 当选选择商品之和数量
		private boolean isSelect(Map map) {
			// Same counting rule as the dealer adapter's isSelect, so the dealer checkbox shows
			// checked only when all of its goods are checked.
			Object[] s;
		
			int num = 0;
			for (int i = 0; i < map.size(); i++) {
				Map isCheckedMap = (Map) map.get(i + "");
				s = isCheckedMap.keySet().toArray();
				for (int j = 0; j < isCheckedMap.size(); j++) {
					if("true".equals(isCheckedMap.get(s[j]) + "")){
						num = num + 1;
					}else{
						return false;
					}
				}
			}
			if(num > 0){
				return true;
			}
			return false;
		}

		// 自定义的函数，用来改变文本框
		private void setContent() {
			// Adds number × price of checked rows over all dealers to d_price and always writes
			// the result, even zero. Example: with d_price reset and one checked row of 4 × 2.5,
			// the total becomes 10.0; without the reset, earlier amounts would be added again.
			for(int i = 0; i < s_list.size(); i++){
				Map goods_list_map = CkxTrans.getMap("" + s_list.get(i).get("goods_list"));
				List<Map> mlist = CkxTrans.getList("" + goods_list_map.get("list"));
				
				Map checkedMap = ACApplication.cxhd_isCheckedList.get(i);
				Map numMap = ACApplication.cxhd_numList.get(i);
				
				for(int j = 0; j < mlist.size(); j++){
					double price = Double.valueOf(mlist.get(j).get("goods_price")+"");
					
					Map goodsNumMap = (Map) numMap.get(j);
					int number = Integer.valueOf(goodsNumMap.get("number")+"");
					
					Map map = (Map) checkedMap.get(j+"");
					// 遍历map.set的key 
					Set<String> set = map.keySet();
					// 遍历key 并且取出key所对应的值
					Iterator<String> iterator = set.iterator();
					while (iterator.hasNext()) {
						String keyId = iterator.next();
						if ((Boolean) map.get(keyId)) {
							d_price = d_price + number*price;
						}
					}
				}
			}
			
			totalMoney.setText(Html
					.fromHtml("总金额 <small>\u00A5</small><big>" + CkxTrans.dtostr(d_price)
							+ "</big>"));
		}

		private class ViewHolder {
			TextView atrrValue;
			TextView goodsPrice;
			TextView goods_num;
			TextView goodsName;
			// 移除购物车中的该项
			TextView update_shop_car;
			CheckBox check;
			LinearLayout right_add;
			LinearLayout left_subtra;
			ImageView brand_img;
			
		}
		

		/**
		 * Deletes the row at position on the server by its rec_id. On "ok" it updates the total,
		 * this goods list, s_list and the shared lists; any other code dismisses the dialog and
		 * shows a network-error toast.
		 */
		private void deleteShopCar(final int position, final Dialog dialog) {
			HttpUtil.postTask(context, new NetTask<String>() {
				@Override
				public String execute() throws Exception {
					return CxhService.getInstance().new_cxh_cart_del(
							UserInfoContext.getSession_ID(context), list.get(position).get("rec_id")+"",
							UserInfoContext.getAigo_ID(context));
				}
			}, new UiTask<String>() {
				@Override
				public void execute(String result, Exception e) {
					try {
						if (!CkxTrans.isNull(result)) {
							Map result_map = CkxTrans.getMap(result);
							// A response without a code field throws here, and the exception is
							// only printed, leaving the dialog open.
							if (result_map.get("code").equals("ok")) {
								dialog.dismiss();
								
								// 重置总钱数
								d_price = 0.0;
								// The total skips the row being deleted by matching rec_id and
								// takes quantities from s_list's goods_number, not cxhd_numList.
								// It runs before the removal, so position still points at that
								// row.
								for(int i = 0; i < s_list.size(); i++){
									Map goods_list_map = CkxTrans.getMap("" + s_list.get(i).get("goods_list"));
									List<Map> mlist = CkxTrans.getList("" + goods_list_map.get("list"));
									
									Map checkedMap = ACApplication.cxhd_isCheckedList.get(i);
									
									for(int j = 0; j < mlist.size(); j++){
										int num = Integer.valueOf(mlist.get(j).get("goods_number")+"");
										double price = Double.valueOf(mlist.get(j).get("goods_price")+"");
										
										String rec_id = mlist.get(j).get("rec_id")+"";
										
										
										Map goodsCheckedMap = (Map) checkedMap.get(j+"");
										// 遍历map.set的key 
										Set<String> set = goodsCheckedMap.keySet();
										// 遍历key 并且取出key所对应的值
										Iterator<String> iterator = set.iterator();
										while (iterator.hasNext()) {
											String keyId = iterator.next();
											if ((Boolean) goodsCheckedMap.get(keyId)) {
												if(!rec_id.equals(list.get(position).get("rec_id")+"")){
													d_price = d_price + num*price;
												}
											}
										}
									}
								}
								totalMoney.setText(Html
										.fromHtml("总金额 <small>\u00A5</small><big>" + CkxTrans.dtostr(d_price)
												+ "</big>"));
								// Removing from list first means the list.size() passed below is
								// the new row count.
								list.remove(position);
								// The later rows' numbers and checks move down with them.
								ACApplication.removeCartRow(sel_pos, position, list.size());
								Map goods_list_map = CkxTrans.getMap("" + s_list.get(sel_pos).get("goods_list"));
								goods_list_map.put("list", list);
								s_list.get(sel_pos).put("goods_list",CkxTrans.MapToJsonStr(goods_list_map));
								
								// When the dealer has no rows left, it is dropped from s_list and
								// from both shared lists at the same index, keeping all three
								// aligned.
								if(list.size() == 0){
									s_list.remove(sel_pos);
									
									ACApplication.cxhd_isCheckedList.remove(sel_pos);
									ACApplication.cxhd_numList.remove(sel_pos);
								}
								
							} else {
								dialog.dismiss();
								Toast.makeText(context, "网络异常，请稍后再试",
										Toast.LENGTH_SHORT).show();
							}
							notifyDataSetChanged();
							
							// notifyDataSetChanged refreshes only this dealer's goods list; an
							// emptied dealer needs the outer list redrawn, which myHandler does
							// through notifyData.
							if (list.size() == 0) {
								myHandler.sendEmptyMessage(0);
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}, true);
		}
	}

	/**
	 * Message 0 runs notifyData and any other what value is ignored. The handler is built during
	 * activity construction with the no-argument constructor, so it runs on the main thread's
	 * looper.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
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
}
