package com.evvefen.android.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

/**
 * Plain stand-in for the billing store of purchased items (billing services are not rebuilt): it
 * always answers unpaid, with no purchased item.
 */
public class PurchaseDatabase {

	public PurchaseDatabase(Context context) {
	}

	public Cursor queryPurchasedItems(String selection, String[] args) {
		return new MatrixCursor(new String[] { "_id", "quantity" });
	}

	public void close() {
	}
}
