/*
 * Saves the selected row's tag text as defaultpath in the browser's preferences, commits it
 * synchronously, then closes the browser. selectedRow must already be set.
 */
package de.miderel.hltv2;

import android.content.SharedPreferences;
import android.view.View;

final class SaveDefaultPathListener implements View.OnClickListener {
	
	final directorybrowser owner;
	
	SaveDefaultPathListener(directorybrowser me) {
		owner=me;
	}
	
	@Override
	public final void onClick(View v) {
		SharedPreferences.Editor editor = owner.prefs.edit();
	   	editor.putString("defaultpath",owner.selectedRow.getTag().toString());
	   	editor.commit();
		owner.finish();
	}
}
