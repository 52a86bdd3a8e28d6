/*
 * Keeps string content keyed by id in one SQLite table per model name, each named "RD_" plus that
 * name with columns id and content. The constructor opens the writable database at once, so on
 * first install onCreate builds one table per name from RDAppManager, and a version change makes
 * onUpgrade drop and rebuild them, losing stored rows. Writes and deletes go through the shared
 * database field, while reads open their own handle. Every public method catches and logs its
 * exceptions instead of throwing, and a read that hits an SQLiteException creates the missing
 * table so that later calls can succeed.
 */
package com.dralevan.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;

import java.util.ArrayList;

public class RDDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "rd_lonoti";
	private static final int DATABASE_VERSION = 1;
	private SQLiteDatabase database;

	private static final String TAG = "DB_HELPER";
	private static final String KEY_ID = "id";
	private static final String KEY_CONTENT = "content";

	// Constructor
	public RDDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening the database here runs onCreate or onUpgrade before the constructor returns, so
		// the tables exist before any item call.
		database = this.getWritableDatabase();
		Logger.debug(TAG, "Creating DBB" + database);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			Logger.debug(TAG, "onCreate");
			// The field is still unset while getWritableDatabase is running, and createTable uses
			// the field, so it must be pointed at the handle being created here.
			database = db;
			String[] modelNames = RDAppManager.getInstance().getModelNames();
			// A null list of model names leaves the database with no tables; reads then create
			// them one at a time on demand.
			for (int i = 0; modelNames != null && i < modelNames.length; i++) {
				String mName = modelNames[i];
				Logger.debug(TAG, "creating table : " + mName);
				createTable(mName);
			}
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
	}

	// Updating Tables
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			String[] modelNames = RDAppManager.getInstance().getModelNames();
			for (int i = 0; modelNames != null && i < modelNames.length; i++) {
				String mName = modelNames[i];
				// Every table is dropped before onCreate rebuilds it, so an upgrade discards all
				// stored items.
				db.execSQL("DROP TABLE IF EXISTS " + getTableName(mName));
			}
			onCreate(db);
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
	}

	private void createTable(String modelName) {
		try {
			String createStatement = getCreateTableString(modelName);
			database.execSQL(createStatement);
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
	}

	private String getCreateTableString(String modelName) {
		// For model "news" this gives "CREATE TABLE RD_NEWS(id INTEGER PRIMARY KEY,content
		// VARCHAR)". SQLite ignores ASCII case in table names, so queries that use "RD_news" still
		// reach this table.
		String createTable = "CREATE TABLE " + getTableName(modelName.toUpperCase()) + "(";
		String column1 = KEY_ID + " INTEGER PRIMARY KEY,";
		String column2 = KEY_CONTENT + " VARCHAR)";
		return createTable + column1 + column2;
	}

	private String getTableName(String modelName) {
		return "RD_" + modelName;
	}

	public void addUpdateitem(String itemId, String modelName, String value) {
		try {
			if (value == null) {
				throw new IllegalArgumentException("value is null");
			}
			// INSERT OR REPLACE overwrites the row that has the same id, so a single call covers
			// both adding and updating. A null value is rejected above, and that failure is only
			// logged at debug level.
			String sql = "INSERT OR REPLACE INTO " + getTableName(modelName) + " ("
					+ KEY_ID + ", " + KEY_CONTENT
					+ ") VALUES (?, ?);";
			database.execSQL(sql, new Object[] { itemId, value });
		} catch (Exception e) {
			Logger.debug(TAG, "creating table : " + e.getMessage());
		}
	}

	public void deleteItem(String itemId, String modelName) {
		try {
			String tableName = getTableName(modelName);
			String deleteQuery = "DELETE FROM " + tableName + " where " + KEY_ID + "=?";
			database.execSQL(deleteQuery, new Object[] { itemId });
		} catch (Exception e) {
			Logger.debug(TAG, "creating table : " + e.getMessage());
		}
	}

	public void deleteAllItems(String modelName) {
		try {
			String tableName = getTableName(modelName);
			String deleteQuery = "DELETE FROM " + tableName;
			database.execSQL(deleteQuery);
		} catch (Exception e) {
			Logger.debug(TAG, "creating table : " + e.getMessage());
		}
	}

	public String getItem(String itemId, String modelName) {
		String val = null;
		try {
			SQLiteDatabase database = this.getWritableDatabase();

			String selectQuery = "SELECT  * FROM " + getTableName(modelName) + " where " + KEY_ID + " = ?";

			Cursor cursor = database.rawQuery(selectQuery, new String[] { itemId });

			// SELECT * returns id and then content, so index 1 is the content. Because id is the
			// primary key there is at most one row, and when there is none the result stays null.
			if (cursor.moveToFirst()) {
				do {
					val = cursor.getString(1);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (SQLiteException e) {
			Logger.error(TAG, "Exception in getItem: " + e);
			// A missing table is created here and the call returns null, so the next call for this
			// model finds an empty table.
			createTable(modelName);
		} catch (Exception e) {
			Logger.error(TAG, "Exception in getItem: " + e);
		}

		return val;
	}

	public ArrayList<String> getAllItem(String modelName) {
		ArrayList<String> jsonValues = new ArrayList<String>();
		try {
			SQLiteDatabase database = this.getWritableDatabase();

			String selectQuery = "SELECT  * FROM " + getTableName(modelName);

			Cursor cursor = database.rawQuery(selectQuery, null);

			if (cursor.moveToFirst()) {
				do {
					jsonValues.add(cursor.getString(1));
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (SQLiteException e) {
			Logger.error(TAG, "Exception in getAllItem: " + e);
			createTable(modelName);
		} catch (Exception e) {
			Logger.error(TAG, "Exception in getAllItem: " + e);
		}
		// The list is empty when the table has no rows or the query failed.
		return jsonValues;
	}

}
