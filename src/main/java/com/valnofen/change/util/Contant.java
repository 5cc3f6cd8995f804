package com.valnofen.change.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide constants: the server address, and the screens of the current buying flow that
 * registered themselves before finishing.
 */
public class Contant {

	/** The mall server, ending in "/". */
	public static String SERVER_URL = "http://127.0.0.1:8080/";

	private static List<Activity> activityList = new ArrayList<Activity>();

	/** The main screen starts with an empty list of tracked screens. */
	public static void createContext() {
		activityList = new ArrayList<Activity>();
	}

	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
