/*
 * Confirm button of the add-download dialog: it reads the text typed into the activity's current
 * input field and passes it to addDownload with fixed extra arguments.
 */
package de.miderel.hltv2;

import android.content.DialogInterface;

final class DownloadConfirmListener implements android.content.DialogInterface.OnClickListener {
	
	final AddDownloadClickListener owner;
	
	DownloadConfirmListener (AddDownloadClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String buffer = owner.activity.inputField.getText().toString();
		owner.activity.addDownload(buffer,"",null,0);
	}
}
