package com.valnofen.change.tabbar;

/**
 * One tab of the bottom bar: the activity the tab shows.
 */
public class TabbarEntity {

	private Class<?> activityClass;

	public TabbarEntity(Class<?> activityClass) {
		this.activityClass = activityClass;
	}

	public Class<?> getActivityClass() {
		return activityClass;
	}
}
