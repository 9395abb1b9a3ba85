/*
 * Negative button of the missing-login dialog: it only closes the dialog, with no settings screen
 * and no refresh.
 */
package de.miderel.hltv2;

import android.content.DialogInterface;

final class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
	
	final LoginCheckClickListener owner;
	
	DismissDialogListener (LoginCheckClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
