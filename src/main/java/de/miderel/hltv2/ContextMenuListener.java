/*
 * Builds the long-press menu for a download row. The header is the selected task's file name. Next
 * comes at most one override option, chosen by checking WLAN waiting, then happy-hour waiting,
 * then server waiting. Last come stop or start, and delete.
 */
package de.miderel.hltv2;

import android.view.ContextMenu;
import android.view.View;

final class ContextMenuListener implements View.OnCreateContextMenuListener {
	
	final DownloadTask owner;
	
	ContextMenuListener(DownloadTask me) {
		owner=me;
	}
	
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// Stored on the activity before getSelectedItem is called.
		owner.activity.selectedView=view;
		DownloadTask item = owner.activity.getSelectedItem();
		if (item != null){
			menu.setHeaderTitle(item.getFileName());
		} else {
			menu.setHeaderTitle("Download");
		}
		// DownloadTask.onMenuAction compares against these exact titles, so a change here must be
		// made there too.
		if (owner.isWaitingWlan()) {
			menu.add("3G-Download");
		} else if (owner.isWaitingHappyHour()) {
			menu.add("Ohne HappyHour starten");
		} else if (owner.waiting) {
			menu.add("Start erzwingen");
		}
		if (owner.isActive()){
			menu.add("Stoppen");
		}else{
			menu.add("Starten");
		}
		menu.add(owner.activity.getString(R.string.delete));
	}
}
