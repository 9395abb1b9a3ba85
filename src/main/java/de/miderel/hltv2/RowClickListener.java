/*
 * A click on a download row calls requestStop on every task that owns that row, ending its current
 * transfer so it reconnects.
 */
package de.miderel.hltv2;

import android.view.View;

final class RowClickListener implements View.OnClickListener {
	
	final DownloadTask owner;
	
	RowClickListener(DownloadTask me) {
		owner=me;
	}
	@Override
	public final void onClick(View view) {
		for (int id=0; id < owner.activity.downloads.size(); id++) {
			if (owner.activity.downloads.get(id).row.equals(view)) {
				owner.activity.downloads.get(id).requestStop();
			}
		}
	}
}
