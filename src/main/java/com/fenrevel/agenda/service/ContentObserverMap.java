/*
 * Keeps one process-wide static map from uri string to observer, so each uri gets at most one
 * registered observer. Both methods lock the class, so checking and registering happen as one
 * step.
 */
package com.fenrevel.agenda.service;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The content observers registered by this process, one per uri.
 */
public class ContentObserverMap {

	private static final Map<String, ContentObserver> sObservers = new HashMap<String, ContentObserver>();

	public static synchronized boolean isRegistered(String uri) {
		return sObservers.containsKey(uri);
	}

	/**
	 * A later observer for a uri already in the map is neither registered nor stored. The true
	 * flag also reports changes to descendant uris.
	 */
	public static synchronized void addObserver(ContentResolver resolver, ContentObserver observer, String uri) {
		if (!sObservers.containsKey(uri)) {
			resolver.registerContentObserver(Uri.parse(uri), true, observer);
			sObservers.put(uri, observer);
		}
	}
}
