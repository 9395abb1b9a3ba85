/*
 * Confirms a forced start for a task waiting on its server. It pauses the last task found actively
 * using that server, or index 0 if none is, then sets this task unwaiting, active and forced.
 */
package de.miderel.hltv2;

import android.content.DialogInterface;

final class ForceStartListener implements DialogInterface.OnClickListener {
	
	final DownloadTask owner;
	
	ForceStartListener(DownloadTask me) {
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
		owner.active = true;
		owner.forced=true;
	}
}
