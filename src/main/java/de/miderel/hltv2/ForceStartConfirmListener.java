/*
 * Confirms a forced start outside happy hour. It pauses the last task found actively using the
 * same server, or the task at index 0 if none is. It then clears this task's waiting flag, shows
 * the traffic-cost toast and sets this task active and forced.
 */
package de.miderel.hltv2;

import android.content.DialogInterface;
import android.widget.Toast;

final class ForceStartConfirmListener implements DialogInterface.OnClickListener {
	
	final DownloadTask owner;
	
	ForceStartConfirmListener(DownloadTask me) {
		owner=me;
	}
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		int id = 0;
		for (int i = 0; i < owner.activity.downloads.size(); i++) {
			if (owner.activity.downloads.get(i).isSameServerActive(owner.serverHost)) {
				id = i;
			}
		}
		owner.activity.downloads.get(id).pause();
		owner.setWaiting(false);
		Toast.makeText(owner.activity.context, "DownloadTraffic kostet 12 GWP pro GB", Toast.LENGTH_LONG).show();
		owner.active=true;
		owner.forced=true;
	}
}
