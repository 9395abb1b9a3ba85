/*
 * Opens the picker activity when a path preference is clicked, passing the preference's key so the
 * picked path can later be stored under that key.
 */
package com.jalvoza.filepicker.fragments;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;

import com.jalvoza.filepicker.FilePickerActivity;

final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
	final FilePickerEditTextPreference	preference;

	PreferenceClickListener(final FilePickerEditTextPreference preference) {
		this.preference = preference;
	}

	@Override
	public final boolean onPreferenceClick(final Preference clicked) {
		Intent intent = new Intent(preference.getContext(), FilePickerActivity.class);
		intent.setAction(FilePickerEditTextPreference.pickAction);
		intent.putExtra(FilePickerEditTextPreference.referenceKey, clicked.getKey());

		// The preference's context must be an Activity, or this cast throws ClassCastException.
		Activity activity = ((Activity) preference.getContext());
		activity.startActivityForResult(intent, 1);
		
		if (preference.getDialog() != null)
			preference.getDialog().dismiss();

		// Returning true marks the click as handled.
		return true;
	}
}
