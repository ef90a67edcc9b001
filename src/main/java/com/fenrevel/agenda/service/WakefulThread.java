package com.fenrevel.agenda.service;

import android.os.PowerManager;

/**
 * A thread that holds a wake lock for its work. The work ends with onPostExecute, which releases
 * the lock and then calls onUnlocked.
 */
public class WakefulThread extends Thread {

	private final PowerManager.WakeLock mLock;

	public WakefulThread(PowerManager.WakeLock lock, String name) {
		super(name);
		mLock = lock;
	}

	protected void onPostExecute() {
		if (mLock.isHeld()) {
			mLock.release();
		}
		onUnlocked();
	}

	protected void onUnlocked() {
	}
}
