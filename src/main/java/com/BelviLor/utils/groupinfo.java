package com.BelviLor.utils;

/**
 * Column names of the group table: one row per group, MEMBENUMBER holds the member numbers
 * joined by commas and ICON the group picture as PNG bytes.
 */
public class groupinfo {
	public static String FIELD_ID = "id";
	public static String GROUPNAME = "groupname";
	public static String MEMBERNAME = "membername";
	public static String MEMBENUMBER = "membenumber";
	public static String ICON = "icon";

	/**
	 * Readers take the member numbers at index 3 and the icon at index 4.
	 */
	public static final String[] full_projection = new String[] { FIELD_ID, GROUPNAME, MEMBERNAME, MEMBENUMBER, ICON };
}
