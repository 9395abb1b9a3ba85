/*
 * Pages the log: the previous button calls Log.updateLogList with true and the next button with
 * false; other views are ignored.
 */
package de.miderel.hltv2;

import android.view.View;

final class LogFilterClickListener implements View.OnClickListener {
	
	final Log owner;
	
	LogFilterClickListener(Log me) {
		owner=me;
	}
	
	@Override
	public final void onClick(View v) {
		if (v.equals(owner.prevButton)) {
			Log.updateLogList(owner, true);
		} else if (v.equals(owner.nextButton)) {
			Log.updateLogList(owner, false);
		}
	}
}
