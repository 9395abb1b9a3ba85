/*
 * Negative button of the Start erzwingen dialog: does nothing, so the dialog closes and no task
 * changes.
 */
package de.miderel.hltv2;

import android.content.DialogInterface;

final class ForceStartDismissListener implements DialogInterface.OnClickListener {
	
	final DownloadTask owner;
	
	ForceStartDismissListener(DownloadTask me) {
		owner=me;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {}
}
