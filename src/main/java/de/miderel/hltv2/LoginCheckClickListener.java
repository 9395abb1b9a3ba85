/*
 * On click, reads the stored name and password from the default shared preferences. If either is
 * empty, it shows a dialog whose buttons open Settings or just close it. Otherwise it shows a
 * refresh message in the activity's link list and asks the activity to request links.
 */
package de.miderel.hltv2;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

final class LoginCheckClickListener implements View.OnClickListener {
	
	final HltvotrActivity activity;

	LoginCheckClickListener (HltvotrActivity activity) {
		this.activity = activity;
	}

	@Override
	final public void onClick(View v) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		String username = sharedPreferences.getString("name", "");
		String password = sharedPreferences.getString("password", "");
		// A missing key returns the "" default, so an absent value and an empty value are both
		// treated as unset.
		if(username.equals("")||password.equals("")) {	//login Data not set
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setTitle("Login details");
			dialog.setMessage("You have no login details set. Would you like to do that now?");
			dialog.setPositiveButton("Settings", new OpenSettingsListener(this));
			dialog.setNegativeButton("Continue", new DismissDialogListener(this));
			dialog.create().show();
		} else {	//login Data is set
			activity.linkListText.setText("Refreshing HLTV...");
			activity.requestLinks();
		}
	}	
}
