/*
 * A plain holder for a preference set's key, title resource id, display order and hidden keys,
 * filled through its constructors and setters.
 */
package com.evvefen.android.preference;

public class PreferenceSetInfo {

	public String key;
	
	public int titleResId;
	
	/**
	 * Stays 0 when the two-argument constructor is used.
	 */
	public int order;
	
	/**
	 * Null until setHidden is called.
	 */
	public String[] hidden;
	
	public PreferenceSetInfo(String key, int titleResId){
		this.key = key;
		this.titleResId = titleResId;
	}
	
	public PreferenceSetInfo(String key, int titleResId, int order) {
		this.key = key;
		this.titleResId = titleResId;
		this.order = order;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setTitleResId(int titleResId) {
		this.titleResId = titleResId;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setHidden(String[] hidden) {
		this.hidden = hidden;
	}
}
