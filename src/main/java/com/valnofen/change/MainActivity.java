/*
 * Hosts the tabbed main screen, where the bottom bar picks which child activity is started inside
 * this group and shown in the content container. Tab clicks go through the bar listener. It sends
 * users with no stored id back to tab 0 and the login screen. For logged-in users it also posts
 * the numbers gathered from ACApplication.cxhd_numList to the server. Each tab switch goes through
 * turnTargetView, which records the index and hands the child's decor view to showView.
 */
package com.valnofen.change;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.tabbar.TabbarData;
import com.valnofen.change.tabbar.TabbarManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.Contant;
import com.valnofen.change.util.HttpUtil;
import com.valnofen.change.util.UserInfoContext;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class MainActivity extends ActivityGroup{

	private LinearLayout main_content_container_ly;
	private ViewGroup main_bottombar;
	
	/**
	 * Public, and created in initBottomManager during onCreate, so it is null until then.
	 */
	public TabbarManager mBottomBarManager;

	/**
	 * Index last passed to turnTargetView; the click listener compares against it to skip
	 * switching to the tab already shown.
	 */
	private int mLastedIndex = 0;

	
	Activity mActivity;
	/**
	 * Shared static popup that the tab listener dismisses whenever the selected tab changes; the
	 * reference is never cleared here.
	 */
	public static PopupWindow sp_popupwindow = null;


	/**
	 * add a list of views
	 */
	private List<View> views = new ArrayList<View>();

	boolean mIsChildBack;

	/**
	 * A new intent to this running activity always returns to the first tab, both the shown view
	 * and the bar highlight.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		turnTargetView(0);
		mBottomBarManager.selectMenu(0);
		super.onNewIntent(intent);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.activity_main);
		mActivity = this;
		Contant.createContext();

		initUI();

		UmengUpdateAgent.update(this);// 自动更新。
		UmengUpdateAgent.setDeltaUpdate(true);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		
	    // An isGo extra of 1 forces the first tab; any other value or a missing extra leaves the
	    // tab chosen by initUI.
	    int isGo = getIntent().getIntExtra("isGo", 0);
		if(isGo ==1){
			turnTargetView(0);
			mBottomBarManager.selectMenu(0);
		}

	}

	public void isChildGebBack(boolean isChild){
		mIsChildBack = isChild;
	}

	private void initUI() {
		main_content_container_ly = (LinearLayout) findViewById(R.id.main_content_container_ly);
		initBottomBar();
	}

	private void initBottomBar() {
		main_bottombar = (ViewGroup) findViewById(R.id.main_bottombar);
		initBottomManager();
		turnTargetView(mLastedIndex);

	}

	private void initBottomManager() {

		// The manager must exist before selectMenu and setListener; selecting 0 matches
		// mLastedIndex's starting value.
		mBottomBarManager = TabbarManager.newInstance(main_bottombar);
		mBottomBarManager.registerListener();
		mBottomBarManager.selectMenu(0);
		mBottomBarManager.setListener(new TabbarManager.BottomBarListener() {

			@Override
			public void onClick(int newIndex) {
				// Clicking the current tab skips the switch but still falls through to the upload
				// below.
				if (mLastedIndex != newIndex) {

					if (sp_popupwindow != null) {
						sp_popupwindow.dismiss();
					}

					// No stored id means not logged in: stay on tab 0 and open the login screen
					// instead of switching.
					if (CkxTrans.isNull(UserInfoContext.getAigo_ID(mActivity))) {

						turnTargetView(0);
						mBottomBarManager.selectMenu(0);
						Intent intent = new Intent();
						intent.setClass(mActivity, NewLoginActivity.class);
						startActivity(intent);

					} else {

						turnTargetView(newIndex);

					}

				}

				// Tab 2 and logged-out users skip the upload. Each map in the list is read with
				// integer keys 0 to size-1, and each value is a record map with rec_id and number.
				if (!CkxTrans.isNull(UserInfoContext.getAigo_ID(mActivity)) && newIndex != 2
						&& ACApplication.cxhd_numList != null) {
					String newNum = "";
					List<Map> t_list = new ArrayList<Map>();
					for (int i = 0; i < ACApplication.cxhd_numList.size(); i++) {
						Map map = ACApplication.cxhd_numList.get(i);
						if (map != null)
							for (int j = 0; j < map.size(); j++) {
								t_list.add((Map) map.get(j));
							}

					}
					// Sorts by rec_id compared as strings, descending, so "9" comes ahead of "10".
					Collections.sort(t_list, new Comparator<Map>() {
						@Override
						public int compare(Map arg0, Map arg1) {
							return arg1.get("rec_id").toString().compareTo(arg0.get("rec_id").toString());
						}
					});
					// Joins the numbers with a trailing comma, e.g. numbers 5 and 3 give "5,3,".
					for (int j = 0; j < t_list.size(); j++) {
						Map map = t_list.get(j);
						newNum += map.get("number");
						newNum += ",";

					}
					updateBackData(newNum);
				}
			}

		});

	}
	/**
	 * Sends the joined numbers with the stored id and session; the UI callback ignores both the
	 * result and any error.
	 */
	private void updateBackData(final String newNum) {
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {

			@Override
			public String execute() throws Exception {
				return CxhService.getInstance().cart_updateCarList(UserInfoContext.getAigo_ID(mActivity),
						UserInfoContext.getSession_ID(mActivity), newNum);
			}
		}, new HttpUtil.UiTask<String>() {

			@Override
			public void execute(String result, Exception e) {

			}

		}, true);

	}

	/**
	 * Each child is keyed by its index as a string, and FLAG_ACTIVITY_SINGLE_TOP lets the local
	 * activity manager reuse that child. mLastedIndex is set before the try, so it changes even
	 * when starting the child throws and the view stays as it was.
	 */
	public void turnTargetView(int index) {
		mLastedIndex = index;
		try {
			Intent intent = new Intent();

			TabbarData data = TabbarData.getInstance();
			if (data.getBottomMenuData() != null)
				intent.setClass(getApplicationContext(), data.getBottomMenuData().get(index).getActivityClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			View localView = getLocalActivityManager().startActivity(index + "", intent).getDecorView();
			showView(localView);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Example: with views [A, B], showing B hides A and shows B; a new C hides A and B, then is
	 * added to the container at full size and appended.
	 */
	private void showView(View v1) {
		boolean isAdded = false;
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i) != null && !views.get(i).equals(v1)) {// 先隐藏不用的页面
				views.get(i).setVisibility(View.GONE);
			} else if (views.get(i) != null && views.get(i).equals(v1)) {// 显示要显示的页面
				views.get(i).setVisibility(View.VISIBLE);
				isAdded = true;
			}
		}

		if (!isAdded) {// 显示要显示的页面
			main_content_container_ly.addView(v1, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			views.add(v1);
		}
	}
	private long firstTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean isfleg = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Two back presses within 1000 ms end the process. A press at 5000 ms shows the toast;
			// one at 5600 ms exits, while one at 6200 ms toasts again and restarts the window. The
			// back key is always consumed.
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 1000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
				isfleg=true;
			}else{
				System.exit(0);
			}
			break;
		default:
			isfleg = super.onKeyDown(keyCode, keyEvent);
			break;
		}
		return isfleg;

	}

}
