/*
 * Measures elapsed wall-clock milliseconds since construction or the last reset and writes them to
 * the debug log. Totals are logged only when active; checkpoints also need all, and each one
 * measures from the previous checkpoint.
 */
package com.fenrevel.agenda.util;

import android.util.Log;

public class Tracer
{
	long startTime;
	long split;
	boolean active;
	boolean all;
	public Tracer(boolean active, boolean all) {
		startTime = System.currentTimeMillis();
		split = startTime;
		this.active = active;
		this.all = all;
	}
	public void formattedTotal(String tag, String textWithFormatting) {
		if(active)
		    Log.d(tag, String.format(textWithFormatting, System.currentTimeMillis() - startTime));
	}
	public void total(String tag) {
		if(active)
		    formattedTotal(tag, "Total time: %s");
	}
	/**
	 * The format string must consume one long via %s; split advances only after logging.
	 */
	public void formattedCheckpoint(String tag, String textWithFormatting) {
		if(active && all) {
			Log.d(tag, String.format(textWithFormatting, System.currentTimeMillis() - split));
			split = System.currentTimeMillis();
		}
	}
	public void checkpoint(String tag, String text) {
		formattedCheckpoint(tag, text + " %s");
	}
	public void reset() {
		startTime = System.currentTimeMillis();
		split = startTime;
	}
}
