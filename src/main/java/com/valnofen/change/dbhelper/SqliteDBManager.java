/*
 * Abstract base that owns one SQLite connection and decides, once per instance, whether the
 * database lives behind an external-storage helper or the platform's app-private helper.
 * Subclasses supply the schema through onCreateDB and onUpgradeDB, and both inner helpers forward
 * their callbacks to those hooks. The constructor probes for the subclass's main table and runs
 * onCreateDB itself when it is missing. Callers then get the cached connection through two
 * synchronized getters, which reopen it through the chosen helper whenever someone has closed it.
 */
package com.valnofen.change.dbhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

/**
 *
 * 管理不同来源的Sqlite。如SdCard中的Sqlite和手机里的Sqlite。
 *
 */
public abstract class SqliteDBManager {

	/**
	 * The single connection shared by both getters; closing it anywhere makes the next getter call
	 * open a fresh one.
	 */
	private SQLiteDatabase mDatabase;
	private MySqliteOpenHelperForSdCard mySqliteOpenHelperForSdCard = null;
	private MySqliteOpenHelper mySqliteOpenHelper = null;
	/**
	 * Evaluated as the object is built, before the constructor body runs, so the storage choice
	 * stays fixed for this instance even if the card is later removed.
	 */
	private boolean isSDCardExist = checkSDcardExist();

	public SqliteDBManager(Context context, String projectName,
			String databaseName, String table_name, int sqliteVersion) {
		// Only the helper for the chosen storage is created and the other stays null, so every
		// later access must branch on isSDCardExist the same way.
		if (isSDCardExist) {
			mySqliteOpenHelperForSdCard = new MySqliteOpenHelperForSdCard(
					projectName, databaseName, null, sqliteVersion);
		} else {
			mySqliteOpenHelper = new MySqliteOpenHelper(context, databaseName,
					null, sqliteVersion);
		}
		// tableIsExist opens and then closes the connection; when the table is absent or the check
		// fails, a writable connection is opened and the schema hook runs directly, so subclass
		// create statements must tolerate tables that already exist.
		if (!tableIsExist(table_name)) {
			if (isSDCardExist) {
				mDatabase = mySqliteOpenHelperForSdCard.getWritableDatabase();
			} else {
				mDatabase = mySqliteOpenHelper.getWritableDatabase();
			}
			onCreateDB(mDatabase);
		}
	}

	/**
	 * Only MEDIA_MOUNTED counts as present; a read-only mount or any other state selects internal
	 * storage.
	 */
	private Boolean checkSDcardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Internal-storage helper; SQLiteOpenHelper calls onCreate when the database file is new and
	 * onUpgrade when the stored version is lower than the one given, and both go to the subclass
	 * hooks.
	 */
	private class MySqliteOpenHelper extends SQLiteOpenHelper {
		public MySqliteOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			onCreateDB(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			onUpgradeDB(db, oldVersion, newVersion);
		}
	}

	/**
	 * 用来获取同步的Writable的数据库
	 *
	 * @return
	 */
	public synchronized SQLiteDatabase getMyWritableSqliteDataBase() {
		// Reuses the cached connection only when it is open and writable, so a read-only one left
		// by the readable getter gets replaced.
		if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
			return mDatabase;
		}
		if (isSDCardExist) {
			mDatabase = mySqliteOpenHelperForSdCard.getWritableDatabase();
		} else {
			mDatabase = mySqliteOpenHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	/**
	 * 用来获取同步的Readable的数据库
	 *
	 * @return
	 */
	public synchronized SQLiteDatabase getMyReadableSqliteDataBase() {
		// Any open connection is accepted here, including a writable one, since it can also serve
		// reads.
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		}
		if (isSDCardExist) {
			mDatabase = mySqliteOpenHelperForSdCard.getReadableDatabase();
		} else {
			mDatabase = mySqliteOpenHelper.getReadableDatabase();
		}
		return mDatabase;
	}

	/**
	 *
	 * 检查表是否存在
	 *
	 * @return
	 */
	public  boolean tableIsExist(String tableName) {
		boolean result = false;
		// A null name reports false without touching the database, which in the constructor forces
		// onCreateDB to run.
		if (tableName == null) {
			return false;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getMyReadableSqliteDataBase();
			String sql = "select count(*) as c from Sqlite_master where type ='table' and name =? ";
			// The name is trimmed before binding, so surrounding spaces do not cause a miss.
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();
			// Closing here also closes the shared mDatabase, leaving the getters to reopen it on
			// the next call.
			db.close();
		} catch (Exception e) {
			// Any failure is printed and leaves result false, so the constructor treats the table
			// as missing.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * External-storage counterpart; projectName goes to SQLiteOpenHelperForSDCard along with the
	 * file name, and its callbacks reach the same hooks.
	 */
	private class MySqliteOpenHelperForSdCard extends SQLiteOpenHelperForSDCard {

		public MySqliteOpenHelperForSdCard(String projectName, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(projectName, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			onCreateDB(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onUpgradeDB(db, oldVersion, newVersion);
		}
	}

	/**
	 *
	 * 创建数据库时调用。
	 *
	 * @param db
	 */
	public abstract void onCreateDB(SQLiteDatabase db);

	/**
	 *
	 * 数据库升级时才会用到。
	 *
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	public abstract void onUpgradeDB(SQLiteDatabase db, int oldVersion,
			int newVersion);

	private String initSqlCreateStatement(String tableName, Object primaryKey,
			String[] columnNames) {
		StringBuilder result = new StringBuilder();
		result.append("create table if not exists ").append(tableName)
				.append("(").append(primaryKey).append(" interger primary key");
		for (int i = 0; i < columnNames.length; i++) {
			if (!columnNames[i].equals(primaryKey)) {
				result.append(",").append(columnNames[i]).append(" varchar");
				if (i == columnNames.length - 1) {
					result.append(")");
				}
			}
		}
		return result.toString();
	}

	private void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 3) {
			updateDatabaseToVersion3(db);
		}
		switch (oldVersion) {
		case 1:
			if (newVersion > 1) {
				db.beginTransaction();
				try {
					upgradeDatabaseToVersion2(db);
					db.setTransactionSuccessful();
				} catch (Throwable ex) {
					Log.v(getClass().toString(), ex.getMessage(), ex);
				} finally {
					db.endTransaction();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 数据库升级时，的新增操作
	 * 
	 * @param db
	 */
	private void upgradeDatabaseToVersion2(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE privatemessage ADD COLUMN isnew varchar");
	}

	/**
	 * 数据库升级时，删除旧表
	 * @param db
	 */
	private void updateDatabaseToVersion3(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS privatemessage");
	}
}
