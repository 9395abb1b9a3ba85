/*
 * Negative button of the happy-hour force-start dialog: does nothing, so the dialog closes
 * unchanged.
 */
package de.miderel.hltv2;

import android.content.DialogInterface;

final class ForceStartCancelListener implements DialogInterface.OnClickListener {
	
	final DownloadTask owner;
	
	ForceStartCancelListener(DownloadTask me) {
		owner=me;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {}
}
