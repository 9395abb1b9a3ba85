/*
 * Drives the path under Robolectric from the main activity's option button into Settings, from
 * there into FilePicker for the download folder, and the picked folder back through preferences
 * into the main activity after a restart. Robolectric only records started activities, so each
 * step builds the next activity from the recorded intent. A second test checks that a picker with
 * files turned off lists folders only.
 */
package de.miderel.hltv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalvoza.filepicker.ViewIds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

public class SettingsTest extends AppTest {
	@Test
	public void downloadFolderIsPickedInSettingsAndTakenOnReturn() throws Exception {
		links("user;secret");
		startApp();
		activity.optionButton.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.class.getName(), opened.getComponent().getClassName());

		Settings settings = Robolectric.buildActivity(Settings.class, opened).setup().get();
		// Position 5 must be the download-folder entry, since the next assertion expects a
		// FilePicker request; reordering the Settings list means changing this index.
		settings.getListView().performItemClick(null, 5, 5);
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(FilePicker.class.getName(), request.intent.getComponent().getClassName());
		FilePicker picker = Robolectric.buildActivity(FilePicker.class, request.intent).setup().get();
		picker.findViewById(ViewIds.useButton).performClick();
		// Results do not pass between activities on their own here, so the picker's code and
		// intent are handed to Settings by hand.
		shadowOf(settings).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("/mnt", prefs().getString("defaultpath", null));
		assertTrue(settings.isFinishing());

		prefs().edit().putString("name", "user").putString("password", "secret").commit();
		controller.pause().stop().restart().start().resume();
		// The stored "/mnt" comes back with a trailing slash once the restart has read the
		// preferences again.
		assertEquals("/mnt/", activity.downloadPath);
		waitFor(() -> activity.linkListText.getText().toString().equals("Linkliste von user"));
	}

	@Test
	public void filePickerWithoutFilesShowsFoldersOnly() throws Exception {
		File root = android.os.Environment.getExternalStorageDirectory();
		new File(root, "folder").mkdirs();
		new File(root, "file.avi").createNewFile();
		Intent intent = new Intent().putExtra("com.onlinetvrecorder.OTRDecoder.SHOW_FILES", false);
		FilePicker picker = Robolectric.buildActivity(FilePicker.class, intent).setup().get();
		android.widget.ListView list = picker.getSupportFragmentManager().findFragmentById(ViewIds.fileList).getView().findViewById(android.R.id.list);
		// Of the folder and file.avi, only the folder remains, so the count is 1.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("folder", ((File) list.getAdapter().getItem(0)).getName());
	}
}
