/*
 * Builds, once, the fixed list of activities behind the bottom bar's tabs and serves it through a
 * lazily created singleton. The list's order gives each tab its index. getBottomMenuData returns
 * the shared list itself, so a change made by any caller is seen by every other user.
 */
package com.valnofen.change.tabbar;

import com.valnofen.change.cxh.CXHCatgDetailActivity;
import com.valnofen.change.cxh.CXHHomeActivity;
import com.valnofen.change.cxh.CXHHomeShopCarListActivity;
import com.valnofen.change.cxh.NewCXHCenterActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The four tabs of the bottom bar, by index: 0 home, 1 categories, 2 cart, 3 me.
 */
public class TabbarData {

	private static TabbarData instance;

	/**
	 * Position in this list is the tab index: 0 home, 1 categories, 2 cart, 3 me.
	 */
	private List<TabbarEntity> bottomMenuData = new ArrayList<TabbarEntity>();

	/**
	 * The order of these adds fixes the indexes; reordering them moves every tab.
	 */
	private TabbarData() {
		bottomMenuData.add(new TabbarEntity(CXHHomeActivity.class));
		bottomMenuData.add(new TabbarEntity(CXHCatgDetailActivity.class));
		bottomMenuData.add(new TabbarEntity(CXHHomeShopCarListActivity.class));
		bottomMenuData.add(new TabbarEntity(NewCXHCenterActivity.class));
	}

	public static synchronized TabbarData getInstance() {
		if (instance == null) {
			instance = new TabbarData();
		}
		return instance;
	}

	public List<TabbarEntity> getBottomMenuData() {
		return bottomMenuData;
	}
}
