/*
 * Tests the folder browser opened from the settings list. It starts on the download folder and
 * lists subfolders as table rows tagged with their paths. It expands a clicked folder while
 * collapsing the one that was open, and refuses a folder name containing a slash. On OK it stores
 * the selected path under defaultpath. The second test checks that cancel closes without storing
 * anything, even when the storage folder is gone.
 */
package de.miderel.hltv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class DirectoryBrowserTest extends AppTest {
	/** The row of the tree tagged with the path, searched through every expanded level. */
	private static View row(View view, String path) {
		// Rows carry their absolute path as their tag. The search walks the view tree depth first
		// and returns the first match, or null when the folder is not shown.
		if (view instanceof TableRow && path.equals(view.getTag())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = row(((ViewGroup) view).getChildAt(i), path);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void createFolder(directorybrowser browser, String name) {
		// Opens the add-folder dialog, types the name into the browser's pathInput and confirms;
		// the folder is created under the selected row.
		browser.findViewById(R.id.imageButtonAddFolder).performClick();
		browser.pathInput.setText(name);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles so the work posted by the confirm click runs before the test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void browserExpandsCreatesAndStoresFolders() throws Exception {
		String root = downloadFolder.getAbsolutePath();
		new File(downloadFolder, "Movies/Sub").mkdirs();
		new File(downloadFolder, "Music").mkdirs();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// Settings row 6 starts the browser, and the intent it sent is the one used to build the
		// browser.
		settings.getListView().performItemClick(null, 6, 6);
		directorybrowser browser = Robolectric.buildActivity(directorybrowser.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		// The initial selection is the download folder itself.
		assertEquals(root, browser.selectedRow.getTag());
		assertTrue(row(browser.pathScrollView, root + "/Music") != null);

		row(browser.pathScrollView, root + "/Movies").performClick();
		assertEquals(root + "/Movies", browser.selectedRow.getTag());
		assertTrue(row(browser.pathScrollView, root + "/Movies/Sub") != null);
		// Selecting Music collapses Movies, so the Sub row disappears.
		row(browser.pathScrollView, root + "/Music").performClick();
		assertEquals(root + "/Music", browser.selectedRow.getTag());
		assertNull(row(browser.pathScrollView, root + "/Movies/Sub"));

		createFolder(browser, "a/b");
		// A name containing a slash is refused with this toast.
		assertEquals("Zeichen / und \\ sind nicht erlaubt", ShadowToast.getTextOfLatestToast());
		createFolder(browser, "New");
		// The new folder is created inside the selected Music folder and appears as a row under
		// it.
		assertTrue(new File(downloadFolder, "Music/New").isDirectory());
		assertTrue(row(browser.pathScrollView, root + "/Music/New") != null);

		browser.findViewById(R.id.button_ok).performClick();
		// OK stores the selected row's path, which is still Music and not the newly created
		// folder.
		assertEquals(root + "/Music", prefs().getString("defaultpath", null));
		assertTrue(browser.isFinishing());
	}

	@Test
	public void cancelClosesWithoutStoringEvenWithoutStorage() {
		assertTrue(downloadFolder.delete()); // storage unmounted: its folder can't be listed
		// Built without an intent, unlike the browser in the first test.
		directorybrowser browser = Robolectric.buildActivity(directorybrowser.class).setup().get();
		browser.findViewById(R.id.button_cancel).performClick();
		assertTrue(browser.isFinishing());
		// Cancel leaves defaultpath absent rather than storing an empty value.
		assertFalse(prefs().contains("defaultpath"));
	}
}
