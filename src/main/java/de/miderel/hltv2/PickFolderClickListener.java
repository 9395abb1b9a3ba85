/*
 * Opens the FilePicker activity from a Settings preference with request code 1; returning false
 * leaves the click not marked as handled.
 */
package de.miderel.hltv2;

import android.content.Intent;
import android.preference.Preference;

final class PickFolderClickListener implements Preference.OnPreferenceClickListener {
	
	final Settings owner;
	
	PickFolderClickListener(Settings me) {
		owner=me;
	}
	
	@Override
	public final boolean onPreferenceClick(Preference aPref) {
		Intent intent = new Intent(owner, FilePicker.class);
		owner.startActivityForResult(intent, 1);
		return false;
	}
}
