/*
 * Enumeration of three sync types, with no fields or behaviour.
 */
package com.evvefen.android.domain;

public enum SyncType {
	GOOGLE,
	EXCHANGE,
	FACEBOOK
}
