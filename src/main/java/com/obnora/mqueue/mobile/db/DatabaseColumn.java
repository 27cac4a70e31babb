/*
 * Describes a table column by name, SQL type and introducing version.
 */
package com.obnora.mqueue.mobile.db;

public interface DatabaseColumn {
	
	 String getName();

	 String getType();

	 int getSinceVersion();

}
