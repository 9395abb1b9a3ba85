/*
 * Posted by RefreshTimerTask, so requestLinks runs on the thread of the activity's handler.
 */
package de.miderel.hltv2;

final class RefreshPostRunnable implements Runnable {
	
	final RefreshTimerTask owner;
	
	RefreshPostRunnable (RefreshTimerTask owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.activity.requestLinks();
	}

}
