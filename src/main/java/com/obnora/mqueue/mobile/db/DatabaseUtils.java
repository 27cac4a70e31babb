/*
 * Reads typed values from a cursor's current row by column name, with a fixed fallback when the
 * column is absent, and closes cursors or streams without throwing on null.
 */
package com.obnora.mqueue.mobile.db;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;

public final class DatabaseUtils {

	public static String getString(Cursor c, DatabaseColumn column) {
		String ret = "";
		int col = c.getColumnIndex(column.getName());
		if (col != -1) {
			ret = c.getString(col);
		}
		return ret;
	}

	/**
	 * Any nonzero integer reads as true, and a missing column reads as false.
	 */
	public static boolean getBoolean(Cursor c, DatabaseColumn column) {
		boolean ret = false;
		int col = c.getColumnIndex(column.getName());
		if (col != -1) {
			int i = c.getInt(col);
			if (i != 0) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Here and in getInt, a missing column returns -1, which is the index getColumnIndex gave for
	 * it.
	 */
	public static long getLong(Cursor c, DatabaseColumn column) {
		int col = c.getColumnIndex(column.getName());
		long ret = col;
		if (col != -1) {
			ret = c.getLong(col);
		}
		return ret;
	}

	public static int getInt(Cursor c, DatabaseColumn column) {
		int col = c.getColumnIndex(column.getName());
		if (col != -1) {
			col = c.getInt(col);
		}
		return col;
	}

	/**
	 * An IOException from close is dropped.
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
		}
	}

	public static void closeQuietly(Cursor c) {
		if (null != c) {
			c.close();
		}
	}
}
