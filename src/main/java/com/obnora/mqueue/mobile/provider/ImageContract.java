/*
 * Holds the names that a content provider and its callers share for the image table: authority,
 * content URI, table and column names, MIME types and a column enum. getInsertData turns an Image
 * into ContentValues for an insert. getLocalData reads back the image URLs stored for one
 * restaurant id, ordered by _id.
 */
package com.obnora.mqueue.mobile.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obnora.mqueue.mobile.bean.Image;
import com.obnora.mqueue.mobile.db.DatabaseColumn;
import com.obnora.mqueue.mobile.db.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageContract {
	
	public static final String AUTHORITY = "com.obnora.mqueue.mobile.provider.imageprovider";
	public static final String BASE_PATH = "images";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);
	public static final String DB_TABLE = "image";
	/**
	 * ContentResolver's dir base type is vnd.android.cursor.dir, so this reads
	 * vnd.android.cursor.dir/com.obnora.mqueue.mobile.provider.imageprovider.image. The item type
	 * below uses vnd.android.cursor.item instead.
	 */
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "." + "image";
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + AUTHORITY + "."	+ "image";
	public static final String ID = "_id";
	public static final String REST_ID = "rest_id";
	public static final String URL = "url";
	public static final String LOCALPATH = "local_dir";
	public static final String DEFAULT_SORT_ORDER = "_id asc";

	public static final int ITEM = 1;
	public static final int ITEM_ID = 2;
	public static final String METHOD_GET_ITEM_COUNT = "METHOD_GET_ITEM_COUNT";
	public static final String KEY_ITEM_COUNT = "KEY_ITEM_COUNT";

	
	/**
	 * An exception from a getter, including one from a null img, is printed, and the values filled
	 * so far are returned, possibly empty.
	 */
	public static ContentValues getInsertData(Image img) {
		ContentValues value = new ContentValues();
		try {
			value.put(URL, img.getUrl());
			value.put(LOCALPATH, img.getLocalPath());
			value.put(REST_ID, img.getRes_id());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Returns null, not an empty list, when the query yields no cursor or no rows. Only the URL
	 * column is read, and the cursor is closed after the loop.
	 */
	public static List<String> getLocalData(Context context, String id) {
		Cursor c = context.getContentResolver().query(CONTENT_URI, null, REST_ID + " = ?", new String[] { id },DEFAULT_SORT_ORDER);
		List<String> img_list = null;
		if (c != null && c.getCount() > 0) {
			img_list = new ArrayList<String>();
			while (c.moveToNext()) {
				img_list.add(DatabaseUtils.getString(c, ImageColumns.URL));
				
			}
		}
		DatabaseUtils.closeQuietly(c);
		return img_list;
	}
	
	/**
	 * Every constant reports since-version 1, and ID is the autoincrement key while the rest are
	 * TEXT.
	 */
	public enum ImageColumns implements DatabaseColumn{
		ID(ImageContract.ID, "INTEGER PRIMARY KEY AUTOINCREMENT", 1),
		URL(ImageContract.URL, "TEXT", 1),
		LOCAL(ImageContract.LOCALPATH, "TEXT", 1),
		RESTID(ImageContract.REST_ID, "TEXT", 1)
		
		;
		
		private final String mName;

		private final String mSqlType;

		private final int mSinceVersion;

		ImageColumns(String name, String dbType, int version) {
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
