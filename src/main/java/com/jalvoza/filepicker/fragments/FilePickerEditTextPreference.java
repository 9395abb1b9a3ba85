package com.jalvoza.filepicker.fragments;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * Clicking launches FilePickerActivity; the static keys are shared with PreferenceClickListener
 * and FilePickerPreferenceFragment.
 */
public class FilePickerEditTextPreference extends EditTextPreference {
	/** This is the action, when set this will force the referenced activity to be run */
	public static String pickAction = "com.jalvoza.filepicker.PICK_ACTION";
	/** This is the path name, the key which is decalred in the xml file represents the preference or shared preference uses this key  */
	public static String referenceKey = "com.jalvoza.filepicker.REFERENCE_KEY";
	/** This is the path name, this is the value of the selected file  */
	public static String returnPath = "com.jalvoza.filepicker.PATH";

	public FilePickerEditTextPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		
		// Both constructors attach the listener, so inflation with or without a style opens the
		// picker.
		attachClickListener();
	}

	public FilePickerEditTextPreference(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		attachClickListener();
	}

	/**
	 * Set a click handler on the element.
	 */
	private void attachClickListener() {
		setOnPreferenceClickListener(new PreferenceClickListener(this));
	}

	@Override
	public void setText(final String text) {
		// Strips surrounding whitespace, so " /sd card/x " is stored as "/sd card/x"; text must not
		// be null.
		super.setText(text.trim());
	}
}
