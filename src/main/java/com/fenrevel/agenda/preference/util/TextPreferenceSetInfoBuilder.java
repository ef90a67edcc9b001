/*
 * Fluent builder for the text settings of one text element; build passes every builder field to a
 * new TextPreferenceSetInfo.
 */
package com.fenrevel.agenda.preference.util;

import android.graphics.Color;

public class TextPreferenceSetInfoBuilder {

	private String style,
	               typeface;
	private boolean enabled,
	                singleLine;
	private int size,
	            color;
	
	public TextPreferenceSetInfoBuilder setStyle(String style){
		this.style = style;
		return this;
	}
	
	public TextPreferenceSetInfoBuilder setTypeface(String typeface){
		this.typeface = typeface;
		return this;
	}
	
	public TextPreferenceSetInfoBuilder setEnabled(boolean enabled){
		this.enabled = enabled;
		return this;
	}
	
	public TextPreferenceSetInfoBuilder setSingleLine(boolean singleLine){
		this.singleLine = singleLine;
		return this;
	}
	
	public TextPreferenceSetInfoBuilder setSize(int size){
		this.size = size;
		return this;
	}
	
	public TextPreferenceSetInfoBuilder setColor(int color){
		this.color = color;
		return this;
	}
	
	public TextPreferenceSetInfo build(){
		return new TextPreferenceSetInfo(this.style, this.typeface, this.enabled, this.singleLine, this.size, this.color);
	}
	
	/**
	 * The constructor always replaces these field initializers, so builder values that were never
	 * set arrive as null, false and 0 rather than "0", sans_serif, true, 13 or white. As an inner
	 * class, each instance keeps a reference to the builder that created it.
	 */
	public class TextPreferenceSetInfo{
		String style = "0",
			   typeface ="sans_serif";
		
		boolean enabled = true,
				singleLine = true;
		
		int size = 13,
			color = Color.WHITE;
		
		TextPreferenceSetInfo(String style, String typeface, boolean enabled, boolean singleLine, int size, int color){
			this.style = style;
			this.typeface = typeface;
			this.enabled = enabled;
			this.singleLine = singleLine;
			this.size = size;
			this.color = color;
		}
	}
}
