/*
 * Stores user and session values in one private SharedPreferences file. setUserInfoForm writes any
 * key with a String, Integer or Boolean value and commits it at once. Each getter opens the same
 * file and reads one key, returning "" or false when the key is absent. clearData empties the
 * whole file. The only shared state is the static editor from the last write; callers share the
 * key constants, such as REFRESH_MY set by the payment screen.
 */
package com.valnofen.change.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息存储对象
 *
 * @Description:通过SharedPreferences来存储系统数据
 */
public class UserInfoContext {
	/**
	 * Every read and write opens this file name; changing it makes values already stored
	 * unreachable.
	 */
	public static final String FILE_NAME = "UserInfo";
	public static final String USER_ID = "userId";
	/**
	 * Holds the editor from the most recent setUserInfoForm call.
	 */
	private static SharedPreferences.Editor editor;
	public static final String REFRESH_HOME = "refresh_home";
	/**
	 * The stored key is the string value, not the constant name, so editing the string would
	 * orphan flags already saved.
	 */
	public static final String REFRESH_MEDIA = "refresh_meida";
	public static final String REFRESH_MY = "refresh_my";

	/**
	 * Keys below are the strings saved on disk; each has one getter of the matching type.
	 */
	public static final String AIGO_ID = "aigo_id";
	public static final String ACCOUNT = "account";
	public static final String SESSION_ID = "session_id";
	public static final String AID = "aid";
	public static final String PASSWORD = "password";
	public static final String ISREMEMBERPSW = "IsRememberPsw";
    /**爱购支付的id*/
	public static final String PARTNER_ID = "partner_id";

	/**
	 * The constant name and the stored string differ in spelling; the stored string is what must
	 * stay stable.
	 */
	public static final String EXCHAGE_SEARCH_LIST = "exchange_search_list";
	public static final String BRAND_SEARCH_LIST = "brand_search_list";
	// =============用户信息
	public static final String MOBILE = "mobile";

	public static final String SELECT_NAME = "select_name";
	public static final String USER_NAME = "user_name";
	public static final String ICON = "icon";
	/**
	 * Coordinates are stored and returned as strings, not numbers.
	 */
	public static final String LAT = "lat";
	public static final String LOG = "log";

	public static final String SELLER_DEALER_ID = "seller_dealer_id";

	/**
	 * 设置用户信息永久存储(支持String、Integer、Boolean)
	 *
     */
	public static void setUserInfoForm(Context mContext, String Key, Object Value) {
		// MODE_PRIVATE keeps the file readable only by this app.
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// A fresh editor replaces the static one on every call.
		editor = sp.edit();

		// Any other type, including null, puts nothing, yet the commit below still runs, so the
		// key keeps its old value.
		if (Value instanceof String)
			editor.putString(Key, (String) Value);
		else if (Value instanceof Integer)
			editor.putInt(Key, (Integer) Value);
		else if (Value instanceof Boolean)
			editor.putBoolean(Key, (Boolean) Value);

		// commit writes synchronously on the calling thread before returning.
		editor.commit();
	}

	/*************
	 * 用户信息的存取
	 *************/




	/**
	 * 获取兑换搜索列表
	 */
	public static String getexchange_search_list(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// Returns "" when the key is absent, so a missing value looks the same as a stored empty
		// string.
		return sp.getString(EXCHAGE_SEARCH_LIST, "");
	}

	/**
	 * 获取品牌搜索列表
	 */
	public static String getbrand_search_list(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(BRAND_SEARCH_LIST, "");
	}

	/**
	 * 获取用户的手机号
	 */
	public static String getMobile(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(MOBILE, "");
	}
    /**
     * @title 获取用户的partner_id
     * @param mContext 上下文
     * @return 用户partner_id
     */
	public static String getPartner_id(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(PARTNER_ID, "");
	}
	
	
	/**
	 * 获取select_name
	 */
	public static String getSelect_name(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(SELECT_NAME, "");
	}
	
	/**
	 * 获取用户的aid
	 */
	public static String getAid(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(AID, "");
	}

	/**
     * @title 获取用户的session_id
     * @param mContext 上下文
     * @return 用户session_id
     */
	public static String getSession_ID(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(SESSION_ID, "");
	}

	/**
     * @title 获取用户的爱购ID
     * @param mContext 上下文
     * @return 用户爱购ID
     */
	public static String getAigo_ID(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(AIGO_ID, "");
	}

	/**
     * @title 获取用户的userID
     * @param mContext 上下文
     * @return 用户userID
     */
	public static String getUser_ID(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(USER_ID, "");
	}


	/**
	 * 获取用户名
	 */
	public static String GetUser_NAME(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(USER_NAME, "");
	}

	public static String GetIcon(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(ICON, "");
	}

	public static String GetLAT(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(LAT, "");
	}

	public static String GetLOG(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(LOG, "");
	}

	public static boolean GetIsRememberPsw(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// Returns false until a Boolean has been saved under this key.
		return (sp.getBoolean(ISREMEMBERPSW, false));

	}

	/**
     * @title 获取用户的账号
     * @param mContext 上下文
     * @return 用户账号
     */
	public static String getAccount(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(ACCOUNT, "");
	}

	/**
     * @title 获取用户的密码
     * @param mContext 上下文
     * @return 用户密码
     */
	public static String getPassword(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(PASSWORD, "");
	}

	public static boolean isRefreshHome(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// Returns false when unset; the payment callback stores true under REFRESH_MY.
		return sp.getBoolean(REFRESH_HOME, false);
	}

	public static boolean isRefreshMedia(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getBoolean(REFRESH_MEDIA, false);

	}

	public static boolean isRefreshMy(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getBoolean(REFRESH_MY, false);

	}
	
	public static String GetSeller_Dealer_ID(Context mContext){
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(SELLER_DEALER_ID, "");
	}
	

	/**
	 * 清除用户信息
	 */
	public static void clearData(Context mContext) {
		// Removes every key in the file, including the refresh flags and search lists.
		mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}

}
