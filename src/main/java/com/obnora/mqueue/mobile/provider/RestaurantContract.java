/*
 * Holds the names shared with a content provider for restaurant rows, plus conversion in both
 * directions. getInsertData maps a Restaurant onto ContentValues. getLocaData reads every stored
 * restaurant in _id order and, for each one, calls TableContract.getLocaData and
 * ImageContract.getLocalData to attach its tables and image URLs. A full load therefore runs one
 * query for the restaurants plus two per restaurant, each on its own cursor.
 */
package com.obnora.mqueue.mobile.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obnora.mqueue.mobile.bean.Restaurant;
import com.obnora.mqueue.mobile.bean.Table;
import com.obnora.mqueue.mobile.db.DatabaseColumn;
import com.obnora.mqueue.mobile.db.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public class RestaurantContract {
	
	public static final String AUTHORITY = "com.obnora.mqueue.mobile.provider.restaurantprovider";
	public static final String BASE_PATH = "rests";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);
	public static final String DB_TABLE = "rest";
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "." + "rest";
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + AUTHORITY + "."	+ "rest";
	public static final String ID = "_id";
	public static final String RESTID = "rest_id";
	public static final String NAME = "name";
	public static final String IMG_ID = "img_id";
	public static final String OPEN = "open";
	public static final String ADDRESS = "address";
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String PHONENUMBER = "phoneNumber";
	public static final String DESCRIPTION = "description";
	public static final String DEFAULT_SORT_ORDER = "_id asc";

	public static final int ITEM = 1;
	public static final int ITEM_ID = 2;
	public static final String METHOD_GET_ITEM_COUNT = "METHOD_GET_ITEM_COUNT";
	public static final String KEY_ITEM_COUNT = "KEY_ITEM_COUNT";

	
	/**
	 * No _id is put here. OPEN is written from isOpen and read back through getBoolean, where any
	 * nonzero integer counts as open. An exception, including one from a null rest, is printed,
	 * and the partly filled values are returned.
	 */
	public static ContentValues getInsertData(Restaurant rest) {
		ContentValues value = new ContentValues();
		try {
			value.put(RESTID, rest.getRestid());
			value.put(NAME, rest.getName());
			value.put(IMG_ID, rest.getIcon());
			value.put(ADDRESS, rest.getAddress());
			value.put(LONGITUDE, rest.getLongitude());
			value.put(LATITUDE, rest.getLatitude());
			value.put(OPEN,rest.isOpen());
			value.put(PHONENUMBER, rest.getPhoneNumber());
			value.put(DESCRIPTION, rest.getDescription());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Returns null, not an empty list, when no cursor or no rows come back. Every column is read
	 * as a string except OPEN, and a column missing from the cursor gives "".
	 */
	public static List<Restaurant> getLocaData(Context context) {
		Cursor c = context.getContentResolver().query(CONTENT_URI, null, null, null,DEFAULT_SORT_ORDER);
		List<Restaurant> rest_list = null;
		if (c != null && c.getCount() > 0) {
			rest_list = new ArrayList<Restaurant>();
			while (c.moveToNext()) {
				Restaurant rest = new Restaurant();
				rest.set_id(DatabaseUtils.getString(c, RestaurantColumns.ID));
				rest.setRestid(DatabaseUtils.getString(c, RestaurantColumns.RESTID));
				rest.setName(DatabaseUtils.getString(c, RestaurantColumns.NAME));
				rest.setAddress(DatabaseUtils.getString(c, RestaurantColumns.ADDRESS));
				rest.setDescription(DatabaseUtils.getString(c, RestaurantColumns.DESC));
				rest.setIcon(DatabaseUtils.getString(c, RestaurantColumns.IMG_ID));
				rest.setLatitude(DatabaseUtils.getString(c, RestaurantColumns.LATITUDE));
				rest.setLongitude(DatabaseUtils.getString(c, RestaurantColumns.LONGITUDE));
				rest.setOpen(DatabaseUtils.getBoolean(c, RestaurantColumns.OPEN));
				rest.setPhoneNumber(DatabaseUtils.getString(c, RestaurantColumns.PHONE));
				// Tables and images are looked up by this row's local _id, so only rows whose
				// rest_id holds that value are attached. Either list is null when none match.
				List<Table> tables = TableContract.getLocaData(context,rest.get_id());
				rest.setMtables(tables);
				List<String> imglist = ImageContract.getLocalData(context,rest.get_id());
				rest.setImgDesList(imglist);
				rest_list.add(rest);
				
			}
		}
		// The cursor is closed only after the loop, so the nested table and image queries run
		// while it is still open.
		DatabaseUtils.closeQuietly(c);
		return rest_list;
	}
	
	/**
	 * ID is the autoincrement key, and every other column, OPEN included, is declared TEXT. Each
	 * column reports since-version 1. The comma after DESC before the semicolon is allowed in
	 * Java.
	 */
	public enum RestaurantColumns implements DatabaseColumn{
		ID(RestaurantContract.ID, "INTEGER PRIMARY KEY AUTOINCREMENT", 1),
		RESTID(RestaurantContract.RESTID, "TEXT", 1),
		NAME(RestaurantContract.NAME, "TEXT", 1),
		IMG_ID(RestaurantContract.IMG_ID, "TEXT", 1),
		OPEN(RestaurantContract.OPEN, "TEXT", 1),
		ADDRESS(RestaurantContract.ADDRESS, "TEXT", 1),
		LATITUDE(RestaurantContract.LATITUDE, "TEXT", 1),
		LONGITUDE(RestaurantContract.LONGITUDE, "TEXT", 1),
		PHONE(RestaurantContract.PHONENUMBER, "TEXT", 1),
		DESC(RestaurantContract.DESCRIPTION, "TEXT", 1),
		
		;
		
		private final String mName;

		private final String mSqlType;

		private final int mSinceVersion;

		RestaurantColumns(String name, String dbType, int version) {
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
