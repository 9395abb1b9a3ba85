/*
 * Checks the round trip of a picker preference. The stored value shows in the preference, and
 * clicking it starts FilePickerActivity for result with request code 1. Pressing use in the picker
 * returns the folder it shows. Handing that result to the fragment's onActivityResult writes the
 * path into the preference and the default shared preferences, and shows it in a toast.
 */
package com.jalvoza.filepicker.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.jalvoza.filepicker.FilePickerActivity;
import com.jalvoza.filepicker.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilePickerPreferenceFragmentTest {
	/** A caller as the README shows one: preferences holding a picker preference. */
	public static class FolderPreferences extends FilePickerPreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The screen is built in code with a single picker preference keyed "folder", so it is
			// list row 0 and is backed by that key in the default shared preferences.
			PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
			// Passing a null attribute set builds the preference without XML.
			FilePickerEditTextPreference folder = new FilePickerEditTextPreference(getActivity(), null);
			folder.setKey("folder");
			screen.addPreference(folder);
			setPreferenceScreen(screen);
		}
	}

	@Test
	public void pickedPathReplacesTheStoredOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// commit writes the value synchronously, so the fragment sees it when it loads; the path
		// with a space must come back unchanged.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("folder", "/sd card/Meine Filme").commit();
		FolderPreferences fragment = new FolderPreferences();
		// commitNow attaches the fragment at once, so findPreference and getListView work on the
		// next lines.
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		assertEquals("/sd card/Meine Filme", ((EditTextPreference) fragment.findPreference("folder")).getText());
		// Clicking row 0 starts the picker instead of editing the text in place.
		fragment.getListView().performItemClick(null, 0, 0);

		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FilePickerActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(1, request.requestCode);
		// The picker is opened with the very intent the fragment sent. Use then returns the folder
		// it shows, which here is the storage root, so the root path is what is expected below.
		FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, request.intent).setup().get();
		picker.findViewById(ViewIds.useButton).performClick();

		// The test delivers the picker's result code and intent to the fragment itself, in place
		// of the system's result delivery.
		fragment.onActivityResult(request.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		assertEquals(root, ((EditTextPreference) fragment.findPreference("folder")).getText());
		assertEquals(root, PreferenceManager.getDefaultSharedPreferences(activity).getString("folder", null));
		// Besides storing the path, the fragment also reports it in a toast.
		assertEquals(root, ShadowToast.getTextOfLatestToast());
	}
}
