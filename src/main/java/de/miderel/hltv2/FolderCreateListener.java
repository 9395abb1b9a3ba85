/*
 * Opens the create-subfolder dialog for the directory browser's currently selected row.
 */
package de.miderel.hltv2;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

final class FolderCreateListener implements android.view.View.OnClickListener {
	
	final directorybrowser browser;
		
	FolderCreateListener(directorybrowser directorybrowser)	{
		browser = directorybrowser;
	}
		
	public final void onClick(View v){
		// Every click puts a fresh single-line field into browser.pathInput. The confirm listener
		// reads the name from that shared field, not from the dialog.
		browser.pathInput = new EditText(browser.context);
		browser.pathInput.setText("");
		browser.pathInput.setSingleLine();
		new AlertDialog.Builder(browser.context)
		.setTitle("Erstelle Unterordner")
		.setView(browser.pathInput)
		.setMessage("Bitte Name für Unterordner " + browser.selectedRow.getTag().toString() + " eingeben")
		.setPositiveButton("Erstellen", new FolderCreateConfirmListener(this))
		.setNegativeButton("Abbrechen", new FolderCreateCancelListener(this)).show();
	}
	
}
