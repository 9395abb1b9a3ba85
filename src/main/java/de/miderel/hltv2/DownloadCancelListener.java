/*
 * Cancel button of the add-download dialog. It does nothing itself, because AlertDialog closes the
 * dialog after a button click.
 */
package de.miderel.hltv2;

import android.content.DialogInterface;

final class DownloadCancelListener implements android.content.DialogInterface.OnClickListener {
	
	final AddDownloadClickListener owner;
	
	DownloadCancelListener (AddDownloadClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
