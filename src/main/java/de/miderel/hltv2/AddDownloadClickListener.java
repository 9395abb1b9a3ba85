/*
 * Shows a dialog with a new text field for a download link. The field is stored on the activity,
 * so the confirm listener created here can read it later.
 */
package de.miderel.hltv2;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

final class AddDownloadClickListener implements View.OnClickListener {
	
	final HltvotrActivity activity;
	
	AddDownloadClickListener (HltvotrActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick (View v) {
		// Each click replaces the activity's field, so the confirm listener reads the text of the
		// newest dialog.
		activity.inputField = new EditText(activity.context);
		activity.inputField.setText("");
		new AlertDialog.Builder(activity.context). 
			setTitle("Download hinzufügen")
			.setView(activity.inputField)
			.setMessage("Bitte Downloadlink eintragen:")
			.setPositiveButton("Herunterladen", new DownloadConfirmListener(this))
			.setNegativeButton("Abbrechen", new DownloadCancelListener(this))
			.show();
	}
}
