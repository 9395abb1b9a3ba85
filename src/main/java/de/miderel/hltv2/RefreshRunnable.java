/*
 * Runnable that, when run, calls requestHappyHour on the stored activity.
 */
package de.miderel.hltv2;

final class RefreshRunnable implements Runnable {
	
	final HltvotrActivity activity;
	
	RefreshRunnable (HltvotrActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.requestHappyHour();
	}
}
