/*
 * A content provider that picks a table from the URI's authority and runs each request against one
 * SQLite database opened through DatabaseHelper. The helper creates all three tables from their
 * column enums the first time the database is created. Queries use the readable database and
 * writes use the writable one. Selection, arguments and sort order are passed straight to
 * SQLiteDatabase.
 */
package com.obnora.mqueue.mobile.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.obnora.mqueue.mobile.db.DatabaseColumn;

/**
 * 本地缓存：RestaurantContract、TableContract 和 ImageContract 的三个 authority 共用这一个
 * SQLite 数据库，表由各自的 Columns 枚举建立。
 */
public class CacheProvider extends ContentProvider {

	private static final String DB_NAME = "mqueue.db";
	/**
	 * The database is created at this version; raising the number makes SQLiteOpenHelper call
	 * onUpgrade on an existing database.
	 */
	private static final int DB_VERSION = 1;

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// The helper opens the database only on the first getReadableDatabase or
		// getWritableDatabase call.
		helper = new DatabaseHelper(getContext());
		return true;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db, RestaurantContract.DB_TABLE,
					RestaurantContract.RestaurantColumns.values());
			createTable(db, TableContract.DB_TABLE,
					TableContract.TableColumns.values());
			createTable(db, ImageContract.DB_TABLE,
					ImageContract.ImageColumns.values());
		}

		private void createTable(SQLiteDatabase db, String table,
				DatabaseColumn[] columns) {
			// Builds, for example, "CREATE TABLE t (a TEXT, b INTEGER)" from each column's name
			// and type, with a comma before every column after the first.
			StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (");
			for (int i = 0; i < columns.length; i++) {
				sql.append(i > 0 ? ", " : "").append(columns[i].getName())
						.append(" ").append(columns[i].getType());
			}
			db.execSQL(sql.append(")").toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private static String getTable(Uri uri) {
		if (RestaurantContract.AUTHORITY.equals(uri.getAuthority())) {
			return RestaurantContract.DB_TABLE;
		} else if (TableContract.AUTHORITY.equals(uri.getAuthority())) {
			return TableContract.DB_TABLE;
		}
		// Any authority other than the restaurant and table ones falls through to the image table.
		return ImageContract.DB_TABLE;
	}

	@Override
	public String getType(Uri uri) {
		if (RestaurantContract.AUTHORITY.equals(uri.getAuthority())) {
			return RestaurantContract.CONTENT_TYPE;
		} else if (TableContract.AUTHORITY.equals(uri.getAuthority())) {
			return TableContract.CONTENT_TYPE;
		}
		return ImageContract.CONTENT_TYPE;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(getTable(uri), projection,
				selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(getTable(uri), null, values);
		// SQLiteDatabase.insert returns -1 on failure, so a failed insert yields a URI ending in
		// /-1.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return helper.getWritableDatabase().update(getTable(uri), values,
				selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(getTable(uri), selection,
				selectionArgs);
	}
}
