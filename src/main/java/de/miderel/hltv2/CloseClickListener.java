/*
 * Closes the owning directorybrowser activity whenever the attached view is clicked.
 */
package de.miderel.hltv2;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	
	final directorybrowser owner;
	
	CloseClickListener(directorybrowser me) {
		owner=me;
	}
	
	@Override
	public final void onClick(View v) {
		owner.finish();
	}
}
