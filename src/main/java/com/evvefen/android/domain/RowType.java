package com.evvefen.android.domain;

/**
 * DateRow parcels these constants by ordinal. Append new values at the end and do not reorder
 * existing ones.
 */
public enum RowType
{
	TASK,
	EVENT,
	CUSTOM,
	BIRTHDAY,
	ANNIVERSARY,
	USER_ANNIVERSARY;		//like "anniversary day with longtime contact",  e.g. "custom date"
}
