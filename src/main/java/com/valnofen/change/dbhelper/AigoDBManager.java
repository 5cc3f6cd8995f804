/*
 * Stores and reads small app records in a local SQLite database: a system-config table, a tCity
 * table, a per-user QR code path table, and two search-history tables keyed by search text plus an
 * aigo_id. The constructor builds a DBHelper, whose parent class picks the storage place and
 * creates the tables when the config table is missing. Every data method fetches the helper's
 * shared connection, runs its statement or query, then closes that connection; the next call
 * reopens it through the helper, so no connection stays open between calls. The add methods first
 * delete or count matching rows, so through these methods each username or search pair is stored
 * once.
 */
package com.valnofen.change.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valnofen.change.util.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AigoDBManager {

	private static final String STYLETITLE = "styletitle";
	private static final String STYLEVALUE = "stylevalue";
	private static final String ID = "id";
	private static final String STYLEKEY = "stylekey";
	private static final String ORDER = "orders";
	// 所有字段

	private final String[] COLUMN_NAMES = new String[] {ID,STYLEKEY, STYLEVALUE,
			STYLETITLE, ORDER };

	// 表名称
	public static final String TABLE_NAME = "medp_mainapp_systemconfig";
	/**
	 * Built once in init; every method reaches the database through its synchronized getters,
	 * which hand out one cached SQLiteDatabase.
	 */
	private DBHelper mHelper;

	public AigoDBManager(Context context) {
		init(context);
	}

	private void init(Context context) {
		// Project name, database name and version all come from AppContext; the version is turned
		// into an int with Integer.valueOf, and raising it is what leads the platform helper to
		// call onUpgradeDB.
		mHelper = new DBHelper(context, AppContext.getProjectName(context),
				AppContext.getDatabaseName(context), TABLE_NAME, Integer.valueOf(AppContext
						.getDatabaseVersion(context)));
	}

	/**
	 * Supplies the schema: the parent constructor calls onCreateDB when TABLE_NAME is absent, and
	 * both parent open helpers forward their create and upgrade callbacks to these two hooks.
	 */
	public class DBHelper extends SqliteDBManager {

		public DBHelper(Context context, String projectName,
				String databaseName, String table_name, int sqliteVersion) {
			super(context, projectName, databaseName, table_name, sqliteVersion);

		}

		@Override
		public void onCreateDB(SQLiteDatabase db) {
			Log.e("", "创建数据库");

			// Every statement says "if not exists", so this can run again on a database that
			// already holds some of these tables, as happens when the parent constructor calls it
			// because only the config table was missing.
			String sql_create_systemconfig = "create table if not exists "
					+ TABLE_NAME
					+ " (id  interger primary key,stylekey varchar,stylevalue interger,styletitle varchar,orders interger)";
			db.execSQL(sql_create_systemconfig);

			String sql_create_tCity = "create table if not exists tCity"
					+ " (iCityId  interger primary key, sBelongCode interger,sName varchar,sCode interger)";
			db.execSQL(sql_create_tCity);

			String sql_create_qrcode = "create table if not exists qrcode"
					+ " (username varchar,qrcoderpath varchar)";
			db.execSQL(sql_create_qrcode);

			String sql_create_searchinfo = "create table if not exists searchinfo"
					+ " (keyId integer primary key, searchkey varchar, aigo_id varchar)";
			db.execSQL(sql_create_searchinfo);

			String sql_create_searchinfo2 = "create table if not exists searchinfo2"
					+ " (keyId  integer primary key, searchkey varchar, aigo_id varchar)";
			db.execSQL(sql_create_searchinfo2);

		}

		@Override
		public void onUpgradeDB(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			Log.e("", "删除数据库");
			// Only the two search-history tables are dropped and rebuilt, so an upgrade wipes all
			// saved searches while config, tCity and qrcode rows stay as they were.
			String sql_del_searchinfo = "drop table if  exists "+ "searchinfo ";
			db.execSQL(sql_del_searchinfo);

			String sql_del_searchinfo2 = "drop table if  exists "+ "searchinfo2 ";
			db.execSQL(sql_del_searchinfo2);
			Log.e("", "重新建数据库");
			String sql_create_searchinfo = "create table if not exists searchinfo"
					+ " (keyId integer primary key, searchkey varchar, aigo_id varchar)";
			db.execSQL(sql_create_searchinfo);

			String sql_create_searchinfo2 = "create table if not exists searchinfo2"
					+ " (keyId  integer primary key, searchkey varchar, aigo_id varchar)";
			db.execSQL(sql_create_searchinfo2);

		}
	}

	/**
	 * 根据Id删除
	 * 
	 * @param id
	 * @return
	 */
	public long deleteRecordById(int id) {
		SQLiteDatabase myDatabase = mHelper.getMyWritableSqliteDataBase();
		// Returns the number of rows removed, 0 when no row has that id.
		long isSuccess = myDatabase.delete(TABLE_NAME, ID
				+ "=?", new String[] { String.valueOf(id) });
		myDatabase.close();
		return isSuccess;
	}
/**
 * Deletes every config row whose stylekey contains MO anywhere; SQLite LIKE ignores ASCII case by
 * default, so keys such as MOBILE and demo both match.
 */
public long cleartable() {
	SQLiteDatabase myDatabase = mHelper.getMyWritableSqliteDataBase();
	long isSuccess = myDatabase.delete("medp_mainapp_systemconfig",
			"stylekey like '%MO%'" , new String[] {});
	myDatabase.close();
	return isSuccess;
}
	public String GetUserCode(String username) {
		SQLiteDatabase myDatabase = mHelper.getMyReadableSqliteDataBase();
		// String.valueOf turns a null username into the text "null", which is then matched
		// literally.
		Cursor cursor = myDatabase.rawQuery("select * from qrcode where username =?",
				new String[] { String.valueOf(username) });
		String QrCode_Path = "";
		// Column 1 is qrcoderpath by the table's column order; if several rows share the username
		// the last one read wins, and an empty string is returned when none match.
		while (cursor.moveToNext()) {
			QrCode_Path = cursor.getString(1);

		}

		cursor.close();
		myDatabase.close();
		return QrCode_Path;

	}

	public long AddQrCode(String username,String codepath) {
		// Deleting first keeps one row per username; deleteQrCode closes the shared connection, so
		// the next line reopens it. The result is the new row id, or -1 if insert fails.
		deleteQrCode(username);
		SQLiteDatabase myDatabase = mHelper.getMyWritableSqliteDataBase();
		ContentValues cValues = new ContentValues();
		cValues.put("username", username);
		cValues.put("qrcoderpath", codepath);
		long isSuccess = myDatabase.insert("qrcode", null, cValues);
				myDatabase.close();
		return isSuccess;
	}


	/**
	 * 添加搜索记录（已存在时不添加）
	 *
	 * @param
	 * @return
	 */
	public long AddSearchInfo(String key,String aigo_id) {
		long isSuccess=0;
		// A count above 0 means the pair is already stored, so nothing is written and 0 is
		// returned; otherwise the result is the new keyId from insert, or -1 on failure. Example:
		// key shoes with aigo_id 7 saved once gives count 1 and returns 0.
		int num = IsHadCode( key,  aigo_id);
		if (num <= 0) {
			SQLiteDatabase myDatabase = mHelper.getMyWritableSqliteDataBase();
			ContentValues cValues = new ContentValues();
			cValues.put("searchkey", key);
			cValues.put("aigo_id", aigo_id);
			isSuccess = myDatabase.insert("searchinfo", null, cValues);
			myDatabase.close();
		}

		return isSuccess;

	}


	/**
	 * 添加搜索记录到searchinfo2（已存在时不添加）
	 *
	 * @param
	 * @return
	 */
	public long AddSearchChinaInfo(String key,String aigo_id) {
		// Same flow as AddSearchInfo but checks and writes searchinfo2, so the two histories never
		// share entries.
		long isSuccess=0;
		int num = IsHadCode2( key,  aigo_id);
		if (num <= 0) {
			SQLiteDatabase myDatabase = mHelper.getMyWritableSqliteDataBase();
			ContentValues cValues = new ContentValues();
			cValues.put("searchkey", key);
			cValues.put("aigo_id", aigo_id);
			isSuccess = myDatabase.insert("searchinfo2", null, cValues);
			myDatabase.close();
		}

		return isSuccess;

	}
	/**
	 * A null where clause removes every row of searchinfo, for all aigo_id values at once.
	 */
	public long ClearSerch() {

		SQLiteDatabase myDatabase = mHelper.getMyWritableSqliteDataBase();
		long isSuccess = myDatabase.delete("searchinfo", null
				, null);
		myDatabase.close();
		return isSuccess;
	}
	/**
	 * Same as ClearSerch, applied to searchinfo2.
	 */
	public long ClearChinaSerch() {

		SQLiteDatabase myDatabase = mHelper.getMyWritableSqliteDataBase();
		long isSuccess = myDatabase.delete("searchinfo2", null
				, null);
		myDatabase.close();
		return isSuccess;
	}

	/**
	 * Counts rows matching both key and aigo_id exactly; count(*) always yields one row, so the
	 * loop reads it once and gives 0 when nothing matches. rawQuery rejects null bind values, so
	 * neither argument may be null.
	 */
	public int IsHadCode(String key,String aigo_id) {

		SQLiteDatabase myDatabase = mHelper.getMyReadableSqliteDataBase();
		Cursor cursor = myDatabase.rawQuery("select count(*) from searchinfo where searchkey=? and aigo_id=?", new String[] {key,aigo_id});
		int result = 0;
		while (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		myDatabase.close();
		return result;
	}

	/**
	 * Same count against searchinfo2; AddSearchChinaInfo relies on it to skip duplicates.
	 */
	public int IsHadCode2(String key,String aigo_id) {

		SQLiteDatabase myDatabase = mHelper.getMyReadableSqliteDataBase();
		Cursor cursor = myDatabase.rawQuery("select count(*) from searchinfo2 where searchkey=? and aigo_id=?", new String[] {key,aigo_id});
		int result = 0;
		while (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		myDatabase.close();
		return result;
	}



	public ArrayList<Map> GetSearchKeyList(String aigo_id) {
		SQLiteDatabase myDatabase = mHelper.getMyReadableSqliteDataBase();
		// keyId is filled by SQLite on insert, normally one above the largest existing value, so
		// descending order puts the newest searches first.
		Cursor cursor = myDatabase.rawQuery("select * from searchinfo where aigo_id=? order by keyId desc", new String[] {aigo_id});
		ArrayList<Map> list_key=new ArrayList<Map>();
		while (cursor.moveToNext()) {
			// Column 1 is searchkey by the table's column order; each map holds it under
			// item_title, and an aigo_id with no rows yields an empty list.
			String key=cursor.getString(1);
			Map<String, String> map = new HashMap<String, String>();
			map.put("item_title", key);
			list_key.add(map);

		}
		cursor.close();
		myDatabase.close();
		return list_key;
	}

	/**
	 * Same as GetSearchKeyList but reads searchinfo2.
	 */
	public ArrayList<Map> GetSearchChinaKeyList(String aigo_id) {
		SQLiteDatabase myDatabase = mHelper.getMyReadableSqliteDataBase();
		Cursor cursor = myDatabase.rawQuery("select * from searchinfo2 where aigo_id=? order by keyId desc", new String[] {aigo_id});
		ArrayList<Map> list_key=new ArrayList<Map>();
		while (cursor.moveToNext()) {
			String key=cursor.getString(1);
			Map<String, String> map = new HashMap<String, String>();
			map.put("item_title", key);
			list_key.add(map);

		}
		cursor.close();
		myDatabase.close();
		return list_key;
	}


	/**
	 * Removes the matching search pair and returns how many rows went, 0 if it was absent.
	 */
	public long deleteRecordByInfo(String key,String aigo_id) {
		SQLiteDatabase myDatabase = mHelper.getMyWritableSqliteDataBase();
		long isSuccess = myDatabase.delete("searchinfo", "searchkey = ? and aigo_id = ?", new String[] {key,aigo_id});
		myDatabase.close();
		return isSuccess;
	}

	/**
	 * Same as deleteRecordByInfo, applied to searchinfo2.
	 */
	public long deleteRecordByInfo2(String key,String aigo_id) {
		SQLiteDatabase myDatabase = mHelper.getMyWritableSqliteDataBase();
		long isSuccess = myDatabase.delete("searchinfo2", "searchkey = ? and aigo_id = ?", new String[] {key,aigo_id});
		myDatabase.close();
		return isSuccess;
	}

	public void deleteQrCode(String username) {

		SQLiteDatabase myDatabase = mHelper.getMyWritableSqliteDataBase();
		String deleteinfo = "delete from qrcode where username=?";
		// Runs through execSQL, so unlike the other deletes it returns no row count; a null
		// username becomes the text "null" here too.
		myDatabase.execSQL(deleteinfo, new Object[] { String.valueOf(username) });
		myDatabase.close();
	}
}
