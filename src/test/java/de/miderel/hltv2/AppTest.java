/*
 * Base class for the app's tests. Before each test it creates a data folder in the app cache and
 * the download folder in external storage. It then starts a LinkListServer on the port given by
 * the http.proxyPort system property, serving files from that data folder. After each test it ends
 * the activity and stops the server. Subclasses write account lines with links, put files in place
 * with serve, start the activity with startApp, and drive row menus with choose. They poll with
 * waitFor and read what the server received through reports and what the app logged through
 * todaysLog.
 */
package de.miderel.hltv2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.LinkListServer;

/** Starts the app against the stand-in server in stubs/, which the proxy settings point every request at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	LinkListServer server;
	File data;
	File downloadFolder;
	ActivityController<HltvotrActivity> controller;
	HltvotrActivity activity;

	@Before
	public void startServer() throws IOException {
		data = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stubdata");
		data.mkdirs();
		downloadFolder = Environment.getExternalStorageDirectory();
		downloadFolder.mkdirs();
		// A window from 0 to 24 covers the whole day, so by default every test runs in happy hour;
		// tests that need the opposite call startServer(0, 0).
		server = startServer(0, 24);
	}

	LinkListServer startServer(int happyHourStart, int happyHourEnd) throws IOException {
		// The old server is stopped first, because the new one binds the same proxy port.
		if (server != null) server.stop();
		// Assigns the field as well as returning it, so stopAll stops the newest server.
		return server = new LinkListServer(Integer.getInteger("http.proxyPort"), data, happyHourStart, happyHourEnd);
	}

	@After
	public void stopAll() {
		// controller is null when a test never called startApp. Otherwise the activity goes
		// through pause, stop and destroy before the server stops.
		if (controller != null) controller.pause().stop().destroy();
		server.stop();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Starts the launcher activity and waits until the happy-hour times have arrived. */
	HltvotrActivity startApp() {
		controller = Robolectric.buildActivity(HltvotrActivity.class).setup();
		activity = controller.get();
		// With the activity's timer cancelled, no timed refresh runs during a test; refreshes come
		// only from the test's own clicks.
		activity.timer.cancel();
		waitFor(() -> activity.linkListText.getText().toString().equals("Happyhourzeiten erhalten"));
		return activity;
	}

	/** Writes the stand-in's account data: lines "uid;password;url;id". */
	void links(String... lines) throws IOException {
		// Joins the lines with newlines and replaces any earlier list file, using the platform
		// charset.
		Files.write(new File(data, "links").toPath(), String.join("\n", lines).getBytes());
	}

	/** Puts a file of the given size where the stand-in serves the path from. */
	byte[] serve(String path, int size) throws IOException {
		byte[] content = new byte[size];
		// Byte i is i * 7 + i / 251, cut to 8 bits; for example, i = 251 gives 1757 + 1 = 1758,
		// whose low byte is 222. The pattern therefore does not simply repeat every 256 bytes, so
		// a byte comparison catches data written at the wrong offset.
		for (int i = 0; i < size; i++) content[i] = (byte) (i * 7 + i / 251);
		File file = new File(data, path);
		// Creates parent folders for nested paths such as files/movie.avi.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return content;
	}

	/** What the app has written to today's log file in the download folder. */
	String todaysLog() throws IOException {
		// Reads the file named "log_" plus HltvotrActivity.today(); this throws if the app has not
		// written today's log yet.
		return new String(Files.readAllBytes(new File(downloadFolder, "log_" + HltvotrActivity.today()).toPath()));
	}

	String reports() {
		// Joins under the list's monitor, so a report added meanwhile cannot disturb the join.
		synchronized (server.reports) {
			return String.join("\n", server.reports);
		}
	}

	/** Opens the row's context menu and picks the item of that title, as a long press does. */
	static void choose(DownloadTask task, String title) {
		// Robolectric shows the context menu as an AlertDialog, so the latest dialog is that menu.
		task.row.showContextMenu();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i).toString().equals(title)) {
				shadowOf(menu).clickOnItem(i);
				// Idles the main looper so the work posted by the click has run before the caller
				// checks its results.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no menu item " + title);
	}

	static String status(DownloadTask task) {
		// The status text is the row's second child.
		return ((TextView) task.row.getChildAt(1)).getText().toString();
	}

	/** Runs the main looper until the condition holds; the app's worker threads answer in between. */
	static void waitFor(BooleanSupplier condition) {
		// Gives up after 10 seconds of wall-clock time. Each round drains the main looper, tests
		// the condition, then sleeps 10 ms so worker threads can post their replies.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Rethrows an interruption unchecked, so the test fails instead of looping on.
				throw new RuntimeException(e);
			}
		}
	}
}
