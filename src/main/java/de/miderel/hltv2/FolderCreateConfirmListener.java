/*
 * Creates the subfolder typed into the dialog under the directory of the browser's selected row.
 * On success it reloads that row; otherwise it shows an error toast.
 */
package de.miderel.hltv2;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

final class FolderCreateConfirmListener implements android.content.DialogInterface.OnClickListener
{

	final FolderCreateListener owner;
		
	FolderCreateConfirmListener(FolderCreateListener folderCreateListener){
		owner = folderCreateListener;
	}
	
	public final void onClick(DialogInterface dialog, int position){
		// A name containing either separator is rejected, so the new folder can only be a direct
		// child of the selected directory.
		if (!owner.browser.pathInput.getText().toString().contains("/") && !owner.browser.pathInput.getText().toString().contains("\\")){
			// The selected row's tag string is used as the parent path.
			File folder = new File(owner.browser.selectedRow.getTag().toString() + "/" + owner.browser.pathInput.getText().toString());
			// mkdir creates a single level and returns false if the folder already exists or the
			// parent is missing.
			if (!folder.mkdir()) {
				Toast.makeText(owner.browser.context, "Fehler beim Erstellen", Toast.LENGTH_LONG).show();	    						
			}else {
				directorybrowser.reloadSelectedRow(owner.browser);
			}    					    				
		}else{
			Toast.makeText(owner.browser.context, "Zeichen / und \\ sind nicht erlaubt", Toast.LENGTH_LONG).show();
		}
	}		
}
