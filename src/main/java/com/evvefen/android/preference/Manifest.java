/*
 * Permission name constants, grouped in a nested permission class in the way of a manifest class.
 */
package com.evvefen.android.preference;

/** Manifest Definitions for PreferenceSet.
 * 
 * */
public final class Manifest
{
	public static final class permission
	{

		public static final String READ_TASKS = "com.tinjasoft.tasks.permission.READ_TASKS";

		public static final String WRITE_TASKS = "android.permission.WRITE_TASKS";
	}
}
