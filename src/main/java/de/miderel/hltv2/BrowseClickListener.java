/*
 * Passes each click on the attached view to directorybrowser.handleRowClick, along with the
 * clicked view.
 */
package de.miderel.hltv2;

import android.view.View;

final class BrowseClickListener implements View.OnClickListener {
	
	final directorybrowser owner;
	
	BrowseClickListener(directorybrowser me) {
		owner=me;
	}
	
	@Override
	public final void onClick(View v) {
		owner.handleRowClick(v);
	}
}
