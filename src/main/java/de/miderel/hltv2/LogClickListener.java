/*
 * Starts the Log activity when the attached view is clicked, building the intent from the
 * activity's base context.
 */
package de.miderel.hltv2;

import android.content.Intent;
import android.view.View;

final class LogClickListener implements View.OnClickListener {
	
	final HltvotrActivity activity;
	
	LogClickListener (HltvotrActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View arg0) {
		activity.startActivity(new Intent(activity.getBaseContext(), Log.class));
	}
}
