package com.valnofen.change.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * JSON and text helpers used by every screen. getMap/getList turn the server's JSON into raw
 * mutable Maps whose scalar values are Strings and whose nested objects/arrays stay JSON text.
 */
public class CkxTrans {

	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	private static final Pattern BLANK = Pattern.compile("\\s*|\t|\r|\n");
	private static final Pattern SCRIPT = Pattern.compile(
			"[<>\"'%;()&+\\\\/]|script|javascript|eval", Pattern.CASE_INSENSITIVE);

	/** True for null, "" and the text "null". */
	public static boolean isNull(String str) {
		return str == null || "".equals(str) || "null".equals(str);
	}

	/** A JSON object text as a mutable Map; bad or empty text gives an empty map. */
	public static Map getMap(String json) {
		Map map = new LinkedHashMap();
		if (isNull(json)) {
			return map;
		}
		try {
			Object value = new JSONTokener(json.trim()).nextValue();
			if (value instanceof JSONObject) {
				fillMap(map, (JSONObject) value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/** A JSON array text as a mutable List of Maps; never null. */
	public static List<Map> getList(String json) {
		List<Map> list = new ArrayList<Map>();
		if (isNull(json)) {
			return list;
		}
		try {
			Object value = new JSONTokener(json.trim()).nextValue();
			if (value instanceof JSONArray) {
				JSONArray array = (JSONArray) value;
				for (int i = 0; i < array.length(); i++) {
					Object item = array.opt(i);
					if (item instanceof JSONObject) {
						Map map = new LinkedHashMap();
						fillMap(map, (JSONObject) item);
						list.add(map);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private static void fillMap(Map map, JSONObject object) {
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Nested objects/arrays print as JSON text, scalars (and JSON null) as their text.
			map.put(key, String.valueOf(object.opt(key)));
		}
	}

	/** A Map as JSON text; String values holding object/array JSON are written as nested JSON. */
	public static String MapToJsonStr(Map map) {
		return toJsonObject(map).toString();
	}

	private static JSONObject toJsonObject(Map map) {
		JSONObject object = new JSONObject();
		if (map == null) {
			return object;
		}
		try {
			for (Object entry : map.entrySet()) {
				Map.Entry e = (Map.Entry) entry;
				object.put(String.valueOf(e.getKey()), toJsonValue(e.getValue()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	private static Object toJsonValue(Object value) {
		if (value == null) {
			return JSONObject.NULL;
		}
		if (value instanceof Map) {
			return toJsonObject((Map) value);
		}
		if (value instanceof List) {
			JSONArray array = new JSONArray();
			for (Object item : (List) value) {
				array.put(toJsonValue(item));
			}
			return array;
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			if (text.startsWith("{") || text.startsWith("[")) {
				try {
					Object nested = new JSONTokener(text).nextValue();
					if (nested instanceof JSONObject || nested instanceof JSONArray) {
						return nested;
					}
				} catch (Exception e) {
					// not JSON: kept as plain text
				}
			}
			return value;
		}
		if (value instanceof Number || value instanceof Boolean) {
			return value;
		}
		return String.valueOf(value);
	}

	/** A money/points amount with two decimals, e.g. 12.5 -> "12.50". */
	public static String dtostr(double d) {
		return new DecimalFormat("0.00").format(d);
	}

	/** "#rrggbb" as a colour int. */
	public static int parseToColor(String color) {
		return Color.parseColor(color);
	}

	/** Removes spaces, tabs and line breaks; null gives "". */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			dest = BLANK.matcher(str).replaceAll("");
		}
		return dest;
	}

	/** The server answered fail/systemError: tells the user. */
	public static void systemErr(Context context) {
		new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("系统错误，请稍后再试").setPositiveButton("确定", null)
				.show();
	}

	/** The app's versionName. */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** An 11-digit mobile number starting with 1. */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	/** True when the text holds characters or words used to inject script or markup. */
	public static boolean hasCrossScriptRisk(String str) {
		return str != null && SCRIPT.matcher(str).find();
	}
}
