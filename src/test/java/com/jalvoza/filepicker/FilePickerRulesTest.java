/*
 * Checks the picker's rules for ordering and filtering files. FileComparator puts folders before
 * files and orders names regardless of case. VisibilityFilter consults the FilePickerOptions it
 * was built with on every accept, so later changes to the options take effect at once.
 * FileNameFilter accepts a plain folder and a plain file under the default options.
 */
package com.jalvoza.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.jalvoza.filepicker.listeners.VisibilityFilter;
import com.jalvoza.filepicker.util.FileComparator;
import com.jalvoza.filepicker.util.FileNameFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FilePickerRulesTest {
	@Test
	public void comparatorPutsFoldersFirstThenNamesIgnoringCase() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File folder = new File(root, "zeta"), upper = new File(root, "B.txt"), lower = new File(root, "a.txt");
		folder.mkdirs();
		upper.createNewFile();
		lower.createNewFile();
		FileComparator comparator = new FileComparator();
		// A folder against a file gives exactly -1, and the reverse exactly 1; for two names only
		// the sign is checked.
		assertEquals(-1, comparator.compare(folder, lower));
		assertEquals(1, comparator.compare(lower, folder));
		// a.txt comes before B.txt, so case is ignored; a plain String comparison would put B
		// first, because upper-case letters sort below lower-case ones.
		assertTrue(comparator.compare(lower, upper) < 0);
		assertEquals(0, comparator.compare(lower, lower));
	}

	@Test
	public void filtersFollowTheOptions() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File folder = new File(root, "folder"), file = new File(root, "file.avi"), hidden = new File(root, ".hidden");
		folder.mkdirs();
		file.createNewFile();
		hidden.createNewFile();
		FilePickerOptions options = new FilePickerOptions();
		VisibilityFilter filter = new VisibilityFilter(options);
		assertTrue(filter.accept(folder) && filter.accept(file));
		// Under the default options a dot-named file is rejected.
		assertFalse(filter.accept(hidden));
		// The filter holds the options object itself, so this setter changes the very next accept.
		options.setShowDirectories(false);
		assertFalse(filter.accept(folder));
		options.setShowFiles(false);
		assertFalse(filter.accept(file));

		FileNameFilter names = new FileNameFilter(options);
		assertTrue(names.accept(root, "folder") && names.accept(root, "file.avi"));
	}
}
