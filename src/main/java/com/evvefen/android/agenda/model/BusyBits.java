package com.evvefen.android.agenda.model;

/**
 * Holds the busy-bit colors and whether the period is busy.
 */
public class BusyBits {
	Integer[] colors;
	boolean isBusy;

	/**
	 * The colors array is stored as given, not copied, so later changes to it show here.
	 */
	public BusyBits(Integer[] colors, boolean isBusy) {
		this.colors = colors;
		this.isBusy = isBusy;
	}

}
