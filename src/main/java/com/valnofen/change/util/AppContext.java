package com.valnofen.change.util;

import android.content.Context;

/** Names of the app's folder and local database on the SD card. */
public class AppContext {

	public static String getProjectName(Context context) {
		return "AigoAlliance";
	}

	public static String getDatabaseName(Context context) {
		return "aigo.db";
	}

	public static String getDatabaseVersion(Context context) {
		return "1";
	}
}
