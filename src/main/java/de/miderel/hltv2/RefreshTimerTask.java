/*
 * Runs on the Timer's thread and only posts a RefreshPostRunnable to the activity's handler, so
 * the link request runs on the handler's thread.
 */
package de.miderel.hltv2;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {

	final HltvotrActivity activity;
	
	RefreshTimerTask (HltvotrActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.handler.post(new RefreshPostRunnable(this));
	}

}
