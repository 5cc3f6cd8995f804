/*
 * Shows a search screen with two tabs of saved keyword history, each read from a local database
 * through AigoDBManager and keyed by the user's id. The mark field ("1" or "2") chooses which
 * history SerchRecord loads and which list and footer are visible. Tapping a tab button in onClick
 * resets that tab's list and adapter and reloads it. The keyboard search action stores the
 * keyword, opens CXHGoodsListActivity with it and closes this screen. Clearing a whole history or
 * deleting one entry each goes through a confirmation dialog first.
 */
package com.valnofen.change.cxh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valnofen.change.R;
import com.valnofen.change.customviews.NoScrollGridView;
import com.valnofen.change.customviews.NoScrollListView;
import com.valnofen.change.cxh.adapter.SeachListAdapter;
import com.valnofen.change.dbhelper.AigoDBManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.UserInfoContext;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SearchActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate and used as the Context for every dialog, toast, intent and database lookup
	 * in the listeners below.
	 */
	Activity mActivity;
	private NoScrollListView list_gh_key,list_jf_key;
	View view;
	private EditText search_input_et;
	private RadioButton exchange, chinashop;
	/**
	 * Filled in initUI from values read through UserInfoContext; they stay null if that parsing
	 * throws.
	 */
	private List<Map> brand_search_list, exchange_search_list;
	/**
	 * History rows for the two tabs. Each row is a map whose "item_title" entry holds the keyword
	 * text.
	 */
	private List<Map> search_jf_list, search_gh_list;
	private SeachListAdapter jf_madapter, gh_madapter;
	/**
	 * "1" selects the 生活服务 tab and "2" the other tab; it starts as "1", so onCreate loads the
	 * first tab's history.
	 */
	private String mark = "1";
	/**
	 * Integer copy of the selected tab, updated in onClick after each reload.
	 */
	private int status = 1;
	private NoScrollGridView nolv_tuijian;
	private TextView clear_serch_list;
	private ImageView home_serch_back;
	private LinearLayout seach_linear_null;
	 private View jf_footerView,gh_footerView;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		mActivity = this;
		// The manager must exist before SerchRecord runs, and initUI must create the list views
		// before SerchRecord changes their visibility.
		aigoDBManager = new AigoDBManager(mActivity);
		initUI();
		SerchRecord(mark);

	}

	AigoDBManager aigoDBManager;

	private void initUI() {
		// 精品推荐关键字
		try {
			// A parse failure is only printed, so the rest of the view setup still runs.
			exchange_search_list = CkxTrans
					.getList(UserInfoContext
							.getexchange_search_list(mActivity));
			brand_search_list = CkxTrans.getList(UserInfoContext
					.getbrand_search_list(mActivity));
		} catch (Exception e) {
			e.printStackTrace();
		}

		nolv_tuijian = (NoScrollGridView) findViewById(R.id.nolv_tuijian);
		seach_linear_null=(LinearLayout) findViewById(R.id.seach_linear_null);
		search_input_et = (EditText) findViewById(R.id.search_input_et);
		search_input_et
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							String keyword = search_input_et.getText()
									.toString();
							// The keyword goes through CkxTrans.replaceBlank before the empty
							// check, so the check sees the normalized text.
							keyword = CkxTrans.replaceBlank(keyword);

							if (StringUtils.isEmpty(keyword)) {
								Toast.makeText(mActivity, "请输入要搜索的关键词",
										Toast.LENGTH_SHORT).show();
							} else {
								// The keyword is saved under the user id before navigating, so it
								// can appear in the history the next time the screen opens.
								aigoDBManager.AddSearchInfo(keyword,
										UserInfoContext.getAigo_ID(mActivity));
								Intent mintent = new Intent(mActivity,
										CXHGoodsListActivity.class);
								// An empty cat_id with the keyword as cat_name and type "2" is how
								// this screen starts a keyword search in the goods list.
								mintent.putExtra("cat_id", "");
								mintent.putExtra("cat_name", keyword);
								mintent.putExtra("type", "2");
								startActivity(mintent);
								// Finishing takes this screen off the back stack, so Back from the
								// results does not return here.
								SearchActivity.this.finish();
							}

						}
						// Returning false leaves every editor action, search included, unconsumed,
						// so the framework's default handling still runs.
						return false;
					}

				});
		search_input_et.setOnClickListener(this);
		exchange = (RadioButton) findViewById(R.id.exchange);
		exchange.setOnClickListener(this);
		// Highlights the first tab at start, matching the default mark of "1".
		exchange.setTextColor(getResources().getColor(R.color.redhome));
		chinashop = (RadioButton) findViewById(R.id.chinashop);
		chinashop.setOnClickListener(this);
		home_serch_back = (ImageView) findViewById(R.id.home_serch_back);
		home_serch_back.setOnClickListener(this);
		list_jf_key = (NoScrollListView) findViewById(R.id.list_jf_key);
		list_gh_key = (NoScrollListView) findViewById(R.id.list_gh_key);
		
		
		// 生活服务搜索记录
		jf_footerView = getLayoutInflater().inflate(
				R.layout.activity_search_footview, null);
		// Asks for confirmation before wiping the first tab's whole history, then queries the
		// database again to decide what to show.
		jf_footerView.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
				@Override
			    public void onClick(View view) {
					final Dialog dialog = new Dialog(mActivity, R.style.myYYDialogTheme);
					View show_wating_view = getLayoutInflater().inflate(R.layout.aaigo_activity_com_dialog_doublekey, null);
					TextView message = (TextView) show_wating_view.findViewById(R.id.edit_msg);
					message.setText("是否清除搜索记录");
					TextView commit = (TextView) show_wating_view.findViewById(R.id.commit);
					commit.setOnClickListener(new View.OnClickListener() {
						public void onClick(View paramView) {
							dialog.dismiss();
							//清空数据库
							  aigoDBManager.ClearSerch();
							//刷新页面
							  search_jf_list = aigoDBManager.GetSearchKeyList(UserInfoContext.getAigo_ID(mActivity));
								// After clearing, an empty result swaps the list for the
								// empty-state layout; otherwise a new adapter is built from the
								// fresh rows.
								if(search_jf_list.size()==0){
						    		seach_linear_null.setVisibility(View.VISIBLE);
						    		list_jf_key.setVisibility(View.GONE);
						    	}else{
						    		seach_linear_null.setVisibility(View.GONE);
						    		list_jf_key.setVisibility(View.VISIBLE);
						    		  jf_madapter = new SeachListAdapter(
												mActivity, search_jf_list);
								  list_jf_key.setAdapter(jf_madapter); 
						    	}
							

						}
					});
					TextView dismiss = (TextView) show_wating_view.findViewById(R.id.dismiss);
					dismiss.setOnClickListener(new View.OnClickListener() {
						public void onClick(View paramView) {
							dialog.dismiss();
						}
					});
					dialog.setContentView(show_wating_view);
					dialog.show();
			    }
			});
		// The footer is attached here in initUI, before SerchRecord sets any adapter on this list.
		list_jf_key.addFooterView(jf_footerView);
		
		
		// 高端搜索记录
		gh_footerView = getLayoutInflater().inflate(
				R.layout.activity_search_footview, null);
		// Mirrors the first footer for the second tab, using ClearChinaSerch and
		// GetSearchChinaKeyList instead.
		gh_footerView.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
				@Override
				public void onClick(View view) {
					final Dialog dialog = new Dialog(mActivity, R.style.myYYDialogTheme);
					View show_wating_view = getLayoutInflater().inflate(R.layout.aaigo_activity_com_dialog_doublekey, null);
					TextView message = (TextView) show_wating_view.findViewById(R.id.edit_msg);
					message.setText("是否清除搜索记录");
					TextView commit = (TextView) show_wating_view.findViewById(R.id.commit);
					commit.setOnClickListener(new View.OnClickListener() {
						public void onClick(View paramView) {
							dialog.dismiss();
							//清空数据库
							aigoDBManager.ClearChinaSerch();
							//刷新页面
							search_gh_list = aigoDBManager.GetSearchChinaKeyList(UserInfoContext.getAigo_ID(mActivity));
							if(search_gh_list.size()==0){
					    		seach_linear_null.setVisibility(View.VISIBLE);
					    		list_gh_key.setVisibility(View.GONE);
					    	}else{
					    		seach_linear_null.setVisibility(View.GONE);
					    		list_gh_key.setVisibility(View.VISIBLE);
					    		gh_madapter = new SeachListAdapter(
												mActivity, search_gh_list);
								  list_gh_key.setAdapter(gh_madapter);
					    	}
							

						}
					});
					TextView dismiss = (TextView) show_wating_view.findViewById(R.id.dismiss);
					dismiss.setOnClickListener(new View.OnClickListener() {
						public void onClick(View paramView) {
							dialog.dismiss();
						}
					});
					dialog.setContentView(show_wating_view);
					dialog.show();
			}
		});
		list_gh_key.addFooterView(gh_footerView);
		
		// Only the selected tab's footer is visible; onClick swaps these two whenever the tab
		// changes.
		jf_footerView.setVisibility(View.VISIBLE);
		gh_footerView.setVisibility(View.GONE);
	

	}

	/*
	 * 搜索内容记录
	 */
	private void SerchRecord(final String Mmark) {
		// Loads one tab's history for Mmark "1" or "2" and toggles the empty-state layout. For
		// example, three saved keywords show the list and hide the empty layout, while zero does
		// the opposite. Any other Mmark loads nothing, but the item click listeners at the end are
		// still set.
		if (Mmark.equals("1")) {
			// 精品搜索记录
			search_jf_list = aigoDBManager.GetSearchKeyList(UserInfoContext
					.getAigo_ID(mActivity));

			if (search_jf_list.size() == 0) {
				seach_linear_null.setVisibility(View.VISIBLE);
				list_jf_key.setVisibility(View.GONE);
			} else {
				seach_linear_null.setVisibility(View.GONE);
				list_jf_key.setVisibility(View.VISIBLE);
				// A fresh adapter is built on each call, and the per-item delete listener is
				// attached to it.
				jf_madapter = new SeachListAdapter(mActivity, search_jf_list);
				list_jf_key.setAdapter(jf_madapter);
				jf_madapter
						.setListener(new SeachListAdapter.ItemElementListener() {
							@SuppressWarnings("unchecked")
							@Override
							public void delOnClick(final int position) {// 删除单个搜索记录

								final Dialog dialog = new Dialog(mActivity, R.style.myYYDialogTheme);
								View show_wating_view = getLayoutInflater().inflate(R.layout.aaigo_activity_com_dialog_doublekey, null);
								TextView message = (TextView) show_wating_view.findViewById(R.id.edit_msg);
								message.setText("是否删除该条生活服务搜索记录");
								TextView commit = (TextView) show_wating_view.findViewById(R.id.commit);
								commit.setOnClickListener(new View.OnClickListener() {
									public void onClick(View paramView) {
										dialog.dismiss();
										 // The title is read before the row is removed, so the
										 // database delete and the in-memory removal refer to the
										 // same entry. notifyDataSetChanged then refreshes the
										 // list without a new query.
										 aigoDBManager.deleteRecordByInfo(search_jf_list.get(position).get("item_title").toString(), UserInfoContext.getAigo_ID(mActivity));
										 search_jf_list.remove(position);
										 jf_madapter.notifyDataSetChanged();
									}
								});
								TextView dismiss = (TextView) show_wating_view.findViewById(R.id.dismiss);
								dismiss.setOnClickListener(new View.OnClickListener() {
									public void onClick(View paramView) {
										dialog.dismiss();
									}
								});
								dialog.setContentView(show_wating_view);
								dialog.show();
							
							}
						});
			}

		} else if (Mmark.equals("2")) {
			// 高端搜索记录
			search_gh_list = aigoDBManager
					.GetSearchChinaKeyList(UserInfoContext
							.getAigo_ID(mActivity));
			
			if (search_gh_list.size() == 0) {
				seach_linear_null.setVisibility(View.VISIBLE);
				list_gh_key.setVisibility(View.GONE);
			} else {
				seach_linear_null.setVisibility(View.GONE);
				list_gh_key.setVisibility(View.VISIBLE);
				gh_madapter = new SeachListAdapter(mActivity, search_gh_list);
				list_gh_key.setAdapter(gh_madapter);
				gh_madapter
						.setListener(new SeachListAdapter.ItemElementListener() {
							@SuppressWarnings("unchecked")
							@Override
							public void delOnClick(final int position) {// 删除单个搜索记录
								final Dialog dialog = new Dialog(mActivity, R.style.myYYDialogTheme);
								View show_wating_view = getLayoutInflater().inflate(R.layout.aaigo_activity_com_dialog_doublekey, null);
								TextView message = (TextView) show_wating_view.findViewById(R.id.edit_msg);
								message.setText("是否删除该条精品馆搜索记录");
								TextView commit = (TextView) show_wating_view.findViewById(R.id.commit);
								commit.setOnClickListener(new View.OnClickListener() {
									public void onClick(View paramView) {
										dialog.dismiss();
										 // Same order as the first tab, but through
										 // deleteRecordByInfo2 on the second tab's list.
										 aigoDBManager.deleteRecordByInfo2(search_gh_list.get(position).get("item_title").toString(), UserInfoContext.getAigo_ID(mActivity));
										 search_gh_list.remove(position);
										 gh_madapter.notifyDataSetChanged();
									}
								});
								TextView dismiss = (TextView) show_wating_view.findViewById(R.id.dismiss);
								dismiss.setOnClickListener(new View.OnClickListener() {
									public void onClick(View paramView) {
										dialog.dismiss();
									}
								});
								dialog.setContentView(show_wating_view);
								dialog.show();
							
							}
						});
			}

		}

		// Reset on every call; Mmark is the value passed to that call. A tap at position 0 reads
		// search_jf_list[0].item_title and opens the goods list only when Mmark is "1". Unlike the
		// keyboard path, this path neither records the keyword nor finishes the screen.
		list_jf_key.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				String mkeyword = search_jf_list.get(position).get("item_title")
						.toString();
				if (Mmark.equals("1")) {
					if (StringUtils.isEmpty(mkeyword)) {
						Toast.makeText(mActivity, "请输入要搜索的关键词",
								Toast.LENGTH_SHORT).show();
					} else {
						// Here replaceBlank runs after the empty check rather than before it.
						mkeyword = CkxTrans.replaceBlank(mkeyword);

						Intent mintent = new Intent(mActivity,
								CXHGoodsListActivity.class);
						mintent.putExtra("cat_id", "");
						mintent.putExtra("cat_name", mkeyword);
						mintent.putExtra("type", "2");
						startActivity(mintent);
					}

				}
			}
		});

		list_gh_key.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				search_gh_list.get(position).get("item_title").toString();
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Clicks on search_input_et also arrive here and fall through to the default case.
		switch (v.getId()) {
		case R.id.home_serch_back:// 返回
			SearchActivity.this.finish();
			break;

		case R.id.exchange:// 生活服务界面
			search_input_et.setHint("生活服务");
			exchange.setTextColor(getResources().getColor(R.color.redhome));
			chinashop
					.setTextColor(getResources().getColor(R.color.threehome));
			mark = "1"; // 生活服务标识
			// Clears the old rows and adapter; SerchRecord then reloads them from the database.
			search_jf_list = null;
			jf_madapter = null;
			// The list is made visible first, but SerchRecord hides it again if the history turns
			// out to be empty.
			list_jf_key.setVisibility(View.VISIBLE);
			list_gh_key.setVisibility(View.GONE);
			 jf_footerView.setVisibility(View.VISIBLE);
			 gh_footerView.setVisibility(View.GONE);
			SerchRecord(mark);

			status = 1;
			break;
		case R.id.chinashop:// 高端界面
			search_input_et.setHint("品牌商品");
			chinashop
					.setTextColor(getResources().getColor(R.color.redhome));
			exchange
					.setTextColor(getResources().getColor(R.color.threehome));
			// Switches to the second tab, and everything below mirrors the exchange case.
			mark = "2";

			search_gh_list = null;
			gh_madapter = null;
			list_jf_key.setVisibility(View.GONE);
			list_gh_key.setVisibility(View.VISIBLE);
			 jf_footerView.setVisibility(View.GONE);
			 gh_footerView.setVisibility(View.VISIBLE);
			SerchRecord(mark);

			status = 2;
			break;

		default:
			break;
		}

	}
}
