/*
 * Shows a two-pane category browser for the parent_id passed in the intent, with category names on
 * the left, the chosen category's children on the right, and a search box. LoadDate fetches the
 * categories once and keeps each entry's cat_name in listName and its cat_son text in mSonList.
 * The cat_son text is parsed only when that entry is displayed. Tapping a left entry reparses its
 * children and gives the right list a new CXHCatAdapter. A search opens CXHGoodsListActivity with
 * type 2, an empty cat_id and the keyword in cat_name.
 */
package com.valnofen.change.cxh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnofen.change.R;
import com.valnofen.change.cxh.adapter.CXHCatAdapter;
import com.valnofen.change.cxh.adapter.CatSecClassAdapter;
import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.HttpUtil;
import com.valnofen.change.util.UserInfoContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 分类详情
 */
public class CXHCatgDetailActivity extends Activity{
	private Activity mActivity;
	private String parentId;
	private String titleName;
	private ListView cat_lv_title;
	private ListView cat_lv_content;
	/**
	 * Unparsed children text for each category, at the same index as its name in listName.
	 */
	private List<String> mSonList;
	private List<String> listName;
	private CatSecClassAdapter catSecconedAdapter;
	private List<Map>  sonList;
	protected CXHCatAdapter ccadapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aaigo_activity_person_cxh_cat_detail);
		mActivity = this;
		
		Intent mintent = getIntent();
		parentId = mintent.getStringExtra("parent_id");
		titleName = mintent.getStringExtra("title_name");
		initUi();
		LoadDate(parentId);
		initTopBar();
	}
	private void initTopBar(){
		ImageView home_serch_back = (ImageView) findViewById(R.id.home_serch_back);
		home_serch_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
		final EditText search_input_et = (EditText) findViewById(R.id.search_input_et);
		search_input_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String mkeyword = search_input_et.getText().toString();
					String keys = CkxTrans.replaceBlank(mkeyword);
					Intent mintent = new Intent(mActivity, CXHGoodsListActivity.class);
					mintent.putExtra("cat_id", "");
 					mintent.putExtra("cat_name", keys);
 					mintent.putExtra("type", "2");
 					startActivity(mintent);
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs after the goods list is started.
				return false;
			}
		});
	}
	private void initUi(){
		cat_lv_title = (ListView) findViewById(R.id.cat_lv_title);
		cat_lv_content = (ListView) findViewById(R.id.cat_lv_content);
	}
	private void LoadDate(final String parentId) {
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().initChinaCatDate(UserInfoContext.getAigo_ID(mActivity), parentId);
			}
		}, new HttpUtil.UiTask<String>() {
			
			@Override
			public void execute(String result, Exception e) {
				try {
					if (!CkxTrans.isNull(result)) {
						Map mapDate =CkxTrans.getMap(result);
						// "ok" means data holds a map whose list field is the category array.
						// "fail" with msg systemError goes to CkxTrans.systemErr, and any other
						// fail message shows nothing.
						if ("ok".equals(mapDate.get("code").toString())) {
 							Map mapList = CkxTrans.getMap(""+mapDate.get("data"));
 							List<Map> mList = CkxTrans.getList(""+mapList.get("list"));
							listName = new ArrayList<String>();
							mSonList =  new ArrayList<String>();
							for (int i = 0; i < mList.size(); i++) {
								listName.add(""+mList.get(i).get("cat_name"));							
								mSonList.add(""+mList.get(i).get("cat_son"));
							}
							// catSecconedAdapter is null on the first response, so this branch
							// builds both lists and installs the click handler.
							if (catSecconedAdapter == null) {
								catSecconedAdapter = new CatSecClassAdapter(mActivity, listName);
								cat_lv_title.setAdapter(catSecconedAdapter);
								// The first category starts checked and its children fill the
								// right list. An empty category list throws at get(0), and the
								// catch below shows the failure.
								cat_lv_title.setItemChecked(0, true);
								sonList = CkxTrans.getList(mSonList.get(0)+"");
								if (ccadapter == null) {
									ccadapter = new CXHCatAdapter(mActivity,sonList);
									cat_lv_content.setAdapter(ccadapter);
									// Clearing the reference makes the first tap build a fresh
									// adapter instead of notifying this one, because this adapter
									// still holds the old list after sonList is reassigned.
									ccadapter = null;
								}else {
									ccadapter.notifyDataSetChanged();
								}
								catSecconedAdapter.setCatItemOnclick(new CatSecClassAdapter.CatItemLvClick() {
									
									@Override
									public void OnCatItemClick(int position) {
										// Each tap reparses the text stored for that position, so
										// the children of every category come from the one
										// response.
										sonList = CkxTrans.getList(mSonList.get(position)+"");
                                        cat_lv_title.setItemChecked(position, true);//设置item选种状态
										if (ccadapter == null) {
											ccadapter = new CXHCatAdapter(mActivity,sonList);
											cat_lv_content.setAdapter(ccadapter);
										}else {
											ccadapter.notifyDataSetChanged();
										}
										catSecconedAdapter=null;
										// With both references cleared, the next tap again takes
										// the new-adapter path above.
										ccadapter = null;
									}
								});
							}else{
								catSecconedAdapter.notifyDataSetChanged();
							}
						}else if ("fail".equals(mapDate.get("code").toString())) {
							if ("systemError".equals(mapDate.get("msg").toString())) {
								CkxTrans.systemErr(mActivity);
							}
						}
					}else {
						// An empty response shows the same failure toast as an exception in the
						// catch below.
						Toast.makeText(mActivity, "请求服务器失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
					Toast.makeText(mActivity, "请求服务器失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, true);
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When this activity is embedded in a parent activity, keys are reported as unhandled and
        // left to the parent. When it stands alone, they take the normal path, so back finishes
        // it.
        if (getParent() == null) {
            return super.onKeyDown(keyCode, event);
        } else {
            return false;
        }
    }
}
