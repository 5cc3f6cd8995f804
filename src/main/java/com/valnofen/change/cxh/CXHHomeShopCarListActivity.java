/*
 * Shows a shopping cart grouped by dealer: an outer list of dealer rows, each holding an inner
 * list of goods with a checkbox, plus and minus buttons and a delete action. Every resume clears
 * the shared state and refetches the cart. Quantities and check flags are kept in
 * ACApplication.cxhd_numList and cxhd_isCheckedList, indexed by dealer position, which both
 * adapters read and edit. The total is recomputed as the sum of number × price over checked goods.
 * Submit, back and the top-bar left image flatten the quantities, sort them by rec_id and post
 * them as a comma-joined string; submit then opens the order screen with the checked goods ids.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
 * Acts as the click listener for the submit button and the go-shopping link, both registered in
 * initUi.
 */
public class CXHHomeShopCarListActivity extends Activity implements View.OnClickListener{

	private Activity mActivity;
	private TopBarManager mTopBarManager;
	
	private NoScrollListView mlistView;
	private HPShopCarAdapter shopAdapter;
	
	private TextView money;
	//总计
	private double total;
	
	public static Double total_price = 0.0;
	/**
	 * The "data" object of the most recent cart response.
	 */
	Map mapDate;
	private TextView commit_order;
	/**
	 * Dealer rows from the server. Each row's "goods_list" value is a JSON string, so every reader
	 * parses it again and every writer re-serialises it.
	 */
	public List<Map> s_list;
	private RelativeLayout rela_null;
	private TextView myshoppingcartgo;
	private LinearLayout bottom_layout;
	private View v_tips;
	int goodsNum;
	TextView goods_num;
	int num;
	/**
	 * Address entries from the last address-list response, indexed by the position returned in
	 * onActivityResult.
	 */
	private List<Map> data_list;
	private int mposition = 0;
	/**
	 * Goods count summed over all dealers while the shared lists are built, then passed to both
	 * adapters.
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
		// Nulling both shared lists makes loadDate rebuild quantities and check flags from the
		// server, so every goods starts checked again after each resume.
		total=0.0;
		ACApplication.cxhd_numList=null;
		ACApplication.cxhd_isCheckedList=null;
		loadDate();
	}
	
	private void initUi(){
		v_tips = findViewById(R.id.v_tips);
		bottom_layout = (LinearLayout)findViewById(R.id.bottom_layout);
		commit_order = (TextView)findViewById(R.id.commit_order);
		commit_order = (TextView)findViewById(R.id.commit_order);
		commit_order.setOnClickListener(this);
		
		mlistView = (NoScrollListView)findViewById(R.id.mlistview_reddetil);
		money = (TextView)findViewById(R.id.money);
		rela_null = (RelativeLayout)findViewById(R.id.rela_null);
		myshoppingcartgo = (TextView)findViewById(R.id.myshoppingcartgo);
		myshoppingcartgo.setOnClickListener(this);
		
	}
	private void loadDate(){
		// The network half fetches the cart list; the UI half expects {code,
		// data:{dealer_list:{list:[...]}}} and does nothing when code is not "ok".
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				CxhService service=CxhService.getInstance(); 
				String responseJson = service.new_cxh_cart_list(UserInfoContext.getAigo_ID(mActivity), UserInfoContext.getSession_ID(mActivity));
				return responseJson;
			}
		}, new HttpUtil.UiTask<String>() {

			@Override
			public void execute(String data, Exception error) {
				try {
					// Null or empty response data shows the request-failed toast. Any parse or
					// cast error below is caught and printed.
					if (!CkxTrans.isNull(data)) {
						Map mapJson = CkxTrans.getMap(data);
						String code = "" + mapJson.get("code");
						if ("ok".equals(code)) {
							mapDate = CkxTrans.getMap(""+mapJson.get("data"));
							Map dealer_map = CkxTrans.getMap(""+mapDate.get("dealer_list"));
							s_list = CkxTrans.getList(""+dealer_map.get("list"));
							/**
							 * 创建一个全局变量去刷新列表
							 */
							if (ACApplication.cxhd_numList==null) {
								// The two shared lists use different key types. A numList entry
								// maps Integer j to {rec_id, number, goods_id}, while an isChecked
								// entry maps String j to {goods_id: true}. For goods 11 and 12
								// under dealer 0, this gives {0:{...11}, 1:{...12}} and
								// {"0":{"11":true}, "1":{"12":true}}, read with get(j) and
								// get(j+"") respectively.
								ACApplication.cxhd_numList = new ArrayList<Map>();
								ACApplication.cxhd_isCheckedList = new ArrayList<Map>();
								//初始化数量并默认选中
								for (int i = 0; i < s_list.size(); i++) {
									Map goods_list_map = CkxTrans.getMap(""+s_list.get(i).get("goods_list"));
									List<Map> mlist = CkxTrans.getList(""+goods_list_map.get("list"));
									t_num = t_num+mlist.size();
									Map tmap = new HashMap<Integer, Map>();
									//记录商品id选中状态
									Map<String, Map> allCheckedMap= new HashMap<String, Map>();
									for (int j = 0; j < mlist.size(); j++) {
										Map smap = new HashMap<String, String>();
										smap.put("rec_id",""+mlist.get(j).get("rec_id"));
										smap.put("number",""+mlist.get(j).get("goods_number"));
										smap.put("goods_id",""+mlist.get(j).get("goods_id"));
										tmap.put(j, smap);
										
										Map isCheckedMap= new HashMap<String, Boolean>();
										isCheckedMap.put(""+mlist.get(j).get("goods_id"), true);
										allCheckedMap.put(j+"", isCheckedMap);
									}
									// Inserting at index i keeps the shared lists aligned with
									// s_list positions, which every later lookup by dealer index
									// relies on.
									ACApplication.cxhd_isCheckedList.add(i,allCheckedMap);
									ACApplication.cxhd_numList.add(i,tmap);
								}
							}
							// Setting the field to null first means each load creates a fresh
							// adapter bound to the newly parsed s_list.
							shopAdapter = null;
							if (shopAdapter == null) {
								shopAdapter = new HPShopCarAdapter(mActivity,money,total,t_num);
								mlistView.setAdapter(shopAdapter);
							} else{
								shopAdapter.notifyDataSetChanged();
							}
							// Sums number × price for checked goods across all dealers. With two
							// checked goods at 2 × 15.5 and 1 × 30, total is 61.0. Quantities come
							// from cxhd_numList and prices from s_list.
							for (int i = 0; i < s_list.size(); i++) {
								Map goods_list_map = CkxTrans.getMap(""+s_list.get(i).get("goods_list"));
								List<Map> mlist = CkxTrans.getList(""+goods_list_map.get("list"));
								Map checkedMap = ACApplication.cxhd_isCheckedList.get(i);
								Map numMap  = ACApplication.cxhd_numList.get(i);
								for (int j = 0; j < mlist.size(); j++) {
									double price = Double.valueOf(""+mlist.get(j).get("goods_price"));
									Map goodsNumMap  = (Map)numMap.get(j);
									int number = Integer.valueOf(""+goodsNumMap.get("number"));
									Map goodsCheckedMap = (Map) checkedMap.get(j+"");
									Set<String> set = goodsCheckedMap.keySet();
									for (Iterator<String> iterator = set.iterator(); iterator.hasNext();) {
										String keyId = iterator.next();
										if ((Boolean) goodsCheckedMap.get(keyId)) {
											total += (number * price);
										}
									}
								}
							}
							// A zero total leaves the label as it was.
							if (total!=0) {
								money.setText(Html.fromHtml("总金额 <small>¥</small><big>" + CkxTrans.dtostr(total) + "</big>"));
							}
							// An empty dealer list hides the bottom bar and tips and shows the
							// empty-cart layout instead.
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
						Toast.makeText(mActivity, "请求服务器失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		},true);
	}
	/**
	 * Reached through myHandler after a delete empties a dealer. It redraws the dealer rows and,
	 * when no dealer remains, refetches so the empty layout is shown.
	 */
	public void notifyData() {
		
		shopAdapter.notifyDataSetChanged();
		if (s_list.size() == 0) {
			loadDate();
		}
	}
	private void initTopBar() {
		View view = findViewById(R.id.topbar_home);
		mTopBarManager = new TopBarManager(view, this);
		// The left image is set up but made invisible, so its listener only fires if something
		// else makes it visible.
		mTopBarManager.setLeftImgBg(R.drawable.nsc_01);
		mTopBarManager.setLeftImgVisibile(View.INVISIBLE);
		mTopBarManager.setRightImgVisibile(View.INVISIBLE);
		mTopBarManager.setChannelText(R.string.gouwuche);
		mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// Result code 2 is returned to the caller before the quantities are uploaded. The
				// upload runs on after finish.
				mActivity.setResult(2, intent);
				mActivity.finish();
				if (ACApplication.cxhd_numList!=null) {
					/**
					 * 在返回的时候更新服务器购物车数据
					 */
					String newNum = "";
					// Flattens every dealer's quantity maps into one list. It reads keys 0 through
					// size-1, so each dealer map must keep contiguous Integer keys.
					List<Map> t_list = new ArrayList<Map>();
					for (int i = 0; i < ACApplication.cxhd_numList.size(); i++) {
						Map map = ACApplication.cxhd_numList.get(i);
						if (map!=null) {
							for (int j = 0; j < map.size(); j++) {
								t_list.add((Map)map.get(j));
							}
						}
					}
					// Sorts by rec_id as strings in descending order. "9", "12" and "105"
					// therefore come out as "9", "12", "105", because string order compares
					// character by character.
					Collections.sort(t_list, new Comparator<Map>() {
						@Override
						public int compare(Map o1, Map o2) {
							return o2.get("rec_id").toString().compareTo(o1.get("rec_id").toString());
						}
					});
					
					// Joins quantities in sorted order with a trailing comma, for example "2,1,".
					// The server matches these by position, not by id.
					for (int j = 0; j < t_list.size(); j++) {
						Map map = t_list.get(j);
						newNum +=map.get("number");
						newNum +=",";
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
			// Submit uploads quantities first and passes the checked ids on to the order screen.
			// Nothing happens until the cart has loaded.
			if (ACApplication.cxhd_numList!=null) {
				//提交前更新服务器购物车数据
				String newNum = "";
				String goods_ids="";
				List<Map> t_list = new ArrayList<Map>();
				for (int i = 0; i < ACApplication.cxhd_numList.size(); i++) {
					Map map = ACApplication.cxhd_numList.get(i);
					if (map!=null) {
						for (int j = 0; j < map.size(); j++) {
							t_list.add((Map)map.get(j));
						}
					}
				}
				Collections.sort(t_list, new Comparator<Map>() {
					@Override
					public int compare(Map o1, Map o2) {
						return o2.get("rec_id").toString().compareTo(o1.get("rec_id").toString());
					}
				});
				
				for (int j = 0; j < t_list.size(); j++) {
					Map map = t_list.get(j);
					newNum +=map.get("number");
					newNum +=",";
				}
				// Builds goods_ids in dealer order, not rec_id order, taking each goods whose flag
				// in cxhd_isCheckedList is true. Two checked goods 11 and 12 give "11,12,".
				for (int z = 0; z < ACApplication.cxhd_numList.size(); z++) {
					Map map = ACApplication.cxhd_isCheckedList.get(z);
					Map numMap = ACApplication.cxhd_numList.get(z);
					for (int y = 0; y < numMap.size(); y++) {
						String goods_id = ""+((Map) numMap.get(y)).get("goods_id");
						Map goodsCheckedMap = (Map)map.get(y+"");
						for (Object key : goodsCheckedMap.keySet()) {
							// The flag is read only under the key equal to this goods' id, so a
							// flag stored under another id is ignored.
							if (goods_id.equals(key)) {
								if ((Boolean) goodsCheckedMap.get(goods_id)) {
									goods_ids +=goods_id;
									goods_ids +=",";
								}
							}
						}
					}
				}
				updataShopCarList(newNum,goods_ids);
			}
			break;
		case R.id.myshoppingcartgo:
			// Casts the parent to MainActivity, so this only works when the cart is hosted inside
			// that activity. It switches the bottom bar and content to tab 0.
			MainActivity activity = (MainActivity) getParent();
			activity.mBottomBarManager.selectMenu(0);
			activity.turnTargetView(0);
			break;
		default:
			break;
		}
	}
	/**
	 * 更新购物车
	 */
	private void updateBackData(final String newNum){
		
		// Posts the comma-joined quantities. The response is ignored, since the screen has already
		// finished when this runs.
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				CxhService service=CxhService.getInstance(); 
				String responseJson = service.cart_updateCarList(UserInfoContext.getAigo_ID(mActivity), UserInfoContext.getSession_ID(mActivity), newNum);
				return responseJson;
			}
		}, new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String data, Exception error) {
			}
		},true);
	}
	/**
	 * Uploads quantities and, on an "ok" code, opens CXHOrderActivity with the checked goods ids.
	 * A null s_list shows the empty-cart toast instead. A non-"ok" code shows nothing.
	 */
	public void updataShopCarList(final String newNum,final String goods_ids) {
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				CxhService service=CxhService.getInstance(); 
				String responseJson = service.cart_updateCarList(UserInfoContext.getAigo_ID(mActivity), UserInfoContext.getSession_ID(mActivity), newNum);
				return responseJson;
			}
		}, new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String data, Exception error) {
				try{
					if (!CkxTrans.isNull(data)) {
						Map mapJson = CkxTrans.getMap(data);
						String code = "" + mapJson.get("code");
						if ("ok".equals(code)) {
							if (s_list==null) {
								Toast.makeText(mActivity, "购物车空空如也，先去逛逛吧", Toast.LENGTH_LONG).show();
								
							}else{
								Intent mintent = new Intent(mActivity,CXHOrderActivity.class);
								mintent.putExtra("goods_ids", goods_ids);
								startActivity(mintent);
							}
						}
					}else{
						Toast.makeText(mActivity, "更新失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				e.printStackTrace();
				}
			}
		},true);
	}
	/**
	 * Uploads quantities and, on "ok", hands off to updateData, which refetches the cart and shows
	 * num in subtra.
	 */
	public void updataShopCar(final TextView subtra,final int num,final String newNum) {
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				CxhService service=CxhService.getInstance(); 
				String responseJson = service.cart_updateCarList(UserInfoContext.getAigo_ID(mActivity), UserInfoContext.getSession_ID(mActivity), newNum);
				return responseJson;
			}
		}, new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String data, Exception error) {
				try{
					if (!CkxTrans.isNull(data)) {
						Map mapJson = CkxTrans.getMap(data);
						String code = "" + mapJson.get("code");
						if ("ok".equals(code)) {
							updateData(subtra,num);
						}
					}else{
						Toast.makeText(mActivity, "更新失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				e.printStackTrace();
				}
			}
		},true);
	}
	/**
	 * Refetches the cart and takes the total from the server's "total" field rather than summing
	 * locally.
	 */
	private void updateData(final TextView subtra,final int num){
		
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				CxhService service=CxhService.getInstance(); 
				String responseJson = service.new_cxh_cart_list(UserInfoContext.getAigo_ID(mActivity), UserInfoContext.getSession_ID(mActivity));
				return responseJson;
			}
		}, new HttpUtil.UiTask<String>() {

			@Override
			public void execute(String data, Exception error) {
				try {
					if (!CkxTrans.isNull(data)) {
						Map mapJson = CkxTrans.getMap(data);
						String code = "" + mapJson.get("code");
						if ("ok".equals(code)) {
							mapDate = CkxTrans.getMap(""+mapJson.get("data"));
							// The quantity text is updated only after the server confirms, so a
							// failed request leaves the old number on screen.
							subtra.setText(num+"");
							try {
								// A parse failure leaves the previous total in place.
								total = Double.parseDouble(""+mapDate.get("total"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (total!=0) {
								money.setText(Html.fromHtml("总金额 <small>¥</small><big>" + CkxTrans.dtostr(total) + "</big>"));
							}
						}
					} else {
						Toast.makeText(mActivity, "请求服务器失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		},false);
	}
	/**
	 * Outer adapter with one row per dealer in s_list. Each row holds a select-all checkbox and a
	 * nested goods list.
	 */
	private class HPShopCarAdapter extends BaseAdapter {
		
		private Context context;
		private LayoutInflater flater;
		private HPChinaGoodsShopCarAdapter shopAdapter;	
		private TextView totalMoney;
		private double total;
		private int t_num;
		@Override
		public int getCount(){
			// Reads s_list directly, so s_list must be set before this adapter is attached.
			return s_list.size();
			}
		@Override
		public Object getItem(int position){
			return position;
		}
		@Override
		public long getItemId(int position){
			return 0;
		}
		public HPShopCarAdapter(Context mcontext,TextView totalMoney,double total,int t_num) {
			this.context = mcontext;
			flater = LayoutInflater.from(context);
			this.totalMoney = totalMoney;
			this.total = total;
			this.t_num = t_num;
		}
		private int Num = 0;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = flater.inflate(R.layout.hp_activity_home_car_item, null);
				holder.check_all_car = (CheckBox)convertView.findViewById(R.id.check_all_car);
				holder.tv_dealer_name = (TextView)convertView.findViewById(R.id.tv_dealer_name);
				holder.dealer_layout = (RelativeLayout)convertView.findViewById(R.id.dealer_layout);
				holder.shopcar_nolv = (NoScrollListView)convertView.findViewById(R.id.shopcar_nolv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Map map = s_list.get(position);
			String dealer_name = ""+ map.get("dealer_name");
			holder.tv_dealer_name.setText(dealer_name);
			// Rows are recycled, so the listener is replaced on every bind to capture the current
			// position.
			holder.check_all_car.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// isPressed filters out programmatic setChecked calls, such as the one in this
					// bind or the inner adapter's sync, so only a user tap rewrites the flags.
					if (buttonView.isPressed()) {
						Map isCheckedMap = ACApplication.cxhd_isCheckedList.get(position);
						if (isChecked) {
							// Sets every goods flag of this dealer to the new state. Other
							// dealers' flags are untouched.
							for (int i = 0; i < isCheckedMap.size(); i++) {
								Map map = (Map) isCheckedMap.get(i+"");
								Set<String> set = map.keySet();
								for (Iterator<String> iterator = set.iterator(); iterator
										.hasNext();) {
									String keyId = iterator.next();
									if (true) {
										map.put(keyId, true);
									}
								}
							}
						} else {
							for (int i = 0; i < isCheckedMap.size(); i++) {
								Map map = (Map) isCheckedMap.get(i+"");
								Set<String> set = map.keySet();
								for (Iterator<String> iterator = set.iterator(); iterator
										.hasNext();) {
									String keyId = iterator.next();
									if (true) {
										map.put(keyId, false);
									}
								}
							}
						}
						// Redraws the rows, which rebuilds the inner lists from the updated flags.
						notifyDataSetChanged();
						// Recomputes the total over every dealer. Unchecking a dealer holding 2 ×
						// 10 while another holds a checked 1 × 5 gives 5.
						double d_price=0;
						for (int i = 0; i < s_list.size(); i++) {
							Map goods_list_map = CkxTrans.getMap(""+s_list.get(i).get("goods_list"));
							List<Map> mlist = CkxTrans.getList(""+goods_list_map.get("list"));
							Map checkedMap = ACApplication.cxhd_isCheckedList.get(i);
							Map numMap  = ACApplication.cxhd_numList.get(i);
							for (int j = 0; j < mlist.size(); j++) {
								double price = Double.valueOf(""+mlist.get(j).get("goods_price"));
								Map goodsNumMap  = (Map)numMap.get(j);
								int number = Integer.valueOf(""+goodsNumMap.get("number"));
								Map map = (Map) checkedMap.get(j+"");
								Set<String> set = map.keySet();
								for (Iterator<String> iterator = set.iterator(); iterator.hasNext();) {
									String keyId = iterator.next();
									if ((Boolean) map.get(keyId)) {
										d_price +=(number * price);
									}
								}
							}
						}
						// Unlike loadDate, this writes the label even when the sum is zero.
						totalMoney.setText(Html.fromHtml("总金额 <small>¥</small><big>" + CkxTrans.dtostr(d_price) + "</big>"));
					}
				}
			});
			try {
				// The field is always null here because of the reset below, so each bind creates a
				// new inner adapter for this dealer's goods, parsed afresh from s_list.
				if (shopAdapter == null) {
					// The dealer box is checked when all its goods are (see isSelect).
					Map isCheckedMap = ACApplication.cxhd_isCheckedList.get(position);
					holder.check_all_car.setChecked(isSelect(isCheckedMap));
					Map map1 = s_list.get(position);
					Map goods_list_map = CkxTrans.getMap(""+map1.get("goods_list"));
					List<Map> mlist = CkxTrans.getList(""+goods_list_map.get("list"));
					// The dealer position becomes the inner adapter's sel_pos, and the row
					// checkbox is passed so goods taps can update it.
					shopAdapter = new HPChinaGoodsShopCarAdapter(context,mlist,totalMoney,total,position,t_num,holder.check_all_car);
					holder.shopcar_nolv.setAdapter(shopAdapter);
				} else {
					shopAdapter.notifyDataSetChanged();
				}
				shopAdapter = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
	}

		private class ViewHolder {
			public CheckBox check_all_car;
			public TextView tv_dealer_name;
			public NoScrollListView shopcar_nolv;
			public RelativeLayout dealer_layout;
		}
		/*全选按钮是否选中了*/
		private boolean isSelect(Map map){
			// Adds 1 per checked item; any unchecked one gives false. The result is true only
			// when every item is checked. An empty map gives false.
			int num = 0;
			for (int i = 0; i < map.size(); i++) {
				Map isCheckedMap = (Map) map.get(i+"");
				Object[] s = isCheckedMap.keySet().toArray();
				for(int j=0; j<isCheckedMap.size(); j++){
					// Compares the string form, so both a Boolean true and the text "true" count
					// as checked.
					if ("true".equals(""+isCheckedMap.get(s[j]))) {
						num=num+1;
					} else {
						return false;
					}
				}
			}
			if (num>0) {
				return true;
			}
			return false;
		}
		
	}
	/**
	 * Inner adapter for the goods of one dealer. sel_pos is that dealer's index into s_list and
	 * both shared lists, and list is the parsed goods of that dealer.
	 */
	private class HPChinaGoodsShopCarAdapter extends BaseAdapter{

		private CheckBox check_all_car;
		private Context context;
		private List<Map> list;
		private LayoutInflater flater;
		private int sel_pos = 0;		
		private TextView totalMoney;
		private double total;
		private int t_num;
		/**
		 * Scratch value holding the price of the row being bound.
		 */
		private double d_goods_price = 0;
		/**
		 * Accumulator for setContent and deleteShopCar. It only adds, so callers zero it first.
		 */
		private double d_price = 0.0;
		private HPChinaGoodsShopCarAdapter(Context mcontext,List<Map> mlist,TextView totalMoney,double total,int position,int t_num,CheckBox check_all_car) {
			this.context =mcontext;
			flater = LayoutInflater.from(context);
			this.list = mlist;
			this.totalMoney = totalMoney;
			this.total = total;
			this.sel_pos = position;
			this.t_num=t_num;
			this.check_all_car = check_all_car;
		}
		@Override
		public int getCount(){
			return list.size();
			}
		@Override
		public Object getItem(int position){
			return position;
		}
		@Override
		public long getItemId(int position){
			return 0;
		}
		private int Num=0; 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = flater.inflate(R.layout.activity_home_car_item, null);
				holder.check = (CheckBox)convertView.findViewById(R.id.check_car);
				holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
				holder.atrrValue = (TextView) convertView.findViewById(R.id.goods_color);
				holder.goodsPrice = (TextView) convertView.findViewById(R.id.goods_price);
				holder.left_subtra = (LinearLayout)convertView.findViewById(R.id.left_subtra);
				holder.goods_num = (TextView)convertView.findViewById(R.id.goods_num);
				holder.right_add=(LinearLayout)convertView.findViewById(R.id.right_add);
				holder.brand_img = (ImageView)convertView.findViewById(R.id.recom_item_icon);
				holder.update_shop_car = (TextView)convertView.findViewById(R.id.update_shop_car);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map map = list.get(position);
			try {
				String goods_id = ""+map.get("goods_id");
				// Reads the flag with the String position key and the goods id. A missing flag
				// throws on unboxing, and the catch below skips the rest of the row setup.
				Map isCheckedMap = ACApplication.cxhd_isCheckedList.get(sel_pos);
				Map tmap = (Map) isCheckedMap.get(position+"");
				holder.check.setChecked((Boolean) tmap.get(goods_id));
				
				String goods_price = ""+map.get("goods_price");
				d_goods_price = Double.valueOf(goods_price);
				// A zero price leaves whatever price text the recycled view already had.
				if (d_goods_price!=0) {
					holder.goodsPrice.setText(Html.fromHtml("<font color='#ff6600'><small>¥</small><big>" + d_goods_price + "</big></font>"));
				}
				
				// Positions and target views are stored as tags because the click listeners read
				// them from the view they receive.
				holder.check.setTag(R.string.text_key, holder.check);
				holder.check.setTag(R.string.position_key, position);
				holder.right_add.setTag(R.string.text_key,holder.goods_num);
				holder.left_subtra.setTag(R.string.text_key,holder.goods_num);
				holder.right_add.setTag(R.string.position_key,position);
				holder.left_subtra.setTag(R.string.position_key,position);
				
				holder.goodsName.setText(""+map.get("goods_name"));	
				holder.atrrValue.setText(""+ map.get("goods_attr"));
				holder.goods_num.setText(""+map.get("goods_number"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Only user taps change flags; the programmatic setChecked during bind also
					// fires this listener, and isPressed filters it out.
					if (buttonView.isPressed()) {
						Map isCheckedMap = ACApplication.cxhd_isCheckedList.get(sel_pos);
						// The tapped row's position comes from the tag set during bind.
						int fposition = (Integer) buttonView.getTag(R.string.position_key);
						if (isChecked) {
							// Of this dealer's goods, only the entry at fposition changes. The
							// loops walk the whole map only to find it.
							for (int i = 0; i < isCheckedMap.size(); i++) {
								Map map = (Map) isCheckedMap.get(i+"");
								Set<String> set = map.keySet();
								for (Iterator<String> iterator = set.iterator(); iterator.hasNext();) {
									String keyId = iterator.next();
									if (i==fposition) {
										map.put(keyId, true);
									}
								}
							}
						} else {
							for (int i = 0; i < isCheckedMap.size(); i++) {
								Map map = (Map) isCheckedMap.get(i+"");
								Set<String> set = map.keySet();
								for (Iterator<String> iterator = set.iterator(); iterator.hasNext();) {
									String keyId = iterator.next();
									if (i==fposition) {
										map.put(keyId, false);
									}
								}
							}
						}
						// Keeps the dealer box in step with its goods after a single item
						// changes.
						check_all_car.setChecked(isSelect(isCheckedMap));
						// Zeroed because setContent adds into the field.
						d_price=0;
						setContent();
						
					}
				}
			});
			
			holder.right_add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag holds the quantity TextView of the same row, so the new count shows
					// without a rebind.
					TextView subtra = (TextView)v.getTag(R.string.text_key);
					int position2 = (Integer) v.getTag(R.string.position_key);
					Log.i("ShopCarDebug", "position2="+position2);
					Log.i("ShopCarDebug", "position="+position);
					Log.i("ShopCarDebug", "sel_pos="+sel_pos);
					// Quantity is read from this dealer's parsed list, where it must be stored as
					// a String for the cast.
					int num = Integer.valueOf((String)list.get(position2).get("goods_number"));
					num++;
					subtra.setText(num+"");//显示调整后的数量
					Map map = list.get(position2);
					// Quantity is written to the dealer's goods list, its copy in s_list and
					// cxhd_numList. Totals and the strings sent to the server read cxhd_numList.
					map.put("goods_number",num+"");
					list.set(position2, map);
					// goods_list in s_list is a JSON string, so the whole dealer list is
					// re-serialised after each change. Other code that re-parses s_list then sees
					// the new count.
					Map gmap = CkxTrans.getMap(""+s_list.get(sel_pos).get("goods_list"));
					gmap.put("list", list);
					s_list.get(sel_pos).put("goods_list", CkxTrans.MapToJsonStr(gmap));
					
					Map tmap = ACApplication.cxhd_numList.get(sel_pos);
					Map smap = (Map)tmap.get(position2);
					smap.put("number", list.get(position2).get("goods_number")+"");
					// A local sum that shadows the field. It is recomputed from cxhd_numList
					// quantities and s_list prices.
					double d_price=0.0;
					for (int i = 0; i < s_list.size(); i++) {
						Map goods_list_map = CkxTrans.getMap(""+s_list.get(i).get("goods_list"));
						List<Map> mlist = CkxTrans.getList(""+goods_list_map.get("list"));
						Map checkedMap = ACApplication.cxhd_isCheckedList.get(i);
						Map numMap  = ACApplication.cxhd_numList.get(i);
						for (int j = 0; j < mlist.size(); j++) {
							double price = Double.valueOf(mlist.get(j).get("goods_price")+"");
							Map goodsNumMap  = (Map)numMap.get(j);
							int number = Integer.valueOf(""+goodsNumMap.get("number"));
							Map goodsCheckedMap = (Map)checkedMap.get(j+"");
							Set<String> set = goodsCheckedMap.keySet();
							for (Iterator<String> iterator = set.iterator(); iterator.hasNext();) {
								String keyId = iterator.next();
								if ((Boolean) goodsCheckedMap.get(keyId)) {
									d_price +=(number * price);
								}
							}
						}
					}
					// A zero sum leaves the label unchanged.
					if (d_price!=0) {
						totalMoney.setText(Html.fromHtml("总金额 <small>¥</small><big>" +CkxTrans.dtostr(d_price) + "</big>"));
					}
				}
			});
			
			// Changes here stay local until submit or back uploads them.
			holder.left_subtra.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TextView subtra = (TextView)v.getTag(R.string.text_key);
					int position2 = (Integer) v.getTag(R.string.position_key);
					Log.i("ShopCarDebug", "position2="+position2);
					Log.i("ShopCarDebug", "position="+position);
					Log.i("ShopCarDebug", "sel_pos="+sel_pos);
					int num = Integer.valueOf((String)list.get(position2).get("goods_number"));
					// The count never drops below 1. At 1 the tap does nothing, and deletion goes
					// through the delete dialog instead.
					if (num>1) {
						--num;
						subtra.setText(num+"");//显示调整后的数量
						Map map = list.get(position2);
						map.put("goods_number",num+"");
						list.set(position2, map);
						Map gmap = CkxTrans.getMap(""+s_list.get(sel_pos).get("goods_list"));
						gmap.put("list", list);
						s_list.get(sel_pos).put("goods_list", CkxTrans.MapToJsonStr(gmap));
						
						Map tmap = ACApplication.cxhd_numList.get(sel_pos);
						Map smap = (Map)tmap.get(position2);
						smap.put("number", list.get(position2).get("goods_number")+"");
						double d_price=0.0;
						for (int i = 0; i < s_list.size(); i++) {
							Map goods_list_map = CkxTrans.getMap(""+s_list.get(i).get("goods_list"));
							List<Map> mlist = CkxTrans.getList(""+goods_list_map.get("list"));
							Map checkedMap = ACApplication.cxhd_isCheckedList.get(i);
							Map numMap  = ACApplication.cxhd_numList.get(i);
							for (int j = 0; j < mlist.size(); j++) {
								double price = Double.valueOf(mlist.get(j).get("goods_price")+"");
								Map goodsNumMap  = (Map)numMap.get(j);
								int number = Integer.valueOf(""+goodsNumMap.get("number"));
								Map goodsCheckedMap = (Map)checkedMap.get(j+"");
								Set<String> set = goodsCheckedMap.keySet();
								for (Iterator<String> iterator = set.iterator(); iterator.hasNext();) {
									String keyId = iterator.next();
									if ((Boolean) goodsCheckedMap.get(keyId)) {
										d_price +=(number * price);
									}
								}
							}
						}
						if (d_price!=0) {
							totalMoney.setText(Html.fromHtml("总金额 <small>¥</small><big>" +CkxTrans.dtostr(d_price) + "</big>"));
						}
					}
				}
			});
			
			// Opens a confirm dialog. Confirming deletes the goods at the position captured when
			// this row was bound.
			holder.update_shop_car.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Dialog dialog = new Dialog(context,R.style.myYYDialogTheme);
					dialog.setContentView(R.layout.activity_home_dialog);
					TextView tv_tips =(TextView) dialog.findViewById(R.id.dialog_title);
					tv_tips.setText("确定要删除这个商品吗");
					TextView sure = (TextView) dialog.findViewById(R.id.btn_left);
					sure.setText("确定");
					TextView cancel = (TextView) dialog.findViewById(R.id.btn_right);
					cancel.setText("取消");
					sure.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteShopCar(position,dialog);//删除购物车中选中的商品
						}
					});
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
			
			
			// A missing img key gives the string "null", which is not empty and so goes to the
			// image loader. Only an empty string shows the launcher icon.
			String imageUrl = ""+ map.get("img");
			if (!"".equals(imageUrl)) {
				ImageLoaderManager manager = new ImageLoaderManager(context);
				manager.setViewImage(holder.brand_img, imageUrl, R.drawable.img_default);
			} else {
				holder.brand_img.setImageResource(R.drawable.ic_launcher);
			}
			return convertView;
	}

		private class ViewHolder {
			CheckBox check;
			TextView goodsName;
			TextView atrrValue;
			TextView goodsPrice;
			TextView goods_num;
			ImageView brand_img;
			TextView update_shop_car;
			LinearLayout right_add;
			LinearLayout left_subtra;
		}
		/*全选按钮是否选中了*/
		private boolean isSelect(Map map){
			// Same rule as the outer isSelect: true only when every flag is true and at least one
			// exists.
			int num = 0;
			for (int i = 0; i < map.size(); i++) {
				Map isCheckedMap = (Map) map.get(i+"");
				Object[] s = isCheckedMap.keySet().toArray();
				for(int j=0; j<isCheckedMap.size(); j++){
					if ("true".equals(""+isCheckedMap.get(s[j]))) {
						num=num+1;
					} else {
						return false;
					}
				}
			}
			if (num>0) {
				return true;
			}
			return false;
		}
		/**
		 * Adds number × price for every checked goods across all dealers into d_price and writes
		 * the label even when the result is zero.
		 */
		private void setContent() {
			for (int i = 0; i < s_list.size(); i++) {
				Map goods_list_map = CkxTrans.getMap(""+s_list.get(i).get("goods_list"));
				List<Map> mlist = CkxTrans.getList(""+goods_list_map.get("list"));
				Map checkedMap = ACApplication.cxhd_isCheckedList.get(i);
				Map numMap  = ACApplication.cxhd_numList.get(i);
				for (int j = 0; j < mlist.size(); j++) {
					double price = Double.valueOf(mlist.get(j).get("goods_price")+"");
					Map goodsNumMap  = (Map)numMap.get(j);
					int number = Integer.valueOf(""+goodsNumMap.get("number"));
					Map map = (Map) checkedMap.get(j+"");
					Set<String> set = map.keySet();
					for (Iterator<String> iterator = set.iterator(); iterator.hasNext();) {
						String keyId = iterator.next();
						if ((Boolean) map.get(keyId)) {
							d_price +=(number * price);
						}
					}
				}
			}
			totalMoney.setText(Html.fromHtml("总金额 <small>¥</small><big>" + CkxTrans.dtostr(d_price) + "</big>"));
		}
		
		/*删除购物车中所选中的商品*/
			private void deleteShopCar(final int position, final Dialog dialog) {
				// Deletes by the rec_id of the goods at position in this dealer's list.
				HttpUtil.postTask(context, new HttpUtil.NetTask<String>() {
					@Override
					public String execute() throws Exception {
						CxhService service=CxhService.getInstance(); 
						String responseJson = service.new_cxh_cart_del(UserInfoContext.getSession_ID(context),list.get(position).get("rec_id")+"",UserInfoContext.getAigo_ID(context));
						return responseJson;
					}
				}, new HttpUtil.UiTask<String>() {
					@Override
					public void execute(String data, Exception error) {
						try {
							if (!CkxTrans.isNull(data)) {
								Map result_map = CkxTrans.getMap(data);
								// A missing code throws here and the exception is caught below.
								// Any other value dismisses the dialog and shows the network-error
								// toast.
								if (result_map.get("code").equals("ok")) {
									dialog.dismiss();
									d_price = 0.0;
									// The total is recomputed from s_list quantities, skipping the
									// deleted rec_id, before the local lists change. With checked
									// goods A at 2 × 10 and B at 1 × 5, deleting B shows 20.
									for (int i = 0; i < s_list.size(); i++) {
										Map goods_list_map = CkxTrans.getMap(""+s_list.get(i).get("goods_list"));
										List<Map> mlist = CkxTrans.getList(""+goods_list_map.get("list"));
										Map checkedMap = ACApplication.cxhd_isCheckedList.get(i);
										for (int j = 0; j < mlist.size(); j++) {
											int num = Integer.valueOf(mlist.get(j).get("goods_number")+"");
											double price = Double.valueOf(mlist.get(j).get("goods_price")+"");
											String rec_id = mlist.get(j).get("rec_id")+"";
											Map map = (Map) checkedMap.get(j+"");
											Set<String> set = map.keySet();
											for (Iterator<String> iterator = set.iterator(); iterator.hasNext();) {
												String keyId = iterator.next();
												if ((Boolean) map.get(keyId)) {
													if (!rec_id.equals(list.get(position).get("rec_id")+"")) {
														d_price +=(num * price);
													}
												}
											}
										}
									}
									totalMoney.setText(Html.fromHtml("总金额 <small>¥</small><big>" + CkxTrans.dtostr(d_price) + "</big>"));
									// This removal shifts later goods indices, and this dealer's
									// entries in cxhd_numList and cxhd_isCheckedList move down with
									// them.
									list.remove(position);
									ACApplication.removeCartRow(sel_pos, position, list.size());
									Map goods_list_map = CkxTrans.getMap(""+s_list.get(sel_pos).get("goods_list"));
									goods_list_map.put("list", list);
									s_list.get(sel_pos).put("goods_list", CkxTrans.MapToJsonStr(goods_list_map));
									// A dealer left with no goods is removed from s_list and from
									// both shared lists together, so dealer indices stay aligned.
									if (list.size() == 0) {
										s_list.remove(sel_pos);
										ACApplication.cxhd_isCheckedList.remove(sel_pos);
										ACApplication.cxhd_numList.remove(sel_pos);
									}
								} else {
									dialog.dismiss();
									Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
								}
								// Redraws this dealer's goods. When the list is empty, the message
								// to the activity redraws the dealer rows through notifyData.
								notifyDataSetChanged();
								if (list.size() == 0) {
									myHandler.sendEmptyMessage(0);
								}
						  }
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},true);
			}
	}
	/**
	 * Runs on the main thread. Only message 0, sent after a delete empties a dealer, is handled.
	 */
	public Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				notifyData();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 carries "return", an index into the address list, which defaults to 0.
		if (resultCode == 1) {
			loadAddrssInfo(data.getIntExtra("return", 0));
		}
	}

	/**
	 * Fetches the address list, picks the entry at position and opens MyOrderSureActivity with it
	 * wrapped in MyMap and an empty remark. An index out of range is caught and printed.
	 */
	private void loadAddrssInfo(final int position) {

		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				CxhService service=CxhService.getInstance(); 
				String responseJson =service.newAddressList(UserInfoContext.getAigo_ID(mActivity));
				return responseJson;
			}
		}, new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String data, Exception error) {
				try {
					if (!CkxTrans.isNull(data)) {
						Map result_map = CkxTrans.getMap(data);
						// Records the chosen index along with the fetched list.
						mposition = position;
						data_list = CkxTrans.getList("" + result_map.get("data"));
						MyMap myMap = new MyMap();
						myMap.setMap(data_list.get(position));
						Bundle bundle = new Bundle();
						Intent intent = new Intent(mActivity, MyOrderSureActivity.class);
						intent.putExtra("orderRemark", "");
						bundle.putSerializable("data_list", myMap);
						intent.putExtras(bundle);
						startActivity(intent);
					   }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		},true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handled here only when the activity runs without a parent and the cart was loaded.
		// Hosted inside a parent, back is not consumed and goes to the parent; otherwise the
		// superclass handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() == null && ACApplication.cxhd_numList!=null) {
			//在返回的时候更新服务器购物车数据
			String newNum = "";
			List<Map> t_list = new ArrayList<Map>();
			for (int i = 0; i < ACApplication.cxhd_numList.size(); i++) {
				Map map = ACApplication.cxhd_numList.get(i);
				if (map!=null) {
					for (int j = 0; j < map.size(); j++) {
						t_list.add((Map)map.get(j));
					}
				}
			}
			Collections.sort(t_list, new Comparator<Map>() {
				@Override
				public int compare(Map o1, Map o2) {
					return o2.get("rec_id").toString().compareTo(o1.get("rec_id").toString());
				}
			});
			
			for (int j = 0; j < t_list.size(); j++) {
				Map map = t_list.get(j);
				newNum +=map.get("number");
				newNum +=",";
			}
			updateBackData(newNum);
			
			Intent intent = new Intent();
			mActivity.setResult(2, intent);
			mActivity.finish();
			// The superclass is still called after finish, so the default back handling also runs.
			return super.onKeyDown(keyCode, event);
		}
		return getParent() == null && super.onKeyDown(keyCode, event);
	}

}
