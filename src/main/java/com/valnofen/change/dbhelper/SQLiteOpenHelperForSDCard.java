/*
 * Opens one SQLite database file in a folder on external storage and runs the subclass's onCreate
 * or onUpgrade when its stored version is below the one given to the constructor.
 * getWritableDatabase creates the folder, opens or creates the file, upgrades it inside a
 * transaction and caches the result. getReadableDatabase returns that same cached database. Both
 * methods are synchronized on the helper, so concurrent callers share one database.
 */
package com.valnofen.change.dbhelper;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

/**
 * Like SQLiteOpenHelper, but keeps the database file on the SD card in
 * <external storage>/<projectName>/<name>.
 */
public abstract class SQLiteOpenHelperForSDCard {

	private final String mProjectName;
	private final String mName;
	private final SQLiteDatabase.CursorFactory mFactory;
	private final int mNewVersion;

	/**
	 * Cached by getWritableDatabase and returned again while it stays open.
	 */
	private SQLiteDatabase mDatabase = null;

	public SQLiteOpenHelperForSDCard(String projectName, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		mProjectName = projectName;
		mName = name;
		mFactory = factory;
		mNewVersion = version;
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		// A cached database is reused only while it is open and writable; a closed or read-only
		// one leads to a fresh open below.
		if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
			return mDatabase;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), mProjectName);
		// The mkdirs result is not checked; if the folder still does not exist, the open below
		// throws.
		dir.mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				new File(dir, mName).getPath(), mFactory);
		int version = db.getVersion();
		// A new file has version 0: it gets onCreate; an older stored version gets onUpgrade.
		if (version < mNewVersion) {
			// onCreate or onUpgrade and the new version number are committed together. If a
			// callback throws, all of it rolls back, the stored version stays as it was, and the
			// next call tries again. A stored version at or above mNewVersion gets no callback.
			db.beginTransaction();
			try {
				if (version == 0) {
					onCreate(db);
				} else {
					onUpgrade(db, version, mNewVersion);
				}
				db.setVersion(mNewVersion);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		mDatabase = db;
		return db;
	}

	/** The same open database as getWritableDatabase. */
	public synchronized SQLiteDatabase getReadableDatabase() {
		// Any open cached database is returned here, even one that is read-only.
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		}
		return getWritableDatabase();
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
