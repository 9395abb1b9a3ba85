package com.jalvoza.filepicker.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.widget.Toast;

public abstract class FilePickerPreferenceFragment extends PreferenceFragment {
	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Stores the returned path as the value of the referenced preference and shows it in a toast.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Request and result codes are not checked; any result with data is applied.
		if ( data == null ) return; // Picking was cancelled
		((FilePickerEditTextPreference) this.getPreferenceManager().findPreference(data.getStringExtra(FilePickerEditTextPreference.referenceKey))).setText(data.getStringExtra(FilePickerEditTextPreference.returnPath));
		Toast.makeText(this.getActivity(), data.getStringExtra(FilePickerEditTextPreference.returnPath), Toast.LENGTH_LONG).show();
	}
}
