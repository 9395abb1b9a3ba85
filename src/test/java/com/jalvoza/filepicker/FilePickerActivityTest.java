/*
 * Drives the file picker activity under Robolectric over a fixed tree of folders and sized files
 * in external storage. It checks the listing order, the size labels, folder navigation with the
 * parent button and the back key, and the result that a tapped file, the use button or cancel
 * returns. Each test starts a fresh activity with start and reads the rows back through shown. It
 * taps entries through tap, which matches adapter items by file name rather than by position.
 */
package com.jalvoza.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {
	private File root;
	private FilePickerActivity picker;

	@Before
	public void makeFolders() throws Exception {
		root = Environment.getExternalStorageDirectory();
		new File(root, "beta/inner").mkdirs();
		new File(root, "Alpha").mkdirs();
		// A dot-named folder; the expected listing below leaves it out.
		new File(root, ".hidden").mkdirs();
		new File(root, "empty").mkdirs();
		// 1536 bytes, shown as 1.50 KB because 1536 / 1024 = 1.5.
		sized(new File(root, "b.txt"), 1536);
		sized(new File(root, "A.txt"), 500);
		// 1536 MiB, which is 1.5 GiB and is expected as 1.50 GB; setLength only extends the file,
		// so no bytes are written here.
		sized(new File(root, "big.bin"), 1536L * 1024 * 1024);
	}

	/**
	 * Creates the file or resizes it to exactly length bytes. setLength takes a long, so sizes
	 * beyond the int range, like the 1.5 GiB file, fit.
	 */
	private static void sized(File file, long length) throws Exception {
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.setLength(length);
		}
	}

	private void start(Intent intent) {
		// setup runs create, start and resume, so the list is filled before the test reads it.
		// Each call replaces the field, so later helpers act on the newest picker.
		picker = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
	}

	private ListView list() {
		return picker.fileListFragment.getListView();
	}

	private List<String> shown() {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing a null convertView asks the adapter for a fresh row, so the texts read
			// belong to position i alone.
			View row = adapter.getView(i, null, list());
			TextView size = row.findViewById(ViewIds.sizeText);
			// Each entry is the name, plus a space and the size only when the size view is
			// visible; folders show no size, so they read as bare names like "Alpha".
			rows.add(((TextView) row.findViewById(ViewIds.nameText)).getText() + (size.getVisibility() == View.VISIBLE ? " " + size.getText() : ""));
		}
		return rows;
	}

	private void tap(String name) {
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			// Clicks every position whose File has that name. The adapter is read anew on each
			// round, because a folder tap replaces the list contents.
			if (((File) list().getAdapter().getItem(i)).getName().equals(name)) list().performItemClick(null, i, i);
		}
	}

	@Test
	public void listsFoldersFirstWithSizesAndOpensTappedFolders() {
		start(new Intent());
		// Folders come before files, and within each group names sort without regard to case:
		// Alpha, beta, empty, then A.txt before b.txt. 500 stays in bytes, 1536 becomes KB and
		// 1536 MiB becomes GB.
		assertEquals(List.of("Alpha", "beta", "empty", "A.txt 500.00 B", "b.txt 1.50 KB", "big.bin 1.50 GB"), shown());
		// At the storage root there is no parent to go to.
		assertFalse(picker.parentButton.isEnabled());

		tap("empty");
		// An empty folder shows the empty view with its German text and no rows.
		assertEquals("Keine Dateien", ((TextView) list().getEmptyView()).getText().toString());
		assertEquals(0, list().getAdapter().getCount());
		assertTrue(picker.parentButton.isEnabled());
		picker.parentButton.performClick();
		// The parent button steps one level up, back to the root that picker.state reports as
		// current.
		assertEquals(root.getAbsolutePath(), picker.state.getCurrentFile().getAbsolutePath());
		assertFalse(picker.parentButton.isEnabled());

		tap("beta");
		assertEquals(List.of("inner"), shown());
		// Back from beta returns to the root's six visible rows; a second back at the root
		// finishes the activity.
		picker.onBackPressed();
		assertEquals(6, list().getAdapter().getCount());
		picker.onBackPressed();
		assertTrue(picker.isFinishing());
	}

	@Test
	public void tappedFileOrUseReturnsAPathAndCancelNothing() {
		start(new Intent());
		tap("b.txt");
		// Tapping a file finishes with RESULT_OK and the file's absolute path in the PATH extra.
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(new File(root, "b.txt").getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("com.jalvoza.filepicker.PATH"));

		// A fresh activity is needed for each case, because the previous one has already finished.
		start(new Intent());
		tap("beta");
		// Use returns the folder currently shown, here beta.
		picker.findViewById(ViewIds.useButton).performClick();
		assertEquals(new File(root, "beta").getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("com.jalvoza.filepicker.PATH"));
		assertTrue(picker.isFinishing());

		start(new Intent());
		picker.findViewById(ViewIds.cancelButton).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		// Cancel sets RESULT_CANCELED and attaches no result intent.
		assertNull(shadowOf(picker).getResultIntent());
	}
}
