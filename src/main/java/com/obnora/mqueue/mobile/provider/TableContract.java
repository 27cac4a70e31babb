/*
 * Holds the names shared with a content provider for restaurant tables, plus conversion in both
 * directions. getTables maps a Table and a caller-given restaurant id onto ContentValues for an
 * insert. getLocaData reads the rows whose rest_id equals a given id, in _id order, into Table
 * beans. RestaurantContract.getLocaData calls getLocaData once per restaurant.
 */
package com.obnora.mqueue.mobile.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obnora.mqueue.mobile.bean.Table;
import com.obnora.mqueue.mobile.db.DatabaseColumn;
import com.obnora.mqueue.mobile.db.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public class TableContract {
	
	public static final String AUTHORITY = "com.obnora.mqueue.mobile.provider.tableprovider";
	public static final String BASE_PATH = "tables";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);
	/**
	 * The table is named tables, while the MIME types below end in .table, and each string is used
	 * as written.
	 */
	public static final String DB_TABLE = "tables";
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "." + "table";
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + AUTHORITY + "."	+ "table";
	public static final String ID = "_id";
	public static final String REST_ID = "rest_id";
	public static final String TABLENAME = "tableName";
	public static final String TYPE = "type";
	public static final String MAX = "max";
	public static final String MIN = "min";
	public static final String PEOPLEWAIT = "wait";
	public static final String TABLEDESC = "desc";
	public static final String DEFAULT_SORT_ORDER = "_id asc";

	public static final int ITEM = 1;
	public static final int ITEM_ID = 2;
	public static final String METHOD_GET_ITEM_COUNT = "METHOD_GET_ITEM_COUNT";
	public static final String KEY_ITEM_COUNT = "KEY_ITEM_COUNT";

	
	/**
	 * The restaurant id comes from res_id, not from the Table, and type is stored as its string
	 * form by appending "". A null table throws at the first getter, which is caught, so empty
	 * values come back.
	 */
	public static ContentValues getTables(String res_id, Table table) {
		ContentValues value = new ContentValues();
		try {
			value.put(TABLENAME, table.getTableName());
			value.put(REST_ID, res_id);
			value.put(PEOPLEWAIT, table.getPeopleWait());
			value.put(MAX, table.getMax());
			value.put(MIN, table.getMin());
			value.put(TYPE, table.getType()+"");
			value.put(TABLEDESC, table.getTableDesc());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Returns null, not an empty list, when the query gives no cursor or no rows.
	 */
	public static List<Table> getLocaData(Context context, String id) {
		Cursor c = context.getContentResolver().query(CONTENT_URI, null,REST_ID+" = ?", new String[]{id},DEFAULT_SORT_ORDER);
		List<Table> table_list = null;
		if (c != null && c.getCount() > 0) {
			table_list = new ArrayList<Table>();
			while (c.moveToNext()) {
				Table table = new Table();
				table.setTableID(DatabaseUtils.getString(c, TableColumns.ID));
				table.setTableName(DatabaseUtils.getString(c, TableColumns.NAME));
				// MAX, MIN and WAIT are declared TEXT but read with getInt, which converts the
				// stored value. A column absent from the cursor gives -1.
				table.setMax(DatabaseUtils.getInt(c, TableColumns.MAX));
				table.setMin(DatabaseUtils.getInt(c, TableColumns.MIN));
				table.setType(Table.TABLE_TYPE.big);
				table.setPeopleWait(DatabaseUtils.getInt(c, TableColumns.WAIT));
				table.setTableDesc(DatabaseUtils.getString(c, TableColumns.DESC));
				table_list.add(table);
				
			}
		}
		DatabaseUtils.closeQuietly(c);
		return table_list;
	}
	
	/**
	 * ID is the autoincrement key and the other seven columns are TEXT, and all report
	 * since-version 1. RESTID holds the value that getLocaData filters on.
	 */
	public enum TableColumns implements DatabaseColumn{
		ID(TableContract.ID, "INTEGER PRIMARY KEY AUTOINCREMENT", 1),
		NAME(TableContract.TABLENAME, "TEXT", 1),
		TYPE(TableContract.TYPE, "TEXT", 1),
		MAX(TableContract.MAX, "TEXT", 1),
		MIN(TableContract.MIN, "TEXT", 1),
		WAIT(TableContract.PEOPLEWAIT, "TEXT", 1),
		DESC(TableContract.TABLEDESC, "TEXT", 1),
		RESTID(TableContract.REST_ID, "TEXT", 1)
		
		;
		
		private final String mName;

		private final String mSqlType;

		private final int mSinceVersion;

		TableColumns(String name, String dbType, int version) {
			mName = name;
			mSqlType = dbType;
			mSinceVersion = version;
		}
		@Override
		public String getName() {
			return mName;
		}

		@Override
		public String getType() {
			return mSqlType;
		}

		@Override
		public int getSinceVersion() {
			return mSinceVersion;
		}
		};
}
