package com.fenrevel.agenda.preference.util;

/**
 * One entry of a preferences file: its name and its value, kept as the Boolean, Integer or String
 * it was read as.
 */
public class XMLPreference {

	private String mName;
	private Object mValue;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public Object getValue() {
		return mValue;
	}

	public void setValue(Object value) {
		mValue = value;
	}

	public XMLPreference copy() {
		XMLPreference copy = new XMLPreference();
		copy.setName(mName);
		copy.setValue(mValue);
		return copy;
	}
}
