/*
 * Handles a selection from the file list; when the chosen entry is a regular file, it returns that
 * file's absolute path and the caller's reference key to the launching activity and closes the
 * picker.
 */
package com.jalvoza.filepicker;

import android.content.Intent;

import com.jalvoza.filepicker.fragments.FilePickerEditTextPreference;
import com.jalvoza.filepicker.listeners.FileSelectListener;

import java.io.File;

final class FileSelectHandler implements FileSelectListener {
	final FilePickerActivity	activity;

	FileSelectHandler(final FilePickerActivity activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalvoza.filepicker.listeners.FileSelectListener#onFileSelected(java.io.File)
	 */
	@Override
	public final void onFileSelected(final File file) {
		activity.selectedFile = file;
		if ( file.isFile() ) { // Only a file ends the picking; directories are opened
			Intent returnIntent = new Intent();
			returnIntent.putExtra(FilePickerEditTextPreference.returnPath, activity.selectedFile.getAbsolutePath());
			// The reference key is sent back so the result handler can tell which preference the
			// path belongs to.
			returnIntent.putExtra(FilePickerEditTextPreference.referenceKey, activity.getIntent().getStringExtra(FilePickerEditTextPreference.referenceKey));
			activity.setResult(FilePickerActivity.RESULT_OK, returnIntent);
			activity.finish();
		}
	}
}
