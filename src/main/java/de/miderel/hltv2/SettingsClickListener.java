/*
 * Opens the Settings screen from the main activity's options button. On return, onRestart rereads
 * the preferences.
 */
package de.miderel.hltv2;

import android.content.Intent;
import android.view.View;

final class SettingsClickListener implements View.OnClickListener
{
	final HltvotrActivity activity;
	
	SettingsClickListener(HltvotrActivity activity){
		this.activity = activity;
	}
	
	public final void onClick(View v){
		activity.startActivity(new Intent(activity.getBaseContext(), Settings.class));	    		
	}
}
