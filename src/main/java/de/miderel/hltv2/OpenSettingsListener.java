/*
 * Positive button of the missing-login dialog: it first closes the dialog, then starts the
 * Settings activity from the activity held by the owning listener.
 */
package de.miderel.hltv2;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenSettingsListener implements android.content.DialogInterface.OnClickListener {
	
	final LoginCheckClickListener owner;
	
	OpenSettingsListener (LoginCheckClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent i = new Intent(owner.activity, Settings.class);
		owner.activity.startActivity(i);
	}
}
